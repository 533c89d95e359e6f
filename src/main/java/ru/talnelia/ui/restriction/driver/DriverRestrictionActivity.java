package ru.talnelia.ui.restriction.driver;

import android.os.Bundle;

import ru.gibddrus.R;
import ru.talnelia.ui.activity.BaseNavigationActivity;

public class DriverRestrictionActivity extends BaseNavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupDrawer();
        setTitle(R.string.check_driver_activity_title);

        // newInstance builds the fragment and newArguments its Bundle, which carries a
        // garage object of type "driver".
        showFragmentSimple(DriverCheckFragment.newInstance(), DriverCheckFragment.newArguments(), savedInstanceState, DriverCheckFragment.TAG);
    }
}
