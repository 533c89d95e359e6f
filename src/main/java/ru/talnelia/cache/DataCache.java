/*
 * Keeps a static registry of TransferRecord handlers, found by DataType or entry name, and moves
 * their records between the app and a zip archive. Export writes each allowed handler's JSON
 * (version plus data) to a temp file, zips those with the handler's attachment files and deletes
 * the temps. Import reads the same entry names back, merges data whose version matches and
 * extracts referenced attachments under a parent folder. Handlers must be registered before any
 * export, import or lookup, since the set is created on the first register call.
 */
package ru.talnelia.cache;

import android.text.TextUtils;

import io.reactivex.Single;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.talnelia.device.BuildFlags;
import ru.talnelia.file.FileUtils;
import ru.talnelia.transfer.DataType;
import ru.talnelia.transfer.TransferRecord;

public class DataCache {

    interface FileExtensions {
        /**
         * Extension picked once by build flag; withExtension, isDataFile and fileFilter use it,
         * while archive entry names use the handler id instead (see extensionOf).
         */
        public static final String extension = BuildFlags.isInnBuild() ? ".nob" : ".sob";
    }

    /**
     * Insertion-ordered and null until the first register call; lookups scan it in order, so the
     * first registered handler for a type or name wins.
     */
    private static Set<TransferRecord> handlers;

    /**
     * Accepts directories too, so callers walking a folder tree can descend while seeing only data
     * files.
     */
    public static final FileFilter fileFilter = new DataFileFilter();

    // Writes the handler's records to a temp file next to the archive; null when there is nothing to write or the write fails.
    private static File writeTempFile(TransferRecord handler, File tempZipFile) {
        File result = null;
        OutputStreamWriter writer = null;
        FileOutputStream stream = null;
        try {
            JSONArray data = handler.toJson();
            // An empty record array yields no file, so exportToFile skips both the entry and this
            // handler's attachments.
            if (data.length() == 0) {
                return null;
            }
            JSONObject json = new JSONObject();
            json.put("version", handler.getVersion());
            json.put("data", data);

            // Created beside the archive, with the type name as prefix and the handler's extension
            // as suffix.
            result = File.createTempFile(handler.getDataType().name(), extensionOf(handler), tempZipFile.getParentFile());
            stream = new FileOutputStream(result);
            writer = new OutputStreamWriter(stream);

            writer.write(json.toString());
            writer.flush();
        } catch (IOException | JSONException ex) {
            ex.printStackTrace();
            // A partly written file is removed so a failed type leaves nothing behind and the
            // caller sees null.
            if (result != null) {
                result.delete();
                result = null;
            }
        } finally {
            // Closing the writer also closes the stream under it, so the second close only matters
            // when the writer was never created.
            FileUtils.closeQuietly(writer);
            FileUtils.closeQuietly(stream);
        }
        return result;
    }

    public static String withExtension(final String name) {
        // On a non-INN build "notes" becomes "notes.sob", and "notes.sob" is returned unchanged.
        return name.endsWith(FileExtensions.extension) ? name : name + FileExtensions.extension;
    }

    public static String fileNameFor(TransferRecord handler) {
        // Archive entry name is the type name plus "." plus the id, e.g. type FOO with id 7 gives
        // "FOO.7"; export and import must agree on it.
        return handler.getDataType().name() + extensionOf(handler);
    }

    public static TransferRecord findHandler(final DataType type) {
        for (TransferRecord handler : handlers) {
            if (handler.getDataType() == type) {
                return handler;
            }
        }
        return null;
    }

    public static boolean isDataFile(File inFile) {
        // Directories never count, even when their name ends with the extension.
        return !inFile.isDirectory() && inFile.getName().endsWith(FileExtensions.extension);
    }

