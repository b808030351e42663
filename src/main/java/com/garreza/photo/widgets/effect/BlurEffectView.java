/*
 * Holds a copy of the picture at the requested size and computes the blurred result from its
 * pixels in plain Java. Every setter and touch goes through changed, which drops the cached render
 * and invalidates the view. The next onDraw renders once and draws the cache through the display
 * matrix, so several setter calls between frames cost a single render. Touch points are mapped
 * back through the inverse of that matrix, so the blur centre is kept in bitmap pixels.
 */
package com.garreza.photo.widgets.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture with one of three blurs: 0 focal (sharp circle, blurred around it), 1 motion
 * (smeared along an angle), 2 radial (zoomed out from the centre). A touch moves the centre of the
 * focal and radial blurs. getBitmap renders the current blur into a new bitmap at once.
 */
public class BlurEffectView extends View {
    /**
     * The source is used as is when it is already width by height, and otherwise a scaled copy is
     * made. All rendering reads this bitmap's pixels and dimensions.
     */
    private final Bitmap source;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix inverse = new Matrix();
    /**
     * Maps bitmap pixels to the screen. setMatrixSetup replaces this reference rather than copying
     * it.
     */
    private Matrix matrix = new Matrix();
    /**
     * Holds the cached result of render; null means it is rebuilt on the next draw.
     */
    private Bitmap rendered;
    private int mode;
    private float blurFocal = 0.0005f;
    private float fadeFocal = 255;
    private float sizeFocal = 100;
    private float hardness = 50;
    private float motionStrength = 0.25f;
    private float angleDegrees;
    private float valueBlurRadius = 0.025f;
    /**
     * The blur centre in bitmap pixels, which starts at the middle of the picture.
     */
    private float centerX;
    private float centerY;

    public BlurEffectView(Context context, Bitmap source, int width, int height) {
        super(context);
        this.source = source.getWidth() == width && source.getHeight() == height
                ? source : Bitmap.createScaledBitmap(source, width, height, true);
        centerX = width / 2f;
        centerY = height / 2f;
    }

    public void setMatrixSetup(Matrix matrix) {
        this.matrix = matrix;
        changed();
    }

    public void setModeView(int mode) {
        this.mode = mode;
        changed();
    }

    /** Focal blur step, 0 to 0.002. */
    public void setBlurFocal(float blurFocal) {
        this.blurFocal = blurFocal;
        changed();
    }

    /**
     * How strongly the blur covers the picture, 0 to 255: outside the focal circle, or all of it
     * in the motion and radial modes (the panel's three fade bars all set this one value).
     */
    public void setFadeFocal(float fadeFocal) {
        this.fadeFocal = fadeFocal;
        changed();
    }

    /** Size of the sharp circle, 1 to 300. */
    public void setSizeFocal(float sizeFocal) {
        this.sizeFocal = sizeFocal;
        changed();
    }

    /** Edge of the sharp circle, 0 (soft) to 100 (hard). */
    public void setHardness(float hardness) {
        this.hardness = hardness;
        changed();
    }

    /** Motion blur strength, 0 to 1; the raw slider value is not needed. */
    public void setMotionBlur(float strength, int progress) {
        motionStrength = strength;
        changed();
    }

    /** Length of the motion smear in pixels. */
    public float getDistanceMotion() {
        // The smear length is the strength times the longer side over 10: a strength of 0.25 on a
        // 1000x800 picture gives 25 px.
        return motionStrength * Math.max(source.getWidth(), source.getHeight()) / 10f;
    }

    /** Angle of the smear, 0 to half the distance for 0 to 180 degrees. */
    public void setAngleMotion(float angle) {
        float half = getDistanceMotion() / 2f;
        // The slider value is measured against half the smear distance and turned into degrees:
        // with a distance of 25, a value of 6.25 gives 90 degrees. A zero distance forces 0. The
        // angle is stored in degrees, so a later change of strength keeps it.
        angleDegrees = half > 0 ? angle / half * 180f : 0;
        changed();
    }

    /** Radial blur strength, 0 to 0.1. */
    public void setValueBlurRadius(float value) {
        valueBlurRadius = value;
        changed();
    }

    /** The picture with the current blur, as a new bitmap. */
    public Bitmap getBitmap() {
        // Renders afresh instead of returning the cache, so the caller gets a bitmap of its own.
        return render();
    }

    private void changed() {
        rendered = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rendered == null) {
            rendered = render();
        }
        canvas.drawBitmap(rendered, matrix, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Motion blur has no centre, so touches pass through in that mode.
        if (mode == 1) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        // Inverting the display matrix maps the touch back into bitmap coordinates for the centre.
        matrix.invert(inverse);
        inverse.mapPoints(point);
        centerX = point[0];
        centerY = point[1];
        changed();
        return true;
    }

