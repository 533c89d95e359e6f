package ru.talnelia.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.util.Collections;
import java.util.List;

import ru.talnelia.db.exception.DatabaseException;
import ru.talnelia.db.table.GarageObject;

/**
 * dao for garage.
 */
public class GarageDao extends BaseDao<GarageObject, Long> {
    /**
     * default constructor.
     * @param helper  An ORMLite OrmLiteSqliteOpenHelper for getting dao object
     * @throws DatabaseException
     */
    public GarageDao(final OrmLiteSqliteOpenHelper helper) throws DatabaseException {
        super(helper, GarageObject.class);
    }

    /**
     * Finds existing version of this object in database.
     * @param object The object to be found
     * @return Either same object which was found in database or null if no such object
     */
    @Override
    public GarageObject findDuplicate(final GarageObject object) {
        // Only rows of the same type are candidates. If that query fails, the list is empty and
        // the object counts as new. Matching uses GarageObject's two-argument equals, not
        // Object.equals.
        List<GarageObject> sameType = findByType(object.getType());
        for (GarageObject item : sameType) {
            if (item.equals(object, true)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Finds objects of the given type.
     * @param type The type
     * @return list of object
     */
    public List<GarageObject> findByType(final String type) {
        List<GarageObject> garages = null;
        try {
            // "type" is the column name. A database error becomes an empty list, so callers cannot
            // tell a failure from no rows.
            garages = findWhereEq("type", type);
        } catch (DatabaseException e) {
            garages = Collections.emptyList();
        }
        return garages;
    }

    /**
     * Finds objects of any other type than the given one.
     * @param type The type
     * @return list of object
     */
    public List<GarageObject> findNotOfType(final String type) {
        List<GarageObject> list = null;
        try {
            // Rows with a NULL type are excluded as well. An error also gives an empty list.
            list = findWhereNotEq("type", type);
        } catch (DatabaseException e) {
            list = Collections.emptyList();
        }
        return list;
    }

    /**
     * Returns all garage objects from database.
     * @return            List of garage objects
     */
    public List<GarageObject> listAllGarages() {

        List<GarageObject> garages = null;
        try {
            // An error gives an empty list, never null.
            garages = findAll();
        } catch (DatabaseException e) {
            garages = Collections.emptyList();
        }

        return garages;
    }
}
