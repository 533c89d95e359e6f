/*
 * A base for screens with a toolbar and navigation drawer, using the nav_bar_activity layout.
 * Subclasses call configureDrawer to attach the toggle and a menu, or setupDrawer to lock the
 * drawer closed and hide it. The menu is rebuilt from scratch on each resume, hiding or disabling
 * items based on the selected item, the stored promo record and build flags. Menu selections are
 * routed through the Navigator to other screens, but only while the fragment tagged currentTag is
 * a BaseGarageFragment.
 */
package ru.talnelia.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import ru.gibddrus.R;
import ru.talnelia.api.model.PromoChanceItem;
import ru.talnelia.data.GarageHelper;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.device.BuildFlags;
import ru.talnelia.ui.fragment.BaseGarageFragment;
import ru.talnelia.utils.ViewUtils;
import ru.talnelia.view2.Navigator;

public abstract class BaseNavigationActivity extends BaseFragmentActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * menuResId and selectedItemId stay 0 until configureDrawer stores them, and
     * setupNavigationMenu reads both on every rebuild.
     */
    private int menuResId;

    /**
     * Assigned in onCreate, before any menu callback can use it.
     */
    protected Navigator navigator;

    protected FrameLayout loadingLayout;

    private int selectedItemId;

    private void initViews() {
        loadingLayout = (FrameLayout) findViewById(R.id.loading_progress_bar_layout);
        loadingLayout.setVisibility(View.GONE);

        View rootView = getWindow().getDecorView();
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        // The listener is never removed, so the toolbar icons are re-tinted after every layout
        // pass, including icons that appear later.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtils util = ViewUtils.INSTANCE;
                util.tintToolbarIcons((Toolbar) findViewById(R.id.toolbar), util.getResourceColor(getResources(), R.color.icon_toolbar_tint), BaseNavigationActivity.this, true);
            }
        });
    }

    /**
     * An alternative to configureDrawer: it shows the up arrow, locks the drawer closed and hides
     * the navigation view. Unless configureDrawer was called, menuResId stays 0 and
     * setupNavigationMenu returns null.
     */
    protected void setupDrawer() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_left);
        }

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setVisibility(View.GONE);
    }

    protected Menu setupNavigationMenu() {
        // A zero menu id means configureDrawer was never called, so there is no menu to build.
        if (menuResId <= 0) {
            return null;
        }

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemBackgroundResource(R.drawable.drawer_item_selector);

        // Clearing before inflating keeps the repeated calls from onResume from appending
        // duplicate items.
        navigationView.getMenu().clear();
        navigationView.inflateMenu(menuResId);

        // The current screen's own item is disabled rather than hidden, so it stays listed but
        // cannot be picked.
        if (selectedItemId > 0 && navigationView.getMenu().findItem(selectedItemId) != null) {
            navigationView.getMenu().findItem(selectedItemId).setEnabled(false);
        }

        // On the history screen the fines entry is removed entirely.
        if (selectedItemId == R.id.nav_history) {
            navigationView.getMenu().removeItem(R.id.nav_fines);
        }

        // The promo item stays visible only when promo is enabled in the build and the stored
        // record's active field is "1". A null record hides it.
        PromoChanceItem promoChanceItem = BuildFlags.isPromoEnabled() ? Preferences.getPromoChance() : null;
        if (promoChanceItem == null || !"1".equals(promoChanceItem.getActive())) {
            MenuItem item = navigationView.getMenu().findItem(R.id.nav_promo);
            if (item != null) {
                item.setVisible(false);
            }
        }

        if (BuildFlags.isGroupCheckHidden()) {
            MenuItem item = navigationView.getMenu().findItem(R.id.nav_group_check);
            if (item != null) {
                item.setVisible(false);
            }
        }
        // The tax group is visible exactly when this is the tax build.
        navigationView.getMenu().setGroupVisible(R.id.nav_group_tax, BuildFlags.isTaxBuild());

        return navigationView.getMenu();
    }

    /**
     * Stores the ids before building, so later rebuilds in onResume use them. The toggle is
     * attached only when the layout has a drawer. Returns the built menu, or null for a
     * non-positive menuResId.
     */
    protected Menu configureDrawer(int menuResId, int selectedItemId) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            ActionBarDrawerToggle toggle =
                    new ActionBarDrawerToggle(
                            this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
        }

        this.menuResId = menuResId;
        this.selectedItemId = selectedItemId;

        return setupNavigationMenu();
    }

    @SuppressLint("CommitTransaction")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Without a BaseGarageFragment under currentTag, every selection is ignored, yet the
        // drawer still closes and true is returned.
        BaseGarageFragment fragment = getFragmentByTag(currentTag);
        if (fragment != null) {
            switch (item.getItemId()) {
                case R.id.nav_autos: {
                    navigator.openGarageList(this, "car");
                    break;
                }
                case R.id.nav_drivers: {
                    String type = BuildFlags.isTaxBuild() ? "inn" : "driver";
                    navigator.openGarageList(this, type);
                    break;
                }
                case R.id.nav_search: {
                    navigator.openSearch(this, null);
                    break;
                }
                case R.id.nav_fines: {
                    fragment.refreshData();
                    break;
                }
                case R.id.nav_history: {
                    navigator.openHistory(this, fragment.getGarageObject());
                    break;
                }
                case R.id.nav_pay_post: {
                    String type = BuildFlags.isTaxBuild() ? "uin" : "post";
                    GarageObject garageObject = GarageHelper.createWithType(type);
                    navigator.openSearch(this, garageObject);
                    break;
                }
                case R.id.nav_check_auto: {
                    navigator.openAutoRestrictions(this);
                    break;
                }
                case R.id.nav_check_driver: {
                    navigator.openDriverRestrictions(this);
                    break;
                }
                // The tax-service items do nothing outside the tax build, where
                // setupNavigationMenu also hides their group.
                case R.id.nav_auto_tax: {
                    if (BuildFlags.isTaxBuild()) {
                        navigator.openAutoTaxService(this);
                    }
                    break;
                }
                case R.id.nav_land_tax: {
                    if (BuildFlags.isTaxBuild()) {
                        navigator.openGroundTaxService(this);
                    }
                    break;
                }
                case R.id.nav_get_inn: {
                    if (BuildFlags.isTaxBuild()) {
                        navigator.openInnService(this);
                    }
                    break;
                }
                case R.id.nav_house_tax: {
                    if (BuildFlags.isTaxBuild()) {
                        navigator.openHomeTaxService(this);
                    }
                    break;
                }
                case R.id.nav_promo: {
                    navigator.startPromoService(this);
                    break;
                }
                case R.id.nav_preferences: {
                    navigator.openPreferences(this);
                    break;
                }
                case R.id.nav_share: {
                    // share_text is a format string whose placeholder receives the base URL. An
                    // active promo record's URL replaces the default one before formatting.
                    String text = getString(R.string.share_text);
                    String baseUrl = getString(R.string.share_base_url);

                    if (BuildFlags.isPromoEnabled()) {
                        PromoChanceItem promoChanceItem = Preferences.getPromoChance();
                        if (promoChanceItem != null && "1".equals(promoChanceItem.getActive())) {
                            baseUrl = promoChanceItem.getUrl();
                        }
                    }

                    text = String.format(text, baseUrl);
                    // The transaction is put on the back stack but not committed here. It is
                    // handed to the navigator, which uses it to show the share dialog.
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.addToBackStack(null);

                    navigator.showShareDialog(transaction, text);
                    break;
                }
                case R.id.nav_rate: {
                    boolean rateResult = navigator.openMarketPage(this);
                    if (!rateResult) {
                        Toast.makeText(this, R.string.no_market_installed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }

        DrawerLayout drawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.closeDrawer(Gravity.START);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only once the drawer is closed does it leave the
        // screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigator =
                Navigator.getInstance();

        // The content view must be set before initViews, which looks up views inside it.
        setContentView(R.layout.nav_bar_activity);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back, so it also closes an open drawer first.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilding on every resume picks up changes to the stored promo record made while the
        // screen was away.
        setupNavigationMenu();
    }
}
