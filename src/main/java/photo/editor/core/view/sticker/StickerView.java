/*
 * Keeps a picture sticker's source bitmap and effect settings, and rebuilds its displayed bitmap
 * whenever either changes. Every setter stores its value and calls render. render starts from the
 * colour version if one is set, otherwise the source, draws averaged shifted or scaled copies for
 * motion blur and focal zoom, then softens the result by shrinking and enlarging it for blur.
 * render also sets margin, and drawContent, onLongPress, getStickerData and setStickerSource all
 * offset by it, so the larger bitmap stays aligned with the source-sized content bounds. Selection
 * and deletion are reported through StickerState, and pause suspends both drawing and touch
 * handling.
 */
package photo.editor.core.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.garreza.photo.widgets.textsticker.DecorateView;

import base.collage.app.view.sticker.StickerData;

/**
 * A picture sticker. Selecting it opens the host's edit panel; a finger down elsewhere deselects
 * it, and deselecting it or the delete handle closes the panel. Holding it still asks the host for
 * a copy. Its finished bitmap (getSavedStickerBitmap) is the
 * source, or the colour version set on it, with the blur, motion blur and focal zoom applied; a
 * blurred bitmap is larger than the source by a margin drawn at (-margin, -margin).
 */
public class StickerView extends DecorateView {
    /** Copies averaged for motion blur and focal zoom; 5 x 51 makes a full 255. */
    private static final int STEPS = 5;

    /**
     * The bitmap the effects are built from; its size, not the rendered one, gives the content
     * width and height.
     */
    public Bitmap sourceBitmap;
    public final Paint stickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final String tag;
    public final String filePath;
    /**
     * Null when no colour version is set; render then uses sourceBitmap.
     */
    private Bitmap colorBitmap;
    /**
     * What drawContent paints: the very base object when no effect is set, otherwise a new bitmap
     * made by render.
     */
    private Bitmap savedBitmap;
    /**
     * Extra pixels on each side of savedBitmap; 0 when no effect is set.
     */
    private int margin;
    /**
     * -1 until setColorStickerIndex is called; only stored and returned here.
     */
    private int colorStickerIndex = -1;
    private int blurSticker;
    private float motionBlurDistance;
    private float motionBlurAngle;
    private int focalZoomHorizontal;
    private int focalZoomVertical;
    private boolean paused;
    private StickerState stickerState;

    /**
     * Host callbacks; every call site checks for null, so a sticker without a listener still
     * works.
     */
    public interface StickerState {
        void showEditPanel(StickerView stickerView);

        void onDuplicateListener(Bitmap bitmap, Matrix matrix);

        void hideEditBar(StickerView stickerView);
    }

    /** matrix may be null: the sticker then starts at the container's top-left corner. */
    public StickerView(Context context, Bitmap bitmap, Matrix matrix, Bitmap deleteIcon, Bitmap zoomIcon, String tag, String filePath) {
        super(context, deleteIcon, zoomIcon);
        this.sourceBitmap = bitmap;
        this.tag = tag;
        this.filePath = filePath;
        if (matrix != null) {
            data.viewMatrix.set(matrix);
        }
        // Runs before any listener or effect is set, so savedBitmap starts as the source itself.
        render();
    }

    public void setStickerViewEditModeListener(StickerState stickerState) {
        this.stickerState = stickerState;
    }

    @Override
    protected void select() {
        super.select();
        if (stickerState != null) {
            stickerState.showEditPanel(this);
        }
    }

    @Override
    public void setViewSelected(boolean selected) {
        // isViewSelected is read before super.setViewSelected runs, so only a change from selected
        // to unselected calls hideEditBar; passing false again calls nothing.
        if (!selected && isViewSelected() && stickerState != null) {
            stickerState.hideEditBar(this);
        }
        super.setViewSelected(selected);
    }

    @Override
    protected void onDelete() {
        super.onDelete();
        if (stickerState != null) {
            stickerState.hideEditBar(this);
        }
    }

