package ru.talnelia.fineapi

import timber.log.Timber
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import ru.talnelia.device.DeviceInfo

object FineHttpClient {
    private val loggingInterceptor = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }
    private val jsonMediaType: MediaType? = MediaType.parse("application/json; charset=utf-8")

    fun request(url: String, getValues: Map<String, Any?>, defaultErrorString: String): String {
        return requestWithBody(url, getValues, body = null, defaultErrorString = defaultErrorString)
    }

    /** The request is sent up to three times while it answers defaultErrorString. */
    fun fetchWithRetries(url: String, getValues: Map<String, Any?>, defaultErrorString: String): String {
        var jsonString = defaultErrorString
        for (attempt in 0 until 3) {
            jsonString = request(url, getValues, defaultErrorString)
            if (jsonString != defaultErrorString) break
        }
        return jsonString
    }

    /**
     * IOException is never thrown: a bad url, a failed call or a non-2xx status all return
     * defaultErrorString, and a 2xx with no body returns "{}".
     */
    fun requestWithBody(url: String, getValues: Map<String, Any?>, body: String?, defaultErrorString: String): String {
        var jsonString: String = defaultErrorString
        // A new client is built on each call; connects time out after 30 s and reads after 180 s.
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .connectTimeout(30000, TimeUnit.MILLISECONDS)
            .readTimeout(180000, TimeUnit.MILLISECONDS)
            .build()

        val httpBuilder = HttpUrl.parse(url)?.newBuilder()
        // The setting "fines.api.base" (a system property, e.g. http://127.0.0.1:8089) sends every
        // request to that server instead, keeping the path and query: the local stand-in server.
        HttpUrl.parse(System.getProperty("fines.api.base", ""))?.let { httpBuilder?.scheme(it.scheme())?.host(it.host())?.port(it.port()) }

        if (httpBuilder == null) {
            return defaultErrorString
        }

        // Device parameters come first, then getValues in map order; a null value is sent as the
        // text "null".
        httpBuilder.addQueryParameter("ver", DeviceInfo.getVersion())
        httpBuilder.addQueryParameter("vf", DeviceInfo.getDeviceKind())
        httpBuilder.addQueryParameter("vt", DeviceInfo.getSuffix())
        for (key in getValues.keys) {
            httpBuilder.addQueryParameter(key, getValues[key].toString())
        }

        val requestBuilder = Request.Builder().url(httpBuilder.build())
        // With a body the request is a JSON POST; without one it is a GET.
        if (body != null) {
            requestBuilder.post(RequestBody.create(jsonMediaType, body))
        }

        val request = requestBuilder.build()
        try {
            val response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful) {
                val responseBody = response.body()
                jsonString = responseBody?.string() ?: JSONObject().toString()
            }
            response.close()
        } catch (e: IOException) {
            Timber.e("execute", e)
        }
        return jsonString
    }
}
