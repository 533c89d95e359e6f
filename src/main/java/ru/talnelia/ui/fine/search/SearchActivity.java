/*
 * Hosts the search screen. onCreate builds the search injection component and injects dbManager.
 * It then picks the drawer item and title from an optional garage object in the intent and shows a
 * SearchFragment. The fragment gets the component through get() and calls showLoading and
 * hideLoading through FragmentLifecycle. A later intent resets the drawer and title, writes the
 * garage object into the existing fragment's arguments and has it reload. Barcode scan results go
 * to the current fragment, and dbManager is released when the activity is destroyed.
 */
package ru.talnelia.ui.fine.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;

import javax.inject.Inject;

import ru.gibddrus.R;
import ru.talnelia.data.DbManager;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.device.BuildFlags;
import ru.talnelia.di.Supplier;
import ru.talnelia.di2.SearchComponent;
import ru.talnelia.di2.SearchInjector;
import ru.talnelia.service.PromoService;
import ru.talnelia.ui.activity.BaseNavigationActivity;
import ru.talnelia.ui.fragment.FragmentLifecycle;

public class SearchActivity extends BaseNavigationActivity implements FragmentLifecycle, NavigationView.OnNavigationItemSelectedListener, Supplier<SearchInjector> {
    @Inject
    DbManager dbManager;
    /**
     * Null until onCreate builds it; SearchFragment asks for it in onActivityCreated, which comes
     * after that point.
     */
    private SearchInjector searchComponent;

    /**
     * SearchFragment.reloadWithDelay calls this before its 300 ms delay and hideLoading after it, so
     * the loading layout covers the reload.
     */
    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public SearchInjector get() {
        return searchComponent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for a request started from a fragment comes back with extra bits above the low
        // 16. Masking restores the code the fragment used, e.g. 0x20007 becomes 0x0007.
        int maskedRequestCode = requestCode & 0xffff;

        // parseActivityResult returns non-null only for its own scan request code. Only scans are
        // forwarded, with the masked code; every other result takes the normal path with the full
        // code.
        if (IntentIntegrator.parseActivityResult(maskedRequestCode, resultCode, data) != null) {
            getCurrentFragment().onActivityResult(maskedRequestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_NoActionBar);

        super.onCreate(savedInstanceState);

        // The component is built after super.onCreate and injected before dbManager or any
        // fragment needs it.
        searchComponent = SearchComponent.builder().appComponent(getAppComponent().get()).build();
        searchComponent.inject(this);

        // A garage object selects the pay-post drawer item and the second title; without one, the
        // search item and the main title are used.
        GarageObject garageObject = getIntent().getParcelableExtra("extra_go");

        if (garageObject == null) {
            configureDrawer(R.menu.activity_drawer, R.id.nav_search);
            getSupportActionBar().setTitle(R.string.main_activity_title);
        } else {
            configureDrawer(R.menu.activity_drawer, R.id.nav_pay_post);
            getSupportActionBar().setTitle(R.string.main_activity_title2);
        }

        // onNewIntent finds this fragment again under this tag.
        showFragmentSimple(SearchFragment.newInstance(), null, savedInstanceState, SearchFragment.TAG);

        if (BuildFlags.isPromoEnabled()) {
            // JobIntentService requires the same job id, here 2, on every enqueue for one service
            // class.
            JobIntentService.enqueueWork(this, PromoService.class, 2, PromoService.newIntent(this, false, null));
        }
    }

    @Override
    public void onDestroy() {
        // dbManager is injected in onCreate, so it is set by the time it is released here.
        dbManager.release();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        GarageObject garageObject = intent.getParcelableExtra("extra_go");

        // Stays empty when the intent has no garage object. An empty type matches none of the
        // pay-post types, so the search section is chosen.
        String type = "";
        if (garageObject != null) {
            type = garageObject.getType();
        }

        boolean payPostSection = false;
        // && binds tighter than ||, so "post" always selects the pay-post section, while "uin" and
        // "inn" select it only in tax builds.
        if (BuildFlags.isTaxBuild() && "uin".equals(type) || BuildFlags.isTaxBuild() && "inn".equals(type) || "post".equals(type)) {
            payPostSection = true;
        }

        if (payPostSection) {
            // configureDrawer returns the drawer menu, and the items of the other sections are
            // re-enabled, each only if that menu contains it.
            Menu menu = configureDrawer(R.menu.activity_drawer, R.id.nav_pay_post);
            MenuItem mi = menu.findItem(R.id.nav_search);
            if (mi != null) {
                mi.setEnabled(true);
            }

            mi = menu.findItem(R.id.nav_fines);
            if (mi != null) {
                mi.setEnabled(true);
            }

            getSupportActionBar().setTitle(R.string.main_activity_title2);
        } else {
            Menu menu = configureDrawer(R.menu.activity_drawer, R.id.nav_search);
            MenuItem mi = menu.findItem(R.id.nav_pay_post);
            if (mi != null) {
                mi.setEnabled(true);
            }

            getSupportActionBar().setTitle(R.string.main_activity_title);
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SearchFragment.TAG);
        if (fragment != null) {
            // The fragment reads these arguments in loadGarage and setupPages, so they are written
            // before the reload. A null garage object replaces an earlier one, and the flag is
            // true whenever the intent has that extra at all, whatever its value.
            fragment.getArguments().putParcelable("extra_go", garageObject);
            fragment.getArguments().putBoolean("fucked_info", intent.hasExtra("fucked_info"));
            ((SearchFragment) fragment).loadGarage(null, false);
        }
    }
}
