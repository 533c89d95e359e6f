/*
 * Converts a FineItem to a FineObject by delegating to the given FineFactory, passing 0.
 */
package ru.talnelia.mapper;

import ru.talnelia.api.model.FineItem;
import ru.talnelia.data.FineFactory;
import ru.talnelia.db.table.FineObject;

public class FineMapper {
    public static FineObject toFineObject(FineFactory factory, FineItem fineItem) {
        return factory.createFine(fineItem, 0);
    }
}
