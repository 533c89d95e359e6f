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

    public void fetchPromoChance(String passportSerial, String passportNum, Consumer<PromoChanceItem> success, Consumer<Throwable> error) {
        // The device id is read from preferences at call time, not when the controller is created.
        final AuthCredentials request = new AuthCredentials(passportSerial, passportNum, Preferences.getDeviceId());
        repository.execute(request, success, error);
    }
}
