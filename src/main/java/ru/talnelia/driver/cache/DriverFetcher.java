/*
 * Loads driver details by fetching with two parameters through the shared HTTP client, then
 * parsing the response with the same parameter map. It uses the same one-entry error query,
 * 180-second timeout and no retry as the vehicle fetcher.
 */
package ru.talnelia.driver.cache;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import ru.talnelia.api.model.DriverDetails;
import ru.talnelia.fineapi.FineHttpClient;
import ru.talnelia.parser.DriverParser;

public class DriverFetcher implements DriverApi {
    private static final String errorQuery;
    static {
        final Map<String, Object> map = new HashMap<>(1);
        map.put("error", 3);
        errorQuery = new JSONObject(map).toString();
    }

    @Override
    public Single<DriverDetails> loadDriver(String[] params) {
        // Parameters are built eagerly at call time, not inside the Single, so an array with fewer
        // than two elements throws here instead of through the Single's error path.
        final HashMap pairs = DriverParser.buildDriverParams(params[0], params[1]);
        return Single.fromCallable(() -> FineHttpClient.INSTANCE.fetchWithRetries("https://lookup.example/api/driver.php", pairs, errorQuery))
                  .timeout(180L, TimeUnit.SECONDS)
                  .retry(0L)
                  .map(response -> DriverParser.parseDriverDetails(pairs, response));
    }

}
