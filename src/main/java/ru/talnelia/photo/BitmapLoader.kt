/*
 * Each time the Single is subscribed, it decodes a bitmap from the request's uri, downsampled
 * toward the requested width and height.
 */
package ru.talnelia.photo

import android.content.Context
import android.graphics.Bitmap
import io.reactivex.Single
import ru.talnelia.image.BitmapDecoder

class BitmapLoader(val context: Context) : PhotoSource {
    override fun fetch(params: PhotoRequest): Single<Bitmap> = Single.fromCallable {
        BitmapDecoder.decodeSampledBitmap(context, params.uri, params.width, params.height)
    }
}
