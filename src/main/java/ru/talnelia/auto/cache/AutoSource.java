/*
 * RxTask whose buildObservable hands each VIN to the injected AutoApi, so the loading
 * implementation can be swapped without changing the task.
 */
package ru.talnelia.auto.cache;

import io.reactivex.Single;

import ru.talnelia.api.model.VehicleInfoResponse;
import ru.talnelia.task.RxTask;

public class AutoSource extends RxTask<VehicleInfoResponse, String> {
    private final AutoApi fetcher;

    public AutoSource(AutoApi fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    protected Single<VehicleInfoResponse> buildObservable(String vin) {
        return fetcher.loadAuto(vin);
    }
}
