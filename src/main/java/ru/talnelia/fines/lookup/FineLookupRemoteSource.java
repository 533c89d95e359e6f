package ru.talnelia.fines.lookup;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import ru.talnelia.api.model.FineItem;
import ru.talnelia.fineapi.FineHttpClient;
import ru.talnelia.parser.FineParser;

/**
 * uri goes where FineImageRemoteSource passes the endpoint, with an empty parameter map.
 */
class FineLookupRemoteSource implements FineLookupSource {

    /**
     * Same {"error":3} JSON as in the image source, built once.
     */
    private static final String errorParams;

    static {
        HashMap<String, Object> map = new HashMap<>(1);
        map.put("error", 3);
        errorParams = new JSONObject(map).toString();
    }

    @Override
    public Single<FineItem> fetchFine(String uri) {
        // The reply must be a JSON object. Otherwise new JSONObject throws JSONException before
        // FineParser runs.
        return Single.fromCallable(() -> FineHttpClient.INSTANCE.request(uri, new HashMap<>(), errorParams))
                .timeout(180L, TimeUnit.SECONDS)
                .retry(0L)
                .map(json -> FineParser.parseFine(new JSONObject(json)));
    }
}
