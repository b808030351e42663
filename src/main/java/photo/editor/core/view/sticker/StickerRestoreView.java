/*
 * Builds the restore brush: the EraserView constructor takes the sticker and restoreBitmap, then
 * setMode(MODE_RESTORE) switches the inherited erasing to restoring.
 */
package photo.editor.core.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;

/** The restore brush: an eraser in mode 3 that paints the pixels of restoreBitmap back on the sticker. */
public class StickerRestoreView extends EraserView {
    public StickerRestoreView(Context context, StickerView stickerView, Bitmap restoreBitmap) {
        super(context, stickerView, restoreBitmap);
        setMode(MODE_RESTORE);
    }
}
