/*
 * Adapts a FineImageSource to the RxTwoParamTask base. The task's garage and fine parameters are
 * forwarded unchanged to fetchImages.
 */
package ru.talnelia.fines.images;

import android.graphics.Bitmap;

import io.reactivex.Single;

import ru.talnelia.api.model.FineItem;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.task.RxTwoParamTask;

public class FineImageUseCase extends RxTwoParamTask<Bitmap[], GarageObject, FineItem> {
    private final FineImageSource source;

    public FineImageUseCase(FineImageSource source) {
        this.source = source;
    }

    @Override
    protected Single<Bitmap[]> buildObservableWithParams(GarageObject garage, FineItem fine) {
        return source.fetchImages(garage, fine);
    }
}
