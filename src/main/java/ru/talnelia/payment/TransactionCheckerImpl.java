/*
 * Asks the payment gateway for one payment's transaction state and turns the reply into an Integer
 * through PaymentParser. Single.fromCallable defers the request until subscription. A reply slower
 * than 180 seconds ends in a TimeoutException, and retry(0) passes every error straight on.
 */
package ru.talnelia.payment;

import io.reactivex.Single;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import ru.talnelia.device.BuildFlags;
import ru.talnelia.db.table.PayObject;
import ru.talnelia.fineapi.FineHttpClient;
import ru.talnelia.parser.PaymentParser;

public class TransactionCheckerImpl implements TransactionChecker {

    /**
     * The same one-entry fallback JSON as in the gateway class, built once at class load.
     */
    private static final String errorJson;

    static {
        final Map<String, Integer> jsonData = new HashMap<>(1);
        jsonData.put("error", 3);
        errorJson = new JSONObject(jsonData).toString();
    }

    @Override
    public Single<Integer> checkTransaction(PayObject payObject) {
        // 180 s timeout, no retries, then parse the status code
        return Single.fromCallable(() -> {
                                final HashMap<String, Object> params = PaymentParser.buildIdParams(payObject);
                                // The taxes build uses its own path on the same host. The flag is
                                // read inside the callable, so it is checked at each subscription.
                                final String url = BuildFlags.isTaxesBuild() ? "https://p0.service.example/paygate_taxes/check_trans_state.php" : "https://p0.service.example/paygate/check_trans_state.php";
                                // Sends the id parameters from PaymentParser, with no JSON body,
                                // unlike the history requests.
                                return FineHttpClient.INSTANCE.request(
                                        url,
                                        params,
                                        errorJson);
                            }
        ).timeout(180L, TimeUnit.SECONDS)
        .retry(0L)
        .map(responseJson -> {
            return PaymentParser.parsePaymentStatus(responseJson);
        });
    }
}
