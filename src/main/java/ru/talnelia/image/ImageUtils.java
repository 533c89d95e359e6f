/*
 * Holds small static helpers for images: density-based dp to pixel conversion, saving a Bitmap as
 * a JPEG file, and showing a bitmap with rounded corners in an ImageView. saveBitmap validates its
 * input, then relies on writeJpeg.
 */
package ru.talnelia.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.File;
import java.io.FileOutputStream;

import ru.talnelia.file.FileUtils;

public class ImageUtils {

    /**
     * For example, at density 2.0, 16 dp gives 32 px.
     */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns the absolute path only when writeJpeg reports success. An empty path, a null bitmap
     * or any write failure gives null.
     */
    public static String saveBitmap(String pathname, Bitmap bitmap, int quality) {
        if (TextUtils.isEmpty(pathname) || bitmap == null) {
            return null;
        }

        File file = new File(pathname);
        boolean saved = writeJpeg(file, bitmap, quality);
        return saved ? file.getAbsolutePath() : null;
    }

    public static void setRounded(ImageView target, int bitmapRes, int radiusRes) {
        // decodeResource can return null, and the overload below handles that by clearing the
        // image.
        setRounded(target, BitmapFactory.decodeResource(target.getResources(), bitmapRes), radiusRes);
    }

    public static void setRounded(ImageView target, Bitmap bitmap, int radiusRes) {
        if (bitmap == null) {
            // A null bitmap clears the view instead of leaving the previous image in place.
            target.setImageBitmap(null);
            return;
        }
        Resources resources = target.getResources();
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
        // radiusRes is a dimension resource id, resolved to pixels here.
        roundedBitmapDrawable.setCornerRadius(resources.getDimensionPixelSize(radiusRes));
        target.setImageDrawable(roundedBitmapDrawable);
    }

    /**
     * Any existing file is replaced; a Throwable while writing or a failed compression gives false.
     * quality is the JPEG quality, 0 to 100.
     */
    public static boolean writeJpeg(File file, Bitmap bitmap, int quality) {
        FileOutputStream fos = null;
        try {
            // The boolean results of delete and createNewFile are not checked. An unwritable
            // location surfaces as an exception from FileOutputStream, which is caught below and
            // returns false.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed on success, on a false compress result and on a thrown error
            // alike.
            FileUtils.closeQuietly(fos);
        }
    }
}
