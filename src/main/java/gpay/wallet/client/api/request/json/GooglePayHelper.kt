/*
 * Builds the JSON requests for the Google Pay client and the client itself.
 * createIsReadyToPayRequest offers the base card method with no tokenization.
 * createPaymentDataRequest offers the same card method plus a gateway tokenization specification,
 * a final total and the merchant name. Both start from baseRequest, so both carry API version 2.0.
 * createPaymentsClient is separate from the JSON and returns a PaymentsClient bound to the given
 * Activity.
 */
package gpay.wallet.client.api.request.json

import android.app.Activity

import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds the Google Pay API (version 2) request JSON for PayActivity: cards only, tokenized for
 * the payment gateway, paid in roubles. Each builder returns null when the JSON cannot be built.
 */
object GooglePayHelper {

    private fun baseRequest(): JSONObject =
        JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0)

    /**
     * PayActivity reads info.billingAddress.name from the result, so the billing address is asked
     * for.
     */
    private fun baseCardPaymentMethod(): JSONObject {
        // Cards may be accepted by plain card number or by device cryptogram, and only on the
        // Mastercard and Visa networks.
        val parameters = JSONObject()
            .put("allowedAuthMethods", JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
            .put("allowedCardNetworks", JSONArray().put("MASTERCARD").put("VISA"))
            .put("billingAddressRequired", true)
            .put("billingAddressParameters", JSONObject().put("format", "MIN"))
        return JSONObject().put("type", "CARD").put("parameters", parameters)
    }

    private fun cardPaymentMethod(): JSONObject {
        val tokenization = JSONObject()
            .put("type", "PAYMENT_GATEWAY")
            .put("parameters", JSONObject()
                .put("gateway", "example")
                .put("gatewayMerchantId", "exampleGatewayMerchantId"))
        // JSONObject.put changes the object and returns it, so each call builds a fresh base
        // method and adds tokenization to it without touching the method used by
        // createIsReadyToPayRequest.
        return baseCardPaymentMethod().put("tokenizationSpecification", tokenization)
    }

    fun createIsReadyToPayRequest(): JSONObject? {
        return try {
            baseRequest().put("allowedPaymentMethods", JSONArray().put(baseCardPaymentMethod()))
        } catch (e: JSONException) {
            null
        }
    }

    /**
     * sum goes into totalPrice exactly as given, e.g. "150.00", with no formatting or checks here.
     * totalPriceStatus FINAL marks that amount as the settled total.
     */
    fun createPaymentDataRequest(sum: String, merchantName: String): JSONObject? {
        return try {
            val transactionInfo = JSONObject()
                .put("totalPrice", sum)
                .put("totalPriceStatus", "FINAL")
                .put("currencyCode", "RUB")
            baseRequest()
                .put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod()))
                .put("transactionInfo", transactionInfo)
                .put("merchantInfo", JSONObject().put("merchantName", merchantName))
        } catch (e: JSONException) {
            null
        }
    }

    fun createPaymentsClient(activity: Activity): PaymentsClient {
        // Every client returned here uses WalletConstants.ENVIRONMENT_TEST, whatever the caller.
        val walletOptions = Wallet.WalletOptions.Builder()
            .setEnvironment(WalletConstants.ENVIRONMENT_TEST)
            .build()
        return Wallet.getPaymentsClient(activity, walletOptions)
    }
}
