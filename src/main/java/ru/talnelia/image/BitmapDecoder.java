/*
 * Decodes a Bitmap from a Uri so that it fits a maximum width and height, then turns it upright
 * according to the EXIF orientation tag. decodeSampledBitmap opens the source several times
 * through getStream, closing each stream before opening the next: first to read the orientation,
 * then to read only the dimensions, then once per decode attempt. getStream chooses a route by the
 * Uri scheme: app assets, plain file paths, the content resolver, or HTTP with redirects followed
 * by hand. The sample size comes from the dimensions measured against slightly enlarged limits.
 * decodeWithRetry coarsens the sample after an OutOfMemoryError, and
 * BitmapTransformer.fitAndOrient does the final scaling and rotation.
 */
package ru.talnelia.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.talnelia.device.DeviceInfo;
import ru.talnelia.file.FileUtils;

/**
 * Это обертка над Android API для загрузки Bitmap
 */
public final class BitmapDecoder {

    /**
     * Позволяет загружать картинку из любого источника с учетом ориентации в ручную.
     *
     * @param context android context
     * @param uri     cannot be null.
     * @param maxW    максимальная ширина на выходе
     * @param maxH    максимальная высота на выходе
     * @return bitmap; если загрузить не удалось, бросает RuntimeException
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int maxW, int maxH) {
        // ExifInterface reads from this stream, so it is closed afterwards and a fresh stream is
        // opened for the bounds pass.
        InputStream is = getStream(context, uri);
        if (is == null) {
            throw new RuntimeException("Stream is null");
        }
        int orientation;
        try {
            ExifInterface exif = new ExifInterface(is);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException ignore) { // не на всех файлах работает
            // An unreadable EXIF block counts as orientation 1, and a missing tag gives 0;
            // fitAndOrient rotates for neither value.
            orientation = ExifInterface.ORIENTATION_NORMAL;
        } finally {
            try {
                is.close();
            } catch (IOException ignore) {}
        }

        // загружаем размеры и считаем sample
        Bitmap bitmap = null;
        is = getStream(context, uri);
        // readImageBounds writes the width to index 0 and the height to index 1, and leaves both
        // at zero if it fails.
        int[] v = new int[2];
        boolean boundsLoaded = readImageBounds(is, v);
        FileUtils.closeQuietly(is);
        // If the bounds could not be read, the bitmap stays null and the RuntimeException below is
        // thrown.
        if (boundsLoaded) {
            int currW = v[0];
            int currH = v[1];
            int viewW = maxW;
            int viewH = maxH;
            // The limits grow by 20 percent, truncated to int, before sampling. For maxW 1000,
            // maxH 800 and a 4000x3000 image at orientation 1, the limits become 1200x960, the
            // ratios are 3.33 and 3.125, and the sample is 4.
            double coeff = 1.2;
            viewW *= coeff;
            viewH *= coeff;
            int sampleSize = calculateSampleSize(currW, currH, viewW, viewH, orientation);

            BitmapFactory.Options options = createDecodeOptions();
            // Небольшие картинки загружаем без уменьшения для более качественного рескейла.
            if (currW < maxW * 1.5f + 100 && currH < maxH * 1.5f) {
                options.inSampleSize = 1;
            } else {
                options.inSampleSize = sampleSize;
            }
            bitmap = decodeWithRetry(context, uri, options, maxW, maxH, orientation, 0);
        }
        if (bitmap == null) {
            throw new RuntimeException("Bitmap is null");
        }
        return bitmap;
    }

    // На случай OutOfMemoryError. Позволяет уменьшить качество до приемлемого.
    private static Bitmap decodeWithRetry(Context context,
            Uri uri, BitmapFactory.Options options, int maxW, int maxH, int orientation, int attempt) {
        // Attempts 0 through 10 may decode, which gives at most 11 tries. After that, null makes
        // decodeSampledBitmap throw.
        if (attempt > 10) {
            return null;
        }
        // Each attempt reopens the source because the previous stream was consumed and closed.
        InputStream is = getStream(context, uri);
        if (is == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            // A null result from decodeStream is returned as is, with no retry. Only an
            // OutOfMemoryError triggers another attempt.
            bitmap = BitmapFactory.decodeStream(is, null, options);
            FileUtils.closeQuietly(is);
            if (bitmap != null) {
                // защита от переполнения и переворачиваем как надо
                Bitmap processed = BitmapTransformer.fitAndOrient(bitmap, maxW, maxH, orientation);
                // Если был создан новый битмап, исходный больше не нужен
                if (bitmap != processed) {
                    // The original is recycled only when fitAndOrient made a new bitmap. When it
                    // returns its argument, recycling would destroy the result.
                    bitmap.recycle();
                }
                bitmap = processed;
            }
        } catch (OutOfMemoryError tooBad) {
            FileUtils.closeQuietly(is);
            // The bitmap is non-null here only when the error came from fitAndOrient after a
            // successful decode. It is freed before the next attempt.
            if (bitmap != null) {
                bitmap.recycle();
            }
            // ухудшаем качество изображения
            options.inSampleSize++;
            // Each retry raises the sample by one on the same options object, for example 4, then
            // 5, then 6, until a decode succeeds or the limit is reached.
            bitmap = decodeWithRetry(context, uri, options, maxW, maxH, orientation, attempt + 1);
        }
        return bitmap;
    }

    private static BitmapFactory.Options createDecodeOptions() {
        // With inScaled off, no density scaling is applied, so the output size depends only on
        // inSampleSize. The decoder gets a 16 KiB scratch buffer.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888; // default
        options.inDither = false;
        options.inJustDecodeBounds = false; // decode content
        options.inPurgeable = false;
        options.inInputShareable = false;
        options.inTempStorage = new byte[16 * 1024];
        return options;
    }

    private static InputStream openStream(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        // On KitKat or later a file-descriptor stream is tried first. Any exception falls through
        // to openInputStream.
        if (DeviceInfo.isKitKatOrLater()) {
            try {
                return openFileDescriptorStream(context, uri);
            } catch (Exception e) {
                // Ignore
            }
        }
        InputStream res;
        try {
            // If the resolver throws FileNotFoundException, a filesystem path from
            // FileUtils.getPathFromUri is opened directly, and the result is null if none is
            // found. Other exceptions are not caught here.
            return context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            res = null;
            // Пытаемся получить путь к файлу и открыть его напрямую
            String path = FileUtils.getPathFromUri(context, uri);
            if (path != null) {
                res = openFileStream(path);
            }
        }
        return res;
    }

    private static InputStream openHttpStream(Uri uri) {
        URL url;
        InputStream res;
        try {
            url = new URL(uri.toString());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Redirects are followed by hand. On 301, 302 or 303 the Location header is opened
            // recursively, each time on a new connection.
            connection.setInstanceFollowRedirects(false);
            switch (connection.getResponseCode()) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    String newUrl = connection.getHeaderField("Location");
                    res = openHttpStream(Uri.parse(newUrl));
                    break;
                default:
                    // getInputStream throws for error status codes, and the catch below turns that
                    // into null.
                    res = connection.getInputStream();
            }
        } catch (Exception e) {
            res = null;
        }
        return res;
    }

    private static InputStream openFileStream(String path) {
        InputStream res;
        try {
            // Any failure gives null instead of an exception, so getStream can move on to its next
            // route.
            res = new FileInputStream(path);
        } catch (Exception e) {
            res = null;
        }
        return res;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private static InputStream openFileDescriptorStream(Context context, Uri uri) throws FileNotFoundException {
        // Closing the AutoCloseInputStream also closes the underlying ParcelFileDescriptor.
        return new ParcelFileDescriptor.AutoCloseInputStream(
                context.getContentResolver().openFileDescriptor(uri, "r"));
    }

    /**
     * Проверяет размеры картинки заходя внутрь bitmap, но не разворачивая ее в памяти.
     *
     * @param v результат
     * @return true if loaded
     */
    private static boolean readImageBounds(InputStream is, int[] v) {
        if (is == null) {
            return false;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream reads only the header and fills outWidth and
        // outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        // A header that cannot be read leaves the sizes non-positive. The result is then false and
        // v is not touched.
        if (options.outHeight > 0 && options.outWidth > 0) {
            v[0] = options.outWidth;
            v[1] = options.outHeight;
            return true;
        }
        return false;
    }

    private static InputStream getStream(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        final String scheme = uri.getScheme();
        // A scheme that is null, empty or begins with "/" is treated as a bare path.
        final boolean mightBeFile = scheme == null || scheme.equals("") || scheme.startsWith("/");
        if (mightBeFile || "file".equals(scheme)) {
            InputStream ret = null;
            if ("file".equals(scheme) && uri.getPath().startsWith("/android_asset/")) {
                try {
                    final String key = uri.getPath().substring("/android_asset/".length());
                    ret = context.getAssets().open(key);
                } catch (IOException ioe) {
                    ret = null;
                }
                return ret;
            } else {
                // try common file by uri
                ret = openFileStream(uri.getPath());
                if (ret != null) {
                    return ret;
                }
                // пробуем путь с префиксом file://
                if (mightBeFile) {
                    ret = openFileStream("file://" + uri);
                    if (ret != null) {
                        return ret;
                    }
                }
                // as is
                ret = openStream(context, uri);
                return ret;
            }
        } else if ("content".equals(scheme)) {
            return openStream(context, uri);
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            return openHttpStream(uri);
        } else {
            // Unknown schemes go through the content resolver, the same way as content.
            return openStream(context, uri);
        }
    }

    /**
     * Returns the smallest integer factor that brings both sides within maxW and maxH once
     * quarter-turn orientations are accounted for.
     */
    private static int calculateSampleSize(int currW, int currH, int maxW, int maxH, int orientation) {
        // Quarter turns (orientations 5 to 8) swap width and height, so the sample is computed
        // against the rotated bounds.
        if (orientation >= 5 && orientation <= 8) {
            // меняем местами ширину и высоту
            int tmp = currW;
            //noinspection SuspiciousNameCombination
            currW = currH;
            currH = tmp;
        }
        final double wSample = currW / (double) maxW;
        final double hSample = currH / (double) maxH;
        // For a 3000x4000 image at orientation 6, the sides swap to 4000x3000. Against 1200x960
        // this gives ceil(max(3.33, 3.125)) = 4. An image already within the limits gives 1.
        return (int) Math.ceil(Math.max(wSample, hSample));
    }
}
