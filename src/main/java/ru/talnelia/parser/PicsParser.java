/*
 * Builds the photo request for one fine of a garage vehicle and decodes the returned base64 images
 * into bitmaps. divid and post in the request come from the fine's divId and billId.
 */
package ru.talnelia.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Lombok;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.talnelia.api.model.FineItem;
import ru.talnelia.data.GarageHelper;
import ru.talnelia.db.table.GarageObject;

public class PicsParser {
    public static Map<String, Object> buildPicsParams(GarageObject garageObject, FineItem fineObject) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("mod", "pics");
        // The car key comes from GarageHelper.formatCarKey with true and is upper-cased before
        // sending.
        params.put("numreg", GarageHelper.formatCarKey(garageObject, true).toUpperCase());
        params.put("divid", fineObject.getDivId());
        params.put("post", fineObject.getBillId());
        return params;
    }

    public static Bitmap[] parsePics(String rawData) {
        JSONObject data;
        try {
            data = new JSONObject(rawData);
            final JSONArray rawPics = data.optJSONArray("pics");

            // A reply without a "pics" array throws IllegalArgumentException, which the catch
            // rethrows unchecked.
            if (rawPics == null) {

                throw new IllegalArgumentException();
            }

            final Bitmap[] pics = new Bitmap[rawPics.length()];

            for (int i = 0; i < rawPics.length(); i++) {
                // Base64.decode throws IllegalArgumentException on malformed input, which stops
                // the whole parse.
                byte[] pic = Base64.decode(rawPics.getString(i), Base64.DEFAULT);

                // decodeByteArray returns null for bytes it cannot decode, so that slot stays null
                // while the array keeps one slot per entry.
                pics[i] = BitmapFactory.decodeByteArray(pic, 0, pic.length);
            }
            return pics;
        } catch (Throwable rethrow) {
            throw Lombok.sneakyThrow(rethrow);
        }

    }
}
