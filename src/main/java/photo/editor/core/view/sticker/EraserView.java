/*
 * Edits a mutable copy of the sticker's saved bitmap in bitmap coordinates, and shows it through
 * the sticker's matrix plus its offset. Each stroke keeps its own path and paint; every change
 * clears the copy, draws the saved bitmap, replays the kept strokes and the one in progress, and
 * then reports undo and redo availability. Touches map to bitmap coordinates through the inverse
 * of that matrix, so zooming changes where a stroke lands but not its width in bitmap pixels.
 */
package photo.editor.core.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import base.collage.app.view.sticker.StickerData;

/**
 * Erases a sticker's bitmap with the finger, over the sticker's place on screen. Mode 2 erases,
 * mode 3 paints the starting pixels back, mode 4 moves (one finger) and zooms (two fingers) the
 * view, together with the picture behind it when setPipMatrix/setPipView gave it. The brush is
 * sizeEraser bitmap pixels wide and its edge gets softer as hardness goes from 100 to 0. Each
 * stroke can be undone and redone; getSourceBitmap gives the result. The sticker itself is hidden
 * until release().
 */
public class EraserView extends View {
    public static final int MODE_ERASE = 2;
    public static final int MODE_RESTORE = 3;
    public static final int MODE_ZOOM = 4;

    private final StickerView stickerView;
    /**
     * The pixels every redraw starts from; this class only reads them.
     */
    private final Bitmap startBitmap;
    /**
     * Shader source for restore strokes; the public constructor passes the same saved bitmap as
     * startBitmap.
     */
    private final Bitmap restoreBitmap;
    /**
     * The working copy that strokes draw into and onDraw shows; getSourceBitmap hands out this
     * same object, so later strokes still change it.
     */
    private final Bitmap sourceBitmap;
    private final Canvas bitmapCanvas;
    /**
     * Maps bitmap pixels to view pixels; zoom mode post-concatenates its changes onto it.
     */
    private final Matrix displayMatrix;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Finished strokes in order, replayed on every redraw; undo moves the last one to undone.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Cleared whenever a new stroke finishes, so redo works only after undo with no drawing in
     * between.
     */
    private final List<Stroke> undone = new ArrayList<>();
    /**
     * The stroke under the finger; null between strokes.
     */
    private Stroke current;
    private int mode = MODE_ERASE;
    /**
     * Brush width in bitmap pixels; it and hardness are read only when a stroke starts, so a
     * change mid-stroke affects only the next stroke.
     */
    private int sizeEraser = 50;
    private int hardness = 50;
    private float lastX;
    private float lastY;
    /**
     * Finger distance at the last zoom event; 0 with one finger, which turns off scaling on the
     * next move.
     */
    private float lastSpan;
    private Matrix pipMatrix;
    private View pipView;
    private UndoRedoListener undoRedoListener;

    public interface UndoRedoListener {
        void onUndoAvailable();

        void onUndoUnavailable();

        void onRedoAvailable();

        void onRedoUnavailable();
    }

    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public EraserView(Context context, StickerView stickerView) {
        // The saved bitmap is passed again as the restore source.
        this(context, stickerView, stickerView.getSavedStickerBitmap());
    }

    /** restoreBitmap: the pixels mode 3 paints back. */
    protected EraserView(Context context, StickerView stickerView, Bitmap restoreBitmap) {
        super(context);
        this.stickerView = stickerView;
        this.startBitmap = stickerView.getSavedStickerBitmap();
        this.restoreBitmap = restoreBitmap;
        // A mutable ARGB_8888 copy, so a Canvas can draw into it while startBitmap stays as it
        // was.
        sourceBitmap = startBitmap.copy(Bitmap.Config.ARGB_8888, true);
        bitmapCanvas = new Canvas(sourceBitmap);
        StickerData data = stickerView.getStickerData();
        displayMatrix = data.getMatrix();
        // preTranslate applies the offset in bitmap space first: an offset of (10,20) under a 2x
        // scale puts bitmap point (0,0) at view (20,40) plus the matrix's own translation.
        displayMatrix.preTranslate(data.xOffset, data.yOffset);
        // pause is called here and resume only in release, so the two must be paired.
        stickerView.pause();
    }

