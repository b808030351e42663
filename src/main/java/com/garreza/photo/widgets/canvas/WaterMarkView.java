/*
 * Draws a fixed text label at the bottom-right of a fitted picture and reports taps on it. The
 * constructor computes the text size and position once, from the screen width, the offsets and the
 * bitmap's aspect ratio. onDraw and onTouchEvent both use those final coordinates, and they draw
 * or react only while displayed is true and removed is false. show and clearWatermark set those
 * two flags in opposite directions. The getters expose the text, position and paint, so another
 * drawer can reproduce the same label.
 */
package com.garreza.photo.widgets.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * The text watermark in the corner of the picture. A tap on it is reported to the host; the frame
 * editor also draws it into the saved picture, unless it was removed.
 */
public class WaterMarkView extends View {
    public static final String TEXT = "Photo Editor";

    public interface OnTapListener {
        void onTap();
    }

    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Rect textBounds = new Rect();
    public final OnTapListener tapListener;
    public final float positionX;
    public final float positionY;
    public boolean displayed;
    public boolean removed;
    public boolean active;
    public boolean editMode;

    /**
     * The watermark sits at the bottom right of a picture of the bitmap's shape, centred across the
     * screen with its left edge at offsetX and its top at offsetY, no taller than cropHeight (without
     * a bitmap, centred in that height too).
     */
    public WaterMarkView(Context context, android.graphics.Bitmap bitmap, float offsetX, float offsetY,
                         float cropHeight, boolean displayed, OnTapListener tapListener) {
        super(context);
        this.displayed = displayed;
        this.tapListener = tapListener;
        // The picture width is the screen width less the offset on both sides. For example, a 1080
        // px screen with offsetX 40 gives 1000.
        float width = context.getResources().getDisplayMetrics().widthPixels - 2 * offsetX;
        // With a bitmap, the height follows its aspect ratio at that width: 1000 wide with a
        // 4000x3000 bitmap gives 750. That height is capped by cropHeight only when cropHeight is
        // positive.
        float height = bitmap == null ? cropHeight - 2 * offsetY : Math.min(cropHeight > 0 ? cropHeight : Float.MAX_VALUE,
                width * bitmap.getHeight() / bitmap.getWidth());
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(2, 1, 1, Color.BLACK);
        // The text size and the margin both scale with the picture width: 1000 px gives a size of
        // about 41.7 and a margin of 25.
        textPaint.setTextSize(width / 24);
        // The text is measured so its right edge can be inset by its width and so touches can be
        // tested against its box.
        textPaint.getTextBounds(TEXT, 0, TEXT.length(), textBounds);
        float margin = width / 40;
        // This is the baseline origin: the text ends one margin inside the picture's right edge
        // and its baseline sits one margin above the bottom.
        positionX = offsetX + width - textBounds.width() - margin;
        positionY = offsetY + height - margin;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public void show() {
        displayed = true;
        removed = false;
        invalidate();
    }

    public void setActive(boolean active) {
        this.active = active;
        invalidate();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        invalidate();
    }

    /** Takes the watermark off the picture and out of the saved file. */
    public void clearWatermark() {
        removed = true;
        displayed = false;
        invalidate();
    }

    public boolean isRemoved() {
        return removed;
    }

    public String getWaterMarkText() {
        return TEXT;
    }

    public float getWaterMarkPositionX() {
        return positionX;
    }

    public float getWaterMarkPositionY() {
        return positionY;
    }

    public Paint getWaterMarkTextPaint() {
        return textPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (displayed && !removed) {
            canvas.drawText(TEXT, positionX, positionY, textPaint);
        }
    }

    /** Only a tap on the shown text is taken; every other touch goes to the views below. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit box spans the measured text width to the right of positionX and the measured
        // height above the baseline positionY.
        boolean onText = displayed && !removed && event.getX() >= positionX
                && event.getX() <= positionX + textBounds.width()
                && event.getY() >= positionY - textBounds.height() && event.getY() <= positionY;
        // Claiming the down on the text keeps the rest of that gesture here, so the up can fire
        // the tap. A touch elsewhere returns false and falls through to the views below.
        if (onText && event.getAction() == MotionEvent.ACTION_UP) {
            tapListener.onTap();
        }
        return onText;
    }

    /** Back to the plain watermark after the picture is refitted: not selected, not being edited. */
    public void reset() {
        active = false;
        editMode = false;
        invalidate();
    }
}
