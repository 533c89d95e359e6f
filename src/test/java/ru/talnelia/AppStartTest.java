/*
 * Robolectric tests of app start-up. The manifest's launcher screen comes up with its search form,
 * and the drawer routes to the garage list and the other declared screens. A database left at
 * schema version 14 is opened by the current app without losing its garage row. Every test ends
 * with TestProcess.reset, so statics built by one test do not leak into the next; this is also
 * what lets the database test run App.onCreate a second time in one JVM.
 */
package ru.talnelia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import ru.gibddrus.R;
import ru.talnelia.data.DbManager;
import ru.talnelia.ui.fine.search.SearchActivity;
import ru.talnelia.ui.garage.view.GarageListActivity;
import ru.talnelia.ui.history.HistoryActivity;
import ru.talnelia.ui.preference.PreferenceActivity;
import ru.talnelia.ui.restriction.auto.AutoRestrictionActivity;
import ru.talnelia.ui.restriction.driver.DriverRestrictionActivity;
import ru.talnelia.ui.garage.view.GarageListFragment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @After
    public void tearDown() {
        TestProcess.reset();
    }

    @Test
    public void launcherShowsSearchFormAndDrawerOpensGarage() {
        // The cast fails if the manifest names an Application class other than App; get() must
        // already return a built component.
        App app = (App) RuntimeEnvironment.getApplication();
        assertNotNull("the Application from the manifest builds its component", app.get());

        // The launcher is taken from the package manager, so the manifest's launcher declaration
        // is tested rather than assumed.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        android.app.Activity launcher = Robolectric.buildActivity(launcherClass(launch), launch).setup().get();
        // Idling runs the work setup posted, so views filled later in start-up exist before the
        // lookups.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View search = launcher.findViewById(R.id.btn_search);
        assertNotNull("the search form shows", search);
        assertEquals(View.VISIBLE, search.getVisibility());

        NavigationView drawer = launcher.findViewById(R.id.nav_view);
        // Robolectric records the started intent instead of launching it, and
        // getNextStartedActivity hands it back once.
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.nav_autos, 0));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GarageListActivity.class.getName(), next.getComponent().getClassName());
        // The garage item must pass "car" under the extra_f key.
        assertEquals("car", next.getStringExtra("extra_f"));

        // Replaying the captured intent gives GarageListActivity the same extras a real launch
        // would.
        GarageListActivity garage = Robolectric.buildActivity(GarageListActivity.class, next).setup().get();
        Fragment list = garage.getSupportFragmentManager().findFragmentByTag(GarageListFragment.Companion.getTAG());
        assertNotNull("the garage list opens", list);
        assertNotNull(list.getView().findViewById(R.id.viewpager));
    }

    @Test
    public void startOverAVersion14DatabaseKeepsTheGarage() {
        // the database an install of version 14 left: no imagePath in the garage, the pay table before payDate
        App app = (App) RuntimeEnvironment.getApplication();
        // The helper is closed first so no open connection keeps using the file being deleted.
        DbManager.getInstance().getGarageDao().getHelper().close();
        File file = app.getDatabasePath("garage.sqlite");
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE garage_item (sub_id INTEGER PRIMARY KEY AUTOINCREMENT, carName VARCHAR NOT NULL,"
                + " carNumber VARCHAR NOT NULL, carRegion VARCHAR NOT NULL, carDocument VARCHAR NOT NULL,"
                + " driverDocument VARCHAR NOT NULL, type VARCHAR NOT NULL, image BLOB, lastRequest VARCHAR NOT NULL,"
                + " lastRequestTime BIGINT NOT NULL, lastRequestError VARCHAR NOT NULL)");
        // Exactly one car row is inserted; the final assertion expects the pager to count this one
        // row.
        old.execSQL("INSERT INTO garage_item (carName, carNumber, carRegion, carDocument, driverDocument, type,"
                + " lastRequest, lastRequestTime, lastRequestError) VALUES ('', 'А123ВС', '77', '7701123456', '', 'car', '', 0, '')");
        old.execSQL("CREATE TABLE fine_item (sub_id INTEGER PRIMARY KEY AUTOINCREMENT, billId VARCHAR NOT NULL)");
        old.execSQL("CREATE TABLE pay_item (sub_id INTEGER PRIMARY KEY AUTOINCREMENT, billId VARCHAR NOT NULL,"
                + " fineDate VARCHAR NOT NULL, sum VARCHAR NOT NULL, first VARCHAR NOT NULL, last VARCHAR NOT NULL,"
                + " middle VARCHAR NOT NULL, id VARCHAR NOT NULL)");
        // The stored version 14 is what the next open of this file compares with the current
        // schema.
        old.setVersion(14);
        old.close();

        // the updated app starts anew over it
        TestProcess.reset();
        // With the singletons cleared, onCreate builds fresh ones that open the prepared file
        // instead of reusing the old connection.
        app.onCreate();
        SearchActivity launcher = Robolectric.buildActivity(SearchActivity.class).setup().get();
        NavigationView drawer = launcher.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.nav_autos, 0));
        GarageListActivity garage = Robolectric.buildActivity(GarageListActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        ViewPager pager = garage.findViewById(R.id.viewpager);
        // A count of 1 shows the inserted row survived the open; a recreated garage_item table
        // would give 0.
        assertEquals("the car kept before the update shows", 1, pager.getAdapter().getCount());
    }

    @Test
    public void eachDrawerItemOpensItsDeclaredScreen() {
        SearchActivity launcher = Robolectric.buildActivity(SearchActivity.class).setup().get();
        NavigationView drawer = launcher.findViewById(R.id.nav_view);
        assertFalse("promo shows only while a chance is active", drawer.getMenu().findItem(R.id.nav_promo).isVisible());
        // The tax items become visible only with BuildFlags.taxBuild set, as WebScreenTest checks.
        assertFalse("tax items only in the tax build", drawer.getMenu().findItem(R.id.nav_auto_tax).isVisible());

        // Each pair maps a drawer item id to the activity its intent must name; nav_pay_post leads
        // back to SearchActivity itself.
        Object[][] items = {
                {R.id.nav_pay_post, SearchActivity.class},
                {R.id.nav_history, HistoryActivity.class}, {R.id.nav_drivers, GarageListActivity.class},
                {R.id.nav_check_auto, AutoRestrictionActivity.class}, {R.id.nav_check_driver, DriverRestrictionActivity.class},
                {R.id.nav_preferences, PreferenceActivity.class}};
        for (Object[] item : items) {
            // The return value is ignored here; the null check below fails instead, with the
            // item's resource name as its message.
            drawer.getMenu().performIdentifierAction((Integer) item[0], 0);
            Intent next = shadowOf(launcher).getNextStartedActivity();
            assertNotNull(launcher.getResources().getResourceEntryName((Integer) item[0]), next);
            assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());
            // resolveActivity returns null when no manifest entry matches the intent's component.
            assertNotNull("declared in the manifest", launcher.getPackageManager().resolveActivity(next, 0));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends android.app.Activity> launcherClass(Intent launch) {
        try {
            // A launcher class that cannot be loaded becomes an AssertionError, so the test
            // reports a failure.
            return (Class<? extends android.app.Activity>) Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
