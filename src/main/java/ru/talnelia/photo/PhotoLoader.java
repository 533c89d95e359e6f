/*
 * Adapts a PhotoSource to RxTask: buildObservable returns the Single that source.fetch yields for
 * the request, unchanged.
 */
package ru.talnelia.photo;

import android.graphics.Bitmap;

import io.reactivex.Single;

import ru.talnelia.task.RxTask;

public class PhotoLoader extends RxTask<Bitmap, PhotoRequest> {
    private final PhotoSource source;

    public PhotoLoader(PhotoSource source) {
        this.source = source;
    }

    @Override
    protected Single<Bitmap> buildObservable(PhotoRequest request) {
        return source.fetch(request);
    }
}
