/*
 * Exposes FileManagerModule as a provider. get() goes through provideFileManagerFromModule, a
 * plain forward, to provideFileManagerInstance, which calls the module and null-checks the result.
 * Nothing is cached here and the module makes a new StorageFileManager per call, so each get()
 * returns a different FileManager.
 */
package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.talnelia.storage.FileManager;

/**
 * Factory for FileManager; it depends only on its module.
 */
public final class FileManagerProvider implements Factory<FileManager> {
	private final FileManagerModule module;

	public FileManagerProvider(FileManagerModule module) {
		this.module = module;
	}

	public static FileManagerProvider create(FileManagerModule module) {
		return new FileManagerProvider(module);
	}

	public static FileManager provideFileManagerFromModule(FileManagerModule module) {
		return provideFileManagerInstance(module);
	}

	public static FileManager provideFileManagerInstance(FileManagerModule module) {
		// Guards against a null FileManager with a NullPointerException.
		return Preconditions.checkNotNull(module.provideFileManager(), "Cannot return null from a non-@Nullable @Provides method");
	}

	@Override
	public FileManager get() {
		return provideFileManagerFromModule(this.module);
	}
}
