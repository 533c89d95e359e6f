/*
 * Robolectric tests of the fine detail screen, opened three ways: by tapping a row of the searched
 * car's list, by tapping the notification that a pushed fine message posts, and from an intent
 * that carries only a fine URL. Each test starts with TestProcess.server() and ends with
 * TestProcess.reset(). The FineScreens helpers search, follow the activity a screen started and
 * read view text. The photos helper checks how many pages the detail's photo pager holds once it
 * has an adapter.
 */
package ru.talnelia.fines;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.talnelia.fines.FineScreens.*;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.gibddrus.R;
import ru.talnelia.TestProcess;
import ru.talnelia.api.model.FineItem;
import ru.talnelia.service.FinesFirebaseMessagingService;
import ru.talnelia.ui.fine.view.FineDetailActivity;
import ru.talnelia.ui.fine.view.FinesListActivity;
import ru.talnelia.ui.pay.PayActivity;

@RunWith(RobolectricTestRunner.class)
public class FineDetailTest {
    @Before
    public void setUp() {
        TestProcess.server();
    }

    @After
    public void tearDown() {
        TestProcess.reset();
    }

    /**
     * Passes TestProcess.await a condition that the viewpager exists and has an adapter, so the
     * count below is never read from a null adapter.
     */
    private static void photos(FineDetailActivity detail, int count) {
        TestProcess.await(() -> {
            ViewPager pager = detail.findViewById(R.id.viewpager);
            return pager != null && pager.getAdapter() != null;
        });
        // The pager is looked up again, because the one inside the lambda is local to it.
        ViewPager pager = detail.findViewById(R.id.viewpager);
        assertEquals(count, pager.getAdapter().getCount());
    }

    @Test
    public void fineFromTheListShowsItsDetailPhotosAndCopiesTheBillId() {
        FinesListActivity list = searchCar(launcher());
        // Clicks the first of the three rows, and follow then builds the detail activity from the
        // intent the list started.
        shownList(list, 3).getChildAt(0).performClick();
        FineDetailActivity detail = follow(list, FineDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        String billId = text(root, R.id.bill_id);
        assertTrue(billId, billId.startsWith("188"));
        assertEquals("A123BC", text(root, R.id.tv_number));
        assertFalse(text(root, R.id.div_title).isEmpty());
        assertTrue(root.findViewById(R.id.sum).isShown());
        assertEquals("500", text(root, R.id.sum));
        // 250.00 is half of the 500 sum, and the discount field shows two decimals where sum shows
        // none.
        assertEquals("250.00", text(root, R.id.discount_sum));
        photos(detail, 2);

        // A long click on the bill id must put it on the clipboard as the first item of the
        // primary clip.
        root.findViewById(R.id.bill_id).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(billId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        root.findViewById(R.id.btn_pay).performClick();
        // getNextStartedActivity takes the intent the pay button started, and its extra_l list
        // must begin with the fine shown here.
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(billId, pay.<FineItem>getParcelableArrayListExtra("extra_l").get(0).getBillId());
    }

    @Test
    public void pushedFineIsLoadedByItsUrl() {
        Map<String, String> push = new HashMap<>();
        // Keys and values are flattened into one array that the loop pairs as even index and next
        // odd index, so its length must stay even.
        String[] data = {"pushType", "3", "docType", "0", "docNumber", "7701123456", "carNumber", "А123ВС", "carRegion", "77",
                "billNumber", "18810177250000000022", "sum", "1000", "dataUrl", "https://service.example/api/fine.php?id=18810177250000000022"};
        for (int i = 0; i < data.length; i += 2) {
            push.put(data[i], data[i + 1]);
        }
        // The service is built and created by Robolectric, then handed the message directly as if
        // it had arrived from the messaging service.
        Robolectric.buildService(FinesFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x@gcm.googleapis.com").setData(push).build());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // contentIntent is a PendingIntent, and its saved intent is what a tap would launch; that
        // intent builds the detail screen below.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

        FineDetailActivity detail = Robolectric.buildActivity(FineDetailActivity.class, tap).setup().get();
        // The pushed fine has one photo, where the fine from the list has two.
        photos(detail, 1);
        View root = detail.getWindow().getDecorView();
        assertEquals("ЛАДА ВЕСТА", text(root, R.id.car_model));
        assertTrue(text(root, R.id.div_title).startsWith("ЦАФАП"));
        assertTrue(root.findViewById(R.id.btn_pay).isEnabled());
    }

    @Test
    public void fineGivenOnlyByItsUrlIsLoaded() {
        // Only extra_uri is given, so everything the screen shows must come from that URL.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FineDetailActivity.class)
                .putExtra("extra_uri", "https://service.example/api/fine.php?id=18810177250000000033");
        FineDetailActivity detail = Robolectric.buildActivity(FineDetailActivity.class, open).setup().get();
        View root = detail.getWindow().getDecorView();
        // The pay button turning enabled is the condition taken as the end of loading, before any
        // text is read.
        TestProcess.await(() -> root.findViewById(R.id.btn_pay).isEnabled());
        assertEquals("18810177250000000033", text(root, R.id.bill_id));
        // 1,500 shows the grouping separator the sum field uses once a sum has four digits, unlike
        // the 500 in the list test.
        assertEquals("1,500", text(root, R.id.sum));
        // The activity stays open, so an intent with only a URL is not handled as missing data.
        assertFalse(detail.isFinishing());
    }
}
