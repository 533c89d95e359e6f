/*
 * Host activity for the promo screens; it also handles "myapp" links from intents and from the
 * fragments' text. On first creation or a new intent it either runs the intent's myapp URI or
 * picks one of three fragments for the stored PromoChanceItem, using the "win" and "fromMenu"
 * extras set by createIntent. handleUri acts only on host "app.example" and knows two paths:
 * /copy/ puts the text query parameter on the clipboard, and /share/ opens a share dialog with it.
 */
package ru.talnelia.ui.promo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.gibddrus.R;
import ru.talnelia.api.model.PromoChanceItem;
import ru.talnelia.device.BuildFlags;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.ui.activity.BaseNavigationActivity;
import ru.talnelia.utils.ViewUtils;

public class PromoActivity extends BaseNavigationActivity implements PromoRouter, UriListener {

	public static Intent createIntent(Context context, boolean fromMenu, boolean win) {
		Intent intent = new Intent(context, PromoActivity.class);
		intent.putExtra("fromMenu", fromMenu);
		intent.putExtra("win", win);
		// NEW_TASK lets callers start it from a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupDrawer();
		setTitle(R.string.promo_activity_title);
		// On recreation the fragment manager restores the shown fragment, so the intent is handled
		// only on first creation.
		if (savedInstanceState == null) {
			handleIntent(getIntent(), savedInstanceState);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void handleIntent(Intent intent, Bundle savedInstanceState) {
		if (intent == null) {
			finish();
			return;
		}
		Uri uri = intent.getData();
		// A myapp URI only runs its copy or share action; no promo fragment is added for it.
		if (uri != null && "myapp".equals(uri.getScheme())) {
			handleUriIntent(intent);
		} else {
			showPromo(intent, savedInstanceState);
		}
	}

	private void handleUriIntent(Intent intent) {
		handleUri(intent.getData());
	}

	@Override
	public void handleUri(Uri uri) {
		if (uri != null && "app.example".equals(uri.getHost())) {
			// Paths must match exactly, including the trailing slash: /copy/ works and /copy does
			// not; a missing or empty text parameter does nothing.
			if("/copy/".equals(uri.getPath())) {
				String text = uri.getQueryParameter("text");
				if (!TextUtils.isEmpty(text)) {
					ViewUtils.INSTANCE.copyToClipboard(this, "text", text);
					Toast.makeText(this, R.string.copied, Toast.LENGTH_SHORT).show();
				}
			}
			if ("/share/".equals(uri.getPath())) {
				String text = uri.getQueryParameter("text");
				if (!TextUtils.isEmpty(text)) {
					String shareText = String.format(getString(R.string.share_text), text);
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.addToBackStack(null);
					navigator.showShareDialog(transaction, shareText);
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent closes the activity when promo is turned off in BuildFlags; onCreate does
		// not make this check.
		if (!BuildFlags.isPromoEnabled()) {
			finish();
			return;
		}
		handleIntent(intent, null);
	}

	private void showPromo(Intent intent, Bundle savedInstanceState) {
		PromoChanceItem chance = Preferences.getPromoChance();
		// Without a stored chance there is nothing to show, so the activity closes.
		if (chance == null) {
			finish();
			return;
		}
		// win takes precedence over fromMenu; e.g. win=true with fromMenu=true opens
		// WinPromoFragment. Only the default PromoFragment path marks the chance as shown.
		if (intent.getBooleanExtra("win", false)) {
			showWinPromoFragment(chance, savedInstanceState);
		} else if (intent.getBooleanExtra("fromMenu", false)) {
			showMenuPromoFragment(chance, savedInstanceState);
		} else {
			showPromoFragment(chance, savedInstanceState);
			Preferences.setPromoChanceShown(true);
		}
	}

	private void showWinPromoFragment(PromoChanceItem chance, Bundle savedInstanceState) {
		Fragment f = WinPromoFragment.newInstance(chance);
		replaceFragment(f, f.getArguments(), WinPromoFragment.TAG, true);
	}

	private void showMenuPromoFragment(PromoChanceItem chance, Bundle savedInstanceState) {
		Fragment f = MenuPromoFragment.newInstance(chance);
		replaceFragment(f, f.getArguments(), MenuPromoFragment.TAG, true);
	}

	private void showPromoFragment(PromoChanceItem chance, Bundle savedInstanceState) {
		Fragment f = PromoFragment.newInstance(chance);
		replaceFragment(f, f.getArguments(), PromoFragment.TAG, true);
	}
}
