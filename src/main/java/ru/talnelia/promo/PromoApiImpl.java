/*
 * Implements PromoApi by posting a JSON body to one backend PHP endpoint per call and turning the
 * response text into a result with a matching parser. Each method builds a params map, serialises
 * it with JSONObject and calls FineHttpClient.INSTANCE.requestWithBody inside Single.fromCallable.
 * Nothing is sent until a subscriber arrives, and every subscription sends a new request. All five
 * methods use the same 180-second timeout, zero retries and the shared errorJson string.
 */
package ru.talnelia.promo;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import ru.talnelia.api.model.AuthCredentials;
import ru.talnelia.api.model.PromoChanceItem;
import ru.talnelia.api.model.SignedParams;
import ru.talnelia.fineapi.FineHttpClient;
import ru.talnelia.parser.ApproveParser;
import ru.talnelia.parser.AuthParams;
import ru.talnelia.parser.PromoAcceptParser;
import ru.talnelia.parser.PromoParser;
import ru.talnelia.parser.PromoRequestParser;

public class PromoApiImpl implements PromoApi {

    /**
     * Built once in the static block and passed as the last argument of every request; it holds a
     * single-key object with "error" set to 3.
     */
    private static final String errorJson;

    static {
        Map<String, Object> map = new HashMap<>(1);
        map.put("error", 3);
        errorJson = new JSONObject(map).toString();
    }

    @Override
    public Single<PromoChanceItem> getPromoCode(AuthCredentials credentials) {
        // timeout fails the Single with a TimeoutException if no result arrives within 180
        // seconds. retry(0L) resubscribes zero times, so a failed request reaches the subscriber
        // once. Params are built inside the callable, so the credentials are read at subscription
        // time, not when getPromoCode is called.
        return Single.fromCallable(() -> {
                    Map<String, Object> params = AuthParams.authParams(credentials);
                    return FineHttpClient.INSTANCE.requestWithBody("https://p0.backend.example/promoApiX/androidGetPromoCode.php", new HashMap<>(0), new JSONObject(params).toString(), errorJson);
                })
                .timeout(180L, TimeUnit.SECONDS)
                .retry(0L)
                .map(AuthParams::parsePromoChance);
    }

    @Override
    public Single<PromoChanceItem> getPromoCodeByUser(AuthCredentials credentials) {
        // Uses the same endpoint as getPromoCode, but the body comes from PromoRequestParser and
        // PromoRequestParser.parsePromo reads the response, so the two methods differ only in body
        // and parsing.
        return Single.fromCallable(() -> {
                    Map<String, Object> params = PromoRequestParser.buildPromoParams(credentials);
                    return FineHttpClient.INSTANCE.requestWithBody("https://p0.backend.example/promoApiX/androidGetPromoCode.php", new HashMap<>(0), new JSONObject(params).toString(), errorJson);
                })
                .timeout(180L, TimeUnit.SECONDS)
                .retry(0L)
                .map(PromoRequestParser::parsePromo);
    }

    /**
     * The token is sent only inside the JSON body built by PromoParser, never in the URL.
     */
    @Override
    public Single<PromoChanceItem> getPromoInfo(String token) {
        return Single.fromCallable(() -> {
                    Map<String, Object> params = PromoParser.buildPromoParams(token);
                    return FineHttpClient.INSTANCE.requestWithBody("https://p0.backend.example/promoApiX/getInfo.php", new HashMap<>(0), new JSONObject(params).toString(), errorJson);
                })
                .timeout(180L, TimeUnit.SECONDS)
                .retry(0L)
                .map(PromoParser::parsePromo);
    }

    @Override
    public Single<Boolean> reportInstall(SignedParams signedParams) {
        // The Boolean result is PromoAcceptParser.parseAccepted applied to the response text of
        // reportInstall.php.
        return Single.fromCallable(() -> {
                    Map<String, Object> params = PromoAcceptParser.buildAcceptParams(signedParams);
                    return FineHttpClient.INSTANCE.requestWithBody("https://p0.backend.example/promoApiX/reportInstall.php", new HashMap<>(0), new JSONObject(params).toString(), errorJson);
                })
                .timeout(180L, TimeUnit.SECONDS)
                .retry(0L)
                .map(PromoAcceptParser::parseAccepted);
    }

    /**
     * The approve key reaches the server only through ApproveParser.buildApproveParams.
     */
    @Override
    public Single<Boolean> approveInstall(String approveKey) {
        return Single.fromCallable(() -> {
                    Map<String, Object> params = ApproveParser.buildApproveParams(approveKey);
                    return FineHttpClient.INSTANCE.requestWithBody("https://p0.backend.example/promoApiX/approveInstall.php", new HashMap<>(0), new JSONObject(params).toString(), errorJson);
                })
                .timeout(180L, TimeUnit.SECONDS)
                .retry(0L)
                .map(ApproveParser::parseAccepted);
    }
}
