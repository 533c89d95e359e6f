/*
 * Mutable parameters for a photo fetch: a Uri, which stays null until set, and a target width and
 * height, which stay 0 until set.
 */
package ru.talnelia.photo;

import android.net.Uri;

public final class PhotoRequest {
    private Uri uri;
    private int width;
    private int height;

    public final int getHeight() {
        return height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setUri(Uri uri) {
        this.uri = uri;
    }

    public final int getWidth() {
        return width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final Uri getUri() {
        return this.uri;
    }
}
