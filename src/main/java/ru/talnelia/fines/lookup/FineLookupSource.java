package ru.talnelia.fines.lookup;

import io.reactivex.Single;

import ru.talnelia.api.model.FineItem;

/**
 * Returns the fine read from one uri.
 */
public interface FineLookupSource {
    Single<FineItem> fetchFine(String uri);
}
