/*
 * Implements the file operations on Android storage, wrapping each blocking call in
 * Single.fromCallable so it runs on subscription and reports exceptions as errors. Listing the
 * filesystem root returns the readable, writable storage roots instead of the root's contents.
 * Those roots come from the external storage directory plus entries in /proc/mounts, cached in a
 * static list. File creation adds a counter before the extension until the name is free.
 */
package ru.talnelia.storage;

import android.os.Environment;

import io.reactivex.Single;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class StorageFileManager implements FileManager {

  /**
   * Cache of storage root paths, shared by all instances and reused until a rescan clears it.
   */
  private static final List<String> mountPoints = new LinkedList<>();

  private List<File> filterWritableDirectories(List<String> dirs) {
    List<File> result = new LinkedList<>();
    for (String path : dirs) {
      File file = new File(path);
      if (!file.isDirectory() || !file.canRead() || !file.canWrite()) {
        continue;
      }
      result.add(file);
    }
    return result;
  }

  private List<String> findStorageRoots(boolean isUpdateStorages) {
    // A rescan discards the cache; otherwise a non-empty cache is returned without rereading
    // /proc/mounts.
    if (isUpdateStorages) {
      mountPoints.clear();
    } else {
      if (!mountPoints.isEmpty()) {
        return mountPoints;
      }
    }
    Scanner scanner = null;
    File externalStorage = Environment.getExternalStorageDirectory();
    String externalStoragePublicPath = externalStorage.getAbsolutePath();
    String externalStorageParentPath = externalStorage.getParent();
    mountPoints.add(externalStoragePublicPath);
    try {
      scanner = new Scanner(new File("/proc/mounts"));
      while (scanner.hasNext()) {
        String line = scanner.nextLine();
        if ((line.contains("/dev/block/vold/") || line.contains("/dev/fuse"))
            && !line.contains("secure") && !line.contains("asec")
            && !line.equalsIgnoreCase(externalStoragePublicPath)) {
          String[] lineElements = line.split(" ");
          // A /proc/mounts line lists device, mount point, type and options separated by spaces,
          // so index 1 is the mount point.
          String mountPoint = lineElements[1];
          // Skips duplicates and paths that begin with the external storage's parent path.
          if (!mountPoints.contains(mountPoint) && !mountPoint.startsWith(externalStorageParentPath)) {
            mountPoints.add(mountPoint);
          }
        }
      }
    } catch (FileNotFoundException ex) {
      ex.printStackTrace();
    } finally {
      if (scanner != null) {
        scanner.close();
      }
    }
    return mountPoints;
  }

  private List<File> collectFiles(File dir, FileFilter filter, boolean isUpdateStorages) {
    if (File.separator.equals(dir.getPath())) {
      List<String> storageRoots = findStorageRoots(isUpdateStorages);
      return filterWritableDirectories(storageRoots);
    }
    List<File> files = new ArrayList<>();
    if (dir.isDirectory()) {
      File[] fileList = dir.listFiles(filter);
      // File.listFiles returns null on an I/O error, which yields an empty list.
      if (fileList != null) {
        Collections.addAll(files, fileList);
      }
    }
    return files;
  }

  // unique name generator
  private File createUniqueFile(File dir, String filename) throws IOException {
    int posDot = filename.lastIndexOf('.');
    if (posDot < 0) {
      posDot = filename.length();
    }
    String baseName = filename.substring(0, posDot);
    String extension = filename.substring(posDot);
    File file = new File(dir, filename);
    int i = 0;
    // Example: if photo.jpg exists, tries photo(1).jpg, then photo(2).jpg, until a name is free; a
    // name without a dot gets the counter at the end.
    while (file.exists()) {
      ++i;
      filename = String.format(Locale.getDefault(), "%s(%d)%s", baseName, i, extension);
      file = new File(dir, filename);
    }
    file.setReadable(true, false);
    file.setWritable(true, false);
    boolean isCreated = file.createNewFile();
    // Returns null when createNewFile reports that the file already exists, and createFile turns
    // that into an IOException.
    return isCreated ? file : null;
  }

  private boolean makeDirectory(File dir, String name) {
    File directory = new File(dir, name);
    return directory.mkdir();
  }

  @Override
  public Single<List<File>> listFiles(File dir, FileFilter filter, boolean isUpdateStorages) {
    return Single.fromCallable(() -> collectFiles(dir, filter, isUpdateStorages));
  }

  @Override
  public Single<File> createFile(File dir, String name) {
    return Single.fromCallable(() -> {
      File file = createUniqueFile(dir, name);
      if (file == null) {
        throw new IOException("create is fails");
      }
      return file;
    });
  }

  @Override
  public Single<File> createDirectory(File parent, String name) {
    return Single.fromCallable(() -> {
      boolean isCreated = makeDirectory(parent, name);
      // mkdir returns false if the directory exists or the parent is missing, and the Single then
      // emits this error.
      if (!isCreated) {
        throw new IOException("mkdir is fails");
      }
      return new File(parent, name);
    });
  }
}
