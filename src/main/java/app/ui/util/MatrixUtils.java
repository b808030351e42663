/*
 * Builds a matrix that fits a bitmap inside a box.
 */
package app.ui.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class MatrixUtils {

    /** A matrix that scales the bitmap to fit width x height and centres it there. */
    public static Matrix fitCenter(Bitmap bitmap, int width, int height) {
        // Takes the smaller ratio so the whole bitmap fits: a 200x100 bitmap in a 400x400 box gets
        // scale 2 and is shifted 100 down.
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
        return matrix;
    }
}
