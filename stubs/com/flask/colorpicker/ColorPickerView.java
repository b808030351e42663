/*
 * Stand-in for the QuadFlask colour picker view (com.github.QuadFlask:colorpicker, JitPack only,
 * not served): a grid of `density` x `density` swatches, hue across and lightness down; a touch
 * picks the swatch under the finger. Only the members the app calls.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Paints a square grid of swatches, with hue by column and lightness by row, where the library's
 * view draws a colour wheel shaped by its WHEEL_TYPE, which this stub never reads.
 */
public class ColorPickerView extends View {
    private final Paint paint = new Paint();
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    private int colorAt(int column, int row) {
        float value = 1f - row / (float) density;
        return Color.HSVToColor(new float[]{360f * column / density, 1f, 0.25f + 0.75f * value});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) density;
        for (int column = 0; column < density; column++) {
            for (int row = 0; row < density; row++) {
                paint.setColor(colorAt(column, row));
                canvas.drawRect(column * cell, row * cell, (column + 1) * cell, (row + 1) * cell, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cell = getWidth() / (float) density;
        int column = Math.min(density - 1, Math.max(0, (int) (event.getX() / cell)));
        int row = Math.min(density - 1, Math.max(0, (int) (event.getY() / cell)));
        selectedColor = colorAt(column, row);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            listener.onColorSelected(selectedColor);
        }
        return true;
    }

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }
}
