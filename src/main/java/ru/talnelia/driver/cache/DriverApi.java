/*
 * Contract for loading driver details from an array of string parameters.
 */
package ru.talnelia.driver.cache;

import io.reactivex.Single;

import ru.talnelia.api.model.DriverDetails;

public interface DriverApi {
    Single<DriverDetails> loadDriver(String[] params);
}
