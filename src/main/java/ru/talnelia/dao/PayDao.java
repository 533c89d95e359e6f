package ru.talnelia.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.util.Collections;
import java.util.List;

import ru.talnelia.db.exception.DatabaseException;
import ru.talnelia.db.table.PayObject;

/**
 * dao for pays.
 */
public class PayDao extends BaseDao<PayObject, Long> {
    /**
     * default constructor.
     * @param helper  An ORMLite OrmLiteSqliteOpenHelper for getting dao object
     * @throws DatabaseException
     */
    public PayDao(final OrmLiteSqliteOpenHelper helper) throws DatabaseException {
        super(helper, PayObject.class);
    }

    @Override
    public PayObject findDuplicate(final PayObject object) {
        // Always null, so every pay passed to insertIfAbsent is inserted.
        return null;
    }

    /**
     * Returns all pays from database, ordered descending by sub_id.
     * @return            List of pays
     */
    public List<PayObject> listPaysOrderedBySubId() {

        List<PayObject> pays = null;
        try {
            // "sub_id" is a column name, and the highest values come first. A failure returns an
            // empty list.
            pays = findAllOrderedBy("sub_id");
        } catch (DatabaseException e) {
            pays = Collections.emptyList();
        }

        return pays;
    }
}
