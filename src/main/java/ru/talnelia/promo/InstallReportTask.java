/*
 * Runs an install report as an RxTask by passing the signed params straight to
 * PromoApi.reportInstall and emitting its Boolean result.
 */
package ru.talnelia.promo;

import io.reactivex.Single;

import ru.talnelia.api.model.SignedParams;
import ru.talnelia.task.RxTask;

public class InstallReportTask extends RxTask<Boolean, SignedParams> {

    private PromoApi promoApi;

    public InstallReportTask(PromoApi promoApi) {
        this.promoApi = promoApi;
    }

    @Override
    protected Single<Boolean> buildObservable(SignedParams params) {
        return promoApi.reportInstall(params);
    }
}
