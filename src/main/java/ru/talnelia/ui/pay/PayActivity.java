/*
 * Runs the fine-payment flow. The user picks fines in a list fragment and enters billing data, the
 * server checks the payment and a summary is shown, then startPayment pays either by card through
 * a web form or by Google Pay. Server replies arrive through the PaymentApi observer callbacks
 * onPaymentChecked and onPayFineResult. These dismiss the shared non-cancelable progress dialog
 * and show either the next fragment or a toast. For Google Pay the request parts wait in
 * pendingPayment until onActivityResult hands the sheet result to handlePaymentData. Payment
 * records are saved through payHistoryHelper, first with an empty result URL and again once a
 * result URL is reported.
 */
package ru.talnelia.ui.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import gpay.wallet.client.api.request.json.GooglePayHelper;
import ru.gibddrus.R;
import ru.talnelia.api.model.FineItem;
import ru.talnelia.data.PayHistoryHelper;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.db.table.PayObject;
import ru.talnelia.di.Supplier;
import ru.talnelia.di2.HistoryPayInjector;
import ru.talnelia.di2.ScreenComponent;
import ru.talnelia.di3.HistoryModule;
import ru.talnelia.di3.ReceiptsPresenterModule;
import ru.talnelia.fineapi.PaymentApi;
import ru.talnelia.fineservice.FineServiceLauncher;
import ru.talnelia.fineservice.FineUtils;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.ui.activity.BaseNavigationActivity;
import ru.talnelia.ui.fragment.BillingAddressFragment;
import ru.talnelia.ui.fragment.IPayFragmentsController;
import ru.talnelia.ui.fragment.ListToPayFragment;
import ru.talnelia.ui.fragment.PaymentWebFragment;
import ru.talnelia.dateutil.DateUtils;
import timber.log.Timber;

public class PayActivity extends BaseNavigationActivity implements IPayFragmentsController, PaymentApi.PayFineObserver, PaymentApi.CheckPaymentObserver, Supplier<HistoryPayInjector> {

    /**
     * Ties the AutoResolveHelper call in requestGooglePayment to the matching branch in
     * onActivityResult, so both must use this same value.
     */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 991;

    /**
     * Static, so every PayActivity instance shares it; onDestroy clears all of its pending
     * callbacks, including the delayed return to the search screen.
     */
    private static final Handler handler = new Handler();
    private PaymentsClient paymentsClient;
    /**
     * Package-visible so PayActivityMembersInjector can set it; saveResultUrl uses it to store
     * each payment record.
     */
    PayHistoryHelper payHistoryHelper;
    /**
     * Built non-cancelable in onCreate, so every path that shows it must also dismiss it: the
     * observer callbacks, the Google Pay failure branches and the parse error paths.
     */
    private ProgressDialog progressDialog;
    /**
     * Built in onCreate and handed out by get(); it is null until onCreate has run.
     */
    HistoryPayInjector component;

    /**
     * Holds the params, payer and data entries from a Google Pay startPayment until
     * handlePaymentData sends them; null when no Google Pay payment is waiting.
     */
    private Map<String, Object> pendingPayment = null;

    /**
     * Opens the search screen and finishes this activity, so Back and the post-success timer both
     * leave the payment flow entirely.
     */
    private void returnToMain() {
        navigator.openSearch(this, null);
        finish();
    }

    /**
     * Asks Google Pay asynchronously whether it can pay on this device. A null JSON or request
     * ends silently, a failed task is only logged, and a successful result goes to
     * showGooglePayUnavailable.
     */
    private void checkGooglePayAvailable() {
        JSONObject isReadyToPayJson = GooglePayHelper.INSTANCE.createIsReadyToPayRequest();
        if (isReadyToPayJson == null) {
            // Unable to create JSON object
            return;
        }

        IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayJson.toString());
        if (request == null) {
            return;
        }

