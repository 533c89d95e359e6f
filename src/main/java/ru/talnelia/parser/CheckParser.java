/*
 * Turns a check-list JSON reply into CheckItem objects, and builds the id/key parameter map that
 * identifies a PayObject in that request. The reply must have result "ok" and a nested data.data
 * object. A missing required field or a non-ok result ends in an exception that is rethrown
 * unchecked.
 */
package ru.talnelia.parser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Lombok;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.talnelia.api.model.CheckItem;
import ru.talnelia.db.table.PayObject;

public class CheckParser {
    public static List<CheckItem> parseChecks(String rawData) {
        try {
            JSONObject data = new JSONObject(rawData);
            String result = data.getString("result");
            // A non-ok result throws IllegalArgumentException, which the catch below rethrows as
            // is.
            if (!"ok".equals(result)) {
                throw new IllegalArgumentException();
            }
            JSONObject responseData = data.getJSONObject("data");
            JSONObject splitData = responseData.getJSONObject("data");
            // One id covers the whole reply and is copied into every CheckItem, including the
            // general one.
            String id = splitData.getString("id");
            JSONArray rawChecks = splitData.getJSONArray("separateChecks");
            List<CheckItem> checks = new ArrayList<>(rawChecks.length());
            for (int i = 0; i < rawChecks.length(); ++i) {
                JSONObject rawCheck = rawChecks.getJSONObject(i);
                CheckItem check = new CheckItem();
                check.setId(id);
                check.setPostNumber(rawCheck.getString("postNumber"));
                check.setPdfUrl(rawCheck.getString("pdfUrl"));
                check.setSendmailUrl(rawCheck.getString("sendmailUrl"));
                checks.add(check);
            }
            // Optional. When absent, only the separate checks are returned; when present, it is
            // appended last with general set and an empty postNumber, so a reply with two separate
            // checks yields three items.
            JSONObject generalCheck = splitData.optJSONObject("generalCheck");
            if (generalCheck != null) {
                CheckItem check = new CheckItem();
                check.setGeneral(true);
                check.setId(id);
                check.setPostNumber("");
                check.setPdfUrl(generalCheck.getString("pdfUrl"));
                check.setSendmailUrl(generalCheck.getString("sendmailUrl"));
                checks.add(check);
            }
            return checks;
        } catch (Throwable rethrow) {
            throw Lombok.sneakyThrow(rethrow);
        }
    }

    public static Map<String, Object> buildPayParams(PayObject payObject) {
        // Insertion order is kept: id, then key.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("id", payObject.getId());
        params.put("key", payObject.getKey());
        return params;
    }
}
