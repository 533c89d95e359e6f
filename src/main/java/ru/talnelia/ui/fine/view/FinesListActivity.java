/*
 * Shows the fines list in a drawer activity with the fines menu item selected, passing the saved
 * state and the list fragment's tag to showFragmentSimple.
 */
package ru.talnelia.ui.fine.view;

import android.os.Bundle;

import ru.gibddrus.R;
import ru.talnelia.ui.activity.BaseNavigationActivity;

public class FinesListActivity extends BaseNavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureDrawer(R.menu.activity_drawer, R.id.nav_fines);
        setTitle(R.string.fine_list_activity_title);
        showFragmentSimple(FineListFragment.Companion.newInstance(), null, savedInstanceState, FineListFragment.Companion.getTAG());
    }
}
