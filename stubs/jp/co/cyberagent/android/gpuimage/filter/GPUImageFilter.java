/* Stand-in for GPUImage's filter base (see stubs/jp/co/cyberagent/android/gpuimage/GPUImage.java): no change. */
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public class GPUImageFilter {
    public Bitmap apply(Bitmap image) {
        return image.copy(Bitmap.Config.ARGB_8888, true);
    }
}
