/*
 * Callbacks from the payment fragments to their host: fine selection, payer info entry, payment
 * start with a GPAY or CARD PayType, and result URL reports. BillingAddressFragment requires its
 * host to implement this interface and calls onPayerInfoEntered.
 */
package ru.talnelia.ui.fragment;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import ru.talnelia.api.model.FineItem;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.db.table.PayObject;

public interface IPayFragmentsController {
    enum PayType {GPAY, CARD}

    void startPayment(PayType payType, Map<String, Object> payerInfo, JSONObject moneyInJson);
    void onPaymentSuccess(String resultUrl, ArrayList<PayObject> items);

    void onPaymentResultUrl(String resultUrl, ArrayList<PayObject> items);
    void onFinesSelected(GarageObject go, ArrayList<FineItem> fines);
    void onPayerInfoEntered(Map<String, Object> payerInfo, String fines);
}
