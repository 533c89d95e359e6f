package ru.talnelia.garage;

import io.reactivex.Single;

import java.io.File;
import java.util.List;
import java.util.Observer;

import ru.talnelia.db.table.GarageObject;

/**
 * Storage for garage entries. Mutations and listing return streams, while refresh, count, isSaved
 * and saveGarage answer directly.
 */
public interface GarageRepository {

    Single<Boolean> update(GarageObject garage);

    Single<GarageObject> insert(GarageObject garage);

    Single<Boolean> delete(GarageObject garage);

    Single<Boolean> archive(GarageObject garage);

    GarageObject refresh(GarageObject garage);

    int count();

    Single<List<GarageObject>> getGarages();

    boolean isSaved(GarageObject garage);

    boolean saveGarage(GarageObject garage, boolean withSync);

    void addObserver(Observer observer);

    /**
     * Takes two files and a password and yields a String result.
     */
    Single<String> exportFile(File file, File aFile, String password);
}
