package ru.talnelia.photo;

import ru.talnelia.ui.base.BasePresenter;

public class PhotoPresenter extends BasePresenter<PhotoView> {
    private PhotoLoader loader;
    private PhotoRequest request;

    public PhotoPresenter(PhotoLoader loader) {
        this.loader = loader;
    }

    public void setRequest(PhotoRequest request) {
        this.request = request;
    }

    @Override
    public void start2() {
        // Without a request nothing loads and the view is never touched.
        if (request == null) return;

        getView().showProgress();

        loader.execute(request,
                bitmap -> {
                    getView().hideProgress();
                    getView().showBitmap(bitmap);
                },
                e -> {
                    f.a.a_2.a(e);
                    // Progress is hidden on both success and error, so it never stays visible.
                    getView().hideProgress();
                    getView().showMessage(e.toString());
                });
    }

    @Override
    public void stop() {
        loader.dispose();
    }
}
