/*
 * Dagger factory that builds FileImportPresenter instances. Each call to get goes through
 * newInstance, which asks the provider for a FileManager at that moment, so every get returns a
 * new presenter.
 */
package ru.talnelia.fileimport;

import dagger.internal.Factory;
import javax.inject.Provider;

import ru.talnelia.storage.FileManager;

public final class FileImportPresenter_Factory implements Factory<FileImportPresenter> {
    private final Provider<FileManager> fileManagerProvider;

    public FileImportPresenter_Factory(Provider<FileManager> fileManagerProvider) {
        this.fileManagerProvider = fileManagerProvider;
    }

    public static FileImportPresenter_Factory create(Provider<FileManager> fileManagerProvider) {
        return new FileImportPresenter_Factory(fileManagerProvider);
    }

    /**
     * The provider is read once per presenter, not once per factory.
     */
    public static FileImportPresenter newInstance(Provider<FileManager> fileManagerProvider) {
        return new FileImportPresenter(fileManagerProvider.get());
    }

    @Override
    public FileImportPresenter get() {
        return newInstance(fileManagerProvider);
    }
}
