/*
 * Adapts a FineLookupSource to the RxTask base: the task's String parameter is passed as the uri,
 * and the result is the source's Single.
 */
package ru.talnelia.fines.lookup;

import io.reactivex.Single;

import ru.talnelia.api.model.FineItem;
import ru.talnelia.task.RxTask;

/**
 * Looks up a single fine from a uri.
 */
public class FineLookupUseCase extends RxTask<FineItem, String> {
    private FineLookupSource source;

    /**
     * Defaults to FineLookupRemoteSource. The other constructor accepts any FineLookupSource.
     */
    public FineLookupUseCase() {
        this(new FineLookupRemoteSource());
    }

    public FineLookupUseCase(FineLookupSource source) {
        this.source = source;
    }

    @Override
    protected Single<FineItem> buildObservable(String uri) {
        return source.fetchFine(uri);
    }
}
