/*
 * View callbacks for a photo screen: progress toggling, bitmap display and messages.
 */
package ru.talnelia.photo;

import android.graphics.Bitmap;

import ru.talnelia.mvp.MessageView;

public interface PhotoView extends MessageView {
    void showBitmap(Bitmap bitmap);
    void showProgress();
    void hideProgress();
}
