/*
 * Drives a PhotoView from a PhotoLoader: start shows progress and runs the loader on the current
 * request, each outcome hides progress before showing the bitmap or the error text, and stop
 * disposes the loader.
 */
package ru.talnelia.photo;

import ru.talnelia.mvp.BasePresenter;
import timber.log.Timber;

public class PhotoPresenter extends BasePresenter<PhotoView, Object> {
    private PhotoLoader loader;
    private PhotoRequest request;

    public PhotoPresenter(PhotoLoader loader) {
        this.loader = loader;
    }

    public void setRequest(PhotoRequest request) {
        this.request = request;
    }

    @Override
    public void start() {
        // Does nothing until setRequest has supplied a request.
        if (request == null) return;

        getView().showProgress();

        loader.execute(request,
                bitmap -> {
                    getView().hideProgress();
                    getView().showBitmap(bitmap);
                },
                e -> {
                    Timber.d(e);
                    getView().hideProgress();
                    getView().showMessage(e.toString());
                });
    }

    @Override
    public void stop() {
        loader.dispose();
    }
}
