/*
 * Holds one bitmap. release recycles it and clears the field, so a second call does nothing.
 */
package lib.collage.core.editor.view.canvas;

import android.graphics.Bitmap;

/**
 * An off-screen bitmap the collage view may draw into; released with the screen.
 */
public class CanvasBuffer {
    public Bitmap bitmap;

    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
