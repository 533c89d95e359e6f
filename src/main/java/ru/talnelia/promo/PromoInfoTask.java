/*
 * Wraps PromoApi.getPromoInfo as an RxTask that takes a token string and emits the PromoChanceItem
 * the API returns, with no extra processing.
 */
package ru.talnelia.promo;

import io.reactivex.Single;

import ru.talnelia.api.model.PromoChanceItem;
import ru.talnelia.task.RxTask;

public class PromoInfoTask extends RxTask<PromoChanceItem, String> {

    private PromoApi promoApi;

    public PromoInfoTask(PromoApi promoApi) {
        this.promoApi = promoApi;
    }

    @Override
    protected Single<PromoChanceItem> buildObservable(String token) {
        return promoApi.getPromoInfo(token);
    }
}
