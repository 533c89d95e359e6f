/*
 * Contract for producing a Bitmap asynchronously as a Single from a PhotoRequest.
 */
package ru.talnelia.photo;

import android.graphics.Bitmap;

import io.reactivex.Single;

public interface PhotoSource {
    Single<Bitmap> fetch(PhotoRequest request);
}
