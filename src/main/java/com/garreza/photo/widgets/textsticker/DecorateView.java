/*
 * Keeps the item's placement in data.viewMatrix, which maps content coordinates into the view.
 * onDraw concatenates that matrix to paint the content, and the frame, handles and hit tests are
 * all derived from the same matrix. Subclasses supply the content size and drawing. A touch down
 * picks the mode: the delete handle, the zoom handle, or a drag inside the content. Moves then
 * either translate the matrix or rebuild it from the copy saved at the down, and the up or a
 * cancel ends the mode.
 */
package com.garreza.photo.widgets.textsticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import app.collage.base.common.model.decorate.DecorateItem;

/**
 * A sticker or text laid over the picture, filling its container and drawn through its own matrix.
 * A touch inside selects it and drags it; when selected it shows a frame with the delete handle at
 * its top-left corner and the zoom handle (scale and rotate about the centre) at its bottom-right
 * corner. Letting go reports the item to the touch-up listener; a tap on the selected item clicks
 * it and holding it still calls onLongPress.
 */
public abstract class DecorateView extends View {
    /**
     * These are the touch modes: NONE between gestures, DRAG moves the item, and ZOOM scales and
     * rotates it. The mode is set on down and cleared on up or cancel.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    protected final DecorateItem data = new DecorateItem();
    private final Bitmap deleteIcon;
    private final Bitmap zoomIcon;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds the matrix from the start of a zoom. Each move rebuilds from it, so scale and rotation
     * never compound across moves.
     */
    private final Matrix startMatrix = new Matrix();
    /**
     * A single runnable instance lets removeCallbacks cancel exactly the one that was posted.
     */
    private final Runnable longPress = this::onLongPress;
    private final int touchSlop;
    private TouchUpListener touchUpListener;
    private SelectionListener selectionListener;
    private boolean selected;
    /**
     * Records whether the item was already selected at the down; only then does a still tap count
     * as a click.
     */
    private boolean wasSelected;
    private boolean moved;
    private int mode = NONE;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private float centerX;
    private float centerY;
    /**
     * The finger's distance and angle from the centre at the zoom's down, used as the reference
     * for every move.
     */
    private float startDistance;
    private float startAngle;

    public DecorateView(Context context, Bitmap deleteIcon, Bitmap zoomIcon) {
        super(context);
        this.deleteIcon = deleteIcon;
        this.zoomIcon = zoomIcon;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
    }

    public interface TouchUpListener {
        void onTouchUp(DecorateItem item);
    }

    public interface SelectionListener {
        void onSelected(DecorateView view);
    }

    protected abstract float getContentWidth();

    protected abstract float getContentHeight();

    /** Draws the content in its own coordinates, 0..getContentWidth() by 0..getContentHeight(). */
    protected abstract void drawContent(Canvas canvas);

    public DecorateItem getData() {
        return data;
    }

    public void setMatrix(Matrix matrix) {
        data.viewMatrix.set(matrix);
        invalidate();
    }

    public void setOnDecorateViewTouchUp(TouchUpListener listener) {
        touchUpListener = listener;
    }

    public void setTextAndStickerSelectedListner(SelectionListener listener) {
        selectionListener = listener;
    }

    public void setViewSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    public boolean isViewSelected() {
        return selected;
    }

    /** Selects this item and tells the selection listener. */
    protected void select() {
        setViewSelected(true);
        if (selectionListener != null) {
            selectionListener.onSelected(this);
        }
    }

    /** The delete handle: takes the item out of its container. */
    protected void onDelete() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    protected void onLongPress() {
    }

    /** Corners top-left, top-right, bottom-right, bottom-left on screen. */
    private float[] corners() {
        // Maps the four content corners into view coordinates. Pair 0,1 anchors the delete handle
        // and pair 4,5 anchors the zoom handle.
        float w = getContentWidth();
        float h = getContentHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        data.viewMatrix.mapPoints(points);
        return points;
    }

    private static boolean hits(Bitmap icon, float cx, float cy, float x, float y) {
        // The hit radius is half the icon's larger side plus 8 px, or 32 px without an icon: a 48
        // px icon gives 32.
        float radius = icon != null ? Math.max(icon.getWidth(), icon.getHeight()) / 2f + 8f : 32f;
        return Math.hypot(x - cx, y - cy) <= radius;
    }

    private boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix scaled to zero cannot be inverted, so nothing is hit.
        if (!data.viewMatrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        // The test runs in content coordinates, so rotated or scaled items are hit exactly inside
        // their frame.
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getContentWidth() && point[1] <= getContentHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the matrix off the frame and icons, which are drawn in view
        // coordinates.
        canvas.save();
        canvas.concat(data.viewMatrix);
        drawContent(canvas);
        canvas.restore();
        if (selected) {
            float[] c = corners();
            for (int i = 0; i < 8; i += 2) {
                // Joins each corner to the next one, wrapping from the fourth corner back to the
                // first.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
            }
            drawIcon(canvas, deleteIcon, c[0], c[1]);
            drawIcon(canvas, zoomIcon, c[4], c[5]);
        }
    }

    private static void drawIcon(Canvas canvas, Bitmap icon, float cx, float cy) {
        if (icon != null) {
            canvas.drawBitmap(icon, cx - icon.getWidth() / 2f, cy - icon.getHeight() / 2f, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Delete is tested before zoom, so delete wins where the two handles overlap.
                if (selected && hits(deleteIcon, c[0], c[1], x, y)) {
                    onDelete();
                    return true;
                }
                if (selected && hits(zoomIcon, c[4], c[5], x, y)) {
                    mode = ZOOM;
                    startMatrix.set(data.viewMatrix);
                    float[] center = {getContentWidth() / 2f, getContentHeight() / 2f};
                    data.viewMatrix.mapPoints(center);
                    centerX = center[0];
                    centerY = center[1];
                    startDistance = (float) Math.hypot(x - centerX, y - centerY);
                    startAngle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                    return true;
                }
                if (!contains(x, y)) {
                    // Returning false for a down outside the content lets the touch reach the
                    // views beneath.
                    return false;
                }
                mode = DRAG;
                wasSelected = selected;
                moved = false;
                // downX and downY fix the origin for the slop test, while lastX and lastY advance
                // with each move.
                downX = lastX = x;
                downY = lastY = y;
                select();
                // Fires onLongPress unless a move past the slop, an up or a cancel removes it
                // first.
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    if (Math.hypot(x - downX, y - downY) > touchSlop) {
                        moved = true;
                        removeCallbacks(longPress);
                    }
                    // Post-translating by the step since the last event moves the item in screen
                    // pixels, whatever its rotation.
                    data.viewMatrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == ZOOM && startDistance > 0) {
                    // The scale is the current distance over the start distance: going from 100 to
                    // 150 px gives 1.5. A start distance of 0, a down exactly on the centre, skips
                    // zooming.
                    float scale = (float) Math.hypot(x - centerX, y - centerY) / startDistance;
                    float angle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                    data.viewMatrix.set(startMatrix);
                    data.viewMatrix.postScale(scale, scale, centerX, centerY);
                    data.viewMatrix.postRotate(angle - startAngle, centerX, centerY);
                }
                invalidate();
                return mode != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                // A click needs a drag with no movement past the slop, a selection made before
                // this touch, and a real up rather than a cancel.
                if (mode == DRAG && !moved && wasSelected && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                if (mode != NONE && touchUpListener != null) {
                    touchUpListener.onTouchUp(data);
                }
                mode = NONE;
                return true;
            default:
                return mode != NONE;
        }
    }
}
