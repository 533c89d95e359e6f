/*
 * Robolectric tests for the drawer's share and rate items and for promo deep links. installApp
 * registers fake apps with intent filters in the shadow package manager, so the share list and the
 * store lookup have something to find. shareTargets waits until the share dialog's grid has an
 * adapter and returns that adapter. The tests reuse SettingsTest.drawer to fire drawer items and
 * read the intent that was started, and TestProcess.reset runs after each test.
 */
package ru.talnelia.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import ru.gibddrus.R;
import ru.talnelia.TestProcess;
import ru.talnelia.share.ShareTarget;
import ru.talnelia.share2.ShareDialogFragment;
import ru.talnelia.ui.fine.search.SearchActivity;
import ru.talnelia.ui.promo.PromoActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareRateTest {
    @After
    public void tearDown() {
        TestProcess.reset();
    }

    /**
     * Each fake app gets one activity, pkg.Main, with a single filter in the default category,
     * because implicit intents only resolve to filters that include CATEGORY_DEFAULT; a null type
     * or scheme leaves that part out of the filter.
     */
    static void installApp(Context context, String pkg, String action, String type, String scheme) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // A malformed MIME type means the test setup is broken, so it fails the test as an
            // AssertionError instead of being declared.
            if (type != null) filter.addDataType(type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        if (scheme != null) filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(component, filter);
    }

    /** The share dialog's list, once ShareTargetTask has filled it. */
    static ListAdapter shareTargets(FragmentActivity activity) {
        // The adapter arrives later, so this polls until the fragment exists, its Dialog is
        // created and the grid has an adapter; any missing step just means "not yet".
        TestProcess.await(() -> {
            DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.TAG);
            return f != null && f.getDialog() != null
                    && ((GridView) f.getDialog().findViewById(R.id.share_list_view)).getAdapter() != null;
        });
        // Looked up again outside the lambda; by this point await has shown that every step here
        // is non-null.
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.TAG);
        return ((GridView) f.getDialog().findViewById(R.id.share_list_view)).getAdapter();
    }

    static String packageAt(ListAdapter adapter, int position) {
        // Items are ShareTarget objects, and the package comes from their resolved activity, so
        // positions follow the dialog's own order.
        return ((ShareTarget) adapter.getItem(position)).resolveInfo.activityInfo.packageName;
    }

    @Test
    public void shareListsPreferredAppsAndStartsTheChosenOne() {
        SearchActivity launcher = Robolectric.buildActivity(SearchActivity.class).setup().get();
        installApp(launcher, "org.example.notes", Intent.ACTION_SEND, "text/plain", null);
        installApp(launcher, "com.viber.voip", Intent.ACTION_SEND, "text/plain", null);
        installApp(launcher, "org.example.mail", Intent.ACTION_SEND, "*/*", null);
        installApp(launcher, "com.vkontakte.android", Intent.ACTION_SEND, "text/plain", null);
        installApp(launcher, "com.twitter.android", Intent.ACTION_VIEW, "image/*", null);

        SettingsTest.drawer(launcher, R.id.nav_share);
        ListAdapter targets = shareTargets(launcher);
        // only preferred apps, in the fixed order, then mail apps; twitter doesn't take text
        assertEquals(3, targets.getCount());
        assertEquals("com.vkontakte.android", packageAt(targets, 0));
        assertEquals("com.viber.voip", packageAt(targets, 1));
        assertEquals("org.example.mail", packageAt(targets, 2));

        DialogFragment f = (DialogFragment) launcher.getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.TAG);
        GridView grid = f.getDialog().findViewById(R.id.share_list_view);
        // Clicks position 1, which is viber in the sorted list; no view is passed, only the
        // position and id.
        grid.performItemClick(null, 1, 1);
        Intent sent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The started intent is explicit, aimed at the chosen package and not at a system chooser.
        assertEquals("com.viber.voip", sent.getComponent().getPackageName());
        // The expected text is share_text formatted with share_base_url.
        assertEquals(launcher.getString(R.string.share_text, launcher.getString(R.string.share_base_url)),
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateWithoutStoreShowsMessage() {
        SearchActivity launcher = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // With no app handling market: links, the rate item starts nothing, so drawer returns null
        // and a toast is shown instead.
        assertNull(SettingsTest.drawer(launcher, R.id.nav_rate));
        assertEquals(launcher.getString(R.string.no_market_installed), ShadowToast.getTextOfLatestToast());

        // The fake store filters on ACTION_VIEW with the market scheme and no type, so it matches
        // a data-only market: URI.
        installApp(launcher, "org.example.store", Intent.ACTION_VIEW, null, "market");
        Intent market = SettingsTest.drawer(launcher, R.id.nav_rate);
        // The store link points at this app's own package name.
        assertEquals(Uri.parse("market://details?id=" + launcher.getPackageName()), market.getData());
    }

    @Test
    public void promoLinksShareAndCopy() {
        // The link's text parameter carries the URL to share, and its /share/ path selects
        // sharing.
        ActivityController<PromoActivity> controller = Robolectric.buildActivity(PromoActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://app.example/share/?text=https://app.example/p/42"))).setup();
        PromoActivity promo = controller.get();
        // No fake apps are installed here, so the adapter is set but empty, which still satisfies
        // shareTargets.
        assertTrue(shareTargets(promo).isEmpty());
        // The dialog's share_text argument is the app's share_text string, with the link's URL in
        // place of the base URL.
        assertEquals(promo.getString(R.string.share_text, "https://app.example/p/42"), promo.getSupportFragmentManager()
                .findFragmentByTag(ShareDialogFragment.TAG).getArguments().getString("share_text"));

        // a second link reaches the open screen (singleTop)
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://app.example/copy/?text=PROMO42")));
        // Handling the copy link must not close the screen.
        assertFalse(promo.isFinishing());
        ClipboardManager clipboard = (ClipboardManager) promo.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the bare text parameter, not the share_text wrapper.
        assertEquals("PROMO42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(promo.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
    }
}
