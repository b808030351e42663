/*
 * Stand-in for GPUImage's two-input filter (see stubs/jp/co/cyberagent/android/gpuimage/GPUImage.java):
 * each pixel of the image is blended with the second bitmap's pixel at the same place, stretched to
 * the image's size.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public abstract class GPUImageTwoInputFilter extends GPUImageFilter {
    private Bitmap second;

    public void setBitmap(Bitmap bitmap) {
        second = bitmap;
    }

    @Override
    public Bitmap apply(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] base = new int[width * height];
        int[] overlay = new int[width * height];
        image.getPixels(base, 0, width, 0, 0, width, height);
        // Stretches the second bitmap with nearest-neighbour sampling, whereas the library's
        // texture lookup interpolates linearly.
        Bitmap.createScaledBitmap(second, width, height, false).getPixels(overlay, 0, width, 0, 0, width, height);
        for (int i = 0; i < base.length; i++) {
            base[i] = blend(base[i], overlay[i]);
        }
        return Bitmap.createBitmap(base, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    protected abstract int blend(int base, int overlay);
}
