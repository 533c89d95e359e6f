/*
 * Lists garage records of one kind, picked by the "extra_f" intent string. Car types get the cars
 * title and drawer selection; every other type gets the drivers ones. The list fragment is added
 * under a tag and replaced when a new intent brings a different type. The sync menu item is
 * visible only while the garage has not been sent to the server. Its visibility is re-checked when
 * the menu is created, on start, on every global layout pass, and on each notification from the
 * sync service, which the activity observes between onStart and onStop.
 */
package ru.talnelia.ui.garage.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;

import java.util.Observable;
import java.util.Observer;

import ru.gibddrus.R;
import ru.talnelia.account.GarageService;
import ru.talnelia.data.GarageHelper;
import ru.talnelia.di.Supplier;
import ru.talnelia.di2.ComponentMarker;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.ui.activity.BaseNavigationActivity;

public class GarageListActivity extends BaseNavigationActivity implements Observer, Supplier<ComponentMarker> {

    /**
     * Package-private so that GarageListActivityInjector can assign it during the injection in
     * onCreate. It must be set before onStart registers the observer.
     */
    GarageService syncManager;

    ComponentMarker component;

    private Menu optionsMenu;
    private String listType;

    private void updateSyncItem() {
        // The options menu does not exist until onCreateOptionsMenu, and the layout listener and
        // onStart can call this method earlier.
        if(optionsMenu == null) return;
        MenuItem item = optionsMenu.findItem(R.id.action_sync);
        item.setVisible(!Preferences.isGarageSentToServer());
    }

    private void showList(Bundle savedInstanceState, Bundle args){
        // Both branches enable the nav_drivers entry. The branch only chooses which drawer entry
        // is selected and which title is shown.
        if(GarageHelper.isCarType(listType)){
            MenuItem item = configureDrawer(R.menu.activity_drawer, R.id.nav_autos).findItem(R.id.nav_drivers);
            if(item != null) {
                item.setEnabled(true);
            }
            getSupportActionBar().setTitle(R.string.cars_list_activity_title);
        } else {
            MenuItem item = configureDrawer(R.menu.activity_drawer, R.id.nav_drivers).findItem(R.id.nav_drivers);
            if(item != null) {
                item.setEnabled(true);
            }
            getSupportActionBar().setTitle(R.string.drivers_list_activity_title);
        }
        // The fixed tag lets onNewIntent find and remove this fragment before adding its
        // replacement.
        showFragmentSimple(GarageListFragment.Companion.newInstance(), args, savedInstanceState, GarageListFragment.Companion.getTAG());
    }

    @Override
    public ComponentMarker get() {
        return component;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAppComponent().get().injectGarageListActivity(this);

        // On first creation the fragment gets null arguments, unlike the bundle built in
        // onNewIntent.
        listType = getIntent().getStringExtra("extra_f");
        showList(savedInstanceState, null);

        // Runs on every layout pass of the window, so the sync item follows server state even when
        // no other event fires.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateSyncItem();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_garage_list, menu);
        updateSyncItem();
        return true;
    }

    @Override
    public void onNewIntent(Intent intent){
        String newListType = intent.getStringExtra("extra_f");
        // An intent with the same list type changes nothing, and the current list stays as it is.
        if(!listType.equals(newListType)){
            listType = newListType;
            Bundle arguments = new Bundle();
            // The replacement fragment receives the new type and "extra_q" set to false.
            arguments.putString("extra_f", listType);
            arguments.putBoolean("extra_q", false);
            // showList adds a list, so the one shown so far goes first.
            removeFragmentByTag(GarageListFragment.Companion.getTAG());
            showList(null, arguments);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While no fragment is found under currentTag, every item is consumed and nothing happens.
        if (getFragmentByTag(currentTag) == null) {
            return true;
        } else {
            int id = item.getItemId();
            if (id == R.id.action_add) {
                // A new record of the current list type opens in the edit screen.
                navigator.openGarageObjectEdit(this, GarageHelper.createWithType(listType), true);
                return true;
            } else if (id == R.id.action_sync) {
                syncManager.syncGarage();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateSyncItem();
        // Registration in onStart is paired with removal in onStop, so notifications only arrive
        // while the screen is started.
        syncManager.addObserver(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        syncManager.removeObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        updateSyncItem();
    }
}
