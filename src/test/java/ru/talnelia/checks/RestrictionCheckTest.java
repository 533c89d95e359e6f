/*
 * End-to-end Robolectric tests of the driver licence and vehicle restriction checks, run against
 * the StubServer set up through TestProcess. Each test opens its screen from the launcher's
 * drawer, types into the form, and presses the check button. It then waits for the progress bar to
 * go before reading the result list, the latest toast or the marker views. The static helpers
 * shown, openFromDrawer, follow, type and text are package-visible and reused by WebScreenTest.
 */
package ru.talnelia.checks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.gibddrus.R;
import ru.talnelia.TestProcess;
import ru.talnelia.ui.fine.search.SearchActivity;
import ru.talnelia.ui.restriction.auto.AutoRestrictionActivity;
import ru.talnelia.ui.restriction.driver.DriverRestrictionActivity;

@RunWith(RobolectricTestRunner.class)
public class RestrictionCheckTest {
    @Before
    public void setUp() {
        // Only the first test in the JVM starts the server; later calls return the same one.
        TestProcess.server();
    }

    @After
    public void tearDown() {
        TestProcess.reset();
    }

    /** Whether the item shows in the menu: it and every item above it are visible. */
    static boolean shown(Menu menu, int itemId) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Submenus are searched only under visible parents, so an item inside a hidden group
            // counts as not shown even when its own flag is visible.
            if (item.isVisible() && (item.getItemId() == itemId || item.hasSubMenu() && shown(item.getSubMenu(), itemId))) {
                return true;
            }
        }
        return false;
    }

    /** Picks the shown drawer item on the launcher and builds the screen it starts. */
    static <T extends Activity> T openFromDrawer(int itemId, Class<T> screen) {
        SearchActivity launcher = Robolectric.buildActivity(SearchActivity.class).setup().get();
        NavigationView drawer = launcher.findViewById(R.id.nav_view);
        // Triggering the item alone would not tell whether a user could see it, hence the separate
        // visibility check.
        assertTrue("the item shows in the drawer", shown(drawer.getMenu(), itemId));
        assertTrue(drawer.getMenu().performIdentifierAction(itemId, 0));
        return follow(launcher, screen);
    }

    /** Builds the screen the activity started last. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Idling first lets work posted by the click start the activity before the shadow is asked
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen is started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Types key by key, as the form's watchers expect. */
    static void type(Activity screen, int fieldId, String keys) {
        EditText field = screen.findViewById(fieldId);
        // Each append raises its own text-change events with one new character at the end, unlike
        // a single setText.
        for (char key : keys.toCharArray()) {
            field.append(String.valueOf(key));
        }
    }

    static String text(View root, int id) {
        // The view must be a TextView or a subclass such as EditText; a missing id throws
        // NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static RecyclerView shownList(Activity screen) {
        // The wait covers both a list not yet in the layout and one whose adapter is not yet set.
        TestProcess.await(() -> screen.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter() != null);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // An explicit 1080 by up to 1920 pixel measure and layout makes the RecyclerView create
        // and bind its visible rows, so getChildAt can reach them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Checks and waits for the answer: the result's progress bar goes. */
    private static void check(Activity screen) {
        View button = screen.findViewById(R.id.btn_check);
        assertTrue(button.isEnabled());
        // Clearing toasts first means any toast read afterwards came from this check.
        ShadowToast.reset();
        button.performClick();
        // Waiting on the progress bar rather than the list also lets a failed check, which leaves
        // no list, finish.
        TestProcess.await(() -> screen.findViewById(R.id.progress_launch).getVisibility() == View.GONE);
        // The button must be enabled again after the answer, so a second check can follow.
        assertTrue(button.isEnabled());
    }

    @Test
    public void licenceWithItsIssueDateListsItsDecisions() {
        DriverRestrictionActivity screen = openFromDrawer(R.id.nav_check_driver, DriverRestrictionActivity.class);
        type(screen, R.id.et_document, "7712345678");
        // With only the document number typed, the button stays disabled until a date is set.
        assertFalse("no date yet", screen.findViewById(R.id.btn_check).isEnabled());

        screen.findViewById(R.id.btn_open_datepicker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2015, 5, 20);   // 20 June 2015: the picker counts months from 0
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        // The picker fills three separate fields; joining them checks the zero-padded day and
        // month and the year at once.
        assertEquals("20.06.2015", text(root, R.id.et_date) + "." + text(root, R.id.et_month) + "." + text(root, R.id.et_year));

        check(screen);
        RecyclerView list = shownList(screen);
        // The answer for this licence has two decisions; the first row carries place and interval.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Москва", text(list.getChildAt(0), R.id.tv_bplace));
        assertEquals("18 мес.", text(list.getChildAt(0), R.id.tv_interval));
        // Categories and the wanted marker sit on the screen root, outside the list.
        assertEquals("B, B1, M", text(root, R.id.tv_cat));
        assertEquals(View.GONE, root.findViewById(R.id.tv_wanted).getVisibility());
    }

    @Test
    public void wrongIssueDateFindsNothingAndAWantedDriverIsMarked() {
        DriverRestrictionActivity screen = openFromDrawer(R.id.nav_check_driver, DriverRestrictionActivity.class);
        type(screen, R.id.et_document, "9911222333");
        // Day 16 does not match this licence's issue date, which yields the check_error_2 toast
        // and no info block.
        type(screen, R.id.et_date, "16");
        type(screen, R.id.et_month, "01");
        type(screen, R.id.et_year, "2020");
        check(screen);
        assertEquals(screen.getString(R.string.check_error_2), ShadowToast.getTextOfLatestToast());
        // assertNotEquals with VISIBLE accepts both GONE and INVISIBLE.
        assertNotEquals(View.VISIBLE, screen.findViewById(R.id.info).getVisibility());

        ((EditText) screen.findViewById(R.id.et_date)).setText("15");
        check(screen);
        // check cleared the toasts, so null means the successful check showed none.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_wanted).getVisibility());
        // A wanted driver with no decisions: the marker shows while the list stays empty.
        assertEquals(0, shownList(screen).getAdapter().getItemCount());
    }

    @Test
    public void vinListsItsRestrictions() {
        AutoRestrictionActivity screen = openFromDrawer(R.id.nav_check_auto, AutoRestrictionActivity.class);
        type(screen, R.id.et_vin, "XTA210990Y2765432");
        check(screen);

        RecyclerView list = shownList(screen);
        // The two rows are read by position, so the test depends on the order the adapter keeps.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Запрет на регистрационные действия", text(list.getChildAt(0), R.id.typeText));
        assertEquals("Судебный пристав", text(list.getChildAt(0), R.id.ogrTitle));
        assertEquals("Находится в розыске", text(list.getChildAt(1), R.id.typeText));
        assertEquals("2019-11-02", text(list.getChildAt(1), R.id.tsUchetDate));
        // tv_attention is VISIBLE here and GONE for a VIN where nothing is found, as the last test
        // checks.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_attention).getVisibility());
    }

    @Test
    public void vinPastedAfterItsFirstLettersIsKeptWhole() {
        AutoRestrictionActivity screen = openFromDrawer(R.id.nav_check_auto, AutoRestrictionActivity.class);
        type(screen, R.id.et_vin, "XTA");
        ((EditText) screen.findViewById(R.id.et_vin)).getText().append("210990y2765432"); // pasted at the cursor
        assertEquals("XTA210990Y2765432", text(screen.getWindow().getDecorView(), R.id.et_vin));
    }

    @Test
    public void tooShortVinIsNotSentAndAnUnknownOneFindsNothing() {
        AutoRestrictionActivity screen = openFromDrawer(R.id.nav_check_auto, AutoRestrictionActivity.class);
        type(screen, R.id.et_vin, "XTA2");
        assertFalse("four characters are too few", screen.findViewById(R.id.btn_check).isEnabled());
        // Four characters leave the button disabled; this fifth one enables it, so five is the
        // shortest VIN that can be sent.
        type(screen, R.id.et_vin, "1");
        check(screen);
        // The five-character VIN "XTA21" goes out and comes back with the check_error_2 toast.
        assertEquals(screen.getString(R.string.check_error_2), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_vin)).setText("Z94CB41AAGR323020");
        // A full 17-character VIN with no record shows tv_empty and hides tv_attention, the
        // opposite of vinListsItsRestrictions.
        check(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_attention).getVisibility());
    }
}
