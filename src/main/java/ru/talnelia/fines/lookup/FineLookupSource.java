package ru.talnelia.fines.lookup;

import io.reactivex.j;

import ru.talnelia.api.model.FineItem;

/**
 * Returns the fine for one lookup parameter.
 */
public interface FineLookupSource {
    j<FineItem> fetchFine(String param);
}
