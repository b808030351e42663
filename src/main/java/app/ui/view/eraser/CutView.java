/*
 * Keeps an untouched copy of the picture and a working copy that strokes paint into. Touches are
 * mapped through the inverse view matrix into bitmap coordinates and build a Stroke. On release
 * the stroke is applied and appended to a history, where steps counts the strokes in effect for
 * undo, redo and the panel's buttons. Panel callbacks set the mode, size and hardness that the
 * next stroke uses.
 */
package app.ui.view.eraser;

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
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.ui.editor.CutEraserFragment;

/**
 * The cut screen's picture. Dragging erases it (transparent) or, in redraw mode, paints the
 * original back, with the panel's size (dp on screen) and hardness (100 = hard edge). Each drag is
 * one undoable step. In zoom mode one finger moves the picture and two fingers scale it.
 */
public class CutView extends View implements CutEraserFragment.EraserListener, EraserCallback {
    /**
     * Immutable reference that redraw strokes and undo copy pixels back from.
     */
    private final Bitmap original;
    private final Bitmap result;
    private final Canvas resultCanvas;
    /**
     * Strokes at indexes below steps are in effect; the rest can be redone until a new stroke
     * replaces them.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Maps bitmap pixels to view pixels; it is fit-centred on resize and changed by pan and pinch.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private EraserView panel;
    private int steps;
    private Stroke current;
    private boolean drawMode = true;
    private boolean redraw;
    private int size = 20;
    private int hardness = 100;
    private float lastX = Float.NaN;
    private float lastY;

    public CutView(Context context, Bitmap source) {
        super(context);
        original = source.copy(Bitmap.Config.ARGB_8888, false);
        result = source.copy(Bitmap.Config.ARGB_8888, true);
        // A decoded JPEG is opaque, and the copy keeps that: erased pixels must be transparent.
        result.setHasAlpha(true);
        resultCanvas = new Canvas(result);
        previewPaint.setStyle(Paint.Style.STROKE);
        previewPaint.setStrokeCap(Paint.Cap.ROUND);
        previewPaint.setStrokeJoin(Paint.Join.ROUND);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    /** The picture as cut so far: transparent where it was erased. */
    public Bitmap getBitmap() {
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Fits and centres the picture, which also drops any zoom or pan made so far.
        float scale = Math.min(w / (float) result.getWidth(), h / (float) result.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - result.getWidth() * scale) / 2, (h - result.getHeight() * scale) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(result, matrix, null);
        if (current != null) {
            canvas.save();
            // The in-progress path is in bitmap coordinates, so it is drawn under the same matrix
            // as the picture; it is only a tint until the finger lifts.
            canvas.concat(matrix);
            previewPaint.setStrokeWidth(current.width);
            previewPaint.setColor(current.erase ? 0x80FF0000 : 0x8000FF00);
            canvas.drawPath(current.path, previewPaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawMode) {
            return zoom(event);
        }
        // Recomputed on every event because pan and pinch in zoom mode may have changed the
        // matrix.
        matrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Converts the dp size to bitmap pixels: size 20 at density 2 is 40 screen pixels,
                // and at a view scale of 0.5 that is 80 bitmap pixels; mapRadius(1) supplies that
                // scale.
                float width = Math.max(size, 1) * getResources().getDisplayMetrics().density / matrix.mapRadius(1f);
                // Edge blur is half the width times the softness: hardness 100 gives none, and
                // hardness 50 with width 80 gives 20. Both values are fixed in the stroke, so
                // later size or hardness changes affect only the next stroke.
                current = new Stroke(!redraw, width, width / 2 * (100 - hardness) / 100f);
                current.path.moveTo(point[0], point[1]);
                // A tap without a move still leaves a dot.
                current.path.lineTo(point[0] + 0.1f, point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    // Drawing after an undo discards the strokes that could have been redone.
                    strokes.subList(steps, strokes.size()).clear();
                    strokes.add(current);
                    // Only the new stroke is painted, onto the current result.
                    apply(current);
                    steps++;
                    current = null;
                    updatePanel();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
        }
        invalidate();
        return true;
    }

    private boolean zoom(MotionEvent event) {
        // The detector sees every event so it can follow pinches; panning below moves the picture
        // only with one finger.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !Float.isNaN(lastX)) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    invalidate();
                }
                // NaN marks that the next move has no anchor, so the end of a pinch does not make
                // the picture jump.
                lastX = event.getPointerCount() == 1 ? event.getX() : Float.NaN;
                lastY = event.getY();
                break;
            default:
                // After a second finger lifts, the next move starts a fresh drag.
                lastX = Float.NaN;
                break;
        }
        return true;
    }

    private void apply(Stroke stroke) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(stroke.width);
        if (stroke.blur > 0) {
            paint.setMaskFilter(new BlurMaskFilter(stroke.blur, BlurMaskFilter.Blur.NORMAL));
        }
        if (stroke.erase) {
            // DST_OUT clears the picture where the stroke paints, and the blur makes the edge
            // partly transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else {
            // Redraw paints the original's own pixels back; both bitmaps share coordinates, so the
            // pixels land where they came from.
            paint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        resultCanvas.drawPath(stroke.path, paint);
    }

    private void updatePanel() {
        if (panel != null) {
            panel.setUndoEnabled(steps > 0);
            panel.setRedoEnabled(steps < strokes.size());
        }
    }

    @Override
    public void undo() {
        if (steps > 0) {
            steps--;
            // Erasing is destructive, so the result is rebuilt: it is cleared, the original is
            // drawn in, and then the first steps strokes are replayed in order.
            result.eraseColor(0);
            resultCanvas.drawBitmap(original, 0, 0, null);
            for (int i = 0; i < steps; i++) {
                apply(strokes.get(i));
            }
            updatePanel();
            invalidate();
        }
    }

    @Override
    public void redo() {
        if (steps < strokes.size()) {
            // Redo needs no rebuild: the next stroke is simply painted on top.
            apply(strokes.get(steps));
            steps++;
            updatePanel();
            invalidate();
        }
    }

    @Override
    public void onEraserSelected() {
        redraw = false;
    }

    @Override
    public void onRedrawSelected() {
        redraw = true;
    }

    /** true: drags erase or redraw; false: zoom mode. Leaving zoom shows the undo state again. */
    @Override
    public void setEraseMode(boolean drawMode) {
        this.drawMode = drawMode;
        if (drawMode) {
            updatePanel();
        }
    }

    @Override
    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public void setHardness(int hardness) {
        this.hardness = hardness;
    }

    /**
     * Nothing to do when a slider is released: size and hardness are read when the next stroke
     * starts.
     */
    @Override
    public void onSizeTouchEnd() {
    }

    @Override
    public void onHardnessTouchEnd() {
    }

    @Override
    public void attachView(EraserView view) {
        panel = view;
        updatePanel();
    }

    /**
     * One recorded drag, kept in bitmap coordinates with width and blur in bitmap pixels, so it
     * can be replayed at any zoom.
     */
    private static final class Stroke {
        final Path path = new Path();
        final boolean erase;
        final float width;
        final float blur;

        Stroke(boolean erase, float width, float blur) {
            this.erase = erase;
            this.width = width;
            this.blur = blur;
        }
    }
}
