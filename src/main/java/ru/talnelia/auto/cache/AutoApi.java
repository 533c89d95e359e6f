package ru.talnelia.auto.cache;

import io.reactivex.j;

import ru.talnelia.api.model.VehicleInfoResponse;

/**
 * Contract for looking up vehicle info by VIN as a reactive stream.
 */
public interface AutoApi {
    j<VehicleInfoResponse> loadAuto(String vin);
}
