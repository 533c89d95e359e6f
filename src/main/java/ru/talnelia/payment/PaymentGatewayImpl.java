/*
 * Sends the two payment-history requests as JSON bodies to one endpoint and parses the replies
 * with HistoryParser. Each call is wrapped in Single.fromCallable, so the HTTP request runs only
 * when subscribed, on the subscriber's thread, and runs again on every new subscription.
 * Exceptions from building, sending or parsing reach the subscriber as onError. The two methods
 * differ only in how their parameters are built and how the reply is read.
 */
package ru.talnelia.payment;

import io.reactivex.Single;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import ru.talnelia.api.model.PaymentItems;
import ru.talnelia.fineapi.FineHttpClient;
import ru.talnelia.parser.HistoryParser;

public class PaymentGatewayImpl implements PaymentGateway {

    /**
     * Built once at class load from a one-entry map and passed as the last argument of every
     * request in this class.
     */
    private static final String errorJson;

    static {
        final Map<String, Integer> jsonData = new HashMap<>(1);
        jsonData.put("error", 3);
        errorJson = new JSONObject(jsonData).toString();
    }

    @Override
    public Single<PaymentItems> fetchPaymentItems(String token) {
        // 180 s timeout, no retries, then parse the response
        return Single.fromCallable(() -> {
                    final Map<String, Object> params = HistoryParser.buildHistoryParams(token);
                    final JSONObject jsonObject = new JSONObject(params);
                    // The request carries an empty header map, with HistoryParser's parameter map
                    // serialized as the JSON body.
                    return FineHttpClient.INSTANCE.requestWithBody("https://service.example/api/app/act_android.php", new HashMap<>(0), jsonObject.toString(), errorJson);
                }
        ).timeout(180L, TimeUnit.SECONDS)
        .retry(0L)
        .map(responseJson -> HistoryParser.parsePayHistory(responseJson));
    }

    /**
     * Same 180 s timeout and no-retry chain as fetchPaymentItems. HistoryParser then reduces the
     * response to a Boolean for this token and maxId.
     */
    @Override
    public Single<Boolean> markHistoryReceived(String token, int maxId) {
        return Single.fromCallable(() -> {
                    final Map<String, Object> params = HistoryParser.buildSetReceivedParams(token, maxId);
                    final JSONObject jsonObject = new JSONObject(params);
                    // The maxId value only enters the request through buildSetReceivedParams.
                    return FineHttpClient.INSTANCE.requestWithBody("https://service.example/api/app/act_android.php", new HashMap<>(0), jsonObject.toString(), errorJson);
                }
        ).timeout(180L, TimeUnit.SECONDS)
        .retry(0L)
        .map(response -> HistoryParser.isAutopayAccepted(response));
    }
}
