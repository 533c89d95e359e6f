/*
 * Fetches the images of one fine from a remote endpoint. PicsParser builds the request parameters
 * from the garage entry and the fine, FineHttpClient sends them along with a fixed JSON error
 * payload, and PicsParser.parsePics turns the reply into bitmaps.
 */
package ru.talnelia.fines.images;

import android.graphics.Bitmap;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import ru.talnelia.api.model.FineItem;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.fineapi.FineHttpClient;
import ru.talnelia.parser.PicsParser;

public class FineImageRemoteSource implements FineImageSource {
    private static final String errorParams;
    static {
        HashMap<String, Object> errorMap = new HashMap<>(1);
        errorMap.put("error", 3);
        errorParams = new JSONObject(errorMap).toString();
    }

    @Override
    public Single<Bitmap[]> fetchImages(GarageObject garage, FineItem fine) {
        // The parameters are built when fetchImages is called, before anything subscribes to the
        // Single.
        Map imgParams = PicsParser.buildPicsParams(garage, fine);
        // fromCallable delays the HTTP call until subscription. After 180 seconds the Single fails
        // with a timeout, and retry(0) adds no resubscriptions.
        return Single.fromCallable(() -> FineHttpClient.INSTANCE.request("http://api.example/api/fines.php", imgParams, errorParams))
            .timeout(180L, TimeUnit.SECONDS)
            .retry(0L)
            .map(PicsParser::parsePics);
    }
}
