/*
 * Checks what an FCM token refresh does. onNewToken queues InstanceIdUpdateService, and JobHost
 * runs it. That sends the token to the stub server under the device id, marks it sent and opens
 * PromoActivity. A later token replaces the first on the server, and the promo code moves over to
 * it. A token equal to the package name is passed to the service but never stored. tearDown clears
 * FirebaseApp instances because the second test starts Firebase through its content provider, and
 * that state would otherwise outlast the test.
 */
package ru.talnelia.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import ru.talnelia.TestProcess;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.service.FinesFirebaseMessagingService;
import ru.talnelia.stub.StubServer;
import ru.talnelia.ui.promo.PromoActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class TokenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
        TestProcess.reset();
    }

    @Test
    public void newTokenReachesServerAndKeepsThePromoCode() throws Exception {
        StubServer server = TestProcess.server();
        FinesFirebaseMessagingService fcm = Robolectric.buildService(FinesFirebaseMessagingService.class).create().get();
        fcm.onNewToken("token-a");
        assertEquals(Arrays.asList("InstanceIdUpdateService"), JobHost.of(app).runAll());
        // The service's request completes asynchronously, so the sent flag is polled.
        TestProcess.await(Preferences::isTokenSentToServer);
        assertEquals("token-a", server.tokenOf(Preferences.getDeviceId()));
        // Registering the first token also opens the promo page.
        TestProcess.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(PromoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The code tied to the first token, compared against the second token's code below.
        String code = server.promoCodeOf("token-a");

        // A later token replaces the old one on the server and keeps the old token's promo code.
        fcm.onNewToken("token-b");
        JobHost.of(app).runAll();
        TestProcess.await(Preferences::isTokenSentToServer);
        assertEquals("token-b", server.tokenOf(Preferences.getDeviceId()));
        assertEquals("token-b", Preferences.getFcmToken());
        // Polled, because the code reaches the new token after the token itself is stored.
        TestProcess.await(() -> code.equals(server.promoCodeOf("token-b")));
    }

    @Test
    public void ignoredTokenIsAskedOfFirebaseNotStored() throws Exception {
        // Firebase's provider from the manifest sets FirebaseApp up from the app's resources.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ru.gibddrus.firebaseinitprovider");
        // The package name is passed as the token.
        Robolectric.buildService(FinesFirebaseMessagingService.class).create().get().onNewToken(app.getPackageName());
        assertEquals(Arrays.asList("InstanceIdUpdateService"), JobHost.of(app).runAll());
        // The refresh job still ran, but the stored FCM token stays empty.
        assertEquals("", Preferences.getFcmToken());
    }
}
