/*
 * Binds FileManager to StorageFileManager, building a new one per call and holding no state.
 */
package ru.talnelia.di3;

import ru.talnelia.storage.FileManager;
import ru.talnelia.storage.StorageFileManager;

public class FileManagerModule
{
	/**
	 * Each call returns a new StorageFileManager behind the FileManager interface.
	 */
	FileManager provideFileManager()
	{
		return new StorageFileManager();
	}
}
