package ru.talnelia.fines.lookup;

import io.reactivex.j;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import ru.talnelia.api.model.FineItem;
import ru.talnelia.fineapi.FineHttpClient;
import ru.talnelia.parser.FineParser2;

/**
 * param goes where FineImageRemoteSource passes the endpoint, with an empty parameter map.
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
    public j<FineItem> fetchFine(String param) {
        // The reply must be a JSON object. Otherwise new JSONObject throws JSONException before
        // FineParser2 runs.
        return j.a(() -> FineHttpClient.INSTANCE.request(param, new HashMap<>(), errorParams))
                .a(180L, TimeUnit.SECONDS)
                .a(0L)
                .a(j -> FineParser2.parseFine(new JSONObject(j)));
    }
}
