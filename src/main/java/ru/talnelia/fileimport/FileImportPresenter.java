/*
 * Runs FileManager file operations off the main thread and hands their results to caller-supplied
 * consumers on the Android main thread. Each public operation subscribes to a FileManager stream
 * on the io scheduler, observes it on the main thread, and adds the subscription to one shared
 * container. dispose cancels all of them at once.
 */
package ru.talnelia.fileimport;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

import ru.talnelia.storage.FileManager;

public class FileImportPresenter {
    /**
     * Holds every subscription made by listFiles, createFile and createDirectory, so that dispose
     * can cancel them together.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    private FileManager fileManager;

    public FileImportPresenter(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    public void dispose() {
        // clear, not dispose, is used so the container stays usable: operations started after
        // dispose are still tracked and run normally.
        disposables.clear();
    }

    /**
     * rescan is passed straight to FileManager.listFiles along with path and filter.
     */
    public void listFiles(File path, FileFilter filter, boolean rescan, Consumer<List<File>> successConsumer, Consumer<Throwable> errorConsumer) {
        // The stream does nothing until it is subscribed here. Its errors go to errorConsumer
        // instead of RxJava's global error handler.
        disposables.add(fileManager.listFiles(path, filter, rescan)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(successConsumer, errorConsumer));
    }

    public void createFile(File path, String name, Consumer<File> successConsumer, Consumer<Throwable> errorConsumer) {
        disposables.add(fileManager.createFile(path, name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(successConsumer, errorConsumer));
    }

    /**
     * Calls createDirectory, with name as the second argument.
     */
    public void createDirectory(File path, String name, Consumer<File> successConsumer, Consumer<Throwable> errorConsumer) {
        disposables.add(fileManager.createDirectory(path, name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(successConsumer, errorConsumer));
    }
}
