/*
 * Contract for loading vehicle information for one VIN as a single asynchronous result.
 */
package ru.talnelia.auto.cache;

import io.reactivex.Single;

import ru.talnelia.api.model.VehicleInfoResponse;

public interface AutoApi {
    Single<VehicleInfoResponse> loadAuto(String vin);
}