    public void setUndoRedoStageChangeListener(UndoRedoListener listener) {
        undoRedoListener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSizeEraser(int size) {
        sizeEraser = size;
    }

    public int getSizeEraser() {
        return sizeEraser;
    }

    public void setHardnessEraser(int hardness) {
        this.hardness = hardness;
    }

    public int getHardness() {
        return hardness;
    }

    public void setBitmapAlpha(int alpha) {
        // Alpha from 0 to 255 changes only how the bitmap is displayed; the pixels of sourceBitmap
        // stay the same.
        bitmapPaint.setAlpha(alpha);
        invalidate();
    }

    public int getBitmapAlpha() {
        return bitmapPaint.getAlpha();
    }

    /** The canvas matrix of the picture behind, moved along in mode 4. */
    public void setPipMatrix(Matrix matrix) {
        // Kept by reference and changed in place by zoom, so the owner's matrix moves with this
        // view.
        pipMatrix = matrix;
    }

    public void setPipView(View view) {
        pipView = view;
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    /** Ends the session: the history is dropped and the sticker shows again. */
    public void release() {
        // sourceBitmap keeps its edits, so getSourceBitmap still gives the result after release.
        strokes.clear();
        undone.clear();
        stickerView.resume();
    }

    public void undo() {
        // For example, strokes [a, b] with undone empty become strokes [a] with undone [b]; redo
        // reverses that. An empty history does nothing and sends no listener calls.
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            redraw();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            redraw();
        }
    }

    private void redraw() {
        // Starting from transparent and redrawing the start is what lets an undone stroke
        // disappear; drawing over the old pixels would keep it.
        bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        // Drawn at 0,0 with no paint, so the copy matches the start exactly before the strokes are
        // replayed.
        bitmapCanvas.drawBitmap(startBitmap, 0, 0, null);
        for (Stroke stroke : strokes) {
            bitmapCanvas.drawPath(stroke.path, stroke.paint);
        }
        // The unfinished stroke is drawn last, on top of the kept ones.
        if (current != null) {
            bitmapCanvas.drawPath(current.path, current.paint);
        }
        invalidate();
        // Sent on every redraw, including each move of a stroke, so listeners get repeated calls
        // with the same state.
        if (undoRedoListener != null) {
            if (strokes.isEmpty()) {
                undoRedoListener.onUndoUnavailable();
            } else {
                undoRedoListener.onUndoAvailable();
            }
            if (undone.isEmpty()) {
                undoRedoListener.onRedoUnavailable();
            } else {
                undoRedoListener.onRedoAvailable();
            }
        }
    }

    private Stroke newStroke() {
        Stroke stroke = new Stroke();
        Paint paint = stroke.paint;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Never narrower than one pixel, so a size of 0 still draws a line.
        paint.setStrokeWidth(Math.max(1, sizeEraser));
        // Blur radius grows as hardness falls: size 50 and hardness 50 give 0.5 * 50 / 2 = 12.5;
        // hardness 0 gives 25; hardness 100 gives 0, a hard edge with no mask filter.
        float softness = (100 - hardness) / 100f * sizeEraser / 2f;
        if (softness > 0) {
            paint.setMaskFilter(new BlurMaskFilter(softness, BlurMaskFilter.Blur.NORMAL));
        }
        // Restore paints restoreBitmap's pixels through a clamped shader in bitmap coordinates;
        // every other mode uses DST_OUT, which removes destination alpha wherever the stroke has
        // alpha.
        if (mode == MODE_RESTORE) {
            paint.setShader(new BitmapShader(restoreBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
        return stroke;
    }

    private float[] toBitmap(float x, float y) {
        // A fresh inverse on every call because zoom changes displayMatrix; if inversion fails,
        // the new matrix stays the identity and view points are used as they are.
        Matrix inverse = new Matrix();
        displayMatrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // bitmapPaint carries bitmap filtering and the alpha set through setBitmapAlpha.
        canvas.drawBitmap(sourceBitmap, displayMatrix, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == MODE_ZOOM) {
            // In zoom mode no stroke is started or extended.
            return zoom(event);
        }
        float[] point = toBitmap(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = newStroke();
                current.path.moveTo(point[0], point[1]);
                // A 0.1-pixel segment lets a tap with no movement still paint a dot, because a
                // path holding only moveTo draws nothing.
                current.path.lineTo(point[0] + 0.1f, point[1]);
                redraw();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move with no stroke started, such as one after a mode change mid-gesture, is
                // ignored.
                if (current != null) {
                    current.path.lineTo(point[0], point[1]);
                    redraw();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both keep the stroke, and finishing a stroke empties the redo
                // list.
                if (current != null) {
                    strokes.add(current);
                    undone.clear();
                    current = null;
                    redraw();
                }
                return true;
            // Other actions, such as a second finger going down, are consumed and ignored.
            default:
                return true;
        }
    }

    /**
     * Moves displayMatrix by the change in the fingers' centre, and scales it about the current
     * centre by the change in distance between the first two fingers. Every event stores the
     * centre and span, but only moves apply them, so a finger going down or up resets the
     * reference without a jump.
     */
    private boolean zoom(MotionEvent event) {
        int action = event.getActionMasked();
        // A finger that is lifting no longer counts, so the centre does not jump on the next move.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = 0;
        float x = 0;
        float y = 0;
        float[] first = new float[4];
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                if (count < 2) {
                    first[count * 2] = event.getX(i);
                    first[count * 2 + 1] = event.getY(i);
                }
                count++;
            }
        }
        // count is at least 1 here, because POINTER_UP only comes while another finger stays down.
        x /= count;
        y /= count;
        // Distance between the first two counted fingers: fingers at (100,100) and (400,500) give
        // 500.
        float span = count > 1 ? (float) Math.hypot(first[0] - first[2], first[1] - first[3]) : 0;
        if (action == MotionEvent.ACTION_MOVE) {
            Matrix delta = new Matrix();
            delta.setTranslate(x - lastX, y - lastY);
            if (count > 1 && lastSpan > 0) {
                // For example, a span of 500 after 250 doubles the scale about the centre; the
                // translation is applied first and the scale after it.
                delta.postScale(span / lastSpan, span / lastSpan, x, y);
            }
            displayMatrix.postConcat(delta);
            if (pipMatrix != null) {
                // The same change goes to the picture behind, so the two stay lined up.
                pipMatrix.postConcat(delta);
            }
            if (pipView != null) {
                pipView.invalidate();
            }
            invalidate();
        }
        // Stored after every action, not only moves, so the next move measures from the current
        // fingers.
        lastX = x;
        lastY = y;
        lastSpan = span;
        return true;
    }
}
