package ru.talnelia.image;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Ужимает Bitmap до нужного размера и учитывает ориентацию.
 */
public final class BitmapTransformer {

    static {
        new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Ужимает до размера {@code w} на {@code h} если необходимо учитывая ориентаци.
     * Если {@code orientation == 1 || orientation == 0}, то ориентация игнорируется.
     * Если преобразование не требуется, то возвращается сам аргумент.
     */
    static Bitmap fitAndOrient(Bitmap bitmap, int w, int h, int orientation) {
        int currW = bitmap.getWidth();
        int currH = bitmap.getHeight();
        // EXIF codes 5 to 8 are quarter turns (see orientationMatrix), so the bounds are swapped
        // to compare them against the stored, unrotated width and height.
        if (orientation >= 5 && orientation <= 8) {
            // меняем местами при повороте
            int tmp = w;
            //noinspection SuspiciousNameCombination
            w = h;
            h = tmp;
        }
        // A fit is needed only when a side exceeds its bound; smaller images are never enlarged.
        boolean needFit = currW > w || currH > h;
        if (needFit) {
            final double wRatio = currW / (double) w;
            final double hRatio = currH / (double) h;
            // The side with the larger ratio limits the result and the aspect ratio is kept. For
            // 4000x3000 into 1000x1000, wRatio 4.0 > hRatio 3.0, so the size becomes 1000x750.
            if (wRatio > hRatio) {
                currH = (int) ((double) currH * (w / (double) currW));
                currW = w;
            } else {
                currW = (int) ((double) currW * (h / (double) currH));
                currH = h;
            }
        }
        if (needFit || orientation != 1 && orientation != 0) {
            // Orientation 0 or 1 only scales; any other orientation goes through the rotation or
            // mirror matrix, after the same scaling.
            Matrix matrix = orientationMatrix(orientation);
            matrix.preScale(currW / (float) bitmap.getWidth(), currH / (float) bitmap.getHeight());
            return orientation == 1 || orientation == 0 ? Bitmap.createScaledBitmap(bitmap, currW, currH, true)
                    : applyMatrix(bitmap, matrix);
        }
        // The same instance is returned, so callers can compare by reference to decide whether to
        // recycle the input.
        return bitmap;
    }

    private static Bitmap applyMatrix(Bitmap bitmap, Matrix matrix) {
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Maps EXIF orientation codes to a matrix; 0, 1 and unlisted values give the identity matrix.
     */
    private static Matrix orientationMatrix(int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case 3: // (1::180)
                matrix.setRotate(180F);
                break;
            case 6: // (1::90)
                matrix.setRotate(90F);
                break;
            case 8: // (1::270)
                matrix.setRotate(-90F);
                break;
            case 2: // (-1:0:1)
                matrix.setScale(-1F, 1F);
                break;
            case 4: // (-1::180) relative (-1:0:1) and (1::180)
                matrix.setRotate(180F);
                // postScale mirrors after the rotation, so the order of these two calls matters.
                matrix.postScale(-1F, 1F);
                break;
            case 5: // (-1::90) relative (-1:0:1) and (1::90)
                matrix.setRotate(90F);
                matrix.postScale(-1F, 1F);
                break;
            case 7: // (-1::270) relative (-1:0:1) and (1::270)
                matrix.setRotate(-90F);
                matrix.postScale(-1F, 1F);
                break;
        }
        return matrix;
    }
}
