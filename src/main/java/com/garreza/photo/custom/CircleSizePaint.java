/*
 * Draws a filled white circle centred in the view as a brush preview. setSize sets its diameter in
 * pixels and setAlphaPaint or setHardness its opacity; each setter redraws the view.
 */
package com.garreza.photo.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preview of the brush: a circle of the current size and opacity, shown while a slider moves.
 */
public class CircleSizePaint extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Diameter in pixels; onDraw uses half of it as the radius.
     */
    private int size = 50;

    public CircleSizePaint(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setShow(boolean show) {
        // INVISIBLE keeps the view's space in the layout, so showing and hiding it does not move
        // the views around it.
        setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    public void setAlphaPaint(int alpha) {
        paint.setAlpha(alpha);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, paint);
    }

    /** Hardness 0-100 shows as the circle's opacity. */
    public void setHardness(int hardness) {
        // Integer maths maps 0-100 onto 0-255: hardness 50 gives 12750 / 100 = 127.
        setAlphaPaint(hardness * 255 / 100);
    }
}
