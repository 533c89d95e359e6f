/*
 * Runs three blocking FineHttpClient requests as RxJava Singles on the io scheduler and hands each
 * result to a callback interface on the Android main thread. Every chain shares timeoutSeconds and
 * retryCount, and any error ends in a fallback value passed to the observer rather than an
 * exception. checkPayment and payFine pick their endpoint from BuildFlags.isTaxes(). payFine
 * flattens the JSON reply into a map, and sendEmail reduces the reply to a Boolean through
 * ResultParser. defaultErrorString is handed to FineHttpClient on every call and reused as the
 * failure result.
 */
package ru.talnelia.fineapi

import android.content.Context
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import ru.talnelia.device.BuildFlags
import ru.talnelia.parser.ResultParser

object PaymentApi {

    interface SendEmailObserver {
        fun onEmailSent(url: String, sent: Boolean)
    }

    interface PayFineObserver {
        fun onPayFineResult(
            params: Map<String, Any>?, payer: Map<String, Any>,
            data: JSONObject, isMobilePay: Boolean, resultMap: Map<String, Any>?)
    }

    interface CheckPaymentObserver {
        fun onPaymentChecked(map: Map<String, Any>, responseJson: String)
    }

    /**
     * The timeout sits before retry, so each attempt gets its own 30 seconds; with one retry a
     * hung server delays the callback by up to about 60 seconds.
     */
    private var timeoutSeconds = 30
    private var retryCount = 1

    /**
     * Built once on first use as {"result":"error","data":{"errorCode":"3"}}, with the code stored
     * as a string because of toString().
     */
    private val defaultErrorString by lazy {
        val errorMap = HashMap<String, Any>()
        errorMap["result"] = "error"

        val dataMap = HashMap<String, Any>()
        dataMap["errorCode"] = 3.toString()
        errorMap["data"] = JSONObject(dataMap)

        JSONObject(errorMap).toString()
    }

    /**
     * The observer always gets payerInfo back with either the raw response or, after the timeout
     * or retry fails, defaultErrorString.
     */
    fun checkPayment(context: Context, payerInfo: Map<String, Any>, postData: String, checkPaymentObserver: CheckPaymentObserver) {
        Single.fromCallable(Callable {
            val url = if (BuildFlags.isTaxes()) {
                "https://api.payments.example/paygate_taxes/payment_checker.php"
            } else {
                "https://api.payments.example/paygate/payment_checker.php"
            }
            FineHttpClient.requestWithBody(url, payerInfo, postData, defaultErrorString)
        })
            .timeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .retry(retryCount.toLong())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<String> { result ->
                checkPaymentObserver.onPaymentChecked(payerInfo, result)
            }, Consumer<Throwable> { checkPaymentObserver.onPaymentChecked(payerInfo, defaultErrorString) })
    }

    fun payFine(context: Context?, params: Map<String, Any>?, payer: Map<String, Any>,
                data: JSONObject, isMobilePay: Boolean, payFineObserver: PayFineObserver) {
        // Without a context or params no request is made, and the observer is called at once on
        // the caller's thread with a null resultMap.
        if (context == null || params == null) {
            payFineObserver.onPayFineResult(params, payer, data, isMobilePay, resultMap = null)
            return
        }


        Single.fromCallable(Callable {
            val url = if (BuildFlags.isTaxes()) {
                "https://api.payments.example/paygate_taxes/payment_starter.php"
            } else {
                "https://api.payments.example/paygate/payment_starter.php"
            }
            // A request body is sent only for mobile pay; otherwise the body is null and only
            // params are passed.
            FineHttpClient.requestWithBody(
                url,
                params,
                if (isMobilePay) data.toString() else null,
                defaultErrorString
            )
        })
            .timeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .retry(retryCount.toLong())
            // Parses the payment starter response into a flat map
            .map(Function<String, HashMap<String, Any>> { s ->
                val resultMap = HashMap<String, Any>()
                // If defaultErrorString comes back here, it takes the "error" branch, giving
                // errorCode "3" and an empty errorText from optString.
                val rootObject = JSONObject(s)
                // getString and getJSONObject throw when the key is missing, and the error
                // callback then reports a null resultMap.
                val result = rootObject.getString("result")
                val resultData = rootObject.getJSONObject("data")
                // Any result other than "ok" or "error" yields an empty map, not null.
                when (result) {
                    "ok" -> {
                        // All three keys are required on success; a missing one throws and turns
                        // the whole call into the null-result path.
                        resultMap["url"] = resultData.getString("url")
                        resultMap["id"] = resultData.getString("id")
                        resultMap["key"] = resultData.getString("key")
                    }
                    "error" -> {
                        resultMap["errorText"] = resultData.optString("errorText")
                        resultMap["errorCode"] = resultData.optString("errorCode")
                    }
                }
                resultMap
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<HashMap<String, Any>> { resultMap ->
                payFineObserver.onPayFineResult(params, payer, data, isMobilePay, resultMap)
            }, Consumer<Throwable> {
                    payFineObserver.onPayFineResult(params, payer, data, isMobilePay, resultMap = null)
                })
    }

    /**
     * The URL is requested with an empty parameter map; a timeout or failed retry reports false.
     */
    fun sendEmail(url: String, sendEmailObserver: SendEmailObserver) {
        Single.fromCallable(Callable {
            val urlMap = HashMap<String, Any?>()
            FineHttpClient.request(url, urlMap, defaultErrorString)
        })
            .timeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .retry(retryCount.toLong())
            .map(Function<String, Boolean> { s ->
                ResultParser.isSent(s)
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Boolean> { result ->
                sendEmailObserver.onEmailSent(url, result!!)
            }, Consumer<Throwable> { sendEmailObserver.onEmailSent(url, false) })
    }
}
