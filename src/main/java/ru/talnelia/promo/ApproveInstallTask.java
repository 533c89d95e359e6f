package ru.talnelia.promo;

import io.reactivex.Single;

import ru.talnelia.task.RxTask;

/**
 * Adds nothing beyond forwarding the approve key unchanged to PromoApi.approveInstall.
 */
public class ApproveInstallTask extends RxTask<Boolean, String> {

    private PromoApi promoApi;

    public ApproveInstallTask(PromoApi promoApi) {
        this.promoApi = promoApi;
    }

    @Override
    protected Single<Boolean> buildObservable(String approveKey) {
        return promoApi.approveInstall(approveKey);
    }
}
