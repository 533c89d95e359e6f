/*
 * Runs the background fine check from start to finish under Robolectric. A car is stored in the
 * garage, a broadcast asks for the check, and JobHost runs the queued JobIntentService work. The
 * check service then queries TestProcess's stub server and posts notifications. The test asserts a
 * new-fines notification that opens FinesListActivity and a discount reminder that opens
 * PayActivity. A recheck started right after that posts nothing. The default time zone is changed
 * for the whole process by daytimeZone, so it is saved at construction and put back in tearDown
 * along with TestProcess.reset.
 */
package ru.talnelia.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import ru.talnelia.App;
import ru.talnelia.TestProcess;
import ru.talnelia.api.model.FineItem;
import ru.talnelia.data.GarageHelper;
import ru.talnelia.dateutil.DateUtils;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.fineservice.FineServiceLauncher;
import ru.talnelia.ui.fine.search.SearchActivity;
import ru.talnelia.ui.fine.view.FinesListActivity;
import ru.talnelia.ui.pay.PayActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class CheckTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when JUnit builds the test object, before daytimeZone replaces the process-wide
     * default, so tearDown can restore it for later tests in the same JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        TestProcess.reset();
    }

    /**
     * Reminders wait until 08:00 on the phone: the phone's zone is set to one where it is between
     * 09:00 and 20:59 now, no earlier than the zone DateUtils reads dates in.
     */
    private static void daytimeZone() {
        long now = System.currentTimeMillis();
        // The offset of DateUtils' zone at this instant, in minutes; a zone three hours ahead of
        // GMT gives 180, and the search starts there so the chosen zone is never behind it.
        int base = DateUtils.dateFormat.getTimeZone().getOffset(now) / 60000;
        // Each pass moves one hour east, which raises the local hour by one; starting at hour 21,
        // for instance, twelve passes reach 09. The only exit is the return below.
        for (int m = base; ; m += 60) {
            // The sign and the absolute value are split so negative offsets format correctly: -90
            // minutes gives hours 1 and minutes 30 behind a minus sign.
            TimeZone day = TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", m < 0 ? "-" : "+", Math.abs(m) / 60, Math.abs(m) % 60));
            int hour = Calendar.getInstance(day).get(Calendar.HOUR_OF_DAY);
            // Both bounds are inclusive, so 20:59 still passes.
            if (hour >= 9 && hour <= 20) {
                TimeZone.setDefault(day);
                return;
            }
        }
    }

    /**
     * Everything posted so far, as recorded by Robolectric's shadow NotificationManager; cancelAll
     * empties this list, which the second half of the test relies on.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Returns the intent of the first notification whose content intent targets the given screen,
     * or null, so callers can poll it inside TestProcess.await.
     */
    private Intent opening(Class<?> screen) {
        for (Notification n : notifications()) {
            // The shadow recovers the Intent wrapped inside the PendingIntent.
            Intent intent = shadowOf(n.contentIntent).getSavedIntent();
            if (screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void backgroundCheckNotifiesNewFinesAndDiscountReminder() throws Exception {
        TestProcess.server();
        // Must come before the check runs, or the reminder could be held back until 08:00 and
        // never appear.
        daytimeZone();
        GarageHelper garage = App.getInstance().get().getGarageHelper();
        GarageObject car = GarageHelper.createWithType("car");
        car.setCarNumber("А123ВС");
        car.setCarRegion("77");
        car.setCarDocument("7701123456");
        assertTrue(garage.addGarage(car));

        // The check is asked for while the launcher's promo work still waits: both jobs run.
        Robolectric.buildActivity(SearchActivity.class).setup();
        // Idling the main looper on the next line lets the receiver handle this broadcast and
        // enqueue the check job.
        app.sendBroadcast(new Intent("ru.talnelia.action.START_CHECK_FINE_SERVICE"));
        shadowOf(Looper.getMainLooper()).idle();
        // Names come back in the order the job ids were first enqueued: the promo job queued by
        // SearchActivity's setup comes first, then the check job.
        assertEquals(Arrays.asList("PromoService", "CheckFineService"), JobHost.of(app).runAll());
        // The check's network work finishes off the test thread, so both the list notification and
        // a nonzero last request time are waited for before anything is read.
        TestProcess.await(() -> opening(FinesListActivity.class) != null && garage.getAll().get(0).getLastRequestTime() > 0);
        Intent reminder = opening(PayActivity.class);
        // The fine list travels in extra_l, and its first item is the fine being reminded about.
        FineItem fine = reminder.<FineItem>getParcelableArrayListExtra("extra_l").get(0);
        assertEquals("1000", fine.getSum());
        // Exactly two: the new-fines notification and the discount reminder.
        assertEquals(2, notifications().size());

        // After a payment the car is checked again at once: nothing new, and the reminder is not repeated.
        long checked = garage.getAll().get(0).getLastRequestTime();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Started through the launcher directly rather than by broadcast, so the check job is the
        // only one queued.
        FineServiceLauncher.INSTANCE.startService(app, "ru.talnelia.action.CHECK_FINE", garage.getAll().get(0), true);
        assertEquals(Arrays.asList("CheckFineService"), JobHost.of(app).runAll());
        // Waiting for the request time to pass the saved value proves the second request finished,
        // so the empty list asserted next is not just a check that has not run yet.
        TestProcess.await(() -> garage.getAll().get(0).getLastRequestTime() > checked);
        assertTrue(notifications().isEmpty());
    }
}
