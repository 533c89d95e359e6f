package ru.talnelia.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.talnelia.db.exception.DatabaseException;

/**
 * abstract class for orm dao.
 * @param <T>    Type of objects to be dao works with
 * @param <ID>   ID type of the given Type
 */
public abstract class BaseDao<T, ID> {
    /** helper. */
    private OrmLiteSqliteOpenHelper helper;
    /** dao object. */
    private Dao<T, ID> dao = null;
    /** Class of dao type. */
    private Class<T> entityClass;

    /**
     * default constructor.
     * @param helper             Helper: object which will be used to manage
     *                           open/close connection to SQLite database
     * @param objectEntityClass  Class of dao type
     * @throws DatabaseException
     */
    BaseDao(final OrmLiteSqliteOpenHelper helper, final Class<T> objectEntityClass) throws DatabaseException {
        // The ORMLite Dao is fetched once and reused by every method. A SQLException surfaces as
        // DatabaseException, so construction fails rather than leaving dao null.
        this.helper = helper;
        this.entityClass = objectEntityClass;

        try {
            this.dao = this.helper.getDao(entityClass);
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Inserts object if there is no such object in database.
     * @param object        Object to be inserted
     * @return              Number of rows inserted, or 0 if object already exists
     * @throws DatabaseException
     */
    public int insertIfAbsent(final T object) throws DatabaseException {
        try {
            // What counts as a duplicate is decided by the subclass. The result is create's row
            // count, or 0 when a stored copy was found and nothing was written.
            T duplicate = findDuplicate(object);
            return (duplicate == null) ? dao.create(object) : 0;
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Finds the stored copy of the given object.
     * @param object      Object to look for
     * @return            Stored object or null if there is none
     */
    public abstract T findDuplicate(final T object);

    /**
     * Returns all objects from database.
     * @return            List of objects
     * @throws DatabaseException
     */
    public List<T> findAll() throws DatabaseException {
        try {
            return this.dao.queryForAll();
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Returns all objects from database, ordered descending by the given column name.
     * @return            List of objects
     * @throws DatabaseException
     */
    public List<T> findAllOrderedBy(final String column) throws DatabaseException {
        try {
            // false makes the order descending. column must be the table's column name.
            return this.dao.queryBuilder().orderBy(column, false).query();
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Finds objects whose column equals the given value.
     * @param  key        Column name
     * @param  value      Value
     * @return            List of objects.
     * @throws DatabaseException
     */
    public List<T> findWhereEq(final String key, final Object value) throws DatabaseException {
        List<T> result;
        try {
            // key is a column name. No match gives an empty list.
            result = this.dao.queryBuilder().where().eq(key, value).query();
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
        return result;
    }

    /**
     * Finds objects whose column differs from the given value.
     * @param  key        Column name
     * @param  value      Value
     * @return            List of objects.
     * @throws DatabaseException
     */
    public List<T> findWhereNotEq(final String key, final Object value) throws DatabaseException {
        List<T> result;
        try {
            // SQL <> never matches NULL, so rows whose column is NULL are not returned either.
            result = this.dao.queryBuilder().where().ne(key, value).query();
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
        return result;
    }

    /**
     * Deletes object from database.
     * @param object      Object to delete
     * @return            Number of deleted objects
     * @throws DatabaseException
     */
    public int remove(final T object) throws DatabaseException {
        try {
            // Matches the row by the object's id. Returns 0 when no row has that id.
            return this.dao.delete(object);
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Updates object in database.
     * @param object      Object to update
     * @return            Number of updated objects
     * @throws DatabaseException
     */
    public int update(final T object) throws DatabaseException {
        try {
            // Writes the object's fields to the row with its id. Returns 0 when no such row
            // exists.
            return this.dao.update(object);
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Returns DAO object.
     * @return             DAO object of <T, ID>
     */
    public Dao<T, ID> getDao() {
        // Queries run directly on this Dao throw SQLException unwrapped.
        return this.dao;
    }

    /**
     * Returns helper object.
     * @return             OrmLiteSqliteOpenHelper
     */
    public OrmLiteSqliteOpenHelper getHelper() {
        return helper;
    }


    public long getVersion() {
        // getReadableDatabase opens the database if it is not already open, which can run onCreate
        // or onUpgrade first. The value read is the schema version stored in the file.
        return getHelper().getReadableDatabase().getVersion();
    }
}
