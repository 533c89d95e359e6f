/*
 * Background job that keeps the app's Firebase instance id token in line with the server.
 * onHandleWork reads the token and subscribe flag from the intent. processToken fetches a fresh
 * token when the given one is null or ignored, and handleToken stores a changed token, syncs it
 * through GarageService and may fetch a promo chance. onCreate injects the collaborators and
 * refills the static ignoredTokens set. After handling, a callback syncs the garage when the token
 * is marked sent but the garage is not.
 */
package ru.talnelia.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import ru.talnelia.account.AutoPayRunner;
import ru.talnelia.account.GarageService;
import ru.talnelia.account.PromoChanceController;
import ru.talnelia.device.BuildFlags;
import ru.talnelia.di.Supplier;
import ru.talnelia.di2.AppComponent;
import ru.talnelia.di2.ReceiverComponent;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.ui.promo.PromoActivity;

public class InstanceIdUpdateService extends JobIntentService {

    private static final String EXTRA_NEW_TOKEN = "NEW_TOKEN";
    private static final String EXTRA_MUST_SUBSCRIBE = "MUST_SUBSCRIBE";

    /**
     * Static, so it is shared by every instance and by the static fetchTokenWithRetry; onCreate
     * clears and refills it each time a service instance is created.
     */
    private static final Set<String> ignoredTokens = new HashSet<>();

    public static Intent newIntent(Context context, String token, boolean shouldSubscribe) {
        Intent intent = new Intent(context, InstanceIdUpdateService.class);
        intent.putExtra(EXTRA_NEW_TOKEN, token);
        intent.putExtra(EXTRA_MUST_SUBSCRIBE, shouldSubscribe);
        return intent;
    }

    GarageService garageService;
    AutoPayRunner autoPayRunner;
    PromoChanceController promoChanceController;

    // Requests the token again while it is one of the ignored values
    private static void fetchTokenWithRetry(int retryCount, OnSuccessListener<String> callback) {
        // maxRetries counts fetches, not retries. retryCount 0, 1 and 2 each fetch once, and at
        // retryCount 2 the check 3 < 3 fails, so the third token is passed to the callback even if
        // it is still ignored.
        final int maxRetries = 3;

        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result -> {
            String token = result.getToken();
            if (ignoredTokens.contains(token) && retryCount + 1 < maxRetries) {
                fetchTokenWithRetry(retryCount + 1, callback);
            } else {
                callback.onSuccess(token);
            }
        });
    }

    private void subscribeToken(String newToken, String oldToken) {
        garageService.syncTokens(newToken, oldToken, response -> {
            String status = response.optString("result");
            JSONObject data = response.optJSONObject("data");
            // optString returns an empty string when "result" is missing, so the equals calls
            // never see null.
            if (status.equals("ok")) {
                Preferences.setTokenSentToServer(true);
                Preferences.setGarageSentToServer(true);
                // The autoPayRunner runs here only when token sync is off, matching the no-subscribe
                // branch in handleToken.
                if (!BuildFlags.isTokenSyncEnabled()) {
                    autoPayRunner.run();
                }
            } else if (status.equals("error") && data == null) {
                new JSONObject();
            }

        }, error -> {
        });
    }

    private void handleToken(String oldToken, String newToken, boolean shouldSubscribe, Runnable onComplete) {
        boolean hasNewToken = !TextUtils.isEmpty(newToken);
        boolean hasOldToken = !TextUtils.isEmpty(oldToken);
        boolean tokenChanged = hasOldToken && !oldToken.equals(newToken);
        // && binds before ||, so this reads (hasNewToken && !hasOldToken) || tokenChanged. For
        // example, old empty and new "abc" updates without an old token; old "abc" and new "xyz"
        // updates and keeps "abc"; old and new both "abc" skip the update.
        boolean shouldUpdate = hasNewToken && !hasOldToken || tokenChanged;

        if (shouldUpdate) {
            Preferences.setFcmToken(newToken);
            shouldSubscribe = true;
            // The old token is forwarded only when it differs from the new one, so a first-time
            // token is subscribed with oldToken null.
            oldToken = tokenChanged ? oldToken : null;
        } else {
            oldToken = null;
        }

        if (shouldSubscribe) {
            Preferences.setTokenSentToServer(false);
            subscribeToken(newToken, oldToken);

            if (BuildFlags.isPromoEnabled() && !TextUtils.isEmpty(newToken)) {
                promoChanceController.fetchPromoChance(newToken, oldToken,
                        item -> {
                            if (item != null && !TextUtils.isEmpty(item.getCode())) {
                                Preferences.savePromoChance(item);
                                if (!Preferences.isPromoChanceShown() && "1".equals(item.getStatus())) {
                                    startActivity(PromoActivity.createIntent(getApplicationContext(), false,
                                            !TextUtils.isEmpty(item.getTitle())));
                                }
                            }
                        },
                        error -> {
                        });
            }
        } else if (!BuildFlags.isTokenSyncEnabled()) {
            autoPayRunner.run();
        }
        // Runs as soon as subscribeToken and fetchPromoChance return, whether or not their
        // response callbacks have fired yet.
        onComplete.run();
    }

    private void processToken(final String token, boolean force, Runnable callback) {
        // The stored token is read before any fetch, so handleToken compares against the value
        // saved when this work started.
        String oldToken = Preferences.getFcmToken();
        // A null token, or one in ignoredTokens, is never used directly; a fresh one is requested
        // from FirebaseInstanceId instead.
        if (token != null && !ignoredTokens.contains(token)) {
            handleToken(oldToken, token, force, callback);
        } else {
            fetchTokenWithRetry(0, newToken -> handleToken(oldToken, newToken, force, callback));
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        processToken(
                intent.getStringExtra(EXTRA_NEW_TOKEN),
                intent.getBooleanExtra(EXTRA_MUST_SUBSCRIBE, false),
                () -> {
                    // Both flags are set together only by a successful subscribeToken response, so
                    // this sync runs when the token was sent earlier but the garage flag was
                    // cleared elsewhere.
                    if (Preferences.isTokenSentToServer() && !Preferences.isGarageSentToServer()) {
                        garageService.syncGarage();
                    }
                });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Supplier application = (Supplier) getApplication();
        ReceiverComponent.ReceiverBuilder builder = ReceiverComponent.builder();
        builder.appComponent((AppComponent) application.get());
        builder.build().inject(this);

        // Token values that are never accepted as the instance id token
        ignoredTokens.clear();
        ignoredTokens.add("AP");
        ignoredTokens.add("MESSENGER");
        // The app's own package name is also rejected as a token.
        ignoredTokens.add(getPackageName());
    }
}
