/*
 * Stand-in for GPUImage's colour blend (see stubs/jp/co/cyberagent/android/gpuimage/GPUImage.java):
 * the hue and saturation of the second bitmap with the luminosity of the image, mixed by the second
 * bitmap's alpha; the image keeps its alpha.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Color;

public class GPUImageColorBlendFilter extends GPUImageTwoInputFilter {
    private static float lum(float r, float g, float b) {
        return 0.3f * r + 0.59f * g + 0.11f * b;
    }

    @Override
    protected int blend(int base, int overlay) {
        float br = Color.red(base) / 255f, bg = Color.green(base) / 255f, bb = Color.blue(base) / 255f;
        float or = Color.red(overlay) / 255f, og = Color.green(overlay) / 255f, ob = Color.blue(overlay) / 255f;
        float oa = Color.alpha(overlay) / 255f;
        float d = lum(br, bg, bb) - lum(or, og, ob);
        float r = or + d, g = og + d, b = ob + d;
        float l = lum(r, g, b);
        float n = Math.min(r, Math.min(g, b));
        float x = Math.max(r, Math.max(g, b));
        if (n < 0) {
            r = l + (r - l) * l / (l - n);
            g = l + (g - l) * l / (l - n);
            b = l + (b - l) * l / (l - n);
        }
        if (x > 1) {
            r = l + (r - l) * (1 - l) / (x - l);
            g = l + (g - l) * (1 - l) / (x - l);
            b = l + (b - l) * (1 - l) / (x - l);
        }
        return Color.argb(Color.alpha(base),
                Math.round((br * (1 - oa) + r * oa) * 255),
                Math.round((bg * (1 - oa) + g * oa) * 255),
                Math.round((bb * (1 - oa) + b * oa) * 255));
    }
}
