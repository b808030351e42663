/*
 * Warps a sticker's saved bitmap by moving its four corners. corners holds the bitmap's own
 * rectangle and moved holds where each corner has been dragged, both in bitmap coordinates. warp
 * maps one onto the other, and displayMatrix, the sticker's matrix with its offset, places the
 * result on screen. Touches are mapped back through the inverse of displayMatrix, so moved always
 * stays in bitmap space.
 */
package app.editor.core.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import base.collage.app.view.sticker.StickerData;
import photo.editor.core.view.sticker.StickerView;

/**
 * Skews a sticker: its bitmap is shown in the sticker's place with a handle on each corner, and
 * dragging a handle moves that corner (a perspective warp). getSourceBitmap gives the warped
 * bitmap, the same size as the sticker's; reset puts the corners back.
 */
public class SkewController extends View {
    private static final float HANDLE_RADIUS = 20f;

    private final Bitmap bitmap;
    private final Matrix displayMatrix;
    /**
     * Corners are stored as x, y pairs in this order: top-left, top-right, bottom-right,
     * bottom-left.
     */
    private final float[] corners;
    private final float[] moved;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The index of the corner being dragged, 0 to 3, or -1 when no corner is being dragged.
     */
    private int dragged = -1;

    public SkewController(Context context, StickerView stickerView) {
        super(context);
        bitmap = stickerView.getSavedStickerBitmap();
        StickerData data = stickerView.getStickerData();
        displayMatrix = data.getMatrix();
        // preTranslate applies the offset before the sticker's matrix, so bitmap point (0,0) lands
        // at (xOffset, yOffset) in the sticker's space.
        displayMatrix.preTranslate(data.xOffset, data.yOffset);
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        corners = new float[]{0, 0, w, 0, w, h, 0, h};
        moved = corners.clone();
        handlePaint.setColor(Color.WHITE);
    }

    private Matrix warp() {
        Matrix matrix = new Matrix();
        // With four point pairs this gives a perspective transform. While moved equals corners it
        // is the identity.
        matrix.setPolyToPoly(corners, 0, moved, 0, 4);
        return matrix;
    }

    public void reset() {
        System.arraycopy(corners, 0, moved, 0, corners.length);
        invalidate();
    }

    public Bitmap getSourceBitmap() {
        // The output keeps the source size, so any part dragged outside the original rectangle is
        // cut off.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(bitmap, warp(), bitmapPaint);
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Matrix matrix = warp();
        // postConcat applies the warp first and then the screen placement.
        matrix.postConcat(displayMatrix);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        float[] handles = moved.clone();
        displayMatrix.mapPoints(handles);
        for (int i = 0; i < 8; i += 2) {
            canvas.drawCircle(handles[i], handles[i + 1], HANDLE_RADIUS, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] handles = moved.clone();
                displayMatrix.mapPoints(handles);
                dragged = -1;
                for (int i = 0; i < 4; i++) {
                    // A touch counts within twice the handle radius, 40 px. The loop does not stop
                    // at a match, so where handles overlap the highest index wins. A miss returns
                    // false so the touch goes to the views below.
                    if (Math.hypot(x - handles[2 * i], y - handles[2 * i + 1]) <= HANDLE_RADIUS * 2) {
                        dragged = i;
                    }
                }
                return dragged >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    Matrix inverse = new Matrix();
                    displayMatrix.invert(inverse);
                    float[] point = {x, y};
                    inverse.mapPoints(point);
                    moved[2 * dragged] = point[0];
                    moved[2 * dragged + 1] = point[1];
                    invalidate();
                }
                return true;
            default:
                // Up, cancel and every other action end the drag.
                dragged = -1;
                return true;
        }
    }
}
