package ru.talnelia.photo;

import android.graphics.Bitmap;

import io.reactivex.j;

/**
 * Supplies the bitmap result for a request; PhotoLoader forwards every request here.
 */
public interface PhotoSource {
    j<Bitmap> fetch(PhotoRequest request);
}
