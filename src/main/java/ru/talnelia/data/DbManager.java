/*
 * Holds one shared database helper and the garage, fine and pay DAOs built on it. getInstance
 * creates the object lazily. init(context) must run before the DAO getters return anything but
 * null, and it builds everything only while dbHelper is null, so later calls with another context
 * change nothing. release hands the helper back to OpenHelperManager only if one was built.
 */
package ru.talnelia.data;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import ru.talnelia.dao.FineDao;
import ru.talnelia.dao.GarageDao;
import ru.talnelia.dao.PayDao;
import ru.talnelia.database.GarageDatabaseHelper;
import ru.talnelia.db.exception.DatabaseException;

public class DbManager {
    private static volatile DbManager instance;
    private GarageDatabaseHelper dbHelper;

    private GarageDao garageDao;
    private FineDao fineDao;
    private PayDao payDao;

    private DbManager() {
        if (instance != null) {
            throw new RuntimeException("DbManager is not allowed being instantiated twice and more. As singleton only.");
        }

        instance = this;
    }

    public static DbManager getInstance() {
        if (instance == null) {
            instance = new DbManager();
        }

        return instance;
    }

    public DbManager init(Context context) {
        // A DatabaseException from the helper constructor leaves every field null so a later init
        // tries again; one from a DAO constructor leaves dbHelper set, so no retry happens.
        if (dbHelper == null) {
            try {
                dbHelper = new GarageDatabaseHelper(context);
                garageDao = new GarageDao(dbHelper);
                fineDao = new FineDao(dbHelper);
                payDao = new PayDao(dbHelper);
            } catch (DatabaseException e) {
            }
        }

        return this;
    }

    public FineDao getFineDao() {
        return fineDao;
    }

    public GarageDao getGarageDao() {
        return garageDao;
    }

    public PayDao getPayDao() {
        return payDao;
    }

    public void release() {
        if (dbHelper != null) {
            OpenHelperManager.releaseHelper();
        }
    }
}
