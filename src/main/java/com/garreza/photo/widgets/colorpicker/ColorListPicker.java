/*
 * Draws the colours array as equal-width swatches across the view and picks one from the
 * horizontal position where a finger lifts. setColors and setSelectedColor both redraw. A tap maps
 * its x to a slot, stores that colour as selected and then notifies the listener.
 */
package com.garreza.photo.widgets.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lib.collage.app.ui.color.OnColorChangedListener;

/**
 * A row of colour swatches; tapping one selects it and reports its colour.
 */
public class ColorListPicker extends View {
    /**
     * The array starts empty, so drawing and touches do nothing until setColors is called.
     */
    private int[] colors = new int[0];
    private int selectedColor;
    private OnColorChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorListPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Math.max avoids dividing by zero when there are no colours. Each swatch is inset 2 px at
        // the sides and 4 px at the top and bottom.
        float width = (float) getWidth() / Math.max(1, colors.length);
        for (int i = 0; i < colors.length; i++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            canvas.drawRect(i * width + 2, 4, (i + 1) * width - 2, getHeight() - 4, paint);
            // Selection is matched by colour value, so every swatch equal to selectedColor gets
            // the outline.
            if (colors[i] == selectedColor) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4);
                paint.setColor(Color.rgb(255, 64, 129));
                canvas.drawRect(i * width + 2, 4, (i + 1) * width - 2, getHeight() - 4, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && colors.length > 0 && getWidth() > 0) {
            // The slot index is x times the colour count over the width, clamped to the array:
            // with 5 colours on 500 px, a lift at x 230 gives slot 2.
            int index = Math.max(0, Math.min(colors.length - 1, (int) (event.getX() * colors.length / getWidth())));
            setSelectedColor(colors[index]);
            if (listener != null) {
                listener.onColorChanged(selectedColor);
            }
        }
        // The touch is always claimed, so the up arrives after any down.
        return true;
    }
}
