/*
 * Robolectric tests of the fines list for the searched car. Swiping a row left toggles its hidden
 * mark and shows a toast. A long press, confirmed in a dialog, deletes the row, and tv_amount
 * holds the total. reopen builds a new FinesListActivity from the same intent, so anything that
 * survives it must come from storage and not from the old activity. Other tests cover the filter
 * preference, a tap on a row being deleted, reuse of a stored answer younger than six hours, and a
 * list opened from a fines notification adding its car to the garage.
 */
package ru.talnelia.fines;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.talnelia.fines.FineScreens.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.gibddrus.R;
import ru.talnelia.App;
import ru.talnelia.TestProcess;
import ru.talnelia.api.model.FineItem;
import ru.talnelia.data.GarageHelper;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.garage.GarageRepositoryDbImpl;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.service.FinesFirebaseMessagingService;
import ru.talnelia.ui.fine.view.FinesListActivity;
import ru.talnelia.ui.pay.PayActivity;

@RunWith(RobolectricTestRunner.class)
public class FineListTest {
    @Before
    public void setUp() {
        TestProcess.server();
    }

    @After
    public void tearDown() {
        TestProcess.reset();
    }

    /**
     * Reuses the first activity's intent, which carries the search extras, including the extra_m
     * map the garage lookup uses.
     */
    private static FinesListActivity reopen(FinesListActivity list) {
        return Robolectric.buildActivity(FinesListActivity.class, list.getIntent()).setup().get();
    }

