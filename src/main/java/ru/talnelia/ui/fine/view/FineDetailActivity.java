/*
 * Hosts the fine detail screen in a drawer activity: onCreate shows a new FineDetailFragment under
 * its TAG, passing the saved state. onNavigationItemSelected accepts every item without doing
 * anything.
 */
package ru.talnelia.ui.fine.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import ru.gibddrus.R;
import ru.talnelia.ui.activity.BaseNavigationActivity;

public class FineDetailActivity extends BaseNavigationActivity {

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDrawer();
        setTitle(R.string.fine_detail_activity_title);
        showFragmentSimple(FineDetailFragment.newInstance(), null, savedInstanceState, FineDetailFragment.TAG);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The old fragment is removed by tag before a fresh one is shown with no saved state, so
        // the new instance is built for the intent just stored by setIntent.
        removeFragmentByTag(FineDetailFragment.TAG);
        showFragmentSimple(FineDetailFragment.newInstance(), null, null, FineDetailFragment.TAG);
    }
}
