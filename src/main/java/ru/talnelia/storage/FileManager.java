/*
 * Asynchronous file operations returning RxJava Singles: listing a directory's entries and
 * creating a file or a subdirectory.
 */
package ru.talnelia.storage;

import io.reactivex.Single;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public interface FileManager {
  Single<List<File>> listFiles(File file, FileFilter filter, boolean rescan);
  Single<File> createFile(File dir, String name);
  Single<File> createDirectory(File parent, String name);
}
