/*
 * Walks the promo-code flow against TestProcess's stub server. The first promo job started from
 * SearchActivity opens PromoActivity, and its page shows this install's code. A friend's code
 * typed into the child dialog is sent to the server, which keeps an approval key for it. An
 * approval push with that key queues another promo job, after which the friend has a second
 * chance. The drawer's promo item is then visible and leads to the menu page, which shows the same
 * code. Started activities are only recorded by Robolectric, so each screen is built by hand from
 * the recorded intent.
 */
package ru.talnelia.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import ru.gibddrus.R;
import ru.talnelia.TestProcess;
import ru.talnelia.api.model.AuthCredentials;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.promo.PromoApiImpl;
import ru.talnelia.service.FinesFirebaseMessagingService;
import ru.talnelia.stub.StubServer;
import ru.talnelia.ui.fine.search.SearchActivity;
import ru.talnelia.ui.promo.EnterPromoCodeFragment;
import ru.talnelia.ui.promo.MenuPromoFragment;
import ru.talnelia.ui.promo.PromoActivity;
import ru.talnelia.ui.promo.PromoFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class PromoTest {
    @After
    public void tearDown() {
        TestProcess.reset();
    }

    @Test
    public void promoCodeShownEnteredCodeReportedApprovedAndDrawerOpensIt() throws Exception {
        StubServer server = TestProcess.server();
        Application app = RuntimeEnvironment.getApplication();
        PromoApiImpl api = new PromoApiImpl();
        // A second user's code, fetched straight through PromoApiImpl with other credentials; it
        // is what gets typed in later. blockingGet waits for the RxJava result.
        String friend = api.getPromoCodeByUser(new AuthCredentials("friend-token", null, "friend-device")).blockingGet().getCode();
        // Set before the first promo job, because the server keys this install's code by the
        // token, as read back on the line that calls promoCodeOf.
        Preferences.setFcmToken("promo-token");

        Robolectric.buildActivity(SearchActivity.class).setup();
        assertEquals(Arrays.asList("PromoService"), JobHost.of(app).runAll());
        // startActivity is only recorded; peek leaves the intent in place, and the next line
        // removes it.
        TestProcess.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PromoActivity.class.getName(), started.getComponent().getClassName());

        PromoActivity promo = Robolectric.buildActivity(PromoActivity.class, started).setup().get();
        String code = server.promoCodeOf("promo-token");
        PromoFragment page = (PromoFragment) promo.getSupportFragmentManager().findFragmentByTag(PromoFragment.TAG);
        TextView text = page.getView().findViewById(R.id.fragment_promo_text);
        // The text itself is the failure message, so a mismatch shows what the page actually said.
        assertTrue(text.getText().toString(), text.getText().toString().contains(code));

        // The entry dialog is a child fragment of the page, not of the activity.
        EnterPromoCodeFragment dialog = (EnterPromoCodeFragment) page.getChildFragmentManager().findFragmentByTag(EnterPromoCodeFragment.TAG);
        ((EditText) dialog.getView().findViewById(R.id.et_promo_code)).setText(friend);
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        // The test waits on the promo-shown preference being cleared before asking the server for
        // the approval key.
        TestProcess.await(() -> "".equals(Preferences.getPromoShown()));
        // Keyed by the friend's code and this device's id; a non-null key shows the report reached
        // the server.
        String approveKey = server.approveKeyOf(friend, Preferences.getDeviceId());
        assertNotNull(approveKey);

        // The server's approval push for this install: the friend gets one more chance.
        Robolectric.buildService(FinesFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("x@gcm.googleapis.com")
                .addData("pushType", "5").addData("approveKey", approveKey).build());
        assertEquals(Arrays.asList("PromoService"), JobHost.of(app).runAll());
        // Asked with the friend's credentials, so it is the friend's chance count that must reach
        // 2.
        TestProcess.await(() -> "2".equals(api.getPromoInfo("friend-token").blockingGet().getChance()));

        // The chance is active now: the drawer's promo item asks the server again and opens the menu page.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        NavigationView drawer = search.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().findItem(R.id.nav_promo).isVisible());
        // Returns true only if the menu item's action was handled.
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.nav_promo, 0));
        // The result is not asserted: whatever the drawer action queued simply runs here.
        JobHost.of(app).runAll();
        TestProcess.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent that the await above saw.
        PromoActivity menu = Robolectric.buildActivity(PromoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        MenuPromoFragment info = (MenuPromoFragment) menu.getSupportFragmentManager().findFragmentByTag(MenuPromoFragment.TAG);
        // The menu page shows the same code as the first promo page.
        assertTrue(((TextView) info.getView().findViewById(R.id.fragment_promo_text)).getText().toString().contains(code));
    }
}
