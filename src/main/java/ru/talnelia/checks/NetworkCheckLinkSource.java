/*
 * Loads check items over HTTP. Request parameters are built from the payment object and sent to
 * one of two endpoints, chosen by whether this is the tax build. The response body is then parsed
 * into check items. The request runs lazily inside a Single, which fails if no result arrives
 * within 180 seconds.
 */
package ru.talnelia.checks;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import ru.talnelia.api.model.CheckItem;
import ru.talnelia.db.table.PayObject;
import ru.talnelia.fineapi.FineHttpClient;
import ru.talnelia.parser.CheckParser;
import ru.talnelia.device.BuildFlags;

public class NetworkCheckLinkSource implements CheckLinkSource {
    /**
     * JSON text with a single "error" key. It is built once in the static block and passed as the
     * third argument of every request.
     */
    private static final String errorPayload;

    static {
        Map<String,Object> errorMap = new HashMap<>(1);
        errorMap.put("error", 3);
        errorPayload = new JSONObject(errorMap).toString();
    }

    @Override
    public Single<List<CheckItem>> loadCheckLinks(PayObject payObject) {
        // fromCallable defers the blocking request until subscription, and any exception it throws
        // becomes the Single's error. The timeout then signals a TimeoutException if the request
        // or its parsing has not finished within 180 seconds.
        return Single.fromCallable(() -> {
            Map<String, Object> params = CheckParser.buildPayParams(payObject);
            String endpoint = BuildFlags.isTaxBuild()
                    ? "https://api.backend.example/sys/get_checks_links_taxes.php"
                    : "https://api.backend.example/sys/get_checks_links.php";
            return FineHttpClient.INSTANCE.request(endpoint, params, errorPayload);
        }).timeout(180L, TimeUnit.SECONDS).retry(0L)
          .map(responseBody -> CheckParser.parseChecks(responseBody));
    }
}