    /**
     * Zips one JSON file per allowed type that has a handler and non-empty records. It also adds
     * the files named by each such handler's attachments.
     */
    public static Single<File> exportToFile(final Set<DataType> allowed, final File tempZipFile) {
        // The work runs only on subscribe, on whatever scheduler the caller applies.
        return Single.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                final Map<String, File> temps = new HashMap<>();
                final Map<String, File> attachs = new HashMap<>();
                for (DataType dataType : allowed) {
                    TransferRecord handler = findHandler(dataType);
                    if (handler == null) {
                        continue;
                    }
                    File temp = writeTempFile(handler, tempZipFile);
                    if (temp != null) {
                        temps.put(fileNameFor(handler), temp);
                        // Attachments are keyed by bare file name, so two attachments with the same name
                        // keep only the last one.
                        for (String s: handler.getAttachments()) {
                            File a = new File(s);
                            attachs.put(a.getName(), a);
                        }
                    }
                }

                // Attachments go in after the data files, so an attachment whose bare name equals
                // a data entry name replaces that data file in the archive.
                Map<String, File> allFiles = new HashMap<>();
                allFiles.putAll(temps);
                allFiles.putAll(attachs);

                // Nothing to pack skips zipping and leads to the failure below.
                final File result = allFiles.isEmpty() ? null : FileUtils.zipFiles(allFiles, tempZipFile);

                // Temp files are removed after zipping; attachment files are left where they are.
                for (Map.Entry<String, File> fileEntry : temps.entrySet()) {
                    fileEntry.getValue().delete();
                }

                // Both an empty export and a null from zipFiles fail the Single with an
                // empty-message RuntimeException.
                if (result ==  null) {
                    throw new RuntimeException("");
                }
                return result;
            }
        });
    }

    /**
     * Emits, in allowed's iteration order, the types whose handler reported a change; types with
     * no handler, no or empty entry, another version or malformed JSON are skipped.
     */
    public static Single<Set<DataType>> importFromFile(
            final Set<DataType> allowed, final File inFile, final String parentPath
    ) {
        return Single.fromCallable(new Callable<Set<DataType>>() {
            @Override
            public Set<DataType> call() throws Exception {
                final Set<DataType> result = new LinkedHashSet<>();
                for (DataType dataType : allowed) {
                    TransferRecord handler = findHandler(dataType);
                    if (handler == null) {
                        continue;
                    }
                    // Looks up the entry by the same name exportToFile gave it.
                    String text = FileUtils.readZipEntry(inFile, fileNameFor(handler));
                    if (TextUtils.isEmpty(text)) continue;

                    try {
                        JSONObject json = new JSONObject(text);
                        // Data is merged only when the archived version is the handler's current
                        // one.
                        if (handler.isSameVersion(json.getLong("version"))) {
                            boolean changed = handler.mergeJson(
                                    json.getJSONArray("data"), DataType.Companion.containsRenegadeFlag(allowed),
                                    new Function1<String, String>() {
                                        @Override
                                        public String invoke(String p1) {
                                            File target = new File(parentPath, p1);
                                            // E.g. parentPath "/data/app" and name "../x" resolve
                                            // to "/data/x", outside the base, so null comes back
                                            // and nothing is extracted.
                                            if (!isInside(new File(parentPath, ""), target)) {
                                                return null;
                                            }
                                            File outFile = FileUtils.extractZipEntry(inFile, p1, target);
                                            return outFile != null ? outFile.getPath() : null;
                                        }
                                    }
                            );
                            if (changed) {
                                result.add(dataType);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }
        });
    }

    private static String extensionOf(TransferRecord handler) {
        return "." + handler.getId();
    }

    // Tells whether the file lies within the base folder once both paths are resolved.
    private static boolean isInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            // The trailing separator stops "/a/bc/d" counting as inside "/a/b", and the length
            // check rejects the base folder itself, e.g. a name of "" or ".".
            return filePath.startsWith(prefix) && filePath.length() > prefix.length();
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    /**
     * Matches names as produced by fileNameFor, such as entries returned by listEntries.
     */
    public static TransferRecord findHandlerByName(final String name) {
        for (TransferRecord handler : handlers) {
            if (fileNameFor(handler).equals(name)) {
                return handler;
            }
        }
        return null;
    }

    public static boolean hasHandler(final DataType dataType) {
        return findHandler(dataType) != null;
    }

    public static Single<List<String>> listEntries(final File inFile) {
        return Single.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                return FileUtils.listZipEntries(inFile);
            }
        });
    }

    public static boolean register(TransferRecord handler) {
        if (handlers == null) {
            handlers = new LinkedHashSet<TransferRecord>();
        }
        // Returns false when an equal handler is already registered, leaving the set unchanged.
        return handlers.add(handler);
    }

    private static class DataFileFilter implements FileFilter, Serializable {
        @Override
        public boolean accept(File file) {
            // Directories pass so callers can walk into them; files pass only with the build's
            // extension.
            return file.isDirectory() || isDataFile(file);
        }
    }

}
