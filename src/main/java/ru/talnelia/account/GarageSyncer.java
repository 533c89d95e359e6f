/*
 * Builds a JSON payload from the stored garages, the tokens and the device id, and posts it
 * through GarageSender. Every sync path runs syncWithTokens, which loads garages asynchronously,
 * then buildAndPost, then postGarage. Without a caller callback, the outcome is stored in
 * Preferences and broadcast to observers. As an Observer itself, it runs a fresh sync whenever
 * something it watches notifies it.
 */
package ru.talnelia.account;

import android.text.TextUtils;

import timber.log.Timber;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.talnelia.data.GarageHelper;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.garage.GarageInteractor;
import ru.talnelia.garage.GarageSender;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.device.BuildFlags;
import ru.talnelia.text.TextFormat;

public class GarageSyncer extends Observable implements Observer {
    private GarageSender sender;
    private GarageInteractor interactor;

    public GarageSyncer(GarageInteractor interactor, GarageSender sender) {
        this.interactor = interactor;
        this.sender = sender;
    }

    private void postGarage(JSONObject data, Consumer<JSONObject> success, Consumer<Throwable> error) {
        // The default callback broadcasts a Boolean: true for result "ok" and false for "error".
        // Any other or missing result returns early, so nothing is stored and no one is notified.
        // Because setChanged has already run, the changed flag stays set until a later notify.
        if (success == null) {
            success = result -> {
                setChanged();

                String cmd = result.optString("result");
                final boolean isSuccess;
                if (cmd.equals("ok"))
                    isSuccess = true;
                else if (cmd.equals("error"))
                    isSuccess = false;
                else
                    return;

                // The flag is saved before observers are notified, so an observer that reads
                // Preferences sees the new value.
                Preferences.setGarageSentToServer(isSuccess);
                notifyObservers(isSuccess);
            };
        }
        if (error == null) {
            // When the caller gives no handler, send errors are dropped.
            error = e -> {};
        }

        sender.sendGarageData(data, success, error);
    }

    public void cancel() {
        sender.dispose();
    }

    public void sync(boolean isSwitchOn) {
        syncWithTokens(isSwitchOn, Preferences.getFcmToken(), null, null, null);
    }

    public void sync(boolean isSwitchOn, Consumer<JSONObject> success, Consumer<Throwable> error) {
        syncWithTokens(isSwitchOn, Preferences.getFcmToken(), null, success, error);
    }

    public void syncWithTokens(final boolean isSwitchOn, final String fcmToken, final String oldToken, Consumer<JSONObject> success, Consumer<Throwable> error) {
        // Garages are loaded before the payload is built. With no caller error handler, load
        // failures are only logged; a caller handler receives them. The same handler, possibly
        // null, is passed on to postGarage, which replaces null with a no-op.
        interactor.loadGarages(result -> buildAndPost(isSwitchOn, result, fcmToken, oldToken, success, error),
                error == null ? (e -> Timber.e("executeGetAll:" + String.valueOf(e))) : error);
    }

    public void buildAndPost(final boolean isSwitchOn, List<GarageObject> garages, String fcmToken, String oldToken, Consumer<JSONObject> success, Consumer<Throwable> error) {
        // Nothing is sent without a current token; the old token alone is not enough, and no
        // callback is invoked in that case.
        if (TextUtils.isEmpty(fcmToken)) {
            return;
        }

        JSONArray garageArray = GarageHelper.toJsonArray(garages);

        JSONObject data = new JSONObject();
        try {
            data.put("token", TextFormat.nullToEmpty(fcmToken));
            data.put("oldToken", TextFormat.nullToEmpty(oldToken));
            data.put("deviceId", Preferences.getDeviceId());
            // The autopay state is added only when this build flag is set: 1 when the switch is
            // on, 0 otherwise.
            if (BuildFlags.isWith363ApiLevel())
                data.put("autopayState", isSwitchOn ? 1 : 0);
            data.put("garage", garageArray);

        } catch (JSONException ignore) {}

        // A JSONException while filling the object is caught and ignored above, so the payload is
        // posted with whatever fields were added before the exception.
        postGarage(data, success, error);
    }

    @Override
    public void update(Observable observable, Object o) {
        // Any notification from a watched observable triggers a sync with the saved autopay
        // setting and the default callbacks.
        sync(Preferences.isAutopayEnabled());
    }
}
