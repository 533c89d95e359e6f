package ru.talnelia.mapper;

import java.util.Map;

import ru.talnelia.data.GarageHelper;
import ru.talnelia.db.table.GarageObject;

public class GarageMapper {
    public static GarageObject toGarageObject(Map<String, Object> map, String accountUniqueId) {
        // Delegates to GarageHelper.fromMap, passing the account unique id through unchanged.
        return GarageHelper.fromMap(map, accountUniqueId);
    }
}