    private Bitmap render() {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] in = new int[w * h];
        // All pixels go into one row-major array, where index y*w+x is shared by every pass below.
        source.getPixels(in, 0, w, 0, 0, w, h);
        int[] out;
        if (mode == 0) {
            out = focal(in, w, h);
        } else if (mode == 1) {
            float distance = getDistanceMotion();
            double angle = Math.toRadians(angleDegrees);
            out = smear(in, w, h, (float) Math.cos(angle) * distance, (float) Math.sin(angle) * distance, false);
        } else {
            // The radial zoom fraction is 3 times the radius value: 0.025 gives 0.075, so the
            // samples run from each pixel 7.5 percent of the way toward the centre.
            out = smear(in, w, h, valueBlurRadius * 3, 0, true);
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Box blur around the focal circle, mixed in by distance from its centre. */
    private int[] focal(int[] in, int w, int h) {
        // The box radius scales blurFocal over its 0.002 maximum to one fortieth of the longer
        // side: 0.0005 on 1000 px gives round(6.25) = 6.
        int radius = Math.round(blurFocal / 0.002f * Math.max(w, h) / 40f);
        // A horizontal pass followed by a vertical pass forms a 2D box blur. A radius of 0 returns
        // the input unchanged.
        int[] blurred = boxBlur(boxBlur(in, w, h, radius, true), w, h, radius, false);
        // The outer radius is sizeFocal over 300 of half the shorter side, and at least 1: a size
        // of 100 on 800 px gives about 133.3.
        float outer = Math.max(1, sizeFocal / 300f * Math.min(w, h) / 2f);
        // Hardness sets where the ramp starts: 50 puts the inner radius at half the outer one,
        // here 66.7.
        float inner = outer * hardness / 100f;
        int[] out = new int[in.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float d = (float) Math.hypot(x - centerX, y - centerY);
                // The weight t is 0 inside the inner radius, 1 beyond the outer one and linear
                // between them: d = 100 with radii 66.7 and 133.3 gives 0.5. When the two radii
                // are equal, the first two tests cover every d, so the division is never reached.
                float t = d <= inner ? 0 : d >= outer ? 1 : (d - inner) / (outer - inner);
                // fadeFocal scales the weight: 255 gives full blur outside the circle and 0 leaves
                // the picture untouched.
                out[y * w + x] = mix(in[y * w + x], blurred[y * w + x], t * fadeFocal / 255f);
            }
        }
        return out;
    }

    /**
     * Averages samples along a line: a fixed offset (dx, dy) for motion, or towards the centre
     * by the fraction dx of the distance for the radial blur.
     */
    private int[] smear(int[] in, int w, int h, float dx, float dy, boolean radial) {
        // Takes 16 samples, with t running from 0 to 1 in steps of 1/15.
        int samples = 16;
        int[] out = new int[in.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int i = 0; i < samples; i++) {
                    float t = i / (float) (samples - 1);
                    float sx;
                    float sy;
                    if (radial) {
                        // In the radial case, k falls from 1 to 1 - dx, so the samples run from
                        // the pixel itself toward the centre.
                        float k = 1 - dx * t;
                        sx = centerX + (x - centerX) * k;
                        sy = centerY + (y - centerY) * k;
                    } else {
                        // In the motion case, the samples are centred on the pixel and run from
                        // minus half to plus half of the offset.
                        sx = x + dx * (t - 0.5f);
                        sy = y + dy * (t - 0.5f);
                    }
                    // Rounded sample positions are clamped to the picture, so smears near the
                    // borders repeat edge pixels.
                    int c = in[clamp(Math.round(sy), h) * w + clamp(Math.round(sx), w)];
                    a += Color.alpha(c);
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                }
                out[y * w + x] = mix(in[y * w + x], Color.argb(a / samples, r / samples, g / samples, b / samples), fadeFocal / 255f);
            }
        }
        return out;
    }

    private static int[] boxBlur(int[] in, int w, int h, int radius, boolean horizontal) {
        if (radius <= 0) {
            return in;
        }
        int[] out = new int[in.length];
        int n = 2 * radius + 1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    // Neighbours outside the picture repeat the edge pixel, and the divisor stays
                    // 2*radius+1.
                    int c = horizontal ? in[y * w + clamp(x + k, w)] : in[clamp(y + k, h) * w + x];
                    a += Color.alpha(c);
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                }
                out[y * w + x] = Color.argb(a / n, r / n, g / n, b / n);
            }
        }
        return out;
    }

    private static int mix(int from, int to, float t) {
        // Interpolates each channel linearly: t 0 keeps from, t 1 gives to, and 0.5 gives the
        // rounded midpoint.
        return Color.argb(Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * t),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }

    private static int clamp(int value, int size) {
        return Math.max(0, Math.min(size - 1, value));
    }
}
