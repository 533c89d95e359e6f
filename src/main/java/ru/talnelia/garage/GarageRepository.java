package ru.talnelia.garage;

import io.reactivex.j;

import java.io.File;
import java.util.List;
import java.util.Observer;

import ru.talnelia.db.table.GarageObject;

/**
 * Storage for garage entries. Mutations and listing return streams, while refresh, count, isSaved
 * and saveGarage answer directly.
 */
public interface GarageRepository {

    j<Boolean> update(GarageObject garage);

    j<GarageObject> insert(GarageObject garage);

    j<Boolean> delete(GarageObject garage);

    j<Boolean> archive(GarageObject garage);

    GarageObject refresh(GarageObject garage);

    int count();

    j<List<GarageObject>> getGarages();

    boolean isSaved(GarageObject garage);

    boolean saveGarage(GarageObject garage, boolean withSync);

    void addObserver(Observer observer);

    /**
     * Takes two files and a password and yields a String result.
     */
    j<String> exportFile(File file, File aFile, String password);
}
