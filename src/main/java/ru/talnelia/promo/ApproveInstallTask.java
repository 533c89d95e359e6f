package ru.talnelia.promo;

import io.reactivex.Single;

import ru.talnelia.task.RxTask;

/**
 * Adds nothing beyond forwarding the text unchanged to PromoApi.approveInstall.
 */
public class ApproveInstallTask extends RxTask<Boolean, String> {

    private PromoApi promoApi;

    public ApproveInstallTask(PromoApi promoApi) {
        this.promoApi = promoApi;
    }

    @Override
    protected Single<Boolean> buildObservable(String text) {
        return promoApi.approveInstall(text);
    }
}
