/*
 * Filters a source bitmap pixel by pixel and draws the result through a caller-set matrix. The
 * filtered bitmap is cached: changing mode or strength drops the cache, so the next draw or getter
 * rebuilds it, while a new matrix only causes a redraw. Every filter samples the untouched source
 * array and writes to a separate one, so no pixel ever reads an already filtered neighbour.
 */
package app.ui.view.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import java.util.Random;

/**
 * Shows a picture with one pixel effect on it. Modes: -1 none, 0 RGB split, 1 RB, 2 GB, 3 RG
 * channel shifts, 4 negative, 5 swirl, 6 pixelate, 9 emboss, 10 sepia, 11 bulge, 12 cross
 * process, 13 glitch, 14 neon, 15 droste, 16 scanlines, 17 red paper, 18 colour tint, 19 TV VHS.
 * setTranslateValues sets the strength of the effect.
 */
public class EffectView extends View {
    private final Bitmap source;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Matrix matrix = new Matrix();
    /**
     * Filtered output for the current mode and amount; null means it must be rebuilt.
     */
    private Bitmap rendered;
    private int mode = -1;
    private int amount = 15;

    public EffectView(Context context, Bitmap source) {
        super(context);
        this.source = source;
    }

    /**
     * Only the transform changes, so the cached render is kept.
     */
    public void setSetUpMatrix(Matrix matrix) {
        this.matrix = matrix;
        invalidate();
    }

    public void setTranslateValues(int amount) {
        this.amount = amount;
        rendered = null;
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        rendered = null;
        invalidate();
    }

    /** The picture with the current effect, as a thumbnail of the same size. */
    public Bitmap getPreview() {
        return render();
    }

