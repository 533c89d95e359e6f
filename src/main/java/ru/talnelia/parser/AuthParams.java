/*
 * Builds the request parameter map from auth credentials and parses a promo-chance JSON response
 * into a PromoChanceItem.
 */
package ru.talnelia.parser;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ru.talnelia.api.model.AuthCredentials;
import ru.talnelia.api.model.PromoChanceItem;

public class AuthParams {

    public static HashMap<String, Object> authParams(AuthCredentials credentials) {
        // A LinkedHashMap keeps token, oldToken and deviceId in that order while callers see only
        // a HashMap.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("token", credentials.getToken());
        params.put("oldToken", credentials.getOldToken());
        params.put("deviceId", credentials.getDeviceId());
        return params;
    }

    public static PromoChanceItem parsePromoChance(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // optString returns "" for missing keys, so absent fields never fail; only text that
            // is not a JSON object throws.
            String code = json.optString("code");
            String chance = json.optString("chance");
            String url = json.optString("url");
            String promoActive = json.optString("promoActive");
            String winnerCode = json.optString("winnerCode");
            return new PromoChanceItem(code, chance, url, promoActive, winnerCode);
        } catch (JSONException e) {
            // The JSONException leaves unchecked and unwrapped, since sneakyThrow throws it
            // itself; the throw here only satisfies the compiler.
            throw AuthParams.<RuntimeException>sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
