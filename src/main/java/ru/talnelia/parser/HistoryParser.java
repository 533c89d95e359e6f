/*
 * Builds the two autopay-history requests and reads their replies. parsePayHistory turns the
 * content array into PaymentItems together with maxId. buildSetReceivedParams sends a maxId
 * alongside the token. isAutopayAccepted checks a separate status reply.
 */
package ru.talnelia.parser;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Lombok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.talnelia.api.model.PaymentItems;
import ru.talnelia.db.table.PayObject;

public class HistoryParser {

    public static Map<String, Object> buildHistoryParams(String token) {
        // Order kept: token, then act.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("token", token);
        params.put("act", "getAutopayHistory");
        return params;
    }

    /**
     * Order kept: token, act, maxId; maxId is stored as an Integer.
     */
    public static Map<String, Object> buildSetReceivedParams(String token, int maxId) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("token", token);
        params.put("act", "setAutopayHistoryReceived");
        params.put("maxId", maxId);
        return params;
    }

    public static PaymentItems parsePayHistory(String rawData) {

        try {

            PaymentItems paymentItems = new PaymentItems();
            JSONObject responseData = new JSONObject(rawData);

            // A reply whose result is not "ok" gives an empty list with maxId left at 0.
            if (responseData.optString("result").equals("ok")) {
                JSONObject data = responseData.getJSONObject("data");
                // With result "ok", a missing maxId or content throws JSONException, which is
                // rethrown unchecked.
                int maxId = data.getInt("maxId");

                JSONArray content = data.getJSONArray("content");

                // Entries are dropped when maxId is below 1: maxId 0 with three content entries
                // returns an empty list with maxId 0.
                if (content.length() == 0 || maxId < 1) {
                    paymentItems.setMaxId(maxId);

                    return paymentItems;
                }

                for (int i = 0; i < content.length(); i++) {
                    JSONObject jsPayObject = content.getJSONObject(i);
                    PayObject payObject = new PayObject();

                    // Keys are renamed on the way in: postNumber becomes billId and postDate
                    // becomes fineDate; missing keys become "".
                    payObject.setBillId(jsPayObject.optString("postNumber"));
                    payObject.setFineDate(jsPayObject.optString("postDate"));
                    payObject.setSum(jsPayObject.optString("sum"));
                    payObject.setFirst(jsPayObject.optString("firstName"));
                    payObject.setLast(jsPayObject.optString("lastName"));
                    payObject.setMiddle(jsPayObject.optString("middleName"));
                    payObject.setId(jsPayObject.optString("id"));
                    payObject.setKey(jsPayObject.optString("key"));
                    payObject.setPayDate(jsPayObject.optString("payDate"));
                    payObject.setResultUrl(jsPayObject.optString("resultUrl"));
                    payObject.setInfoUrl(jsPayObject.optString("infoUrl"));
                    paymentItems.add(payObject);
                }

                paymentItems.setMaxId(maxId);

                return paymentItems;
            }

            return paymentItems;
        } catch (Throwable rethrow) {
            throw Lombok.sneakyThrow(rethrow);
        }
    }

    /**
     * True only for result "ok" with data exactly "accepted"; a missing data key or unparsable
     * text is caught and gives false.
     */
    public static boolean isAutopayAccepted(String result) {

        try {
            JSONObject jsResult = new JSONObject(result);
            String status = jsResult.optString("result");
            if (status.equals("ok")) {
                String data = jsResult.getString("data");

                return data.equals("accepted");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
}
