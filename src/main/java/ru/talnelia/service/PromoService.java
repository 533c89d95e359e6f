/*
 * Background job that runs one of three promo actions, chosen by an int extra in its intent.
 * newIntent picks approval when an approve key is given, and otherwise promo info or promo code.
 * onHandleWork dispatches to the matching method, and each method executes an injected RxTask. A
 * code or info result is saved to Preferences and may open PromoActivity. onCreate injects the
 * tasks through a PromoComponent before onHandleWork is called.
 */
package ru.talnelia.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import ru.talnelia.api.model.AuthCredentials;
import ru.talnelia.device.DeviceInfo;
import ru.talnelia.di.Supplier;
import ru.talnelia.di2.AppComponent;
import ru.talnelia.di2.PromoComponent;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.promo.ApproveInstallTask;
import ru.talnelia.promo.PromoCodeByUserTask;
import ru.talnelia.promo.PromoInfoTask;
import ru.talnelia.ui.promo.PromoActivity;

public class PromoService extends JobIntentService {

    private static final int ACTION_PROMO_CODE = 0;
    private static final int ACTION_PROMO_INFO = 1;
    private static final int ACTION_APPROVE = 2;
    private final static String EXTRA_TYPE = "type";
    private final static String EXTRA_TEXT = "text";

    public static Intent newIntent(Context context, boolean isInstalled, String approveKey) {
        Intent intent = new Intent(context, PromoService.class);
        // A non-empty approve key always selects approval; isInstalled only matters without one.
        if (!TextUtils.isEmpty(approveKey)) {
            intent.putExtra(EXTRA_TYPE, ACTION_APPROVE);
            intent.putExtra(EXTRA_TEXT, approveKey);

        } else {
            // For example, newIntent(ctx, true, null) yields ACTION_PROMO_INFO, and newIntent(ctx,
            // false, "") yields ACTION_PROMO_CODE, since an empty key counts as absent.
            intent.putExtra(EXTRA_TYPE, isInstalled ? ACTION_PROMO_INFO : ACTION_PROMO_CODE);
        }
        return intent;
    }

    PromoInfoTask promoInfoTask;

    PromoCodeByUserTask promoCodeTask;

    ApproveInstallTask approveInstallTask;

    @Override
    protected void onHandleWork(Intent intent) {
        // An intent without the type extra falls back to ACTION_PROMO_CODE, and an unknown value
        // reaches the default branch and does nothing.
        switch (intent.getIntExtra(EXTRA_TYPE, ACTION_PROMO_CODE)) {
            case ACTION_PROMO_CODE: {
                loadPromoCodeByUser();
                break;
            }
            case ACTION_PROMO_INFO: {
                loadPromoInfo();
                break;
            }
            case ACTION_APPROVE: {
                String approveKey = intent.getStringExtra(EXTRA_TEXT);
                approveInstall(approveKey);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Supplier application = (Supplier) getApplication();
        PromoComponent.PromoBuilder builder = PromoComponent.builder();
        builder.appComponent((AppComponent) application.get());
        builder.build().inject(this);
    }

    private void approveInstall(String approveKey) {
        // The Boolean response is ignored; failures are only printed.
        approveInstallTask.execute(approveKey, response -> {

        }, Throwable::printStackTrace);
    }

    private void loadPromoCodeByUser() {
        // Without a stored FCM token no request is made at all.
        if (TextUtils.isEmpty(Preferences.getFcmToken())) {
            return;
        }
        // The credentials are the stored FCM token, a null second argument and the device id, in
        // that order.
        AuthCredentials credentials = new AuthCredentials(Preferences.getFcmToken(), null, DeviceInfo.getDeviceId(getApplicationContext()));

        promoCodeTask.execute(credentials,
                item -> {
                    if (item != null && !TextUtils.isEmpty(item.getCode())) {
                        Preferences.savePromoChance(item);
                        // The item is saved whenever it has a code. The activity opens only if the
                        // chance was not shown before and the status is exactly "1".
                        if (!Preferences.isPromoChanceShown() && "1".equals(item.getStatus())) {
                            startActivity(PromoActivity.createIntent(getApplicationContext(), false,
                                    !TextUtils.isEmpty(item.getTitle())));
                        }
                    }
                },
                Throwable::printStackTrace);
    }

    private void loadPromoInfo() {
        if (TextUtils.isEmpty(Preferences.getFcmToken())) {
            return;
        }
        // The FCM token itself is passed as the token argument of getPromoInfo.
        promoInfoTask.execute(Preferences.getFcmToken(),
                item -> {
                    if (item != null && !TextUtils.isEmpty(item.getCode())) {
                        Preferences.savePromoChance(item);
                        // Unlike the code path, any info result with a code opens PromoActivity,
                        // and it passes true as the first flag instead of false.
                        startActivity(PromoActivity.createIntent(getApplicationContext(), true,
                                !TextUtils.isEmpty(item.getTitle())));
                    }
                },
                Throwable::printStackTrace);
    }


}
