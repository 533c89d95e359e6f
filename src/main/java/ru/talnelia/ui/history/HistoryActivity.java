/*
 * Hosts the payment history screen. onCreate builds a screen component from the app component with
 * history and receipts modules, then injects the activity. On a fresh start it shows the history
 * list fragment. The component is handed out through get(), which HistoryFragment uses to inject
 * its presenter. Selecting a payment opens a detail fragment for it.
 */
package ru.talnelia.ui.history;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import ru.talnelia.data.PayHistoryHelper;
import ru.talnelia.db.table.PayObject;
import ru.talnelia.di.Supplier;
import ru.talnelia.di2.HistoryPayInjector;
import ru.talnelia.di2.ScreenComponent;
import ru.talnelia.di3.HistoryModule;
import ru.talnelia.di3.ReceiptsPresenterModule;
import ru.talnelia.ui.activity.BaseNavigationActivity;

public class HistoryActivity extends BaseNavigationActivity implements NavigationView.OnNavigationItemSelectedListener,
        PayClickListener, Supplier<HistoryPayInjector> {

    /**
     * Package-private so that HistoryActivityInjector can assign it.
     */
    PayHistoryHelper payHistoryHelper;

    HistoryPayInjector component;

    public void initViews(){
        replaceFragment(HistoryFragment.newInstance(), null, HistoryFragment.TAG, true);
    }

    @Override
    public void onPayObjectSelected(PayObject item){
        showFragment(HistoryDetailFragment.Companion.newInstance(item), null,
                FragmentTransaction.TRANSIT_FRAGMENT_OPEN, null, true, HistoryDetailFragment.Companion.getFragmentTag());
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returns true for every item and takes no other action.
        return true;
    }

    @Override
    public HistoryPayInjector get() {
        return component;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setupDrawer();

        ScreenComponent.ScreenBuilder builder = ScreenComponent.builder();
        builder.appComponent(getAppComponent().get());
        builder.historyModule(new HistoryModule());
        builder.receiptsPresenterModule(new ReceiptsPresenterModule());
        component = builder.build();
        component.inject(this);

        // After recreation the fragment manager restores the list, so adding it again would stack
        // a second copy.
        if (savedInstanceState == null) {
            initViews();
        }
    }

}
