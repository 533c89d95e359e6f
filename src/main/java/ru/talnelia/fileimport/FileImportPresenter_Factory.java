package ru.talnelia.fileimport;

import ru.talnelia.storage.FileManager;

/**
 * Every get() builds a new presenter, so instances are never shared through this factory.
 */
public final class FileImportPresenter_Factory implements c.c.b_2<FileImportPresenter> {
    private final d.a.a_2<FileManager> fileManagerProvider;

    public FileImportPresenter_Factory(d.a.a_2<FileManager> fileManagerProvider) {
        this.fileManagerProvider = fileManagerProvider;
    }

    public static FileImportPresenter_Factory create(d.a.a_2<FileManager> fileManagerProvider) {
        return new FileImportPresenter_Factory(fileManagerProvider);
    }

    /**
     * The provider is read at build time, not when the factory is created.
     */
    public static FileImportPresenter newInstance(d.a.a_2<FileManager> fileManagerProvider) {
        return new FileImportPresenter(fileManagerProvider.get());
    }

    @Override
    public FileImportPresenter get() {
        return newInstance(fileManagerProvider);
    }
}
