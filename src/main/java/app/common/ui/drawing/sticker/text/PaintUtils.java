/*
 * Turns a Paint's text alignment into the index the text editor uses.
 */
package app.common.ui.drawing.sticker.text;

import android.graphics.Paint;

public class PaintUtils {

    /** 0 left, 1 centre, 2 right: the alignment index TextFragment.setAlignment takes. */
    public static int getAlignment(Paint paint) {
        // LEFT, and any alignment not listed, map to 0.
        switch (paint.getTextAlign()) {
            case CENTER:
                return 1;
            case RIGHT:
                return 2;
            default:
                return 0;
        }
    }
}
