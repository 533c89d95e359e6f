package ru.talnelia.garage;

import io.reactivex.Single;

import java.io.File;
import java.util.List;
import java.util.Observer;

import ru.talnelia.db.table.GarageObject;

/**
 * Storage for garage entries. Mutations and listing return streams, while findDuplicate, deleteAll,
 * insertIfAbsent and saveGarage answer directly.
 */
public interface GarageRepository {

    Single<Boolean> update(GarageObject garage);

    Single<GarageObject> findStored(GarageObject garage);

    Single<Boolean> insert(GarageObject garage);

    Single<Boolean> updateSilently(GarageObject garage);

    GarageObject findDuplicate(GarageObject garage);

    int deleteAll();

    Single<List<GarageObject>> getGarages();

    boolean insertIfAbsent(GarageObject garage);

    boolean saveGarage(GarageObject garage, boolean silent);

    void addObserver(Observer observer);

    /**
     * Copies src to dst and yields a String result.
     */
    Single<String> copyFile(File src, File dst, String imagePath);
}
