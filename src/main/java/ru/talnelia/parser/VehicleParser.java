/*
 * Builds the VIN lookup map and turns the JSON reply into a VehicleInfoResponse holding either an
 * error code or the vehicle list. A positive error returns early with no items; otherwise
 * itemsList is read element by element.
 */
package ru.talnelia.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.talnelia.api.model.VehicleInfoResponse;
import ru.talnelia.api.model.VehicleItem;

public class VehicleParser {
    public static HashMap<String, Object> buildVinParams(String vin) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("vin", vin);
        return params;
    }

    public static VehicleInfoResponse parseVehicleInfo(final Map<String, Object> searchCriteria, final String rawData) {

        final VehicleInfoResponse r = new VehicleInfoResponse();

        r.setRequestParams(searchCriteria);

        try {
            final JSONObject rawObject = new JSONObject(rawData);

            // optInt gives 0 when error is missing, so only a value above 0 counts as an error; a
            // negative error goes on to parsing.
            final int error = rawObject.optInt("error");

            if (error > 0) {
                r.setError(error);

                return r;
            }

            // A missing itemsList throws JSONException, caught below, which leaves error 0 and
            // items null.
            final JSONArray rawItems = rawObject.getJSONArray("itemsList");

            final ArrayList<VehicleItem> items = new ArrayList<VehicleItem>();
            for (int i = 0; i < rawItems.length(); i++) {
                final JSONObject rawItem = rawItems.getJSONObject(i);
                final VehicleItem item = new VehicleItem();

                item.setType(rawItem.optInt("type"));

                item.setTypeText(rawItem.optString("typeText"));
                item.setTsMark(rawItem.optString("tsMark"));

                item.setTsYear(rawItem.optString("tsYear"));
                item.setRegionRf(rawItem.optString("regionRf"));
                item.setTsUchetDate(rawItem.optString("tsUchetDate"));
                item.setOgrTitle(rawItem.optString("ogrTitle"));
                item.setDivTitle(rawItem.optString("divTitle"));

                items.add(item);
            }
            // Items are attached only after the whole loop succeeds, so a bad element at any index
            // leaves getItems() null rather than partly filled.
            r.setItems(items);
        } catch (JSONException e) {
            // malformed response: return what has been filled in so far
        }

        return r;
    }
}
