/*
 * Robolectric tests for the payment history screen: one deletes a locally saved payment through
 * its detail view, the other pulls autopay payments from the shared StubServer by the stored FCM
 * token. Both reach HistoryActivity the way a user does, through SearchActivity's drawer, via
 * openHistory. rows then waits until the list has an adapter before anything reads it. pay builds
 * the PayObject rows that are saved straight into the history helper, and unacknowledged asks the
 * server directly what it still holds. tearDown hands cleanup to TestProcess.reset after every
 * test.
 */
package ru.talnelia.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.google.android.material.navigation.NavigationView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.gibddrus.R;
import ru.talnelia.App;
import ru.talnelia.TestProcess;
import ru.talnelia.db.table.PayObject;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.stub.StubServer;
import ru.talnelia.ui.fine.search.SearchActivity;
import ru.talnelia.ui.history.HistoryActivity;
import ru.talnelia.ui.history.HistoryDetailFragment;
import ru.talnelia.ui.history.HistoryFragment;

/** J8 (history, entry detail, delete) and J9 (the autopay history from the server). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * One StubServer shared through TestProcess; the autopay test queues payments on it under a
     * token.
     */
    private final StubServer server = TestProcess.server();

    @After
    public void tearDown() {
        TestProcess.reset();
    }

    /** The launcher's drawer item "history". */
    static HistoryActivity openHistory() {
        // setup runs SearchActivity through create, start and resume, so its drawer menu exists
        // before the item is fired.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((NavigationView) search.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_history, 0);
        // The drawer action only records an intent on the shadow; a second controller launches
        // HistoryActivity from exactly that intent, so the extras the drawer sets are covered too.
        return Robolectric.buildActivity(HistoryActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
    }

    static ListView rows(HistoryActivity history) {
        // getView is non-null only because the activity was fully set up; the fragment is found by
        // its tag.
        ListView rows = history.getSupportFragmentManager().findFragmentByTag(HistoryFragment.TAG).getView().findViewById(R.id.lv_history_list);
        // The adapter may be attached after loading finishes, so reading the count any earlier
        // could hit a null adapter.
        TestProcess.await(() -> rows.getAdapter() != null);
        return rows;
    }

    /**
     * Every field except bill id and id is fixed, so two calls differ only in those two. The key
     * is derived from the id: id 501 gives key k501. The result URL is left empty.
     */
    static PayObject pay(String billId, String id) {
        PayObject po = new PayObject();
        po.setBillId(billId);
        po.setFineDate("2025-04-01");
        po.setSum("700");
        po.setFirst("Иван");
        po.setLast("Петров");
        po.setMiddle("Сергеевич");
        po.setId(id);
        po.setKey("k" + id);
        po.setPayDate("2025-04-02 10:00");
        po.setResultUrl("");
        return po;
    }

    @Test
    public void deleteAHistoryEntry() {
        // Saving two rows straight through the helper skips the payment flow; savePay gets true as
        // its second argument for both rows.
        App.getInstance().get().getPayHistoryHelper().savePay(pay("18810177250000000501", "501"), true);
        App.getInstance().get().getPayHistoryHelper().savePay(pay("18810177250000000502", "502"), true);
        HistoryActivity history = openHistory();
        ListView rows = rows(history);
        assertEquals(2, rows.getAdapter().getCount());
        // Remembers the first row's id, so the check after deletion can prove that this row was
        // removed and not the other one.
        String deleted = ((PayObject) rows.getAdapter().getItem(0)).getId();

        // Tapping row 0 opens the detail fragment, which loads the payment state; for an entry the
        // gateway does not know, the text settles on the unavailable message.
        rows.performItemClick(rows, 0, 0);
        Fragment detail = history.getSupportFragmentManager().findFragmentByTag(HistoryDetailFragment.Companion.getFragmentTag());
        TextView state = detail.getView().findViewById(R.id.tv_billing_state);
        TestProcess.await(() -> state.getText().length() > 0);
        assertEquals("the gateway knows no such transaction", history.getString(R.string.state_payment_state_is_unavailable), state.getText().toString());

        // clickMenuItem returns true only if the activity handled the item, so this also proves
        // the delete action is offered while the detail is shown.
        assertTrue(shadowOf(history).clickMenuItem(R.id.action_delete));
        // Deletion waits for confirmation; clicking the MaterialDialog's positive button gives it.
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        // First the detail fragment closes, then the list reloads; both are awaited because
        // neither is checked to happen synchronously.
        TestProcess.await(() -> history.getSupportFragmentManager().findFragmentByTag(HistoryDetailFragment.Companion.getFragmentTag()) == null);
        TestProcess.await(() -> rows.getAdapter().getCount() == 1);
        assertNotEquals(deleted, ((PayObject) rows.getAdapter().getItem(0)).getId());
        // Checks the helper's stored rows as well as the adapter, so the delete reached storage
        // and not only the list.
        assertEquals(1, App.getInstance().get().getPayHistoryHelper().getPays().size());
    }

    @Test
    public void refreshListsTheServersAutopayPaymentsAndAcknowledgesThem() throws Exception {
        String token = "pay-history-token";
        // Two autopay payments are queued under the token; the list must still be empty after
        // opening, so the first load does not fetch them.
        server.addAutopayPayment(token, new JSONObject().put("postNumber", "18810177250000000601").put("sum", "300"));
        server.addAutopayPayment(token, new JSONObject().put("postNumber", "18810177250000000602").put("sum", "450"));
        // The app identifies itself to the server by this stored token, so it must match the token
        // the payments were queued under.
        Preferences.setFcmToken(token);
        HistoryActivity history = openHistory();
        ListView rows = rows(history);
        assertEquals(0, rows.getAdapter().getCount());

        // Only the refresh action fetches the server's autopay payments.
        assertTrue(shadowOf(history).clickMenuItem(R.id.action_refresh));
        TestProcess.await(() -> rows.getAdapter().getCount() == 2);
        // After listing them the app acknowledges them; polling the server until none remain
        // proves that call was made.
        TestProcess.await(() -> unacknowledged(token) == 0);
        PayObject first = (PayObject) rows.getAdapter().getItem(0);
        // Only the shared bill-id prefix is checked, because the order of the two rows is not
        // asserted.
        assertTrue(first.getBillId().startsWith("188101772500000006"));
        assertTrue(first.getResultUrl().contains("/result/ok.php"));
    }

    /** How many payments the server still holds unacknowledged for the token. */
    static int unacknowledged(String token) {
        // Sends the same act the app uses as a JSON body; setDoOutput makes HttpURLConnection send
        // it as a POST.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(TestProcess.server().baseUrl() + "/api/app/act_android.php").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(new JSONObject().put("token", token).put("act", "getAutopayHistory").toString().getBytes(StandardCharsets.UTF_8));
            }
            // The answer is the length of data.content; a reply missing either key throws
            // JSONException, which ends up in the catch below.
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getJSONArray("content").length();
        } catch (Exception e) {
            // Any IO or JSON failure becomes an AssertionError, so callers fail with the cause
            // attached and need not declare checked exceptions.
            throw new AssertionError(e);
        }
    }
}
