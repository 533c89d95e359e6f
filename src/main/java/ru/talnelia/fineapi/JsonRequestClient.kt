/*
 * Posts a JSON string to an action endpoint chosen by build flag and wraps the reply in a
 * JSONObject. The Single is cold and sets no scheduler, and a failed call yields error 3 instead
 * of an error signal.
 */
package ru.talnelia.fineapi

import io.reactivex.Single
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import ru.talnelia.device.BuildFlags

object JsonRequestClient {
    private val DEFAULT_ERROR_STRING: String by lazy { JSONObject(hashMapOf("error" to 3)).toString() }

    fun postJson(postData: String): Single<JSONObject> {
        return Single.fromCallable<JSONObject> {

            val url = if (BuildFlags.isTaxesBuild) {
                "https://p0.service.example/apiTaxes/android/act.php"
            } else {
                "https://p0.service.example/api/android/act.php"
            }

            val jsonString = FineHttpClient.requestWithBody(url, hashMapOf(), postData, DEFAULT_ERROR_STRING)
            JSONObject(jsonString)

        }.timeout(180L, TimeUnit.SECONDS)
         .retry(0)
    }
}
