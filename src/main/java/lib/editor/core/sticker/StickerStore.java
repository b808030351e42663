/*
 * A single static slot shared across screens; a bitmap set here stays until something replaces it.
 */
package lib.editor.core.sticker;

import android.graphics.Bitmap;

/** The overlay the frame editor starts with; null when there is none. */
public class StickerStore {
    public static Bitmap overlay;
}
