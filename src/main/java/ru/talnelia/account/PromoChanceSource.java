/*
 * buildObservable only creates the Single from the promo API's getPromoCode for the given
 * credentials. Subscribing to it and delivering results are not done in this class but through the
 * RxTask base.
 */
package ru.talnelia.account;

import io.reactivex.Single;

import ru.talnelia.api.model.AuthCredentials;
import ru.talnelia.api.model.PromoChanceItem;
import ru.talnelia.promo.PromoApi;
import ru.talnelia.task.RxTask;

public class PromoChanceSource extends RxTask<PromoChanceItem, AuthCredentials> {
    private PromoApi service;

    public PromoChanceSource(PromoApi service) {
        this.service = service;
    }

    @Override
    protected Single<PromoChanceItem> buildObservable(AuthCredentials request) {
        return service.getPromoCode(request);
    }
}
