/*
 * Static helpers for zip archives, file copying and deletion, asset and URI access, and stream
 * reading. Methods that own streams close them in finally blocks through closeQuietly and
 * closeZipQuietly, which swallow any error from close. Most helpers report failure by returning
 * null, false or an empty list after logging, while copyFile declares IOException and passes it on
 * to the caller.
 */
package ru.talnelia.file;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import ru.talnelia.filepath.FilePathResolver;

public final class FileUtils {

    public static File extractZipEntry(File zipFile, String entryPath,
                                       File targetFile) {

        // Size of both the read buffer and the output stream buffer, 16 KiB.
        final int BUFFER = 16384;

        ZipFile zip = null;

        BufferedOutputStream dest = null;
        InputStream is = null;

        try {

            byte data[] = new byte[BUFFER];
            zip = new ZipFile(zipFile); // open the zip file

            // The target file is opened, and so created or truncated, before the entry is looked
            // up, so a failure after this point still leaves that file on disk.
            dest = new BufferedOutputStream(new FileOutputStream(
                    targetFile), BUFFER);

            // A name that is not in the archive gives a null entry; the failure that follows is
            // caught and the method returns null.
            ZipEntry entry = zip.getEntry(entryPath);
            is = zip.getInputStream(entry);
            int count;
            while ((count = is.read(data, 0, BUFFER)) != -1) {
                dest.write(data, 0, count);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {

            // Streams are closed in reverse order of opening; closing dest also flushes its buffer
            // into the target file.
            closeQuietly(is);
            closeQuietly(dest);
            closeZipQuietly(zip);
        }

        return targetFile;
    }

    public static File zipFiles(Map<String, File> fileMap, File targetFile) {

        ZipOutputStream zipStream = null;

        BufferedInputStream origin = null;

        final int BUFFER = 16384;

        try {

            zipStream = new ZipOutputStream(new BufferedOutputStream(
                    new FileOutputStream(targetFile)));

            ZipEntry entry = null;
            byte data[] = new byte[BUFFER];


            // Each map key becomes the entry name inside the archive and its file supplies the
            // data, in the map's iteration order.
            for (Map.Entry<String, File> pair : fileMap.entrySet()) {
                origin = new BufferedInputStream(new FileInputStream(pair.getValue()), BUFFER);

                entry = new ZipEntry(pair.getKey());
                zipStream.putNextEntry(entry);

                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    zipStream.write(data, 0, count);
                }

                // Closes each source before the next one is opened; the finally block closes the
                // last one again, which closeQuietly tolerates.
                closeQuietly(origin);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // Closing the zip stream writes the archive's central directory, without which the
            // output is not a readable zip.
            closeQuietly(zipStream);
            closeQuietly(origin);
        }

        return targetFile;

    }

    public static InputStream openAsset(Context context, String assetFileName) {
        try {
            return context.getAssets().open(assetFileName);
        } catch (Throwable e) {
        }

        return null;
    }

    /**
     * A file URI or one without a scheme yields its path, a content URI is resolved through
     * FilePathResolver, and any other scheme or a null URI gives null.
     */
    public static String getPathFromUri(Context context, Uri uri) {

        if (uri != null) {

            String scheme = uri.getScheme();

            if (null != scheme) {
                if (scheme.equals("file"))
                    return uri.getPath();

                else if (scheme.equals("content"))
                    return FilePathResolver.Companion.getInstance().getDataColumn(context, uri, null, null);
            } else {
                return uri.getPath();
            }
        }

        return null;

    }

    public static String readZipEntry(File zipFile, String entryPath) {

        ZipFile zip = null;

        InputStream is = null;

        try {

            zip = new ZipFile(zipFile); // open the zip file
            ZipEntry entry = zip.getEntry(entryPath);

            is = zip.getInputStream(entry);
            // The finally block still closes the entry stream and the archive after readStream has
            // built the whole string.
            return readStream(is);

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {

            closeQuietly(is);
            closeZipQuietly(zip);
        }

    }

    /**
     * Joins lines with no separator, so "a\nb" reads as "ab"; decoding uses the platform default
     * charset and closing the stream is left to the caller.
     */
    public static String readStream(InputStream is) {

        StringBuilder builder = new StringBuilder();
        Scanner scanner = new Scanner(is);
        while (scanner.hasNextLine()) {
            builder.append(scanner.nextLine());
        }

        return builder.toString();
    }

    public static void copyFile(File src, File dest) throws IOException {

        FileInputStream input = null;
        FileOutputStream output = null;

        try {
            input = new FileInputStream(src);
            output = new FileOutputStream(dest);
            FileChannel inChannel = input.getChannel();
            FileChannel outChannel = output.getChannel();
            // Copies the whole source in one channel transfer; the finally block closes both
            // streams whether or not it throws.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
    }

    /**
     * Returns false without trying for a missing, read-only or directory path; otherwise returns
     * the result of File.delete.
     */
    public static boolean deleteFile(File file) {

        if (!file.exists())
            return false;

        if (!file.canWrite()) {
            return false;
        }

        if (file.isDirectory()) {
            return false;
        }

        return file.delete();
    }

    /**
     * Synchronized on the FileUtils class, so concurrent batch deletions run one at a time.
     */
    public static synchronized boolean deleteFiles(Set<String> filesToDelete) {

        boolean rv = true;

        for (String filePath : filesToDelete) {

            if (TextUtils.isEmpty(filePath)) {
                continue;
            }

            // The non-short-circuit & keeps deleting the remaining files after one fails, while
            // any failure turns the result false; empty paths are skipped and an empty set returns
            // true.
            rv = rv & deleteFile(new File(filePath));
        }

        return rv;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {

            }
        }
    }

    public static void closeZipQuietly(ZipFile zipFile) {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (Throwable e) {

            }
        }
    }

    public static List<String> listZipEntries(File zipFile) {

        List<String> entries = new ArrayList<String>();

        ZipFile zip = null;

        try {

            Enumeration<? extends ZipEntry> files;
            zip = new ZipFile(zipFile);

            files = zip.entries();
            while (files.hasMoreElements()) {
                ZipEntry entry = files.nextElement();
                entries.add(entry.getName());
            }

        } catch (IOException e) {
            // The IOException is logged and the names read so far, possibly none, are returned
            // instead of null.
            e.printStackTrace();
        } finally {
            closeZipQuietly(zip);
        }

        return entries;
    }

}
