/*
 * Decodes in two passes: the first reads only the header to get the size, the second decodes the
 * pixels at the chosen sample.
 */
package lib.common.core.media.image.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageUtils {

    /** Decodes the file with the largest power-of-two sample that keeps both sides at or above maxSize; null if it is no image. */
    public static Bitmap decodeSampled(File file, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles the sample while halving again keeps both sides at or above maxSize. For 4000 x
        // 3000 with maxSize 1000 it stops at 2, since 4 would give 750 on the short side.
        while (options.outWidth / (sampleSize * 2) >= maxSize && options.outHeight / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