    /**
     * Swipes one row and compares the latest toast with the given string resource, which tells
     * whether the row was just hidden or shown again.
     */
    private static void swipeLeftShows(FinesListActivity screen, RecyclerView list, int row, int message) {
        swipeLeft(list, row);
        assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hideUnhideAndDeleteLastAfterAReopenAndPayAllPaysTheRest() {
        FinesListActivity screen = searchCar(launcher());
        RecyclerView list = shownList(screen, 3);
        // 2,250 is the total of the three fines before any change.
        assertEquals("2,250", text(screen.getWindow().getDecorView(), R.id.tv_amount));
        // The first row toggles with each swipe: hidden, shown again, then hidden again.
        swipeLeftShows(screen, list, 0, R.string.add_to_hidden);
        swipeLeftShows(screen, list, 0, R.string.rmv_from_hidden);
        swipeLeftShows(screen, list, 0, R.string.add_to_hidden);

        // the second fine is hidden, then deleted: the total leaves it out at once
        swipeLeftShows(screen, list, 1, R.string.add_to_hidden);
        // The long click opens a MaterialDialog, and its positive button confirms the delete.
        list.getChildAt(1).performLongClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        assertEquals(screen.getString(R.string.remove_fine), ShadowToast.getTextOfLatestToast());
        // After the delete the total is 1,750, which is 500 less than the 2,250 shown at first.
        assertEquals("1,750", text(screen.getWindow().getDecorView(), R.id.tv_amount));

        // The reopened list has two rows, so the delete was stored; the first row's next swipe
        // shows rmv_from_hidden, so its hidden mark was stored too.
        FinesListActivity again = reopen(screen);
        RecyclerView reloaded = shownList(again, 2);
        swipeLeftShows(again, reloaded, 0, R.string.rmv_from_hidden);
        // A third opening shows that the mark cleared by the last swipe was stored as well.
        FinesListActivity third = reopen(again);
        swipeLeftShows(third, shownList(third, 2), 0, R.string.add_to_hidden);

        // Pay all starts PayActivity with both remaining fines in extra_l, the one hidden just
        // before included, and the car with its STS in extra_go.
        third.findViewById(R.id.btn_pay_all).performClick();
        Intent pay = shadowOf(third).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        ArrayList<FineItem> fines = pay.getParcelableArrayListExtra("extra_l");
        assertEquals(2, fines.size());
        assertEquals("7701123456", pay.<GarageObject>getParcelableExtra("extra_go").getCarDocument());
    }

    @Test
    public void withTheFilterKeptOnAHiddenFineLeavesTheList() {
        // The filter is set before the screen is built, so the list reads it from its first load.
        Preferences.setFilter(true);
        FinesListActivity screen = searchCar(launcher());
        RecyclerView list = shownList(screen, 3);
        swipeLeftShows(screen, list, 0, R.string.add_to_hidden);
        // With the filter on, the hidden row leaves the adapter: 3 rows become 2 and the total
        // falls from 2,250 to 2,000.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2,000", text(screen.getWindow().getDecorView(), R.id.tv_amount));
        // The reopened list also holds 2 rows, so the hidden mark and the filter both outlive the
        // activity.
        shownList(reopen(screen), 2);
    }

    @Test
    public void tapOnAFineBeingDeletedOpensNothing() {
        FinesListActivity screen = searchCar(launcher());
        RecyclerView list = shownList(screen, 3);
        // The row view is kept before the delete so that it can still be clicked after the adapter
        // has dropped it.
        View row = list.getChildAt(1);
        row.performLongClick();
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        row.performClick();   // the row is still on screen while it leaves
        // No activity was started, and the adapter already counts 2 rows.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void answerYoungerThanSixHoursIsTakenFromTheGarage() throws Exception {
        FinesListActivity screen = searchCar(launcher());
        shownList(screen, 3);
        // extra_m holds the search map that findByMap uses to find this car's garage entry.
        Map<String, Object> doc = (Map<String, Object>) screen.getIntent().getSerializableExtra("extra_m");
        // The stored answer is written some time after the list shows, so the condition waits for
        // lastRequest to be non-empty.
        TestProcess.await(() -> !TextUtils.isEmpty(App.getInstance().get().getGarageHelper().findByMap(doc).getLastRequest()));
        GarageObject car = App.getInstance().get().getGarageHelper().findByMap(doc);
        JSONObject stored = new JSONObject(car.getLastRequest());
        // One fine is removed from the stored answer while the server still returns 3, so a
        // reopened list showing 2 rows must have been built from storage.
        stored.getJSONArray("finesList").remove(0);
        car.setLastRequest(stored.toString());
        GarageRepositoryDbImpl.Companion.requireInstance().saveGarage(car, true);

        shownList(reopen(screen), 2);

        // Moving the request time back seven hours (7 * 3600 * 1000 ms) makes the stored answer
        // too old, and the reopened list shows the server's 3 rows again.
        car.setLastRequestTime(System.currentTimeMillis() - 7 * 3600 * 1000L);
        GarageRepositoryDbImpl.Companion.requireInstance().saveGarage(car, true);
        shownList(reopen(screen), 3);
    }

    @Test
    public void listOpenedFromTheFinesNoticeKeepsACarNotYetInTheGarage() {
        // Push data for a car that is not in the garage; finesCount 1 matches the single row the
        // list shows.
        Map<String, String> data = new HashMap<>();
        data.put("pushType", "0");
        data.put("docType", "0");
        data.put("docNumber", "9900654321");
        data.put("carNumber", "Е777КХ");
        data.put("carRegion", "199");
        data.put("finesCount", "1");
        data.put("finesNew", "1");
        data.put("finesPayed", "0");
        Robolectric.buildService(FinesFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x@gcm.googleapis.com").setData(data).build());
        Notification notice = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification's saved intent opens the list directly, without the search screen.
        shownList(Robolectric.buildActivity(FinesListActivity.class, shadowOf(notice.contentIntent).getSavedIntent()).setup().get(), 1);

        GarageHelper garage = App.getInstance().get().getGarageHelper();
        // The car ends up in the garage with its STS and a non-empty lastRequest holding the
        // fetched answer.
        TestProcess.await(() -> garage.getAll().size() == 1);
        assertEquals("9900654321", garage.getAll().get(0).getCarDocument());
        assertFalse(TextUtils.isEmpty(garage.getAll().get(0).getLastRequest()));
    }
}
