package ru.talnelia.mapper;

import java.util.Map;

import ru.talnelia.data.GarageHelper;
import ru.talnelia.db.table.GarageObject;

public class GarageMapper {
    public static GarageObject toGarageObject(Map<String, Object> map, String type) {
        // Delegates to GarageHelper.fromMap, passing the type through unchanged.
        return GarageHelper.fromMap(map, type);
    }
}