    /** The picture with the current effect, at full size. */
    public Bitmap getResultBitmap() {
        // Returns a mutable copy, so callers can draw on it without altering the cached render
        // that getPreview and onDraw share.
        return render().copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Drops the rendered picture; it is made again when next needed. */
    public void release() {
        rendered = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(render(), matrix, paint);
    }

    private Bitmap render() {
        if (rendered == null) {
            rendered = apply(source, mode, amount);
        }
        return rendered;
    }

    /**
     * Each output pixel takes its colour from the source, either at its own place or at a shifted
     * place clamped to the edges; its channels are then clamped and the source alpha is kept.
     */
    static Bitmap apply(Bitmap bitmap, int mode, int amount) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] in = new int[w * h];
        bitmap.getPixels(in, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        // Seeded with amount, so glitch and VHS noise repeat exactly on each render at the same
        // strength.
        Random random = new Random(amount);
        float cx = w / 2f;
        float cy = h / 2f;
        // Swirl and bulge change only the pixels inside the largest centred circle.
        float radius = Math.min(w, h) / 2f;
        int block = Math.max(2, amount);
        for (int y = 0; y < h; y++) {
            // Glitch only: about one row in four shifts sideways by a random amount from -amount
            // to amount, and the short-circuit keeps other modes from using the generator. A
            // negative amount makes the nextInt bound non-positive, which throws.
            int lineShift = mode == 13 && random.nextInt(4) == 0 ? random.nextInt(2 * amount + 1) - amount : 0;
            for (int x = 0; x < w; x++) {
                int c = in[y * w + x];
                int r = Color.red(c);
                int g = Color.green(c);
                int b = Color.blue(c);
                switch (mode) {
                    case 0:
                        // RGB split: red comes from amount pixels to the left and blue from amount
                        // pixels to the right, while green stays in place.
                        r = Color.red(at(in, w, h, x - amount, y));
                        b = Color.blue(at(in, w, h, x + amount, y));
                        break;
                    case 1:
                        r = Color.red(at(in, w, h, x - amount, y));
                        b = Color.blue(at(in, w, h, x + amount, y - amount));
                        break;
                    case 2:
                        g = Color.green(at(in, w, h, x - amount, y));
                        b = Color.blue(at(in, w, h, x + amount, y));
                        break;
                    case 3:
                        r = Color.red(at(in, w, h, x, y - amount));
                        g = Color.green(at(in, w, h, x, y + amount));
                        break;
                    case 4:
                        r = 255 - r;
                        g = 255 - g;
                        b = 255 - b;
                        break;
                    case 5:
                    case 11: {
                        float dx = x - cx;
                        float dy = y - cy;
                        float d = (float) Math.hypot(dx, dy);
                        if (d < radius) {
                            // t runs from 1 at the centre to 0 at the circle's edge, so the effect
                            // fades out toward the edge.
                            float t = 1 - d / radius;
                            float sx;
                            float sy;
                            if (mode == 5) {
                                // Swirl: the rotation reaches amount*4 degrees at the centre, 60
                                // degrees for amount 15, and eases off by t squared.
                                double angle = Math.toRadians(amount * 4) * t * t;
                                sx = cx + (float) (dx * Math.cos(angle) - dy * Math.sin(angle));
                                sy = cy + (float) (dx * Math.sin(angle) + dy * Math.cos(angle));
                            } else {
                                // Bulge: sampling nearer the centre enlarges the middle; amount 15
                                // gives k 0.85 at the centre, and the 0.9 cap keeps k at 0.1 or
                                // more.
                                float k = 1 - Math.min(0.9f, amount / 100f) * t * t;
                                sx = cx + dx * k;
                                sy = cy + dy * k;
                            }
                            c = at(in, w, h, Math.round(sx), Math.round(sy));
                            r = Color.red(c);
                            g = Color.green(c);
                            b = Color.blue(c);
                        }
                        break;
                    }
                    case 6:
                        // Integer division snaps each pixel to its block's corner: with block 15,
                        // x 37 reads from x 30.
                        c = at(in, w, h, x / block * block, y / block * block);
                        r = Color.red(c);
                        g = Color.green(c);
                        b = Color.blue(c);
                        break;
                    case 9: {
                        // Lower-right minus upper-left brightness, offset to mid-grey, so flat
                        // areas come out as 128.
                        int e = 128 + luma(at(in, w, h, x + 1, y + 1)) - luma(at(in, w, h, x - 1, y - 1));
                        r = e;
                        g = e;
                        b = e;
                        break;
                    }
                    case 10: {
                        // Sepia blend: amount 0 gives half, 15 gives 0.8, and 25 or more gives
                        // full sepia.
                        float t = Math.min(1f, amount / 50f + 0.5f);
                        int sr = (int) (0.393 * r + 0.769 * g + 0.189 * b);
                        int sg = (int) (0.349 * r + 0.686 * g + 0.168 * b);
                        int sb = (int) (0.272 * r + 0.534 * g + 0.131 * b);
                        r = (int) (r + (sr - r) * t);
                        g = (int) (g + (sg - g) * t);
                        b = (int) (b + (sb - b) * t);
                        break;
                    }
                    case 12:
                        r = curve(r, 1.3f);
                        g = curve(g, 1.2f);
                        // Blue is compressed into the range 40 to 218.
                        b = (int) (b * 0.7f + 40);
                        break;
                    case 13:
                        // Green comes from the shifted pixel, and red and blue from a further half
                        // amount to either side.
                        c = at(in, w, h, x + lineShift, y);
                        r = Color.red(at(in, w, h, x + lineShift - amount / 2, y));
                        g = Color.green(c);
                        b = Color.blue(at(in, w, h, x + lineShift + amount / 2, y));
                        break;
                    case 14: {
                        int gx = luma(at(in, w, h, x + 1, y)) - luma(at(in, w, h, x - 1, y));
                        int gy = luma(at(in, w, h, x, y + 1)) - luma(at(in, w, h, x, y - 1));
                        // The gradient is scaled by amount/200 and capped at 1: at amount 15, a
                        // gradient of 20 gives 1.5, so the glow is full.
                        float edge = Math.min(1f, (float) Math.hypot(gx, gy) * amount / 200f);
                        r = (int) (255 * edge);
                        g = (int) (80 * edge);
                        b = (int) (255 * edge);
                        break;
                    }
                    case 15: {
                        // Square distance from the centre: 0 in the middle and 1 at the border.
                        float ring = Math.max(Math.abs(x - cx) / cx, Math.abs(y - cy) / cy);
                        float scale = 1;
                        // Doubles the zoom until the pixel reaches the outer half, with scale
                        // capped at 64: ring 0.1 ends at 0.8 with scale 8, which gives nested
                        // copies.
                        while (ring < 0.5f && scale < 64) {
                            ring *= 2;
                            scale *= 2;
                        }
                        c = at(in, w, h, Math.round(cx + (x - cx) * scale), Math.round(cy + (y - cy) * scale));
                        r = Color.red(c);
                        g = Color.green(c);
                        b = Color.blue(c);
                        break;
                    }
                    case 16:
                        // Row period is max(2, amount/4+2): amount 15 darkens every fifth row to a
                        // third.
                        if (y % Math.max(2, amount / 4 + 2) == 0) {
                            r /= 3;
                            g /= 3;
                            b /= 3;
                        }
                        break;
                    case 17: {
                        int l = luma(c);
                        r = 180 + l * 75 / 255;
                        g = l * 200 / 255;
                        b = l * 180 / 255;
                        break;
                    }
                    case 18: {
                        // Full tint at amount 60 and above; at amount 15, t is 0.25, so red gains
                        // an eighth of its headroom and blue loses an eighth.
                        float t = Math.min(1f, amount / 60f);
                        r = (int) (r + (255 - r) * t * 0.5f);
                        b = (int) (b * (1 - t * 0.5f));
                        break;
                    }
                    case 19: {
                        r = Color.red(at(in, w, h, x - amount / 2, y));
                        b = Color.blue(at(in, w, h, x + amount / 2, y));
                        // Adds noise of -20 to 20 per pixel, shared by all three channels, and
                        // dims every third row to 70%.
                        int noise = random.nextInt(41) - 20;
                        float dim = y % 3 == 0 ? 0.7f : 1f;
                        r = (int) ((r + noise) * dim);
                        g = (int) ((g + noise) * dim);
                        b = (int) ((b + noise) * dim);
                        break;
                    }
                    default:
                        break;
                }
                // Clamping matters here: emboss, cross process and noise can leave the 0..255
                // range, and Color.argb would let such values spill into other channels.
                out[y * w + x] = Color.argb(Color.alpha(in[y * w + x]), clamp(r), clamp(g), clamp(b));
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int at(int[] pixels, int w, int h, int x, int y) {
        // Out-of-range coordinates clamp to the nearest edge pixel, so shifted samples repeat the
        // border instead of indexing outside the array.
        return pixels[Math.max(0, Math.min(h - 1, y)) * w + Math.max(0, Math.min(w - 1, x))];
    }

    private static int luma(int c) {
        // Integer brightness from 0 to 255, using the common 0.299/0.587/0.114 weights.
        return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
    }

    private static int curve(int v, float contrast) {
        return (int) ((v - 128) * contrast + 128);
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
