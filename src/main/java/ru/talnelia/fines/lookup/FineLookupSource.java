package ru.talnelia.fines.lookup;

import io.reactivex.Single;

import ru.talnelia.api.model.FineItem;

/**
 * Returns the fine for one lookup parameter.
 */
public interface FineLookupSource {
    Single<FineItem> fetchFine(String param);
}
