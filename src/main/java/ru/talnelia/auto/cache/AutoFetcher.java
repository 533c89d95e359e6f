/*
 * Loads vehicle information for a VIN: it builds the request parameters, fetches the response
 * through the shared HTTP client, then parses the parameters and response together. No work
 * happens until the returned Single is subscribed.
 */
package ru.talnelia.auto.cache;

import android.util.Pair;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import ru.talnelia.api.model.VehicleInfoResponse;
import ru.talnelia.fineapi.FineHttpClient;
import ru.talnelia.parser.VehicleParser;

public class AutoFetcher implements AutoApi {
    private static final String errorQuery;
    static {
        // The error query is built once, when the class loads, as a one-entry JSON object, and is
        // passed to every fetch.
        final Map<String, Object> map = new HashMap<>(1);
        map.put("error", 3);
        errorQuery = new JSONObject(map).toString();
    }

    @Override
    public Single<VehicleInfoResponse> loadAuto(final String vin) {
        // The parameters travel with the response in a Pair because the parser needs both. The
        // call fails with a timeout after 180 seconds, and retry(0) means it is never resubscribed
        // on error.
        return Single.fromCallable(() -> {
            HashMap pairs = VehicleParser.buildVinParams(vin);
            String jsonStr = FineHttpClient.INSTANCE.fetchWithRetries("https://lookup.example/api/auto.php", pairs, errorQuery);
            return new Pair<>(pairs, jsonStr);
        })
                  .timeout(180L, TimeUnit.SECONDS)
                  .retry(0L)
                  .map(pair -> VehicleParser.parseVehicleInfo(pair.first, pair.second));
    }
}
