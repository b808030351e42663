/*
 * Keeps an unchanged copy of the picture and a mutable copy that every stroke is drawn into, and
 * shows the mutable copy through the owner's matrix. Each touch point is mapped back into bitmap
 * pixels, and paintSegment draws from the previous point to it in the chosen mode. The listener is
 * told when the finger lifts.
 */
package app.photo.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints on a copy of a picture with the finger. Mode 1 stamps the brush bitmaps along the
 * stroke, 2 draws a solid line, 3 a line of the colour in a hatch texture, 4 a blurred line of
 * light. In eraser mode the stroke brings back the original picture. The picture is drawn through
 * the matrix given to setMatrix, which the owner may change later.
 */
public class BrushPaintView extends View {
    /**
     * Immutable copy used only as the eraser's shader source, so erasing restores the pixels the
     * picture had when the view was made.
     */
    private final Bitmap original;
    private final Bitmap painted;
    private final Canvas paintedCanvas;
    private final Paint drawPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stampPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Takes the stroke's round cap and join, draws the original through its shader at matching
     * coordinates, and uses SRC so the restored pixels replace the paint instead of blending with
     * it.
     */
    private final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix inverse = new Matrix();
    private Matrix matrix = new Matrix();
    private BrushListener listener;
    private List<Bitmap> bitmaps = new ArrayList<>();
    private int mode = 1;
    private boolean eraserMode;
    private int sizeBitmap = 50;
    private int alpha = 255;
    private int color = Color.RED;
    private int strokeWidth = 50;
    private float strokeWidthSolid = 20;
    private int blurRadiusLight = 10;
    private int stampIndex;
    private float lastX;
    private float lastY;
    /**
     * Pixels walked along the stroke since the last stamp; set to the largest float on touch down
     * so the first point is stamped at once.
     */
    private float sinceStamp;

    public BrushPaintView(Context context, Bitmap bitmap) {
        super(context);
        original = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        painted = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        paintedCanvas = new Canvas(painted);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.set(strokePaint);
        eraserPaint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    public void setOnBrushListener(BrushListener listener) {
        this.listener = listener;
    }

    /** Keeps the given matrix itself, so later changes to it move the picture. */
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
        invalidate();
    }

    /** The picture with everything painted so far. */
    public Bitmap getSourceBitmap() {
        // A new mutable copy on each call, so the caller may change it without affecting what the
        // view draws.
        return painted.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setEraserMode(boolean eraserMode) {
        this.eraserMode = eraserMode;
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        stampIndex = 0;
    }

    public void setSizeBitmap(int sizeBitmap) {
        this.sizeBitmap = sizeBitmap;
    }

    public int getSizeBitmap() {
        return sizeBitmap;
    }

    public void setAlphaPaint(float alpha) {
        // Rounded and then clamped to 0..255: 300.4 gives 255, -3 gives 0 and 127.6 gives 128.
        this.alpha = Math.max(0, Math.min(255, Math.round(alpha)));
    }

    public int getAlphaPaint() {
        return alpha;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Width of the eraser. */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /** Width of the solid, texture and light lines. */
    public void setStrokeWidthSolid(int strokeWidthSolid) {
        this.strokeWidthSolid = strokeWidthSolid;
    }

    public float getStrokeWidthSolid() {
        return strokeWidthSolid;
    }

    public void setBlurRadiusLight(int blurRadiusLight) {
        this.blurRadiusLight = blurRadiusLight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(painted, matrix, drawPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] point = {event.getX(), event.getY()};
        // Inverted on every event because the owner may change the matrix it passed to setMatrix
        // at any time.
        matrix.invert(inverse);
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = point[0];
                lastY = point[1];
                sinceStamp = Float.MAX_VALUE;
                // A down paints a zero-length segment from the point to itself, so a single tap
                // leaves a round dot or one stamp.
                paintSegment(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                paintSegment(point[0], point[1]);
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onBrush();
                }
                break;
            // Other actions, such as cancel or a second pointer, are neither handled nor consumed.
            default:
                return false;
        }
        invalidate();
        return true;
    }

    private void paintSegment(float x, float y) {
        if (eraserMode) {
            eraserPaint.setStrokeWidth(strokeWidth);
            // Drawn in bitmap coordinates, so the width is in picture pixels and looks thicker or
            // thinner as the matrix scales.
            paintedCanvas.drawLine(lastX, lastY, x, y, eraserPaint);
        } else if (mode == 1) {
            stampAlong(x, y);
        } else {
            strokePaint.setColor(color);
            strokePaint.setStrokeWidth(strokeWidthSolid);
            strokePaint.setShader(mode == 3 ? hatch() : null);
            // A new blur filter is built for every segment, and a radius below 1 is raised to 1.
            strokePaint.setMaskFilter(mode == 4 ? new BlurMaskFilter(Math.max(1, blurRadiusLight), BlurMaskFilter.Blur.NORMAL) : null);
            // The light line is always opaque; the set alpha applies to the solid and texture
            // lines only.
            strokePaint.setAlpha(mode == 4 ? 255 : alpha);
            paintedCanvas.drawLine(lastX, lastY, x, y, strokePaint);
        }
        lastX = x;
        lastY = y;
    }

    /** Stamps the brush bitmaps in turn, one every quarter of the stamp size along the stroke. */
    private void stampAlong(float x, float y) {
        if (bitmaps.isEmpty()) {
            return;
        }
        // With sizeBitmap 50 the spacing is 12.5, so a 100-pixel move right after a down stamps at
        // about 12, 25, 38 and so on along the segment.
        float spacing = Math.max(1, sizeBitmap / 4f);
        float length = (float) Math.hypot(x - lastX, y - lastY);
        stampPaint.setAlpha(alpha);
        // Steps one pixel at a time, and sinceStamp carries over between segments, so spacing
        // stays even across many short moves.
        for (float d = 0; d <= length; d += 1) {
            if (sinceStamp >= spacing) {
                float t = length == 0 ? 0 : d / length;
                float cx = lastX + (x - lastX) * t;
                float cy = lastY + (y - lastY) * t;
                // stampIndex keeps counting across strokes, so the next stroke continues the
                // cycle; setBitmaps starts it at 0 again.
                Bitmap stamp = bitmaps.get(stampIndex++ % bitmaps.size());
                float half = sizeBitmap / 2f;
                paintedCanvas.drawBitmap(stamp, null, new RectF(cx - half, cy - half, cx + half, cy + half), stampPaint);
                sinceStamp = 0;
            }
            sinceStamp += 1;
        }
    }

    /** Diagonal stripes of the current colour, repeated over the stroke. */
    private Shader hatch() {
        // Built anew on every segment, since the stripes take the current colour; pixels not set
        // stay transparent.
        Bitmap tile = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 8; i++) {
            tile.setPixel(i, i, color);
            // Two neighbouring pixels per row, shifted one to the right each row and wrapping at
            // 8, make stripes two pixels wide that join up across tiles.
            tile.setPixel((i + 1) % 8, i, color);
        }
        return new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    public interface BrushListener {
        void onBrush();
    }
}
