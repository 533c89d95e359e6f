/*
 * Hands FCM data messages straight to FinesFirebaseMessagingService and checks what each pushType
 * leaves behind. Type 0 gives a new-fines notification, 1 a payment reminder, 2 a stored payment
 * plus a notification, 3 a link to a fine's details, and unknown types give nothing. Notifications
 * are never cleared between pushes, so the counts grow by one each step. The helpers find the
 * notification whose content intent targets a given screen and recover that intent through
 * Robolectric shadows.
 */
package ru.talnelia.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.gibddrus.R;
import ru.talnelia.App;
import ru.talnelia.TestProcess;
import ru.talnelia.api.model.FineItem;
import ru.talnelia.db.table.PayObject;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.service.FinesFirebaseMessagingService;
import ru.talnelia.ui.fine.view.FineDetailActivity;
import ru.talnelia.ui.fine.view.FinesListActivity;
import ru.talnelia.ui.history.HistoryActivity;
import ru.talnelia.ui.pay.PayActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on the first push and reused after that; JUnit makes a new test object per test
     * method, so each test gets its own service.
     */
    private FinesFirebaseMessagingService fcm;

    @After
    public void tearDown() {
        TestProcess.reset();
    }

    /**
     * Arguments are alternating keys and values, so ("pushType", "0", "docType", "0") becomes
     * {pushType=0, docType=0}; an even count is required.
     */
    private void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        if (fcm == null) {
            fcm = Robolectric.buildService(FinesFirebaseMessagingService.class).create().get();
        }
        // A data-only message; the builder's argument only addresses it.
        fcm.onMessageReceived(new RemoteMessage.Builder("x@gcm.googleapis.com").setData(data).build());
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The notification that opens the given screen, and the intent it opens it with. */
    private Notification opening(Class<?> screen) {
        // Throws an AssertionError instead of returning null, so a missing notification fails with
        // the screen's name.
        for (Notification n : notifications()) {
            if (screen.getName().equals(opens(n).getComponent().getClassName())) {
                return n;
            }
        }
        throw new AssertionError("no notification opens " + screen.getSimpleName());
    }

    private static Intent opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void eachPushTypeGivesItsNotificationOrRecord() throws Exception {
        push("pushType", "0", "docType", "0", "docNumber", "7701123456", "carNumber", "а123вс", "carRegion", "77",
                "finesCount", "3", "finesNew", "1", "finesPayed", "0");
        assertEquals(1, notifications().size());
        Intent list = opens(opening(FinesListActivity.class));
        // The list intent carries extra_c set to true and an extra_m map whose num entry is the
        // car number exactly as pushed, lowercase.
        assertTrue(list.getBooleanExtra("extra_c", false));
        assertEquals("а123вс", ((Map<?, ?>) list.getSerializableExtra("extra_m")).get("num"));

        push("pushType", "1", "docType", "0", "docNumber", "7701123456", "carNumber", "а123вс", "carRegion", "77",
                "billNumber", "18810177250000000017", "billDate", "2025-01-01", "sum", "1000", "discountSum", "500",
                "until", "2025-02-01", "days", "3");
        // The count is cumulative: each handled push adds one notification.
        assertEquals(2, notifications().size());
        Intent pay = opens(opening(PayActivity.class));
        FineItem fine = pay.<FineItem>getParcelableArrayListExtra("extra_l").get(0);
        assertEquals("18810177250000000017", fine.getBillId());
        // The reminder's expanded text includes the pushed sum.
        assertTrue(shadowOf(opening(PayActivity.class)).getBigText().toString().contains("1000"));

        push("pushType", "2", "postNumber", "18810177250000000077", "postDate", "2025-01-05", "sum", "5000",
                "firstName", "Иван", "lastName", "Петров", "id", "77", "key", "k77", "payDate", "2025-01-10");
        // Type 2 writes the payment into pay history, matched here on both bill id and sum.
        List<PayObject> pays = App.getInstance().get().getPayHistoryHelper().getPays();
        assertTrue(pays.stream().anyMatch(p -> "18810177250000000077".equals(p.getBillId()) && "5000".equals(p.getSum())));
        assertEquals(3, notifications().size());
        assertTrue(shadowOf(opening(HistoryActivity.class)).getBigText().toString().contains("18810177250000000077"));

        push("pushType", "3", "docType", "0", "docNumber", "7701123456", "carNumber", "а123вс", "carRegion", "77",
                "billNumber", "18810177250000000017", "billDate", "2025-01-01", "sum", "1000", "dataUrl", "https://service.example/fine?id=17");
        assertEquals(4, notifications().size());
        Intent detail = opens(opening(FineDetailActivity.class));
        // The pushed dataUrl is passed on unchanged as extra_uri.
        assertEquals("https://service.example/fine?id=17", detail.getStringExtra("extra_uri"));
    }

    @Test
    public void taxBuildSummaryNamesTheStoredPayer() throws Exception {
        // A process-wide switch, turned back off in finally so a failure cannot leak it into other
        // tests.
        TestProcess.taxBuild(true);
        try {
            Map<String, String> payer = new HashMap<>();
            payer.put("lastName", "Петров");
            payer.put("firstName", "Иван");
            payer.put("middleName", "Сергеевич");
            // Stored under the same INN that the push carries, so the service can find the payer.
            Preferences.savePayerInfo("772812345678", payer);
            push("pushType", "0", "docType", "1", "inn", "772812345678", "countTotal", "2");
            // contentView is a RemoteViews; apply inflates it into a real view so the caption's
            // text can be read.
            TextView caption = opening(FinesListActivity.class).contentView.apply(app, null).findViewById(R.id.tv_payed_fines_caption);
            // The caption is the last name followed by the initials of the first and middle names.
            assertEquals("Петров И.С", caption.getText().toString());
        } finally {
            TestProcess.taxBuild(false);
        }
    }

    @Test
    public void unknownPushTypeIsIgnored() throws Exception {
        push("pushType", "4", "docType", "0", "docNumber", "7701123456", "finesNew", "1");
        // Neither type 4 nor type 9 is handled, even though type 9 carries an approval key as type
        // 5 does.
        push("pushType", "9", "approveKey", "k");
        assertTrue(notifications().isEmpty());
        // Besides posting nothing, no job was queued either.
        assertTrue(JobHost.of(app).runAll().isEmpty());
    }
}
