/*
 * Blurs a picture cheaply for a collage background. applyEffect shrinks the source, copies its
 * pixels into an int array, runs repeated horizontal and vertical box passes over that array in
 * place, and builds a new ARGB bitmap from the result. layerCount is shared state that
 * getLayerCount reports for the most recent call.
 */
package base.editor.lib.core.photo.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blur for the collage background: the picture is shrunk to a quarter, then box-blurred three
 * times (close to a gaussian) with a radius of a quarter of the one asked for.
 */
public class EffectProcessor {
    public static final int PASSES = 3;
    private int layerCount;

    public Bitmap applyEffect(Context context, Bitmap source, int radius) {
        // Dividing by 4 with a floor of 1 keeps sources under 4 pixels wide or tall from giving a
        // zero-sized bitmap; a 1000x800 source becomes 250x200.
        int width = Math.max(1, source.getWidth() / 4);
        int height = Math.max(1, source.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // The reach is on the shrunk picture. Radius 20 gives reach 5, so each window spans up to
        // 11 pixels; any radius below 4 gives reach 0, and the picture comes back only shrunk,
        // with no passes.
        int reach = Math.max(0, radius / 4);
        layerCount = reach > 0 ? PASSES : 0;
        for (int pass = 0; pass < layerCount; pass++) {
            // The horizontal pass must finish before the vertical one reads the same array;
            // together they average a square neighbourhood.
            boxBlur(pixels, width, height, reach, true);
            boxBlur(pixels, width, height, reach, false);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** How many blur passes the last effect made. */
    public int getLayerCount() {
        return layerCount;
    }

    private static void boxBlur(int[] pixels, int width, int height, int reach, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        // Each row or column is copied out first, so every average uses that line's values from
        // before this pass and not pixels already blurred in the same sweep.
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[horizontal ? l * width + i : i * width + l];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the line's ends and n counts only the pixels actually
                // summed, so edge pixels average fewer neighbours instead of reading past the
                // array.
                for (int k = Math.max(0, i - reach); k <= Math.min(length - 1, i + reach); k++, n++) {
                    // The unsigned shift keeps alpha in 0-255; a signed shift would give a
                    // negative value for opaque pixels.
                    a += line[k] >>> 24;
                    r += (line[k] >> 16) & 0xFF;
                    g += (line[k] >> 8) & 0xFF;
                    b += line[k] & 0xFF;
                }
                // Channels are averaged separately and repacked into ARGB; integer division rounds
                // down, so an average of 254.6 stores 254.
                pixels[horizontal ? l * width + i : i * width + l] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, boolean filter) {
        return Bitmap.createBitmap(source, x, y, width, height);
    }
}
