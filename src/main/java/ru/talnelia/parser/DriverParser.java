/*
 * Builds request parameters for a driver lookup and turns the JSON reply into a DriverDetails that
 * also carries those parameters. A positive error code ends parsing early. A JSONException leaves
 * a partly filled object instead of propagating.
 */
package ru.talnelia.parser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.talnelia.api.model.DecisionItem;
import ru.talnelia.api.model.DriverDetails;

public class DriverParser {
    public static HashMap<String, Object> buildDriverParams(String vu, String date) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("vu", vu);
        params.put("date", date);
        return params;
    }

    public static DriverDetails parseDriverDetails(HashMap<String, Object> requestParams, String rawData) {
        DriverDetails details = new DriverDetails();

        details.setRequestParams(requestParams);

        try {
            JSONObject rawObject = new JSONObject(rawData);

            // optInt yields 0 when the key is missing or not numeric, so a reply without it counts
            // as success; negative values also fall through to parsing.
            int error = rawObject.optInt("error");

            if (error > 0) {
                details.setErrorCode(error);
                return details;
            }

            JSONObject data = rawObject.getJSONObject("data");

            // Only the value 1 counts as wanted; a missing key reads as 0 and so as false.
            details.setWanted(data.optInt("wanted") == 1);
            // getString throws on a missing key, which jumps to the catch and leaves the later
            // fields and the decision list unset.
            details.setCategory(data.getString("cat"));
            details.setUntil(data.getString("until"));
            details.setBdate(data.getString("bdate"));

            JSONArray rawDecis = data.getJSONArray("decis");

            ArrayList<DecisionItem> decisions = new ArrayList<>();

            for (int i = 0; i < rawDecis.length(); i++) {
                JSONObject rawDecision = rawDecis.getJSONObject(i);
                DecisionItem d = new DecisionItem();
                d.setBplace(rawDecision.optString("bplace"));
                d.setDate(rawDecision.optString("date"));
                d.setInterval(rawDecision.optString("interval"));
                d.setComment(rawDecision.optString("comment"));

                decisions.add(d);
            }

            // Set only after every element has parsed; an exception inside the loop discards the
            // partial list.
            details.setDecisions(decisions);
        } catch (JSONException e) {
            // malformed response: return what has been filled in so far
        }

        return details;
    }
}
