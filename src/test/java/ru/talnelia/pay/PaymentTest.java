/*
 * Robolectric tests that drive the card and Google Pay flows from a document's fines list through
 * PayActivity: the list to pay, the billing name, the check screen, the payment web page, then the
 * history and its receipts. The static helpers chain: payAllIntent yields the intent that
 * checkScreen launches, checkScreen fills the form and waits for the verify fragment, payByCard
 * goes on to the web form, and followPaymentPage replays the gateway's redirect into the
 * WebViewClient. Fines marked paid on the shared StubServer are recorded by markPaid, so tearDown
 * can set them back for later tests. restoredAfterProcessDeath round-trips the saved state through
 * a Parcel.
 */
package ru.talnelia.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.google.android.material.navigation.NavigationView;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ru.gibddrus.R;
import ru.talnelia.TestProcess;
import ru.talnelia.App;
import ru.talnelia.db.table.PayObject;
import ru.talnelia.fineapi.PaymentApi;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.service.CheckFineService;
import ru.talnelia.payments.ReceiptsFragment;
import ru.talnelia.stub.StubServer;
import ru.talnelia.ui.fine.search.SearchActivity;
import ru.talnelia.ui.fine.view.FinesListActivity;
import ru.talnelia.ui.fragment.BillingAddressFragment;
import ru.talnelia.ui.fragment.ListToPayFragment;
import ru.talnelia.ui.fragment.PaymentWebFragment;
import ru.talnelia.ui.history.HistoryActivity;
import ru.talnelia.ui.history.HistoryDetailFragment;
import ru.talnelia.ui.history.HistoryFragment;
import ru.talnelia.ui.pay.PayActivity;
import ru.talnelia.ui.pay.VerifyPayInfoFragment;

