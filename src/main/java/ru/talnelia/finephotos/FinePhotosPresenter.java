/*
 * Loads a fine's photos for FinePhotosView through FineImageUseCase. setItems must supply both the
 * garage object and the fine item before loadPhotos runs. loadPhotos shows loading, runs the use
 * case and hides loading again on either success or error. stop disposes the use case.
 */
package ru.talnelia.finephotos;

import ru.talnelia.api.model.FineItem;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.fines.images.FineImageUseCase;
import ru.talnelia.mvp.BasePresenter;

public class FinePhotosPresenter extends BasePresenter<FinePhotosView, Void> {

    private FineImageUseCase interactor;
    private FineItem fineItem;
    private GarageObject garageObject;

    public FinePhotosPresenter(FineImageUseCase interactor) {
        this.interactor = interactor;
    }

    public void setItems(GarageObject garageObject, FineItem fineItem) {
        this.garageObject = garageObject;
        this.fineItem = fineItem;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        interactor.dispose();
    }

    public void loadPhotos() {
        // With either item missing the call does nothing, not even showing the loading state.
        if (garageObject == null || fineItem == null) {
            return;
        }

        getView().showLoading();

        interactor.executeWithParams(garageObject,
                fineItem,
                bitmaps -> {
                    getView().hideLoading();
                    getView().showPhotos(bitmaps);
                },

                throwable -> {
                    getView().hideLoading();
                    // The error reaches the view as the throwable's localized message.
                    getView().showMessage(throwable.getLocalizedMessage());
                });
    }
}
