/*
 * Reads fines from a JSON reply into FineItem objects and builds the act/key request map.
 * parseFines walks the finesList array and hands each element to parseFine. parseFine copies
 * sixteen keys into a new FineItem, using empty-string and zero defaults.
 */
package ru.talnelia.parser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.talnelia.api.model.FineItem;

public class FineParser {

    /**
     * Never returns null. A null object, or one without "count", gives an empty list.
     */
    public static ArrayList<FineItem> parseFines(JSONObject jsonObject) {
        ArrayList<FineItem> items = new ArrayList<FineItem>();

        // The presence of "count" gates parsing, but the fines themselves are read from
        // "finesList".
        if (jsonObject != null && jsonObject.has("count")) {
            try {
                // A missing or non-array finesList throws here, so the result is an empty list
                // even though "count" was present.
                JSONArray jsonArray = jsonObject.getJSONArray("finesList");
                // Any failure stops the loop, and fines parsed before it stay in the returned
                // list.
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-object element throws and ends parsing at that index; with three
                    // elements and the second one bad, only the first is returned.
                    JSONObject json = jsonArray.getJSONObject(i);
                    items.add(parseFine(json));
                }
            } catch (Exception e) {
            }
        }

        return items;
    }

    /**
     * The map keeps the insertion order: act, then key.
     */
    public static Map<String, Object> buildGetParams(String key) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();

        // "act" is always "get"; only key varies.
        params.put("act", "get");
        params.put("key", key);

        return params;
    }

    /**
     * Missing string fields become "". optInt gives 0 for a missing or non-numeric hasPhoto or
     * hasDiscount.
     */
    public static FineItem parseFine(JSONObject jsonObject) {
        FineItem item = new FineItem();
        // JSON keys match the setter names one for one, so a renamed server key leaves that field
        // as "".
        item.setBillId(jsonObject.optString("billId"));
        item.setSum(jsonObject.optString("sum"));
        item.setFineDate(jsonObject.optString("fineDate"));
        item.setKoapText(jsonObject.optString("koapText"));
        item.setKoapSt(jsonObject.optString("koapSt"));
        item.setHasPhoto(jsonObject.optInt("hasPhoto"));
        item.setDivId(jsonObject.optString("divId"));
        item.setHasDiscount(jsonObject.optInt("hasDiscount"));
        item.setDiscountSum(jsonObject.optString("discountSum"));
        item.setDiscountUntil(jsonObject.optString("discountUntil"));
        item.setKoapFullText(jsonObject.optString("koapFullText"));
        item.setViolationPlace(jsonObject.optString("violationPlace"));
        item.setCarModel(jsonObject.optString("carModel"));
        item.setDivTitle(jsonObject.optString("divTitle"));
        item.setDivAddr(jsonObject.optString("divAddr"));
        item.setIfns(jsonObject.optString("ifns"));

        return item;
    }

}
