package ru.talnelia.driver.cache;

import io.reactivex.j;

import ru.talnelia.api.model.FineDetails;

/**
 * Contract for fetching fine details from an array of string parameters.
 */
public interface DriverApi {
    j<FineDetails> loadDriver(String[] params);
}
