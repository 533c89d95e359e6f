/*
 * Reads a payment status from a JSON reply and builds the id-only request map for a PayObject.
 */
package ru.talnelia.parser;

import java.util.HashMap;

import org.json.JSONObject;

import ru.talnelia.db.table.PayObject;
import ru.talnelia.text.TextFormat;

public class PaymentParser {

    /**
     * Returns the status converted by TextFormat.parseIntOrZero when result is "ok", and -1 for
     * any other result, a missing key or unparsable text.
     */
    public static int parsePaymentStatus(String rawData) {
        try {

            JSONObject check = new JSONObject(rawData);

            if (check.getString("result").equals("ok")) {
                final JSONObject data = check.getJSONObject("data");

                return TextFormat.parseIntOrZero(data.getString("status"));

            }
        } catch (Throwable t) {
            // any failure is reported as an unknown status below
        }
        return -1;
    }

    public static HashMap<String, Object> buildIdParams(PayObject pay) {
        // Plain HashMap with a single id entry.
        final HashMap<String, Object> params = new HashMap<>();
        params.put("id", pay.getId());

        return params;
    }
}
