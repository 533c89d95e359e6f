/*
 * Robolectric test that opens the settings screen from the search screen's navigation drawer,
 * changes vibration, ringtone and autopay, then builds a fresh settings screen to check that the
 * choices were kept, both locally and on the test server. The static drawer and openSettings
 * helpers are also used by ShareRateTest, and TestProcess.reset runs after each test.
 */
package ru.talnelia.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.gibddrus.R;
import ru.talnelia.TestProcess;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.ui.activity.BaseNavigationActivity;
import ru.talnelia.ui.fine.search.SearchActivity;
import ru.talnelia.ui.preference.PreferenceActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @After
    public void tearDown() {
        TestProcess.reset();
    }

    /**
     * Fires the drawer item's selection directly, without opening the drawer, and returns the
     * activity that selection started; Robolectric gives null when nothing was started, and
     * rateWithoutStoreShowsMessage relies on that null.
     */
    static Intent drawer(BaseNavigationActivity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        return shadowOf(activity).getNextStartedActivity();
    }

    static PreferenceActivity openSettings() {
        SearchActivity launcher = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Intent intent = drawer(launcher, R.id.nav_preferences);
        // The intent from the drawer is passed on, so the settings screen starts as the app itself
        // would start it.
        return Robolectric.buildActivity(PreferenceActivity.class, intent).setup().get();
    }

    @Test
    public void changedSettingsAreKept() {
        TestProcess.server();
        PreferenceActivity settings = openSettings();
        Preferences.setFcmToken("settings-token"); // as the push token job keeps it
        SwitchButton vibrate = settings.findViewById(R.id.notifications_new_event_vibrate);
        // Vibration reads as on at first, so the one click below must turn it off.
        assertTrue(vibrate.isChecked());
        settings.findViewById(R.id.ll_notifications_new_event_vibrate).performClick();
        assertFalse(vibrate.isChecked());

        // the ringtone picker is the system's: the user picks "Silent"
        settings.findViewById(R.id.ll_notifications_new_event_ringtone).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // The result is sent with the picker's own intent so Robolectric matches it to the request
        // code used when the picker was started; a null picked URI stands for Silent.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, (android.os.Parcelable) null));

        // autopay goes to the server through GarageService
        settings.findViewById(R.id.ll_auto_pay).performClick();
        // The device id keys the server-side autopay record that is checked at the end.
        String deviceId = Preferences.getDeviceId();
        // The autopay change reaches the server asynchronously, so the test waits until the local
        // flag turns on before reading anything back.
        TestProcess.await(() -> Preferences.isAutopayEnabled());

        // A second screen built without an intent must read every value back from storage, not
        // from the first screen's views.
        PreferenceActivity again = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        assertFalse(((SwitchButton) again.findViewById(R.id.notifications_new_event_vibrate)).isChecked());
        // Light was never clicked in this test, yet it must still read back as on.
        assertTrue(((SwitchButton) again.findViewById(R.id.notifications_new_event_light)).isChecked());
        assertTrue(((SwitchButton) again.findViewById(R.id.auto_pay)).isChecked());
        assertEquals(settings.getString(R.string.pref_ringtone_silent),
                ((TextView) again.findViewById(R.id.notifications_new_event_ringtone_summary)).getText().toString());
        // The server must hold autopayState 1 for this device, not just the local flag.
        assertEquals(Integer.valueOf(1), TestProcess.server().autopayOf(deviceId));
        assertTrue(((TextView) again.findViewById(R.id.tv_version)).getText().toString().contains("1.51"));
    }
}
