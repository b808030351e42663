/*
 * Holds only the BackgroundListener interface, through which a picker reports a cleared
 * background, a colour, an indexed pattern bitmap or a picture.
 */
package lib.collage.app.background;

import android.graphics.Bitmap;

/**
 * The collage background choices, as reported to the collage screen.
 */
public final class BackgroundFragment {
    public interface BackgroundListener {
        /** The background goes back to a plain fill (colour or pattern). */
        void onBackgroundCleared();

        void onBackgroundColor(int color);

        void onBackgroundPattern(int index, Bitmap bitmap);

        void onBackgroundBitmap(Bitmap bitmap);
    }
}
