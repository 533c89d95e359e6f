/*
 * Part of the local stand-in for the app's servers, for runs and tests on this machine only: the
 * promo API (promoApiX). Each token+device gets one code; installs reported against a code wait
 * for approveInstall, and each approved install gives the code's owner one more chance.
 */
package ru.talnelia.stub;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.talnelia.stub.StubServer.Req;
import ru.talnelia.stub.StubServer.Res;

final class Promo {
    /** The salt constant of api/model/SignedParams.java. */
    static final String SALT = "YOUR_SIGNATURE_SALT";

    private final StubServer s;
    private final JSONObject settings;
    private final Map<String, JSONObject> codes = new LinkedHashMap<>();   // code -> {code, token, deviceId, installs[]}

    Promo(StubServer s, JSONObject settings) {
        this.s = s;
        this.settings = settings;
    }

    void register() {
        s.route(this::getCode, "/promoApiX/androidGetPromoCode.php");
        s.route(this::getInfo, "/promoApiX/getInfo.php");
        s.route(this::reportInstall, "/promoApiX/reportInstall.php");
        s.route(this::approveInstall, "/promoApiX/approveInstall.php");
        s.route(this::page, "/promo/page");
    }

    /** md5(deviceType + token + deviceId + promoCode + salt), lower-case hex, as SignedParams makes it. */
    static String sign(String deviceType, String token, String deviceId, String promoCode) {
        return StubServer.md5(deviceType + token + deviceId + promoCode + SALT);
    }

    private static String str(JSONObject b, String name) {
        String v = b.optString(name);
        return "null".equals(v) ? "" : v.trim();
    }

    private JSONObject byToken(String token, String deviceId) throws JSONException {
        for (JSONObject p : codes.values()) {
            if (p.getString("token").equals(token) && (deviceId == null || p.getString("deviceId").equals(deviceId))) return p;
        }
        return null;
    }

    /** The answer PromoParser / AuthParams / PromoRequestParser read: code, chance, url, promoActive, winnerCode. */
    private JSONObject answer(JSONObject p) throws JSONException {
        int approved = 0;
        JSONArray installs = p.getJSONArray("installs");
        for (int i = 0; i < installs.length(); i++) if (installs.getJSONObject(i).getBoolean("approved")) approved++;
        int chances = settings.optInt("startChances", 1) + approved;
        String code = p.getString("code");
        return new JSONObject().put("code", code).put("chance", String.valueOf(chances))
                .put("url", s.baseUrl() + "/promo/page?code=" + code)
                .put("promoActive", settings.optString("promoActive", "1"))
                .put("winnerCode", chances >= settings.optInt("chancesToWin", 3) ? "WIN-" + code : "")
                .put("installs", installs.length()).put("approved", approved);
    }

    /** Body {token, deviceId} or {token, oldToken, deviceId}. */
    private Res getCode(Req r) throws JSONException {
        JSONObject b = r.json();
        String token = str(b, "token"), old = str(b, "oldToken"), device = str(b, "deviceId");
        if (token.isEmpty() || device.isEmpty()) return Res.json(new JSONObject().put("error", 1).put("descr", "token and deviceId are required"));
        JSONObject p = old.isEmpty() ? null : byToken(old, device);
        if (p != null) p.put("token", token);           // a new token keeps the old token's code
        if (p == null) p = byToken(token, device);
        if (p == null) {
            String code = null;
            for (int salt = 0; code == null || codes.containsKey(code); salt++) {
                code = StubServer.md5(token + "|" + device + "|" + salt).substring(0, 6).toUpperCase();
            }
            p = new JSONObject().put("code", code).put("token", token).put("deviceId", device).put("installs", new JSONArray());
            codes.put(code, p);
        }
        return Res.json(answer(p));
    }

    /** Body {token, deviceType:"0"} (PromoService passes the push token). */
    private Res getInfo(Req r) throws JSONException {
        JSONObject p = byToken(str(r.json(), "token"), null);
        return Res.json(p == null ? new JSONObject().put("error", 2).put("descr", "no promo code for this token") : answer(p));
    }

    /** Body {deviceType, token, deviceId, promoCode, key}; PromoAcceptParser reads accepted == "ok". */
    private Res reportInstall(Req r) throws JSONException {
        JSONObject b = r.json();
        String type = str(b, "deviceType"), token = str(b, "token"), device = str(b, "deviceId"), code = str(b, "promoCode");
        if (token.isEmpty() || device.isEmpty() || code.isEmpty()) return refused(1, "token, deviceId and promoCode are required");
        if (!sign(type, token, device, code).equals(str(b, "key"))) return refused(2, "bad signature");
        JSONObject p = codes.get(code.toUpperCase());
        if (p == null) return refused(3, "unknown promo code");
        if (p.getString("deviceId").equals(device)) return refused(4, "own promo code");
        for (JSONObject other : codes.values()) {
            JSONArray installs = other.getJSONArray("installs");
            for (int i = 0; i < installs.length(); i++) {
                if (installs.getJSONObject(i).getString("deviceId").equals(device)) return refused(5, "install already reported");
            }
        }
        String approveKey = StubServer.md5(p.getString("code") + "|" + device + "|" + s.nextId()).substring(0, 20);
        p.getJSONArray("installs").put(new JSONObject().put("deviceId", device).put("token", token)
                .put("approveKey", approveKey).put("approved", false));
        return Res.json(new JSONObject().put("accepted", "ok"));
    }

    private static Res refused(int error, String text) throws JSONException {
        return Res.json(new JSONObject().put("accepted", "error").put("error", error).put("descr", text));
    }

    /** Body {approveKey}; ApproveParser reads accepted == "ok". */
    private Res approveInstall(Req r) throws JSONException {
        String key = str(r.json(), "approveKey");
        for (JSONObject p : codes.values()) {
            JSONArray installs = p.getJSONArray("installs");
            for (int i = 0; !key.isEmpty() && i < installs.length(); i++) {
                JSONObject in = installs.getJSONObject(i);
                if (in.getString("approveKey").equals(key)) {
                    if (in.getBoolean("approved")) return refused(3, "install already approved");
                    in.put("approved", true);
                    return Res.json(new JSONObject().put("accepted", "ok"));
                }
            }
        }
        return refused(2, "unknown approveKey");
    }

    private Res page(Req r) throws JSONException {
        JSONObject p = codes.get(r.q("code").toUpperCase());
        if (p == null) return Res.html(404, "Промокод не найден", "", null);
        JSONObject a = answer(p);
        return Res.html(200, "Промокод " + a.getString("code"), "<p>Шансов: " + a.getString("chance") + "</p>", null);
    }

    String codeOf(String token) throws JSONException {
        JSONObject p = byToken(token, null);
        return p == null ? null : p.getString("code");
    }

    String approveKeyOf(String code, String deviceId) throws JSONException {
        JSONObject p = codes.get(code == null ? "" : code.toUpperCase());
        JSONArray installs = p == null ? new JSONArray() : p.getJSONArray("installs");
        for (int i = 0; i < installs.length(); i++) {
            if (installs.getJSONObject(i).getString("deviceId").equals(deviceId)) return installs.getJSONObject(i).getString("approveKey");
        }
        return null;
    }
}
