package ru.talnelia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.gibddrus.R;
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
        App app = (App) RuntimeEnvironment.getApplication();
        assertNotNull("the Application from the manifest builds its component", app.get());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        android.app.Activity launcher = Robolectric.buildActivity(launcherClass(launch), launch).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View search = launcher.findViewById(R.id.btn_search);
        assertNotNull("the search form shows", search);
        assertEquals(View.VISIBLE, search.getVisibility());

        NavigationView drawer = launcher.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.nav_autos, 0));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GarageListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("car", next.getStringExtra("extra_f"));

        GarageListActivity garage = Robolectric.buildActivity(GarageListActivity.class, next).setup().get();
        Fragment list = garage.getSupportFragmentManager().findFragmentByTag(GarageListFragment.Companion.getTAG());
        assertNotNull("the garage list opens", list);
        assertNotNull(list.getView().findViewById(R.id.viewpager));
    }

    @Test
    public void eachDrawerItemOpensItsDeclaredScreen() {
        SearchActivity launcher = Robolectric.buildActivity(SearchActivity.class).setup().get();
        NavigationView drawer = launcher.findViewById(R.id.nav_view);
        assertFalse("promo shows only while a chance is active", drawer.getMenu().findItem(R.id.nav_promo).isVisible());
        assertFalse("tax items only in the tax build", drawer.getMenu().findItem(R.id.nav_auto_tax).isVisible());

        Object[][] items = {
                {R.id.nav_pay_post, SearchActivity.class},
                {R.id.nav_history, HistoryActivity.class}, {R.id.nav_drivers, GarageListActivity.class},
                {R.id.nav_check_auto, AutoRestrictionActivity.class}, {R.id.nav_check_driver, DriverRestrictionActivity.class},
                {R.id.nav_preferences, PreferenceActivity.class}};
        for (Object[] item : items) {
            drawer.getMenu().performIdentifierAction((Integer) item[0], 0);
            Intent next = shadowOf(launcher).getNextStartedActivity();
            assertNotNull(launcher.getResources().getResourceEntryName((Integer) item[0]), next);
            assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());
            assertNotNull("declared in the manifest", launcher.getPackageManager().resolveActivity(next, 0));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends android.app.Activity> launcherClass(Intent launch) {
        try {
            return (Class<? extends android.app.Activity>) Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