    @Override
    protected void onLongPress() {
        if (stickerState != null) {
            // The copy gets the rendered bitmap, so its matrix is shifted by -margin to place that
            // larger bitmap where this sticker draws it.
            Matrix matrix = new Matrix(data.viewMatrix);
            matrix.preTranslate(-margin, -margin);
            stickerState.onDuplicateListener(savedBitmap, matrix);
        }
    }

    @Override
    protected float getContentWidth() {
        return sourceBitmap.getWidth();
    }

    @Override
    protected float getContentHeight() {
        return sourceBitmap.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Nothing is drawn while paused or once the rendered bitmap is recycled; with margin 15
        // the bitmap's top-left goes 15 pixels up and left, so its source part lines up with the
        // content bounds.
        if (!paused && savedBitmap != null && !savedBitmap.isRecycled()) {
            canvas.drawBitmap(savedBitmap, -margin, -margin, stickerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        // While paused every event is refused and the selection is kept; otherwise any event super
        // does not take clears the selection.
        boolean taken = !paused && super.onTouchEvent(event);
        if (!paused && !taken) {
            setViewSelected(false);
        }
        return taken;
    }

    /** Hides the sticker and stops it taking touches, while an editor draws it instead. */
    public void pause() {
        paused = true;
        invalidate();
    }

    public void resume() {
        paused = false;
        invalidate();
    }

    /** Clears the selection. */
    public void resetState() {
        setViewSelected(false);
    }

    public void rotate(float degrees) {
        // Pre-rotating turns the sticker about the source's centre in its own coordinates, so its
        // place on screen stays put.
        data.viewMatrix.preRotate(degrees, getContentWidth() / 2f, getContentHeight() / 2f);
        invalidate();
    }

    /** Mirrors the sticker left to right about its centre. */
    public void flip() {
        data.viewMatrix.preScale(-1f, 1f, getContentWidth() / 2f, getContentHeight() / 2f);
        invalidate();
    }

    public Bitmap getSavedStickerBitmap() {
        return savedBitmap;
    }

    public StickerData getStickerData() {
        // The offset is where savedBitmap is drawn, the same (-margin, -margin) that drawContent
        // uses.
        return new StickerData(new Matrix(data.viewMatrix), -margin, -margin);
    }

    /**
     * Replaces the source, for instance with an erased or skewed one; the colour version is dropped.
     * A bitmap of another size (one that kept the blur margin) stays centred where the old one was.
     */
    public void setStickerSource(Bitmap bitmap) {
        // The shift keeps the centre: replacing a 100 by 80 source with a 130 by 110 one
        // pre-translates by (-15, -15), and a smaller one moves the other way. It reads the old
        // source's size, so it must run before sourceBitmap is replaced.
        data.viewMatrix.preTranslate((sourceBitmap.getWidth() - bitmap.getWidth()) / 2f, (sourceBitmap.getHeight() - bitmap.getHeight()) / 2f);
        sourceBitmap = bitmap;
        colorBitmap = null;
        render();
    }

    /** Sets every effect at once; all zero removes them. */
    public void resetTransform(float motionBlurDistance, float motionBlurAngle, int blurSticker, int focalZoomHorizontal, int focalZoomVertical) {
        this.motionBlurDistance = motionBlurDistance;
        this.motionBlurAngle = motionBlurAngle;
        this.blurSticker = blurSticker;
        this.focalZoomHorizontal = focalZoomHorizontal;
        this.focalZoomVertical = focalZoomVertical;
        render();
    }

    public int getBitmapAlpha() {
        return stickerPaint.getAlpha();
    }

    public void setBitmapAlpha(int alpha) {
        stickerPaint.setAlpha(alpha);
        invalidate();
    }

    public int getColorStickerIndex() {
        return colorStickerIndex;
    }

    public void setColorStickerIndex(int index) {
        colorStickerIndex = index;
    }

    /** The coloured version of the source that the effects start from; the source itself clears it. */
    public void setColorBitmap(Bitmap bitmap) {
        // Passing the current source object clears the colour version.
        colorBitmap = bitmap == sourceBitmap ? null : bitmap;
        render();
    }

    public int getBlurSticker() {
        return blurSticker;
    }

    public void setBlurSticker(int radius) {
        blurSticker = radius;
        render();
    }

    public float getMotionBlurDistance() {
        return motionBlurDistance;
    }

    public float getMotionBlurAngle() {
        return motionBlurAngle;
    }

    /** Smears the sticker over distance pixels along angle degrees. */
    public void setMotionBlur(float distance, float angle) {
        motionBlurDistance = distance;
        motionBlurAngle = angle;
        render();
    }

    public int getFocalZoomHorizontal() {
        return focalZoomHorizontal;
    }

    public int getFocalZoomVertical() {
        return focalZoomVertical;
    }

    /** Zoom blur out from the centre, stretching up to horizontal and vertical percent. */
    public void setFocalZoom(int horizontal, int vertical) {
        focalZoomHorizontal = horizontal;
        focalZoomVertical = vertical;
        render();
    }

    private void render() {
        // The colour version, when set, replaces the source as the starting point.
        Bitmap base = colorBitmap != null ? colorBitmap : sourceBitmap;
        boolean smear = motionBlurDistance > 0 || focalZoomHorizontal > 0 || focalZoomVertical > 0;
        // No effect at all: margin becomes 0 and the base itself is shown, without a copy.
        if (blurSticker <= 0 && !smear) {
            margin = 0;
            savedBitmap = base;
            invalidate();
            return;
        }
        // The margin covers the blur radius plus the motion distance rounded up. Blur 4 and
        // distance 10.3 give 4 + 11 = 15, so a 100 by 80 base becomes 130 by 110. Focal zoom adds
        // nothing, so its enlarged copies are cut at the bitmap's edges.
        margin = Math.max(0, blurSticker) + (int) Math.ceil(Math.max(0, motionBlurDistance));
        int width = base.getWidth() + 2 * margin;
        int height = base.getHeight() + 2 * margin;
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Without smear, one opaque copy is drawn. With smear, five copies are added, each at
        // alpha 255 / 5 = 51, so where all five cover a pixel its alpha sums back to 255.
        int steps = smear ? STEPS : 1;
        if (smear) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
            paint.setAlpha(255 / steps);
        }
        double radians = Math.toRadians(motionBlurAngle);
        Matrix step = new Matrix();
        for (int i = 0; i < steps; i++) {
            // t runs 0, 0.25, 0.5, 0.75, 1 over the five copies, or stays 0 for the single one.
            float t = steps == 1 ? 0f : i / (float) (steps - 1);
            step.setTranslate(margin, margin);
            // Each copy is placed at the margin, then scaled about the output centre by up to the
            // focal percent: horizontal 20 makes the last copy 1.2 times as wide.
            step.postScale(1f + focalZoomHorizontal / 100f * t, 1f + focalZoomVertical / 100f * t, width / 2f, height / 2f);
            // The shift runs from -distance/2 to +distance/2 along the angle, so the smear is
            // centred; distance 10 at 0 degrees moves the copies from x -5 to +5.
            float along = motionBlurDistance * (t - 0.5f);
            step.postTranslate((float) (along * Math.cos(radians)), (float) (along * Math.sin(radians)));
            canvas.drawBitmap(base, step, paint);
        }
        if (blurSticker > 0) {
            // Blur shrinks the image by blurSticker + 1 and scales it back up with filtering: blur
            // 4 turns 130 pixels into 26 and back. Math.max keeps a side from reaching 0.
            int factor = blurSticker + 1;
            Bitmap small = Bitmap.createScaledBitmap(out, Math.max(1, width / factor), Math.max(1, height / factor), true);
            out = Bitmap.createScaledBitmap(small, width, height, true);
        }
        savedBitmap = out;
        invalidate();
    }
}
