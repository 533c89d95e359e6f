/*
 * Builds a promo request from the AuthCredentials token and device id, and reads the reply into a
 * PromoChanceItem the same way PromoParser does.
 */
package ru.talnelia.parser;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.Lombok;

import org.json.JSONObject;

import ru.talnelia.api.model.AuthCredentials;
import ru.talnelia.api.model.PromoChanceItem;

public class PromoRequestParser {
    public static HashMap<String, Object> buildPromoParams(AuthCredentials s) {
        HashMap<String, Object> params = new LinkedHashMap<>();
        // Order kept: token, then deviceId; unlike PromoParser, no deviceType is sent here.
        params.put("token", s.getToken());
        params.put("deviceId", s.getDeviceId());
        return params;
    }

    public static PromoChanceItem parsePromo(String rawData) {
        try {
            JSONObject data = new JSONObject(rawData);

            // Arguments go in the order code, chance, url, promoActive, winnerCode. Missing keys
            // become "", and only text that is not a JSON object throws, rethrown unchecked via
            // sneakyThrow.
            return new PromoChanceItem(
                    data.optString("code"),
                    data.optString("chance"),
                    data.optString("url"),
                    data.optString("promoActive"),
                    data.optString("winnerCode")
            );
        } catch (Throwable rethrow) {
            throw Lombok.sneakyThrow(rethrow);
        }
    }
}
