package ru.talnelia.ui.restriction.auto;

import android.os.Bundle;

import ru.gibddrus.R;
import ru.talnelia.ui.activity.BaseNavigationActivity;

public class AutoRestrictionActivity extends BaseNavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupDrawer();
        setTitle(R.string.check_auto_activity_title);

        // The check fragment from newInstance goes in with the empty Bundle from newArguments,
        // tagged AutoCheckFragment.TAG.
        showFragmentSimple(AutoCheckFragment.newInstance(), AutoCheckFragment.newArguments(), savedInstanceState, AutoCheckFragment.TAG);
    }
}
