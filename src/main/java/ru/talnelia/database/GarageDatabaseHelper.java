/*
 * Opens the garage.sqlite database through ORMLite, creates the garage, fine and pay tables on
 * first open, and brings files written at an older schema version up to version 25. onUpgrade
 * first reruns onCreate so that every table exists. It then applies, in ascending order, each step
 * whose threshold is above the stored version; a file at version 20, for example, receives
 * receiptsKey, visibility, notifDate, imagePath and infoUrl in that order. ALTER statements go
 * through migrate, while an SQLException from getDao or dropTable ends the remaining steps at the
 * outer catch.
 */
package ru.talnelia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.talnelia.db.table.FineObject;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.db.table.PayObject;

/**
 * database helper.
 */
public class GarageDatabaseHelper extends OrmLiteSqliteOpenHelper {
    /** db version. */
    private static final int DB_VERSION = 25;
    /** db name. */
    private static final String DB_NAME = "garage.sqlite";

    /**
     * default constructor.
     * @param context    The context
     */
    public GarageDatabaseHelper(final Context context) {
        // Android compares this version with the one stored in the file and calls onUpgrade when
        // the stored one is lower, so a new migration block needs DB_VERSION raised to its
        // threshold, for example 26 for a block guarded by oldVersion < 26.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void onCreate(final SQLiteDatabase db, final ConnectionSource connectionSource) {

        // The list order is the order in which the tables are created.
        final List<Class<?>> tables = new ArrayList<Class<?>>();
        tables.add(GarageObject.class);
        tables.add(FineObject.class);
        tables.add(PayObject.class);

        for (final Class<?> model : tables) {
            try {
                // Tables that already exist are left as they are, which lets onUpgrade call this
                // method again without touching stored rows.
                TableUtils.createTableIfNotExists(connectionSource, model);
            } catch (Exception e) {
            }

        }
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final ConnectionSource connectionSource, final int oldVersion,
                          final int newVersion) {
        try {
            onCreate(sqLiteDatabase, connectionSource);
            // Columns added with NOT NULL carry a default, because SQLite fills rows that already
            // exist with that default when the column is added.
            if (oldVersion < 4) {
                final Dao<GarageObject, ?> dao = getDao(GarageObject.class);
                migrate(dao,
                        "ALTER TABLE `garage_item` ADD COLUMN lastRequest VARCHAR NOT NULL DEFAULT '';"
                );
                migrate(dao,
                        "ALTER TABLE `garage_item` ADD COLUMN lastRequestTime BIGINT(20) NOT NULL DEFAULT 0;"
                );
            }

            if (oldVersion < 6) {
                // add carName
                migrate(getDao(GarageObject.class),
                        "ALTER TABLE `garage_item` ADD COLUMN carName VARCHAR NOT NULL DEFAULT '';"
                );
            }

            if (oldVersion < 10) {
                // add lastRequestError
                migrate(getDao(GarageObject.class),
                        "ALTER TABLE `garage_item` ADD COLUMN lastRequestError VARCHAR NOT NULL DEFAULT '';"
                );
            }

            // Dropping with errors ignored and then recreating replaces the fine table with the
            // current FineObject schema; its existing rows are not carried over.
            if (oldVersion < 15) {
                // recreate fine table
                TableUtils.dropTable(connectionSource, FineObject.class, true);
                // Only the fine table is missing at this point, so this call creates just that
                // one.
                onCreate(sqLiteDatabase, connectionSource);
            }

            if (oldVersion < 18) {
                // add date to pay item
                migrate(getDao(PayObject.class),
                        "ALTER TABLE `pay_item` ADD COLUMN payDate VARCHAR NOT NULL DEFAULT '';"
                );
            }

            if (oldVersion < 19) {
                // add resultUrl to pay item
                migrate(getDao(PayObject.class),
                        "ALTER TABLE `pay_item` ADD COLUMN resultUrl VARCHAR NOT NULL DEFAULT '';"
                );
            }

            if (oldVersion < 21) {
                // add receiptsKey to pay item
                migrate(getDao(PayObject.class),
                        "ALTER TABLE `pay_item` ADD COLUMN receiptsKey VARCHAR NOT NULL DEFAULT '';"
                );
            }
            if (oldVersion < 22) {
                // add visibility to fine item
                migrate(getDao(FineObject.class),
                        "ALTER TABLE `fine_item` ADD COLUMN visibility INTEGER NOT NULL DEFAULT 0;"
                );
            }

            if (oldVersion < 23) {
                // add notifDate to fine item
                migrate(getDao(FineObject.class),
                        "ALTER TABLE `fine_item` ADD COLUMN notifDate INTEGER NOT NULL DEFAULT 0;"
                );
            }

            // This column has no NOT NULL and no default, so rows already present read NULL for
            // it.
            if (oldVersion < 24) {
                // add imagePath to garage item
                migrate(getDao(GarageObject.class),
                        "ALTER TABLE `garage_item` ADD COLUMN imagePath VARCHAR;"
                );
            }

            if (oldVersion < 25) {
                // add infoUrl to pay item
                migrate(getDao(PayObject.class),
                        "ALTER TABLE `pay_item` ADD COLUMN infoUrl VARCHAR DEFAULT '';"
                );
            }

        } catch (SQLException ignored) {
        }

    }

    /**
     * Runs one migration statement. A statement that fails, such as adding a column that a table
     * created or recreated above already has, does not stop the steps after it.
     */
    private static void migrate(final Dao<?, ?> dao, final String statement) {
        try {
            dao.executeRaw(statement);
        } catch (SQLException ignored) {
        }
    }
}
