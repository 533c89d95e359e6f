/*
 * Builds a new FileExplorerPresenter around the given FileImportPresenter on each call.
 */
package ru.talnelia.di3;

import ru.talnelia.fileimport.FileImportPresenter;
import ru.talnelia.ui.filexlorer.FileExplorerPresenter;

public class FileExplorerModule
{
	FileExplorerPresenter provideFileExplorer(FileImportPresenter presenter)
	{
		return new FileExplorerPresenter(presenter);
	}
}
