package ru.talnelia.storage;

import io.reactivex.j;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * In StorageFileManager, the boolean of listFiles forces the storage roots to be scanned again.
 */
public interface FileManager {
  j<List<File>> listFiles(File file, FileFilter filter, boolean external);
  j<File> createFile(File dir, String path);
  j<File> createDirectory(File parent, String dirExtension);
}
