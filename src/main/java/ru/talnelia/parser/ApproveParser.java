/*
 * Builds the single-entry approveKey request map and reads the approval answer from the JSON
 * reply.
 */
package ru.talnelia.parser;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.Lombok;

import org.json.JSONObject;

public class ApproveParser {

    public static HashMap<String, Object> buildApproveParams(String approveKey) {
        HashMap<String, Object> params = new LinkedHashMap<>();
        params.put("approveKey", approveKey);
        return params;
    }

    /**
     * True only when "accepted" equals "ok"; a missing key gives "" and so false, while unparsable
     * input is rethrown unchecked via sneakyThrow.
     */
    public static Boolean parseAccepted(String rawData) {
        try {
            JSONObject data = new JSONObject(rawData);

            return data.optString("accepted").equals("ok");
        } catch (Throwable rethrow) {
            throw Lombok.sneakyThrow(rethrow);
        }
    }

}
