/*
 * Callbacks FinePhotosPresenter uses to show loading, deliver bitmaps and hide loading.
 */
package ru.talnelia.finephotos;

import android.graphics.Bitmap;

import ru.talnelia.mvp.MessageView;

public interface FinePhotosView extends MessageView {
    void showLoading();

    void showPhotos(Bitmap[] bitmaps);

    void hideLoading();
}
