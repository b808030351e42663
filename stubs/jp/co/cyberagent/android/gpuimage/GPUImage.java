/*
 * Stand-in for GPUImage (jp.co.cyberagent.android:gpuimage), which renders through OpenGL ES and
 * cannot run off a device: the members the frame editor calls, filtering on the CPU.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {
    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    /**
     * Ignores the context, while the library throws without OpenGL ES 2.0 support.
     */
    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** The image with the filter applied, as a new bitmap. */
    public Bitmap getBitmapWithFilterApplied() {
        return filter.apply(image);
    }
}
