/*
 * Static helpers that decode bitmaps for brushes, stickers and frames from the app's assets or
 * from a file path, scaling each down so its longer side fits maxSize. The two loaders share the
 * same scaling rule. getSavePath gives the folder name that other screens save into and list.
 */
package base.editor.lib.core.photo.utils.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** Decodes the bitmaps of brushes, stickers and frames. */
public class BrushBitmapLoader {

    /**
     * Decodes an asset; maxSize -1 keeps its size, otherwise it is scaled down to fit a square of
     * maxSize. Returns null when the asset cannot be read.
     */
    public static Bitmap loadFromAssets(Context context, String assetPath, int maxSize) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // No scaling happens when decoding fails, when maxSize is 0 or below, or when the
            // longer side already fits; the decoded bitmap is then returned as it is.
            if (bitmap == null || maxSize <= 0 || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize) {
                return bitmap;
            }
            // The longer side sets one scale for both sides, so the aspect ratio is kept:
            // 2000x1000 with maxSize 500 gives 0.25 and 500x250.
            float scale = maxSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
            // Rounding with a floor of 1 keeps a very thin image from collapsing to a zero-pixel
            // side.
            return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        } catch (IOException e) {
            return null;
        }
    }

    /** Decodes a file, scaled down like loadFromAssets; null when it cannot be read. */
    public static Bitmap loadFromFile(String path, int maxSize) {
        Bitmap bitmap;
        // Only reading is inside the try; a file that opens but does not decode gives null from
        // decodeStream, which the check below returns as it is.
        try (InputStream in = new java.io.FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        if (bitmap == null || maxSize <= 0 || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize) {
            return bitmap;
        }
        float scale = maxSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** Folder the edited pictures are saved in, ending with a separator. */
    public static String getSavePath(Context context) {
        // The folder is only named here and not created; callers that write into it must create it
        // themselves.
        return new java.io.File(context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "PhotoEditor").getAbsolutePath() + "/";
    }
}