        // The call to isReadyToPay is asynchronous and returns a Task. We need to provide an
        // OnCompleteListener to be triggered when the result of the call is known.
        Task<Boolean> readyToPayTask = paymentsClient.isReadyToPay(request);
        // Passing the activity scopes the listener to its lifecycle, so the callback is dropped
        // once the activity stops.
        readyToPayTask.addOnCompleteListener(this,
                task -> {
                    if (task.isSuccessful()) {
                        showGooglePayUnavailable(task.getResult());
                    } else {
                        Timber.e("isReadyToPay failed " + task.getException());
                    }
                });
    }

    /**
     * Waits 5000 ms (five seconds) after a successful payment so the user can see the result
     * before the activity returns to search.
     */
    private void scheduleReturnToMain() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                returnToMain();
            }
        }, 5000);
    }

    /**
     * Starts the fine-check service for the garage object passed under extra_go in the launching
     * intent, so fine statuses are refreshed after a payment result arrives.
     */
    private void startFineCheck() {
        Intent i = this.getIntent();
        GarageObject go = i.getParcelableExtra("extra_go");

        // обновление штрафов
        FineServiceLauncher.INSTANCE.startService(this, "ru.talnelia.action.CHECK_FINE", go, true);
    }

    /**
     * Adds the Google Pay result JSON and its token to the pending request and sends it with
     * isSbol true. Any JSON error abandons the payment with a message and leaves pendingPayment
     * set.
     */
    private void handlePaymentData(PaymentData paymentData) {
        // A null JSON returns before the dialog is shown, so no dismissal is needed.
        final String paymentInfo = paymentData.toJson();
        if (paymentInfo == null) {
            return;
        }

        progressDialog.show();

        try {
            // Any missing key makes the getters throw, and the catch below turns that into the
            // parsing toast.
            final JSONObject paymentMethodData = new JSONObject(paymentInfo).getJSONObject("paymentMethodData");

            // Warn when the gateway still returns the sample token.
            if (paymentMethodData
                    .getJSONObject("tokenizationData")
                    .getString("type")
                    .equals("PAYMENT_GATEWAY")
                    && paymentMethodData
                    .getJSONObject("tokenizationData")
                    .getString("token")
                    .equals("examplePaymentMethodToken")) {

                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Warning");
                alertDialog.setMessage("Gateway name set to \"example\" - please modify "
                        + "Constants.java and replace it with your own gateway.");
                alertDialog.setPositiveButton("OK", null);
                alertDialog.create().show();
            }

            final String billingName = paymentMethodData.getJSONObject("info")
                    .getJSONObject("billingAddress").getString("name");

            final String token = paymentMethodData
                    .getJSONObject("tokenizationData")
                    .getString("token");

            // This check runs only after parsing succeeds, so a missing pending request shows
            // error_3 and nothing is sent.
            if (pendingPayment == null || pendingPayment.isEmpty()) {
                progressDialog.dismiss();
                Toast.makeText(PayActivity.this, R.string.error_3, Toast.LENGTH_LONG).show();
                return;
            }

            progressDialog.show();

            // These casts rely on startPayment storing exactly these three keys with these
            // types.
            final HashMap params = (HashMap) pendingPayment.get("params");
            final Map payer = (Map) pendingPayment.get("payer");
            final JSONObject data = (JSONObject) pendingPayment.get("data");
            // data is the same object stored by startPayment, so these keys are added to it
            // in place.
            data.put("mobile_pay_data", paymentInfo);
            data.put("token", token);
            // Passes true, where the card path in startPayment passes false; the reply arrives in
            // onPayFineResult with the same params, payer and data.
            PaymentApi.INSTANCE.payFine(PayActivity.this,
                    params, payer, data, true, PayActivity.this);

            // Cleared so that a later sheet result with no new startPayment lands in the error_3
            // branch above.
            pendingPayment = null;

        } catch (Exception e) {
            // Malformed payment data: nothing is sent
            progressDialog.dismiss();
            Toast.makeText(PayActivity.this, R.string.error_parsing, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the toast only when the readiness result is null or false; a true result shows
     * nothing.
     */
    private void showGooglePayUnavailable(Boolean isReadyToPay) {
        if (isReadyToPay == null || !isReadyToPay) {
            // Google Pay is not ready
            Toast.makeText(this, "Unfortunately, Google Pay is not available on this device",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the web payment form at the server-supplied URL with the records being paid, plus two
     * fixed result addresses, one for success and one for error.
     */
    private void showPaymentForm(String formUrl, ArrayList<PayObject> items) {
        Fragment f = PaymentWebFragment.newInstance(formUrl, items, "http://p0.payresult.example/result/ok.php", "http://p0.payresult.example/result/error.php");

        showFragment(f, f.getArguments(), PaymentWebFragment.TAG, false);
    }

    /**
     * Puts the Google Pay status code into the toast; for example, code 8 gives "loadPaymentData
     * failed Error code: 8".
     */
    private void showPaymentDataError(int code) {
        Toast.makeText(this, "loadPaymentData failed "
                + String.format("Error code: %d", code), Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes the result URL into every record and saves each validated record. onPayFineResult
     * passes an empty string; onPaymentResultUrl and onPaymentSuccess pass the real URL.
     */
    private void saveResultUrl(String resultUrl, ArrayList<PayObject> items) {
        for (PayObject po : items) {
            po.setResultUrl(resultUrl);
            payHistoryHelper.savePay(po.validate(), true);
        }
    }

    public void initViews() {
        this.showFragment(ListToPayFragment.newInstance(), null, ListToPayFragment.TAG, true);
    }

    @Override
    public void onPaymentResultUrl(String resultUrl, ArrayList<PayObject> items) {
        // Saves the final URL on each record, then refreshes fines; unlike onPaymentSuccess, it
        // stays on this screen.
        saveResultUrl(resultUrl, items);
        startFineCheck();
    }

    @Override
    public void onPaymentChecked(Map<String, ?> params, String json) {
        // Dismissed first, so every outcome below, including the early return, leaves the dialog
        // closed.
        progressDialog.dismiss();

        if (json == null) {
            Toast.makeText(PayActivity.this, R.string.error_argument, Toast.LENGTH_LONG).show();
            return;
        }

        try {
            final JSONObject response = new JSONObject(json);
            final String result = response.getString("result");
            final JSONObject data = response.getJSONObject("data");

            // Any result value other than ok or error is ignored without a message.
            if (result.equals("ok")) {
                showPaymentSummary((Map) params, data);

            } else if (result.equals("error")) {

                final String errorCode = data.optString("errorCode");
                final String errorText = data.optString("errorText");

                int errorId;
                // Only code "7" has its own message; every other code, including the empty string
                // optString returns for a missing errorCode, gets the generic message.
                switch (errorCode) {
                    case "7":
                        errorId = R.string.error_check_payment_7;
                        break;
                    default:
                        errorId = R.string.error_check_payment_1;
                        break;
                }
                String message = errorCode == null ? errorText : getString(errorId);

                Toast.makeText(PayActivity.this, message, Toast.LENGTH_LONG).show();
            }

        } catch (Throwable e) {
            Toast.makeText(PayActivity.this, R.string.error_parsing, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPayFineResult(Map<String, ?> params, Map<String, ?> payer, JSONObject data, boolean isSbol, Map<String, ?> result) {
        // Dismissed before any branch, so the dialog closes whether the call succeeded or failed.
        progressDialog.dismiss();

        int errorId;
        if (result == null) {
            errorId = R.string.error_parsing;

        } else {
            String url = (String) result.get("url");
            String sessionId = (String) result.get("id");
            String key = (String) result.get("key");
            final String errorText = (String) result.get("errorText");
            final String errorCode = (String) result.get("errorCode");

            // The reply counts as a success only when both errorText and errorCode are empty; then
            // url and id must both be present, or error_no_payment_url is shown.
            if (TextUtils.isEmpty(errorText) && TextUtils.isEmpty(errorCode)) {

                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(sessionId)) {
                    errorId = R.string.error_no_payment_url;

                } else {
                    ArrayList<PayObject> history = new ArrayList<>();

                    // Builds one history record per fine parsed from data; all records share the
                    // payer's names, the session id, the key and the current time.
                    for (FineItem item : FineUtils.parseFines(data)) {
                        PayObject po = new PayObject();
                        po.setBillId(item.getBillId());
                        po.setFineDate(item.getFineDate());
                        po.setSum(item.getSum());
                        po.setFirst((String) payer.get("firstName"));
                        po.setLast((String) payer.get("lastName"));
                        po.setMiddle((String) payer.get("middleName"));
                        po.setId(sessionId);
                        po.setKey(key);
                        po.setPayDate(DateUtils.currentDateTime());
                        history.add(po);
                    }
                    // Saved with an empty result URL before the form opens, so each attempt is
                    // recorded even if no result URL is ever reported.
                    saveResultUrl("", history);
                    showPaymentForm(url, history);
                    return;
                }


            } else if ("".equals(errorCode)) {
                errorId = R.string.error_temporary_unavailable;

            } else if ("1".equals(errorCode)) {
                errorId = R.string.error_in_progress;

            } else if ("3".equals(errorCode)) {
                errorId = R.string.error_3;

            } else {
                errorId = R.string.error_unknown;
            }
        }

        Toast.makeText(PayActivity.this, errorId, Toast.LENGTH_LONG).show();
    }

    /**
     * Stores params and the data JSON string as extras on the activity's own intent and passes
     * null fragment arguments, so these values travel only as intent extras. The cast throws if
     * params is not Serializable.
     */
    public void showPaymentSummary(Map<String, Object> params, JSONObject data) {
        getIntent().putExtra("extra_p", (Serializable) params);
        getIntent().putExtra("extra_d", data.toString());

        this.showFragment(VerifyPayInfoFragment.Companion.newInstance(), null, VerifyPayInfoFragment.Companion.getFragmentTag(), false);
    }

    @Override
    public void onFinesSelected(GarageObject go, ArrayList<FineItem> fines) {
        // The bundle carries the garage object and the chosen fines as arguments for
        // BillingAddressFragment.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("extra_go", go);
        bundle.putParcelableArrayList("extra_l", fines);
        // showPaymentSummary hands the intent's extras on, so the summary gets the chosen fines.
        getIntent().putExtra("extra_l", fines);
        this.showFragment(BillingAddressFragment.newInstance(), bundle, BillingAddressFragment.TAG, false);
    }

    @Override
    public void startPayment(IPayFragmentsController.PayType type, Map<String, Object> payer, JSONObject data) {
        // Prepare params for server data
        final HashMap params = new HashMap();
        // The id comes from data, or is an empty string if data has none; autopayState is 1 when
        // autopay is enabled in Preferences and 0 otherwise.
        params.put("id", data.optString("id"));
        params.put("deviceId", Preferences.getDeviceId());
        final int autopayState = Preferences.isAutopayEnabled() ? 1 : 0;
        params.put("autopayState", autopayState);

        switch (type) {
            case GPAY: {
                // Google Pay: the payment is completed through the Google Pay sheet
                params.put("is_mobilepay", "yes");

                // The progress dialog is not shown here; handlePaymentData shows it once the
                // Google Pay sheet returns a result.
                pendingPayment = new HashMap<>();
                pendingPayment.put("params", params);
                pendingPayment.put("payer", payer);
                pendingPayment.put("data", data);

                requestGooglePayment(data.optString("sumWithFee"));
            }
            break;

            case CARD: {
                // Card payment through the payment service
                progressDialog.show();
                // The dialog stays up until onPayFineResult dismisses it.
                PaymentApi.INSTANCE.payFine(PayActivity.this, params, payer, data, false, PayActivity.this);
            }
            break;
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Consumes every drawer item selection without navigating anywhere.
        return true;
    }

    @Override
    public void onPaymentSuccess(String resultUrl, ArrayList<PayObject> items) {
        // Saves the final result URL on each record, then leaves for the search screen after the
        // delay.
        saveResultUrl(resultUrl, items);

        scheduleReturnToMain();
    }

    @Override
    public void onPayerInfoEntered(Map<String, Object> payerInfo, String finesJson) {
        // The dialog stays up until onPaymentChecked dismisses it.
        progressDialog.show();
        PaymentApi.INSTANCE.checkPayment(PayActivity.this, payerInfo, finesJson, PayActivity.this);
    }

    /**
     * Handle a resolved activity from the Google Pay payment sheet.
     *
     * @param requestCode Request code originally supplied to AutoResolveHelper in requestGooglePayment().
     * @param resultCode  Result code returned by the Google Pay API.
     * @param data        Intent from the Google Pay API containing payment or error data.
     *
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Google Pay request code is handled; any other request code is ignored.
        switch (requestCode) {
            case LOAD_PAYMENT_DATA_REQUEST_CODE: {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        handlePaymentData(paymentData);
                        // Returns before the dismiss below, because handlePaymentData shows and
                        // dismisses the dialog itself.
                        return;

                    case Activity.RESULT_CANCELED:
                        // The user cancelled the payment attempt
                        break;

                    case AutoResolveHelper.RESULT_ERROR:
                        Status status = AutoResolveHelper.getStatusFromIntent(data);
                        showPaymentDataError(status.getStatusCode());
                        break;
                }

                // Dismissed on cancel, on error and on any other result code; pendingPayment stays
                // set in those cases.
                progressDialog.dismiss();
                break;
            }

        }
    }

    /**
     * Lets fragments obtain the screen component through the Supplier interface; it returns null
     * before onCreate.
     */
    @Override
    public HistoryPayInjector get() {
        return component;
    }

    /**
     * A null amount returns without touching the dialog; a null JSON or request dismisses it. The
     * request code must match the one checked in onActivityResult.
     */
    public void requestGooglePayment(String sum) {
        if (sum == null) {
            return;
        }

        JSONObject paymentDataRequestJson = GooglePayHelper.INSTANCE.createPaymentDataRequest(sum, getString(R.string.merchant_name));
        if (paymentDataRequestJson == null) {
            progressDialog.dismiss();
            return;
        }
        PaymentDataRequest request = PaymentDataRequest.fromJson(paymentDataRequestJson.toString());
        if (request != null) {
            // Since loadPaymentData may show the UI asking the user to select a payment method, we use
            // AutoResolveHelper to wait for the user interacting with it. Once completed,
            // onActivityResult will be called with the result.
            AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(request), PayActivity.this, LOAD_PAYMENT_DATA_REQUEST_CODE);
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always leaves the payment flow for the search screen instead of popping fragments.
        returnToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen component is built from the app component plus the history and receipts
        // modules, and is injected before any callback can use payHistoryHelper.
        ScreenComponent.ScreenBuilder screenBuilder = ScreenComponent.builder();
        screenBuilder.appComponent(getAppComponent().get());
        screenBuilder.historyModule(new HistoryModule());
        screenBuilder.receiptsPresenterModule(new ReceiptsPresenterModule());
        component = screenBuilder.build();
        component.inject(PayActivity.this);

        setupDrawer();
        setTitle(R.string.pay_activity_title);

        // Non-cancelable, so Back cannot close it while a request is in flight.
        progressDialog = new ProgressDialog(this, R.style.YourAlertDialogTheme);
        progressDialog.setTitle(null);
        progressDialog.setMessage(getString(R.string.progress_dialog_message));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(null);

        // The payments client must exist before checkGooglePayAvailable and any later
        // requestGooglePayment call.
        this.paymentsClient = GooglePayHelper.INSTANCE.createPaymentsClient(this);

        checkGooglePayAvailable();

        // On recreation the fragment manager restores the shown fragments, so the list fragment is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            initViews();
        }
    }

    @Override
    public void onDestroy() {
        // Removes every pending message from the shared handler, so the scheduled return cannot
        // run on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
