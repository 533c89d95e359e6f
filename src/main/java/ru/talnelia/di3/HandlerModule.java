package ru.talnelia.di3;

import ru.talnelia.storage.FileManager;
import ru.talnelia.storage.StorageFileManager;

public class HandlerModule
{
	/**
	 * Each call returns a new StorageFileManager behind the FileManager interface.
	 */
	FileManager provideHandler()
	{
		return new StorageFileManager();
	}
}
