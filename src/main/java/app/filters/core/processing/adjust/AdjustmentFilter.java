/*
 * Describes one colour change as numbers and writes it out as a ColorMatrix step that ImageFilter
 * chains with others.
 */
package app.filters.core.processing.adjust;

import android.graphics.ColorMatrix;

/**
 * One colour adjustment: brightness (-255..255, added to red, green and blue), contrast (1: as
 * is), saturation (1: as is, 0: grey) and a per-channel gain (1: as is).
 */
public class AdjustmentFilter {
    private final int brightness;
    private final float contrast;
    private final float saturation;
    private final float[] gain;

    public AdjustmentFilter(int brightness) {
        this(brightness, 1f, 1f, 1f, 1f, 1f);
    }

    public AdjustmentFilter(int brightness, float contrast, float saturation, float red, float green, float blue) {
        this.brightness = brightness;
        this.contrast = contrast;
        this.saturation = saturation;
        this.gain = new float[]{red, green, blue};
    }

    /** The adjustment as a colour matrix, applied after the ones before it. */
    public void appendTo(ColorMatrix matrix) {
        ColorMatrix step = new ColorMatrix();
        step.setSaturation(saturation);
        // Contrast scales each channel around 128. With a contrast of 1.1, a gain of 1 and no
        // brightness, an input of 128 gives 140.8 − 12.8 = 128, so mid-grey stays put.
        float offset = brightness + 128 * (1 - contrast);
        ColorMatrix tone = new ColorMatrix(new float[]{
                contrast * gain[0], 0, 0, 0, offset,
                0, contrast * gain[1], 0, 0, offset,
                0, 0, contrast * gain[2], 0, offset,
                0, 0, 0, 1, 0});
        // Saturation is applied first, then contrast, gain and brightness.
        step.postConcat(tone);
        // postConcat places this step after everything already in the matrix.
        matrix.postConcat(step);
    }
}
