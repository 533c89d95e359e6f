/*
 * Builds the signed promo-accept request from SignedParams and reads whether the promo was
 * accepted.
 */
package ru.talnelia.parser;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ru.talnelia.api.model.SignedParams;

public class PromoAcceptParser {

    public static HashMap<String, Object> buildAcceptParams(SignedParams s) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();

        params.put("deviceType", s.getDeviceType());
        params.put("token", s.getToken());
        params.put("deviceId", s.getDeviceId());
        params.put("promoCode", s.getPromoCode());
        // The signature is sent under "key"; it was computed from the same deviceType, token,
        // deviceId and promoCode put above.
        params.put("key", s.getSignature());

        return params;
    }

    public static Boolean parseAccepted(String rawData) {
        try {
            JSONObject data = new JSONObject(rawData);

            // A missing "accepted" gives "" and so false; unparsable text also gives false rather
            // than an exception.
            return data.optString("accepted").equals("ok");
        } catch (JSONException e) {
            return false;
        }
    }

}
