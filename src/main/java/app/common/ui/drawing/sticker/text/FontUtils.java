/*
 * Loads typefaces from the app's assets and caches them by path in a static map, so each font file
 * is read at most once per process.
 */
package app.common.ui.drawing.sticker.text;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/** Typefaces from the assets, each loaded once. */
public class FontUtils {
    private static final Map<String, Typeface> cache = new HashMap<>();

    /** The typeface of the font file at assetPath, or null when it cannot be loaded. */
    public static synchronized Typeface getTypeface(Context context, String assetPath) {
        // Failures are not cached, so a failing path is tried again on every call; synchronized
        // keeps two threads from loading the same path at once.
        Typeface typeface = cache.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                cache.put(assetPath, typeface);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return typeface;
    }
}
