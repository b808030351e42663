/*
 * Draws a bitmap scaled to fit the area, shades what lies outside the crop frame, and edits that
 * frame by touch. A touch starting within MIN_SIZE of a corner resizes from that corner with the
 * opposite corner held still, keeping the mode's ratio when it has one; any other touch moves the
 * whole frame, clamped inside the picture. The frame is kept in view coordinates and the getters
 * divide by the fit scale, while the view measures itself to the scaled picture, ignoring the
 * parent's specs.
 */
package app.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted into the given area with a crop frame over it. Mode 0 is a free frame,
 * the other modes keep an aspect ratio; dragging a corner resizes the frame, dragging inside moves
 * it. The get…Pos methods give the frame's edges in the picture's own pixels.
 */
public class CropView extends View {
    /** Width and height ratio of each mode; mode 0 (0:0) is free. */
    private static final int[][] RATIOS = {
            {0, 0}, {1, 1}, {4, 3}, {3, 4}, {16, 9}, {9, 16}, {3, 2}, {2, 3}, {5, 4}, {4, 5}, {2, 1}};
    /**
     * Serves both as the smallest frame side while resizing and as the touch radius around a
     * corner.
     */
    private static final float MIN_SIZE = 40f;

    private final Bitmap bitmap;
    /**
     * One factor for both axes, so the picture keeps its shape; imageRect starts at the view's
     * origin.
     */
    private final float scale;
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode;
    private int dragCorner = -1;
    private float lastX;
    private float lastY;

    public CropView(Context context, String imagePath, int areaWidth, int areaHeight, Bitmap source, int unused) {
        super(context);
        // A given bitmap wins; the file is decoded only when source is null.
        bitmap = source != null ? source : BitmapFactory.decodeFile(imagePath);
        // Example: a 2000×1000 picture in a 1000×1000 area gives min(0.5, 1.0) = 0.5, so the image
        // rect is 1000×500.
        scale = Math.min(areaWidth / (float) bitmap.getWidth(), areaHeight / (float) bitmap.getHeight());
        imageRect.set(0, 0, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3f);
        setMode(0);
    }

    /** Picks a mode 0..10 and resets the frame to the largest centred one of that ratio. */
    public void setMode(int mode) {
        // mode indexes RATIOS, so values outside 0..10 throw.
        this.mode = mode;
        float w = imageRect.width();
        float h = imageRect.height();
        int[] ratio = RATIOS[mode];
        if (ratio[0] > 0) {
            float r = ratio[0] / (float) ratio[1];
            // Wider than the ratio: the height is kept and the width cut; otherwise the width is
            // kept and the height cut. Example: a 1000×500 rect in 1:1 mode gives 500×500, centred
            // at x 250..750.
            if (w / h > r) {
                w = h * r;
            } else {
                h = w / r;
            }
        }
        float left = imageRect.centerX() - w / 2;
        float top = imageRect.centerY() - h / 2;
        cropRect.set(left, top, left + w, top + h);
        invalidate();
    }

    public int getLeftPos() {
        // Rounded to the nearest pixel. Example: left 250 at scale 0.5 gives 500.
        return Math.round(cropRect.left / scale);
    }

    public int getTopPos() {
        return Math.round(cropRect.top / scale);
    }

    public int getRightPos() {
        // Capped at the bitmap size, since rounding can land one pixel past the edge.
        return Math.min(bitmap.getWidth(), Math.round(cropRect.right / scale));
    }

    public int getBottomPos() {
        return Math.min(bitmap.getHeight(), Math.round(cropRect.bottom / scale));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is exactly the scaled picture, so touch coordinates and imageRect share one
        // origin.
        setMeasuredDimension(Math.round(imageRect.width()), Math.round(imageRect.height()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, imageRect, null);
        Path shade = new Path();
        // With even-odd fill the frame's rect cuts a hole in the picture's rect, so only the area
        // outside the frame is shaded.
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(imageRect, Path.Direction.CW);
        shade.addRect(cropRect, Path.Direction.CW);
        canvas.drawPath(shade, shadePaint);
        canvas.drawRect(cropRect, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The corner is chosen once per gesture; a touch near no corner means a move, even
                // when it starts outside the frame.
                dragCorner = cornerAt(x, y);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner >= 0) {
                    resize(x, y);
                } else {
                    // Deltas come from the previous event, not from the first touch, so successive
                    // moves add up.
                    move(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                // UP, CANCEL and every other action end any resize.
                dragCorner = -1;
                return true;
        }
    }

    /** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, -1 none. */
    private int cornerAt(float x, float y) {
        float[][] corners = {{cropRect.left, cropRect.top}, {cropRect.right, cropRect.top},
                {cropRect.right, cropRect.bottom}, {cropRect.left, cropRect.bottom}};
        for (int i = 0; i < corners.length; i++) {
            // Corners are tested in order 0..3, so on a small frame the first corner within reach
            // wins.
            if (Math.hypot(corners[i][0] - x, corners[i][1] - y) < MIN_SIZE) {
                return i;
            }
        }
        return -1;
    }

    private void move(float dx, float dy) {
        // The delta is clamped so the frame stops at the picture edge. Example: frame left 10,
        // image left 0 and dx -30 give dx -10.
        dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
        dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
        cropRect.offset(dx, dy);
    }

    private void resize(float x, float y) {
        // The corner opposite the dragged one stays where it is.
        float fixedX = dragCorner == 0 || dragCorner == 3 ? cropRect.right : cropRect.left;
        // Corners 0 and 1 are the top ones, so their fixed edge is the bottom.
        float fixedY = dragCorner < 2 ? cropRect.bottom : cropRect.top;
        // The finger is clamped to the picture before measuring, so a free frame never grows past
        // it.
        x = Math.max(imageRect.left, Math.min(imageRect.right, x));
        y = Math.max(imageRect.top, Math.min(imageRect.bottom, y));
        // The size is the distance from the fixed corner, at least MIN_SIZE; dragging across the
        // fixed corner does not flip the frame.
        float w = Math.max(MIN_SIZE, Math.abs(x - fixedX));
        float h = Math.max(MIN_SIZE, Math.abs(y - fixedY));
        int[] ratio = RATIOS[mode];
        if (ratio[0] > 0) {
            // In ratio modes the height follows the width. Example: mode 2 (4:3) and width 400
            // give height 300; if only 200 is free beyond the fixed edge, the height becomes 200
            // and the width 266.7.
            h = w * ratio[1] / ratio[0];
            // Free space runs from the fixed edge toward the side the frame grows: up to the
            // picture top when the bottom is fixed, otherwise down to the picture bottom.
            float maxH = fixedY == cropRect.bottom ? fixedY - imageRect.top : imageRect.bottom - fixedY;
            if (h > maxH) {
                h = maxH;
                w = h * ratio[0] / ratio[1];
            }
        }
        // The frame is placed on the dragged corner's side of the fixed corner, keeping that
        // corner where it was.
        float left = fixedX == cropRect.right ? fixedX - w : fixedX;
        float top = fixedY == cropRect.bottom ? fixedY - h : fixedY;
        cropRect.set(left, top, left + w, top + h);
    }
}
