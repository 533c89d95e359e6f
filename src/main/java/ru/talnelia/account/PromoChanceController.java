/*
 * Packs the two tokens and the stored device id into a credentials request. It passes that
 * request, with the caller's success and error consumers, to the promo source's execute method.
 */
package ru.talnelia.account;

import io.reactivex.functions.Consumer;

import ru.talnelia.api.model.AuthCredentials;
import ru.talnelia.api.model.PromoChanceItem;
import ru.talnelia.prefs.Preferences;

public class PromoChanceController {
    private PromoChanceSource repository;

    public PromoChanceController(PromoChanceSource repository) {
        this.repository = repository;
    }

    public void fetchPromoChance(String token, String oldToken, Consumer<PromoChanceItem> success, Consumer<Throwable> error) {
        final AuthCredentials request = new AuthCredentials(token, oldToken, Preferences.getDeviceId());
        repository.execute(request, success, error);
    }
}
