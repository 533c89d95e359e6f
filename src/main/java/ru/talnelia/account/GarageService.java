/*
 * Thin front for one GarageSyncer: most calls go straight to it, with the autopay setting read
 * from Preferences where the call needs one. Observers register on the syncer itself, so they hear
 * the outcome of syncs started here.
 */
package ru.talnelia.account;

import android.text.TextUtils;

import io.reactivex.functions.Consumer;

import java.util.Observer;

import org.json.JSONObject;

import ru.talnelia.prefs.Preferences;

public class GarageService {
    private GarageSyncer garageSync;

    public GarageService(GarageSyncer garageSync) {
        this.garageSync = garageSync;
    }

    public void cancel() {
        garageSync.cancel();
    }

    public void syncTokens(String fcmToken, String oldToken, Consumer<JSONObject> onSuccess, Consumer<Throwable> onError) {
        // The sync is skipped only when both tokens are null or empty. One non-empty token lets it
        // proceed, but GarageSyncer still drops the request when the new token is empty.
        if (!TextUtils.isEmpty(fcmToken) || !TextUtils.isEmpty(oldToken)) {
            garageSync.syncWithTokens(Preferences.isAutopayEnabled(), fcmToken, oldToken, onSuccess, onError);
        }
    }

    public void addObserver(Observer observer) {
        garageSync.addObserver(observer);
    }

    public void sync(boolean switchState, Consumer<JSONObject> onResponse, Consumer<Throwable> onError) {
        garageSync.sync(switchState, onResponse, onError);
    }

    public void syncGarage() {
        garageSync.sync(Preferences.isAutopayEnabled());
    }

    public void removeObserver(Observer observer) {
        garageSync.deleteObserver(observer);
    }
}
