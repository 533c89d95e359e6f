/*
 * Reports a response as sent only when its result and data.sent are both "ok"; unparsable input or
 * missing keys give false.
 */
package ru.talnelia.parser;

import org.json.JSONObject;

public class ResultParser {

    public static boolean isSent(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (!"ok".equals(json.getString("result")))
                return false;
            JSONObject data = json.getJSONObject("data");
            return "ok".equals(data.getString("sent"));
        } catch (Throwable e) {
            return false;
        }
    }

}
