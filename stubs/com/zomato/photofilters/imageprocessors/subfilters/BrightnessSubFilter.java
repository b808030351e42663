// Stand-in for the Zomato photo filters library's brightness sub-filter
// (com.github.zomato:androidphotofilters, not served by any registry here): adds the brightness to the
// red, green and blue of every pixel, clamped to 0..255.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

public class BrightnessSubFilter {
    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    /** Changes a mutable bitmap in place, else a mutable copy, and returns it. */
    public Bitmap process(Bitmap bitmap) {
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = out.getWidth();
        int height = out.getHeight();
        int[] pixels = new int[width * height];
        out.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xFF000000) | (clamp(((p >> 16) & 0xFF) + brightness) << 16)
                    | (clamp(((p >> 8) & 0xFF) + brightness) << 8) | clamp((p & 0xFF) + brightness);
        }
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