/** J6-J8: paying fines by card through the stand-in gateway, the history and its receipts. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Shared StubServer; the transactions and fine states changed here stay visible to the other
     * tests of the JVM.
     */
    private final StubServer server = TestProcess.server();

    /**
     * Transaction ids this test marked paid; tearDown walks this list to set their state back.
     */
    private final List<String> paid = new java.util.ArrayList<>();

    @After
    public void tearDown() {
        // The stand-in is shared by the JVM's tests: its fines come back unpaid for the others.
        for (String id : paid) {
            server.markState(id, 2);
        }
        // Runs for every test, including the ones that marked nothing paid.
        TestProcess.reset();
    }

    /**
     * All paid-marking should go through here: a direct server.markPaid call would leave the fine
     * paid for later tests, because tearDown would never see its id.
     */
    private void markPaid(String txId) {
        paid.add(txId);
        server.markPaid(txId);
    }

    /**
     * Each call returns a fresh map, so a test may change its copy without affecting the others.
     */
    static HashMap<String, Object> car() {
        HashMap<String, Object> doc = new HashMap<>();
        doc.put("type", "car");
        doc.put("num", "А123ВС");
        doc.put("reg", "77");
        doc.put("sts", "7701123456");
        return doc;
    }

    /** A document's fines list (J4) and its "pay all" button: the intent a user's tap starts. */
    static Intent payAllIntent(HashMap<String, Object> doc) {
        // A HashMap is Serializable, so the document travels whole under the extra_m extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FinesListActivity.class).putExtra("extra_m", doc);
        FinesListActivity list = Robolectric.buildActivity(FinesListActivity.class, i).setup().get();
        // The pay-all button is shown only once the fines have loaded; clicking it earlier would
        // hit a hidden button.
        TestProcess.await(() -> list.findViewById(R.id.btn_pay_all).isShown());
        list.findViewById(R.id.btn_pay_all).performClick();
        // Returns the recorded intent, not a running activity, so callers decide how to build
        // PayActivity from it.
        return shadowOf(list).getNextStartedActivity();
    }

    static Fragment fragment(FragmentActivity a, String tag) {
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static View view(Fragment f, int id) {
        // Throws NullPointerException if the fragment has no view yet; callers use it only after
        // setup or an await.
        return f.getView().findViewById(id);
    }

    /** From "pay all" to the check screen: leaves out the given rows and enters the payer. */
    static ActivityController<PayActivity> checkScreen(HashMap<String, Object> doc, String last, String first, String middle, int... leaveOut) {
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, payAllIntent(doc)).setup();
        PayActivity pay = controller.get();
        Fragment list = fragment(pay, ListToPayFragment.TAG);
        ListView fines = (ListView) view(list, R.id.lv_pay_fines_list);
        // Each given index unticks that row's include box; the totals test below shows these
        // freshly built row views still change the adapter's selection when clicked.
        for (int row : leaveOut) {
            ((CheckBox) fines.getAdapter().getView(row, null, fines).findViewById(R.id.cb_include)).performClick();
        }
        // Moves from the list to the billing fragment synchronously, since the billing fragment is
        // read right after.
        view(list, R.id.btn_pay_next).performClick();

        Fragment billing = fragment(pay, BillingAddressFragment.TAG);
        ((EditText) view(billing, R.id.et_billing_last_name)).setText(last);
        ((EditText) view(billing, R.id.et_billing_first_name)).setText(first);
        ((EditText) view(billing, R.id.et_billing_mid_name)).setText(middle);
        // This click starts the payment check, which shows a progress dialog and answers later,
        // hence the await for the verify fragment.
        view(billing, R.id.btn_pay_next).performClick();

        TestProcess.await(() -> fragment(pay, VerifyPayInfoFragment.Companion.getFragmentTag()) != null);
        return controller;
    }

    /** From "pay all" to the card form, through the check screen. */
    static ActivityController<PayActivity> payByCard(HashMap<String, Object> doc, String last, String first, String middle, int... leaveOut) {
        ActivityController<PayActivity> controller = checkScreen(doc, last, first, middle, leaveOut);
        PayActivity pay = controller.get();
        // The card button on the check screen leads to the payment web form, which also appears
        // asynchronously.
        view(fragment(pay, VerifyPayInfoFragment.Companion.getFragmentTag()), R.id.btn_pay_card).performClick();
        TestProcess.await(() -> fragment(pay, PaymentWebFragment.TAG) != null);
        return controller;
    }

    /** The activity as Android rebuilds it from its saved state (written to a parcel) after the process died. */
    static PayActivity restoredAfterProcessDeath(ActivityController<PayActivity> controller) {
        Bundle saved = new Bundle();
        // Saves first and only then tears the activity down, the order Android follows before the
        // process is killed.
        controller.saveInstanceState(saved).pause().stop().destroy();
        Parcel parcel = Parcel.obtain();
        // Writing to a Parcel and reading back forces every saved value through marshalling, which
        // passing the Bundle in memory would not test.
        saved.writeToParcel(parcel, 0);
        // Rewinds before reading; otherwise createFromParcel would start at the end of the written
        // data.
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // App classes inside the unparcelled Bundle need a class loader that can see them; the
        // test's loader is used for this.
        restored.setClassLoader(PaymentTest.class.getClassLoader());
        // A new controller with the same intent and the restored bundle stands for the activity
        // Android recreates.
        return Robolectric.buildActivity(PayActivity.class, controller.get().getIntent()).setup(restored).get();
    }

    /** Opens the stand-in's payment page as the WebView would and follows it to its result URL. */
    static String followPaymentPage(PayActivity pay) throws Exception {
        // Robolectric's WebView loads nothing, so the last loaded URL is fetched over HTTP here
        // instead.
        WebView web = (WebView) view(fragment(pay, PaymentWebFragment.TAG), R.id.webView);
        String page;
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The gateway page carries its next URL as url=... up to a closing quote, and the match
        // takes everything before that quote.
        Matcher m = Pattern.compile("url=([^\"]+)\"").matcher(page);
        assertTrue(page, m.find());
        // The URL arrives HTML-escaped, so &amp; is turned back into & before the client sees it.
        String result = m.group(1).replace("&amp;", "&");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Mirrors the WebView: if the client does not take over the URL, it is treated as loaded,
        // so the client gets start and finish callbacks as on a device.
        if (!client.shouldOverrideUrlLoading(web, result)) {
            client.onPageStarted(web, result, null);
            client.onPageFinished(web, result);
        }
        // Returned so tests can compare it with the result URL stored in the history.
        return result;
    }

    /** The Google Pay sheet hands its payment data back to the activity (PayActivity's request 991). */
    static void sheetAnswers(PayActivity pay, String paymentData) {
        // Calls onActivityResult directly with the extra key under which Google Pay returns its
        // PaymentData JSON; the request code must match the one PayActivity uses when it opens the
        // sheet.
        pay.onActivityResult(991, Activity.RESULT_OK, new Intent().putExtra("com.google.android.gms.wallet.PaymentData", paymentData));
        // Drains the main looper so work posted while handling the answer runs before the test
        // checks dialogs and toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void paidOnTheFormShowsReceiptsToDownloadAndMailThenReturnsToMain() throws Exception {
        // A driver-licence document; the assertion below shows the server gives it two fines.
        HashMap<String, Object> licence = new HashMap<>();
        licence.put("type", "driver");
        licence.put("vu", "7712345678");
        ActivityController<PayActivity> controller = payByCard(licence, "Петров", "Иван", "Сергеевич");
        PayActivity pay = controller.get();
        JSONArray txs = server.transactions();
        // The last transaction in the server's list is taken as the one this flow just created.
        JSONObject tx = txs.getJSONObject(txs.length() - 1);
        assertEquals(2, tx.getJSONArray("fines").length());
        // Marking it paid before the page is followed makes the gateway redirect to its ok result.
        markPaid(tx.getString("id"));
        String result = followPaymentPage(pay);
        assertTrue(result, result.startsWith("http://p0.payresult.example/result/ok.php"));

        Fragment web = fragment(pay, PaymentWebFragment.TAG);
        // The receipts come in a child fragment of the web fragment, added once the ok page is
        // handled.
        TestProcess.await(() -> web.getChildFragmentManager().findFragmentByTag(ReceiptsFragment.Companion.getFragmentTag()) != null);
        Fragment receipts = web.getChildFragmentManager().findFragmentByTag(ReceiptsFragment.Companion.getFragmentTag());
        ViewGroup frames = (ViewGroup) view(receipts, R.id.receipts_frame);
        TestProcess.await(() -> frames.getChildCount() > 0);
        assertEquals("one receipt for the whole group", 1, frames.getChildCount());
        View frame = frames.getChildAt(0);
        assertEquals(View.VISIBLE, frame.findViewById(R.id.tv_all_receipts_in_single_file).getVisibility());

        // the first tap asks for storage; once the user grants it, the receipt downloads
        frame.findViewById(R.id.btn_download).performClick();
        DownloadManager dm = (DownloadManager) pay.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager sdm = shadowOf(dm);
        // No download yet: the first click only asked for storage permission.
        assertEquals(0, sdm.getRequestCount());
        ShadowActivity.PermissionsRequest asked = shadowOf(pay).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The result reports PERMISSION_GRANTED (0) for each of two requested permissions; the
        // array's length assumes two were asked.
        pay.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        assertEquals(1, sdm.getRequestCount());
        String pdf = shadowOf(sdm.getRequest(0)).getUri().toString();
        // The PDF URL is built from the server's base URL and the transaction id.
        assertTrue(pdf, pdf.startsWith(server.baseUrl() + "/sys/check.pdf?id=" + tx.getString("id")));

        frame.findViewById(R.id.btn_send_by_email).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.et_email);
        // An address with no dot in its domain must be refused with a field error while the dialog
        // stays open.
        email.setText("ivan@mail");
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        assertEquals("a malformed address is refused", pay.getString(R.string.error_email_validation), String.valueOf(email.getError()));
        assertTrue(dialog.isShowing());
        email.setText("ivan@mail.example");
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        // The valid address reaches the server's mail endpoint exactly once.
        TestProcess.await(() -> server.sentMails().length() == 1);
        assertEquals("ivan@mail.example", server.sentMails().getJSONObject(0).getString("email"));
        TestProcess.await(() -> RuntimeEnvironment.getApplication().getString(R.string.success_send_email).equals(ShadowToast.getTextOfLatestToast()));

        // Killed on the result screen and restored: the form loads its page again and ends on the ok page.
        pay = restoredAfterProcessDeath(controller);
        // The restored form reloads the same page, and following it must lead to the same result
        // URL.
        assertEquals(result, followPaymentPage(pay));
        Fragment restoredWeb = fragment(pay, PaymentWebFragment.TAG);
        TestProcess.await(() -> {
            Fragment shown = restoredWeb.getChildFragmentManager().findFragmentByTag(ReceiptsFragment.Companion.getFragmentTag());
            return shown.getView() != null && ((ViewGroup) view(shown, R.id.receipts_frame)).getChildCount() == 1;
        });

        // Advances the main looper's clock six seconds, so the delayed return to the main screen
        // fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent main = shadowOf(pay).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(pay.isFinishing());
        // Every stored pay row carries the final result URL, which the history later shows for
        // each entry.
        for (PayObject po : App.getInstance().get().getPayHistoryHelper().getPays()) {
            assertEquals(result, po.getResultUrl());
        }
    }

    @Test
    public void checkScreenSumsTheChosenFineOnlyAndGooglePayLeavesItUnpaid() {
        // of the car's three fines only the third, past its discount, is chosen
        PayActivity pay = checkScreen(car(), "Петров", "Иван", "Сергеевич", 0, 1).get();
        Fragment verify = fragment(pay, VerifyPayInfoFragment.Companion.getFragmentTag());
        assertEquals(pay.getString(R.string.billing_sum_info_one), ((TextView) view(verify, R.id.tv_billing_sum_info)).getText().toString());
        // No discount line, because the chosen fine is past its discount.
        assertEquals(View.GONE, view(verify, R.id.tv_billing_with_discount_info).getVisibility());

        // The count before the sheet; an unchanged count afterwards proves nothing was sent.
        int sent = server.transactions().length();
        view(verify, R.id.btn_pay_google).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the sheet ends cancelled: nothing is sent", sent, server.transactions().length());
        assertNull(fragment(pay, PaymentWebFragment.TAG));
    }

    @Test
    public void aGooglePayAnswerThatCannotBeSentEndsWithAMessage() {
        ActivityController<PayActivity> controller = checkScreen(car(), "Петров", "Иван", "Сергеевич");
        view(fragment(controller.get(), VerifyPayInfoFragment.Companion.getFragmentTag()), R.id.btn_pay_google).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Counted after the sheet was opened and closed, so any send caused by the answers below
        // would raise it.
        int sent = server.transactions().length();
        String card = "\"tokenizationData\":{\"type\":\"PAYMENT_GATEWAY\",\"token\":\"tok\"}";

        // the answer lacks the billing name the request asks for
        sheetAnswers(controller.get(), "{\"paymentMethodData\":{\"info\":{}," + card + "}}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // An answer without the billing name is refused with the parsing message and the progress
        // dialog is gone.
        assertEquals(controller.get().getString(R.string.error_parsing), ShadowToast.getTextOfLatestToast());

        // the screen is recreated while the sheet is open: the answer finds no request to complete
        controller.recreate();
        sheetAnswers(controller.get(), "{\"paymentMethodData\":{\"info\":{\"billingAddress\":{\"name\":\"Ivan Petrov\"}}," + card + "}}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(controller.get().getString(R.string.error_3), ShadowToast.getTextOfLatestToast());
        // Neither answer sent a transaction.
        assertEquals(sent, server.transactions().length());
    }

    @Test
    public void noFineChosenOrAOneLetterNameGoesNoFurther() {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payAllIntent(car())).setup().get();
        Fragment list = fragment(pay, ListToPayFragment.TAG);
        ListView fines = (ListView) view(list, R.id.lv_pay_fines_list);
        TextView total = (TextView) view(list, R.id.tv_pay_total_amount);
        // The total of all three fines; unticking the first fine takes 250 off it, 2,250 − 250 =
        // 2,000.
        assertEquals("2,250", total.getText().toString());
        View[] rows = new View[fines.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = fines.getAdapter().getView(i, null, fines);
            ((CheckBox) rows[i].findViewById(R.id.cb_include)).performClick();
            if (i == 0) {
                assertTrue("the total is shown after an untick", total.isShown());
                assertEquals("2,000", total.getText().toString());
            }
        }
        // With every row unticked, next shows a toast and the billing fragment is never added.
        view(list, R.id.btn_pay_next).performClick();
        assertEquals(pay.getString(R.string.error_empty_list_to_pay), ShadowToast.getTextOfLatestToast());
        assertNull(fragment(pay, BillingAddressFragment.TAG));

        ((CheckBox) rows[0].findViewById(R.id.cb_include)).performClick();
        view(list, R.id.btn_pay_next).performClick();
        Fragment billing = fragment(pay, BillingAddressFragment.TAG);
        ((EditText) view(billing, R.id.et_billing_last_name)).setText("Петров");
        ((EditText) view(billing, R.id.et_billing_first_name)).setText("И");
        ((EditText) view(billing, R.id.et_billing_mid_name)).setText("Сергеевич");
        // A one-letter first name keeps the next button disabled, and clicking it anyway leads
        // nowhere.
        assertFalse(view(billing, R.id.btn_pay_next).isEnabled());
        view(billing, R.id.btn_pay_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment(pay, VerifyPayInfoFragment.Companion.getFragmentTag()));
        // The rejected form left no first name in preferences.
        assertEquals("", Preferences.getName().get("firstName"));
    }

    @Test
    public void aPaymentCheckThatTimesOutEndsWithAMessage() throws Exception {
        // The app waits 30 s for the check, twice (1 s here); this port keeps each request 2 s
        // and drops it unanswered.
        int wait = ReflectionHelpers.getStaticField(PaymentApi.class, "timeoutSeconds");
        ReflectionHelpers.setStaticField(PaymentApi.class, "timeoutSeconds", 1);
        // Port 0 takes any free loopback port for a server that never answers.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Each connection is held two seconds, longer than the one-second timeout, then closed
            // unanswered; closing the server socket makes accept throw, and the thread returns.
            new Thread(() -> {
                while (true) {
                    try (Socket request = silent.accept()) {
                        Thread.sleep(2000);
                    } catch (Exception closed) {
                        return;
                    }
                }
            }).start();
            PayActivity pay = Robolectric.buildActivity(PayActivity.class, payAllIntent(car())).setup().get();
            view(fragment(pay, ListToPayFragment.TAG), R.id.btn_pay_next).performClick();
            Fragment billing = fragment(pay, BillingAddressFragment.TAG);
            ((EditText) view(billing, R.id.et_billing_last_name)).setText("Петров");
            ((EditText) view(billing, R.id.et_billing_first_name)).setText("Иван");
            ((EditText) view(billing, R.id.et_billing_mid_name)).setText("Сергеевич");
            // Switched only after the fines were loaded from the real server, so only the payment
            // check reaches the silent port.
            System.setProperty("fines.api.base", "http://127.0.0.1:" + silent.getLocalPort());
            view(billing, R.id.btn_pay_next).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // The progress dialog closes once both timed-out attempts are given up.
            TestProcess.await(() -> !progress.isShowing());
            assertEquals(pay.getString(R.string.error_check_payment_1), ShadowToast.getTextOfLatestToast());
            assertNull(fragment(pay, VerifyPayInfoFragment.Companion.getFragmentTag()));
        } finally {
            // Restores the base URL and the timeout even when an assertion fails, so the other
            // tests reach the real server again.
            System.setProperty("fines.api.base", server.baseUrl());
            ReflectionHelpers.setStaticField(PaymentApi.class, "timeoutSeconds", wait);
        }
    }

    @Test
    public void payTwoFinesByCardThenHistoryShowsUnpaidThenPaidWithReceipts() throws Exception {
        // Row 2 is left out, so the transaction covers two fines.
        PayActivity pay = payByCard(car(), "Петров", "Иван", "Сергеевич", 2).get();
        JSONArray txs = server.transactions();
        JSONObject tx = txs.getJSONObject(txs.length() - 1);
        assertEquals(2, tx.getJSONArray("fines").length());
        String result = followPaymentPage(pay);
        // Nothing is marked paid yet, so the gateway redirects to its error result.
        assertTrue(result, result.startsWith("http://p0.payresult.example/result/error.php"));
        assertEquals("the autopay suggestion was left checked", "1", tx.getString("autopayState"));
        // The payer's first name is kept in preferences after the check passes.
        assertEquals("Иван", Preferences.getName().get("firstName"));
        // A pending job with CheckFineService's id proves the fine check was scheduled.
        JobInfo check = ((JobScheduler) pay.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getPendingJob(CheckFineService.Companion.getJobId());
        assertEquals("the fine check is asked for", CheckFineService.class.getName(), check.getService().getClassName());

        // Back on the result page starts SearchActivity instead of returning to the fines list.
        pay.onBackPressed();
        Intent main = shadowOf(pay).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), main.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, main).setup().get();
        NavigationView drawer = search.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_history, 0);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) view(fragment(history, HistoryFragment.TAG), R.id.lv_history_list);
        TestProcess.await(() -> rows.getAdapter() != null);
        // One row per fine; the first carries the transaction's id and result URL.
        assertEquals(2, rows.getAdapter().getCount());
        PayObject first = (PayObject) rows.getAdapter().getItem(0);
        assertEquals(tx.getString("id"), first.getId());
        assertEquals(result, first.getResultUrl());
        rows.performItemClick(rows, 0, 0);
        Fragment detail = fragment(history, HistoryDetailFragment.Companion.getFragmentTag());
        TextView state = (TextView) view(detail, R.id.tv_billing_state);
        TestProcess.await(() -> state.getText().length() > 0);
        assertEquals(history.getString(R.string.state_payment_error), state.getText().toString());
        // An unpaid entry shows no receipts.
        assertEquals(0, ((ViewGroup) view(detail, R.id.receipt_fragment)).getChildCount());

        // Marked paid now, so the next detail load reads the success state from the server.
        markPaid(tx.getString("id"));
        history.onBackPressed();
        assertNull(fragment(history, HistoryDetailFragment.Companion.getFragmentTag()));
        rows.performItemClick(rows, 1, 1);
        Fragment paid = fragment(history, HistoryDetailFragment.Companion.getFragmentTag());
        TextView paidState = (TextView) view(paid, R.id.tv_billing_state);
        TestProcess.await(() -> paidState.getText().length() > 0);
        assertEquals(history.getString(R.string.state_payment_success), paidState.getText().toString());
        Fragment receipts = paid.getChildFragmentManager().findFragmentByTag(ReceiptsFragment.Companion.getFragmentTag());
        ViewGroup frames = (ViewGroup) view(receipts, R.id.receipts_frame);
        TestProcess.await(() -> frames.getChildCount() > 0);
        assertEquals(1, frames.getChildCount());
        // The receipt shows the bill id of the row that was opened.
        assertEquals(((PayObject) rows.getAdapter().getItem(1)).getBillId(),
                ((TextView) frames.getChildAt(0).findViewById(R.id.tv_bill_id)).getText().toString());
    }
}
