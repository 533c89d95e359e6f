package ru.talnelia.fineapi

import android.content.Context
import io.reactivex.j
import io.reactivex.p.f_2
import io.reactivex.p.g
import java.util.HashMap
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import ru.talnelia.device.BuildFlags
import ru.talnelia.parser.ResultParser

object PaymentApi {

    interface SendEmailObserver {
        fun onEmailSent(email: String, sent: Boolean)
    }

    interface PayFineObserver {
        fun onPayFineResult(
            params: Map<String, Any>?, fineItem: Map<String, Any>,
            jsonObject: JSONObject, isPaymentFlow: Boolean, resultMap: Map<String, Any>?)
    }

    interface CheckPaymentObserver {
        fun onPaymentChecked(map: Map<String, Any>, responseJson: String)
    }

    /**
     * Both values are shared by all three requests in this object, so changing either one changes
     * checkPayment, payFine and sendEmail together.
     */
    private var timeoutSeconds = 30
    private var retryCount = 1

    /**
     * Built once on first use. It encodes result "error" and data.errorCode as the string "3"
     * rather than a number. If this text reaches the parser in payFine, it takes the "error"
     * branch: errorCode becomes "3" and errorText "", since optString returns "" for a missing
     * key.
     */
    private val defaultErrorString by lazy {
        val errorMap = HashMap<String, Any>()
        errorMap["result"] = "error"

        val dataMap = HashMap<String, Any>()
        dataMap["errorCode"] = 3.toString()
        errorMap["data"] = JSONObject(dataMap)

        JSONObject(errorMap).toString()
    }

    fun checkPayment(context: Context, payerInfo: Map<String, Any>, postData: String, checkPaymentObserver: CheckPaymentObserver) {
        j.a(Callable {
            // BuildFlags.isTaxes() is read on every call, not cached, so each request picks its
            // endpoint at that moment.
            val url = if (BuildFlags.isTaxes()) {
                "https://api.payments.example/paygate_taxes/payment_checker.php"
            } else {
                "https://api.payments.example/paygate/payment_checker.php"
            }
            FineHttpClient.requestWithBody(url, payerInfo, postData, defaultErrorString)
        })
            .a(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .a(retryCount.toLong())
            .b(io.reactivex.t.b_2.b())
            .a(io.reactivex.m.b.a_2.a())
            .a(f_2<String> { result ->
                checkPaymentObserver.onPaymentChecked(payerInfo, result)
            }, f_2<Throwable> { })
    }

    fun payFine(context: Context?, params: Map<String, Any>?, payer: Map<String, Any>,
                data: JSONObject, isPaymentFlow: Boolean, payFineObserver: PayFineObserver) {
        // With no context or params, nothing is sent and the observer is called at once with a
        // null resultMap. This is the same signal the Throwable callback gives, so observers must
        // read null as failure.
        if (context == null || params == null) {
            payFineObserver.onPayFineResult(params, payer, data, isPaymentFlow, resultMap = null)
            return
        }


        j.a(Callable {
            val url = if (BuildFlags.isTaxes()) {
                "https://api.payments.example/paygate_taxes/payment_starter.php"
            } else {
                "https://api.payments.example/paygate/payment_starter.php"
            }
            FineHttpClient.requestWithBody(
                url,
                params,
                if (isPaymentFlow) data.toString() else null,
                defaultErrorString
            )
        })
            .a(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .a(retryCount.toLong())
            // Parses the payment starter response into a flat map
            .a(g<String, HashMap<String, Any>> { s ->
                val resultMap = HashMap<String, Any>()
                // getString and getJSONObject throw JSONException when "result" or "data" is
                // missing.
                val rootObject = JSONObject(s)
                val result = rootObject.getString("result")
                val resultData = rootObject.getJSONObject("data")
                // A result other than "ok" or "error" yields an empty map rather than null.
                when (result) {
                    "ok" -> {
                        // All three of url, id and key are required here. A missing one throws, so
                        // a partial "ok" map is never delivered.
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
            .b(io.reactivex.t.b_2.b())
            .a(io.reactivex.m.b.a_2.a())
            .a(f_2<HashMap<String, Any>> { resultMap ->
                payFineObserver.onPayFineResult(params, payer, data, isPaymentFlow, resultMap)
            }, f_2<Throwable> {
                    // Parse and request failures both end here with a null resultMap.
                    payFineObserver.onPayFineResult(params, payer, data, isPaymentFlow, resultMap = null)
                })
    }

    fun sendEmail(email: String, sendEmailObserver: SendEmailObserver) {
        j.a(Callable {
            val urlMap = HashMap<String, Any?>()
            FineHttpClient.request(email, urlMap, defaultErrorString)
        })
            .a(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .a(retryCount.toLong())
            .a(g<String, Boolean> { s ->
                ResultParser.isSent(s)
            })
            .b(io.reactivex.t.b_2.b())
            .a(io.reactivex.m.b.a_2.a())
            .a(f_2<Boolean> { result ->
                sendEmailObserver.onEmailSent(email, result!!)
            }, f_2<Throwable> { })
    }
}
