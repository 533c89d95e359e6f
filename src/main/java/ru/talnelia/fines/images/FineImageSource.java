/*
 * Contract for loading the bitmaps of one fine for a given garage entry as a Single.
 */
package ru.talnelia.fines.images;

import android.graphics.Bitmap;

import io.reactivex.Single;

import ru.talnelia.api.model.FineItem;
import ru.talnelia.db.table.GarageObject;

public interface FineImageSource {

    Single<Bitmap[]> fetchImages(GarageObject garage, FineItem fine);

}
