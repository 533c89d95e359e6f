package ru.talnelia.fileimport;

import io.reactivex.p.f_2;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

import ru.talnelia.storage.FileManager;

/**
 * Wires FileManager file operations to caller callbacks. Each call goes through the same chain and
 * reports to its successConsumer or errorConsumer.
 */
public class FileImportPresenter {
    protected final io.reactivex.n.a_2 disposables = new io.reactivex.n.a_2();

    private FileManager fileManager;

    public FileImportPresenter(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    /**
     * Acts on the shared disposables container that every request below is passed to.
     */
    public void dispose() {
        disposables.a();
    }

    /**
     * deep is passed straight to FileManager.listFiles along with path and filter.
     */
    public void searchFiles(File path, FileFilter filter, boolean deep, f_2<List<File>> successConsumer, f_2<Throwable> errorConsumer) {
        disposables.c(fileManager.listFiles(path, filter, deep)
                .b(io.reactivex.t.b_2.b())
                .a(io.reactivex.m.b.a_2.a())
                .a(successConsumer, errorConsumer));
    }

    public void loadFile(File path, String uri, f_2<File> successConsumer, f_2<Throwable> errorConsumer) {
        disposables.c(fileManager.createFile(path, uri)
                .b(io.reactivex.t.b_2.b())
                .a(io.reactivex.m.b.a_2.a())
                .a(successConsumer, errorConsumer));
    }

    /**
     * The name says find, but this calls createDirectory, with id as the second argument.
     */
    public void findFile(File path, String id, f_2<File> successConsumer, f_2<Throwable> errorConsumer) {
        disposables.c(fileManager.createDirectory(path, id)
                .b(io.reactivex.t.b_2.b())
                .a(io.reactivex.m.b.a_2.a())
                .a(successConsumer, errorConsumer));
    }
}
