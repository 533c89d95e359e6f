/*
 * Wraps PromoApi.getPromoCodeByUser as an RxTask: given auth credentials, buildObservable returns
 * the API's Single unchanged, so the request starts only when RxTask subscribes to it.
 */
package ru.talnelia.promo;

import io.reactivex.Single;

import ru.talnelia.api.model.AuthCredentials;
import ru.talnelia.api.model.PromoChanceItem;
import ru.talnelia.task.RxTask;

public class PromoCodeByUserTask extends RxTask<PromoChanceItem, AuthCredentials> {

    private PromoApi promoApi;

    public PromoCodeByUserTask(PromoApi promoApi) {
        this.promoApi = promoApi;
    }

    @Override
    protected Single<PromoChanceItem> buildObservable(AuthCredentials credentials) {
        return promoApi.getPromoCodeByUser(credentials);
    }
}
