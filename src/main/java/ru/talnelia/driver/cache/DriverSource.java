package ru.talnelia.driver.cache;

import io.reactivex.Single;

import ru.talnelia.api.model.FineDetails;
import ru.talnelia.task.RxTask;

/**
 * Task wrapper that passes its varargs straight through as the driver parameters.
 */
public class DriverSource extends RxTask<FineDetails, String[]> {
    private final DriverApi fetcher;

    public DriverSource(DriverApi fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    protected Single<FineDetails> buildObservable(final String... args) {
        return fetcher.loadDriver(args);
    }
}
