package ru.talnelia.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import ru.talnelia.db.exception.DatabaseException;
import ru.talnelia.db.table.FineObject;

/**
 * dao for fines.
 */
public class FineDao extends BaseDao<FineObject, Long> {

    /**
     * default constructor.
     * @param helper An ORMLite OrmLiteSqliteOpenHelper for getting dao object
     * @throws DatabaseException
     */
    public FineDao(final OrmLiteSqliteOpenHelper helper) throws DatabaseException {
        super(helper, FineObject.class);
    }

    @Override
    public FineObject findDuplicate(final FineObject object) {
        // Always null, so insertIfAbsent inserts every fine it is given.
        return null;
    }
}
