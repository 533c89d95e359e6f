/*
 * Stores garages through the DAO taken from DbManager and exposes each operation either as a
 * Single or as a direct call. As a java.util.Observable, it calls setChanged and then
 * notifyObservers after each insert, non-silent update or deletion that changes exactly one row.
 * The companion keeps the single instance, set during construction, so the object must be built
 * once before requireInstance or GarageInteractor.getInstance is used.
 */
package ru.talnelia.garage

import io.reactivex.Single
import ru.talnelia.data.DbManager
import ru.talnelia.dao.GarageDao
import ru.talnelia.db.table.GarageObject
import ru.talnelia.file.FileUtils
import java.io.File
import java.util.Observable

class GarageRepositoryDbImpl(mDbManager: DbManager) : Observable(), GarageRepository {
    private val dbManager: DbManager = mDbManager
    private val garageDao: GarageDao

    override fun getGarages(): Single<List<GarageObject>>
        = Single.fromCallable { this.queryAll() }

    init {
        // Constructing a second object throws, so the first instance remains the one the companion
        // returns.
        if (hasInstance() && sInstance != this)
            throw RuntimeException("GarageRepositoryDbImpl is not allowed being instantiated twice and more. As singleton only.")
        sInstance = this
        // The DAO can be read here because dbManager is initialized in the declaration above this
        // block.
        garageDao = dbManager.garageDao
    }

    override fun copyFile(src: File, dst: File, imagePath: String): Single<String> {
        // Only src and dst reach the callable, and the copy runs when the Single is subscribed.
        return Single.fromCallable(CopyFileCallable(src, dst))
    }

    override fun findStored(model: GarageObject): Single<GarageObject> {
        return Single.fromCallable { this.findDuplicate(model) ?: model }
    }

    override fun deleteAll(): Int {
        var count = 0
        // Deleting one garage at a time also removes each image file, and the total sums the DAO
        // counts; for example, three garages with one failing removal return 2.
        for (garageObject in queryAll())
            count += deleteGarage(garageObject)
        return count
    }

    override fun update(garageObject: GarageObject): Single<Boolean> {
        return Single.fromCallable { saveGarage(garageObject, false) }
    }

    override fun insertIfAbsent(garageObject: GarageObject): Boolean {

        var result = 0
        // DAO exceptions are swallowed, so a failure reads as no row inserted and the method
        // returns false.
        try {
            result = garageDao.insertIfAbsent(garageObject)
        } catch (e: Exception) {

            if (DEBUG) {
                e.printStackTrace()
            }
        }

        if (result == 1) {
            setChanged()
            notifyObservers()
        }
        return result == 1
    }

    override fun saveGarage(garageObject: GarageObject, silent: Boolean): Boolean {
        var result = 0
        try {
            result = garageDao.update(garageObject)
        } catch (e: Exception) {

            if (DEBUG) {
                e.printStackTrace()
            }
        }

        // silent suppresses only the notification, and the row is written either way.
        if (result == 1 && !silent) {
            setChanged()
            notifyObservers()
        }
        return result == 1
    }

    override fun insert(garageObject: GarageObject): Single<Boolean> {
        return Single.fromCallable { insertIfAbsent(garageObject) }
    }

    fun queryAll(): List<GarageObject> {
        return garageDao.listAllGarages()
    }

    override fun findDuplicate(model: GarageObject): GarageObject? {
        return garageDao.findDuplicate(model)
    }

    override fun updateSilently(garageObject: GarageObject): Single<Boolean> {
        return Single.fromCallable { saveGarage(garageObject, true) }
    }

    fun deleteGarage(garageObject: GarageObject): Int {
        var result = 0
        try {
            result = garageDao.remove(garageObject)

            FileUtils.deleteFile(File(garageObject.getImagePath()))
        } catch (e: Exception) {

            if (DEBUG) {
                e.printStackTrace()
            }
        }

        // Observers are notified even if removing the image file failed
        if (result == 1) {
            setChanged()
            notifyObservers()
        }
        return result
    }

    companion object {
        private val DEBUG = false
        private lateinit var sInstance: GarageRepositoryDbImpl

        fun hasInstance(): Boolean {
            return ::sInstance.isInitialized
        }

        fun requireInstance(): GarageRepositoryDbImpl {
            return sInstance
        }
    }
}
