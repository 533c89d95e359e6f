/*
 * RxTask that passes its variadic string arguments as one array to the injected DriverApi; the
 * fetcher reads only the first two.
 */
package ru.talnelia.driver.cache;

import io.reactivex.Single;

import ru.talnelia.api.model.DriverDetails;
import ru.talnelia.task.RxTask;

public class DriverSource extends RxTask<DriverDetails, String[]> {
    private final DriverApi fetcher;

    public DriverSource(DriverApi fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    protected Single<DriverDetails> buildObservable(final String... args) {
        return fetcher.loadDriver(args);
    }
}
