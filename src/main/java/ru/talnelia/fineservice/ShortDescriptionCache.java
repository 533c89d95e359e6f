/*
 * Loads short descriptions keyed by koapSt code from the short_info.json asset into a static map,
 * and answers lookups from that map by lower-cased code. findDescription returns null until load
 * has added entries, and it keeps returning null if the asset is missing or fails to parse before
 * any entry.
 */
package ru.talnelia.fineservice;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.talnelia.file.FileUtils;

public class ShortDescriptionCache {
    private static final HashMap<String, String> cache = new HashMap<>();

    public static String findDescription(String koapSt) {
        if (cache.isEmpty()) {
            return null;
        }

        // koapSt must be non-null once the map has entries, because toLowerCase is called on it.
        return cache.get(koapSt.toLowerCase());
    }

    /**
     * Calling load again re-reads the asset and overwrites matching keys. Nothing is ever removed
     * from the map.
     */
    public static void load(Context context) {
        try (InputStream is = FileUtils.openAsset(context, "short_info.json")) {
            if (is == null) {
                return;
            }

            // The buffer size comes from available(), taken as the whole asset length. The loop
            // reads until the buffer is full or the stream ends.
            int size = is.available();
            byte[] buffer = new byte[size];
            int offset = 0;

            while (true) {
                int read = is.read(buffer, offset, size);
                if (read == -1 || size <= 0) {
                    break;
                }

                offset += read;
                size -= read;
            }

            // The bytes are decoded with the platform default charset.
            JSONArray entries = new JSONArray(new String(buffer));
            for (int i = 0, len = entries.length(); i < len; i++) {
                JSONObject entry = entries.getJSONObject(i);
                String koapSt = entry.getString("koapSt");
                String descr = entry.getString("shortDescr");
                // Keys are stored lower-cased, as findDescription looks them up. Any error stops
                // loading and keeps the entries added so far.
                cache.put(koapSt.toLowerCase(), descr);
            }
        } catch (Throwable ignored) { }
    }
}
