/*
 * Hosts one web page fragment. Callers build the launch intent with createIntent. onCreate then
 * picks a plain WebViewFragment for the intent's URI, or a ServiceWebFragment for the ServiceType
 * extra, and installs it through the base activity's replaceFragment. A URI wins over the service
 * type.
 */
package ru.talnelia.ui.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import ru.gibddrus.R;
import ru.talnelia.ui.activity.BaseNavigationActivity;
import ru.talnelia.ui.web.service.ServiceType;
import ru.talnelia.ui.web.service.ServiceWebFragment;

public class WebViewActivity extends BaseNavigationActivity {

	/**
	 * NEW_TASK lets the intent be started from a context that is not an activity.
	 */
	public static Intent createIntent(Context context, Uri uri, ServiceType serviceType) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.setData(uri);
		intent.putExtra("ServiceType", serviceType);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item){
		// Consumes every drawer selection without acting on it.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupDrawer();

		// Runs only on a fresh start. After recreation the fragment manager restores the existing
		// fragment, so adding another here would duplicate it.
		if (savedInstanceState == null) {
			Fragment fragment;
			String tag;
			Uri uri = getIntent().getData();
			ServiceType serviceType = (ServiceType) getIntent().getSerializableExtra("ServiceType");
			if (uri != null) {
				setTitle(R.string.webview_activity_title);
				fragment = WebViewFragment.newInstance(uri.toString());
				tag = WebViewFragment.TAG;
			} else {
				ServiceType service = null;

				tag = ServiceWebFragment.TAG;

				switch (serviceType) {
					case AUTO_TAX: setTitle(R.string.webview_activity_auto_tax_title); service = ServiceType.AUTO_TAX; break;
					case HOME_TAX: setTitle(R.string.webview_activity_home_tax_title); service = ServiceType.HOME_TAX; break;
					case GROUND_TAX: setTitle(R.string.webview_activity_ground_tax_title); service = ServiceType.GROUND_TAX; break;
					case GET_INN: setTitle(R.string.webview_activity_get_inn_title); service = ServiceType.GET_INN; break;
					// Any other type returns early and leaves the activity with no fragment.
					default: return;
				}
				fragment = ServiceWebFragment.newInstance(service, null, null);
			}
			replaceFragment(fragment, fragment.getArguments(), tag, true);
		}
	}



}
