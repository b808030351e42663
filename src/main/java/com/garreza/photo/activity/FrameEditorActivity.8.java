package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import beautyroom.beauty.body.photoeditor.R;

import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.textsticker.DecorateView;
import photo.editor.core.fragments.GlitchFragment;
import photo.editor.core.utils.AppUtils;
import photo.editor.core.widget.sticker.StickerView;
import photo.editor.core.widget.sticker.StickerCallback;
import photo.editor.core.widget.sticker.StickerController;
import photo.editor.core.widget.sticker.CollageEditor;
import photo.editor.core.widget.sticker.StickerData;
import photo.editor.core.widget.collage.CollageLayout;
import photo.editor.decor.items.DecorateItem;

import java.io.File;

/**
 * Activity that hosts the BlurEraserView canvas and the sticker container. blurLevel -1 selects
 * the mode where imageMatrix is fitted straight from originalBitmap2 and drag panning is off. Any
 * other value fits the image to previewBitmap and resultBitmap.
 */
@TargetApi(13)
public class FrameEditorActivity extends b.m.a.c_2 implements StickerCallback {
    public static final int[] menuIcons;
    public static final int[] menuIconsSelected;
    public Bitmap originalBitmap;
    public Matrix imageMatrix;
    public Matrix imageMatrix2;
    public Matrix backgroundMatrix;
    public StickerController stickerController;
    public BlurEraserView editorView;
    public Animation toolBoxFadeIn;
    public Animation toolBoxFadeOut;
    public Animation menuFadeIn;
    public Animation menuFadeOut;
    public CollageEditor collageEditor;
    public Button[] menuButtons;
    public FrameLayout stickerContainer;
    public FrameLayout editorContainer;
    public float reservedHeight;
    public GlitchFragment glitchFragment;
    public int currentMode;
    public TextView titleText;
    public Bitmap previewBitmap;
    public CircleSizePaint brushSizePaint;
    public Bitmap resultBitmap;
    public ImageButton actionButton;
    public Bitmap originalBitmap2;
    public LinearLayout toolsLayout;
    public int rowCount = 4;
    public int columnCount = 5;
    public int pageSize = 3;
    public b.m.a.c_2 hostActivity = this;
    public Context context = this;
    public Matrix tempMatrix = new Matrix();
    public int height = 0;
    public int canvasWidth = 0;
    /**
     * -1 is a sentinel that changes behaviour in three places. initMatrices fits originalBitmap2
     * alone, renderResultBitmap uses the originalBitmap2 layout, and onTouchEvent returns false
     * once rotationHelper has seen the event.
     */
    public int blurLevel = -1;
    public int activeIndex = -1;

    /**
     * Every child added to the watched group is cast to DecorateView, so adding any other view
     * type throws ClassCastException.
     */
    public class DecorateChildListener implements ViewGroup.OnHierarchyChangeListener {

        @Override // android.view.ViewGroup.OnHierarchyChangeListener
        public void onChildViewAdded(View view, View view2) {
            ((DecorateView) view2).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override // com.garreza.photo.widgets.textsticker.DecorateView.TouchUpListener
                public void onTouchUp(DecorateItem decorateItem) {
                    // On finger lift, the item takes the current pip transform so it stays aligned
                    // with the image after its own move.
                    decorateItem.setTransform(FrameEditorActivity.this.getPipTransform());
                }
            });
        }

        @Override // android.view.ViewGroup.OnHierarchyChangeListener
        public void onChildViewRemoved(View view, View view2) {
        }
    }

    /**
     * Draws the editor and turns touches into changes of the activity's imageMatrix. Stickers are
     * re-synced after each change.
     */
    public class BlurEraserView extends View {
        public float availableHeight;
        public float baseScale;
        public float baseOffsetY;
        public float baseOffsetX;
        public float lastTouchX;
        public float lastTouchY;
        public float offsetX;
        public float offsetY;
        public float containerHeight;
        public float containerWidth;
        public float fitScale;
        /**
         * This is in dp; renderResultBitmap converts it to pixels and uses it as the longer side
         * of the exported bitmap.
         */
        public int maxOutputSize = 1280;
        public RectF frameRect = new RectF();
        /**
         * -1 means no pointer is being tracked.
         */
        public int activePointerId = -1;
        public RectF maskRect = new RectF();
        /**
         * 3 is ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG, for smooth scaled bitmaps.
         */
        public Paint bitmapPaint = new Paint(3);
        public float[] maskCenter = new float[2];
        public RectF clipRect = new RectF();
        /**
         * Starts true so an ACTION_MOVE arriving without a prior ACTION_DOWN does not pan.
         */
        public boolean touchOutsideMask = true;
        public Paint maskPaint = new Paint(3);
        public float[] centerPoints = new float[2];
        public PointF imageCenter = new PointF();
        public boolean pinching = false;
        public float pinchDistance = 0.0f;
        public float maxScale = 4.0f;
        public Paint guidePaint = new Paint();
        public int blurRadius = 0;
        public int rotationDegrees = 0;
        public float focusX = 0.0f;
        public float focusY = 0.0f;
        public Matrix initialMatrix = new Matrix();
        public Path verticalGuide = new Path();
        public Path horizontalGuide = new Path();
        public float availableWidth;
        public ScaleGestureDetector scaleDetector;
        public GestureDetector gestureDetector;
        public float imageWidth;
        public float imageHeight;
        public CollageLayout rotationHelper;

        public class FrameEditorGestureListener extends GestureDetector.SimpleOnGestureListener {
            public FrameEditorGestureListener() {
            }

            @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
            public boolean onDoubleTap(MotionEvent motionEvent) {
                return super.onDoubleTap(motionEvent);
            }

            @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f2, float f3) {
                // Scroll distances are the previous position minus the current one, so they are
                // negated to make the image follow the finger.
                FrameEditorActivity.this.imageMatrix.postTranslate(-f2, -f3);
                BlurEraserView.refreshBounds(BlurEraserView.this);
                BlurEraserView.this.invalidate();
                return true;
            }
        }

        public class ImageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            public ImageScaleListener() {
            }

            @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                float f2;
                Matrix matrix;
                float f3;
                float scaleFactor = scaleGestureDetector.getScaleFactor();
                // In two-finger free-scale mode the unclamped factor is applied around
                // getPivotX/getPivotY. Otherwise the factor is clamped and the pivot is the
                // on-screen centre of the mask.
                if (FrameEditorActivity.isTwoFingerMode(FrameEditorActivity.this) && FrameEditorActivity.isFreeScaleEnabled(FrameEditorActivity.this)) {
                    FrameEditorActivity.this.imageMatrix.postScale(scaleFactor, scaleFactor, BlurEraserView.getPivotX(BlurEraserView.this), BlurEraserView.getPivotY(BlurEraserView.this));
                } else {
                    if (scaleGestureDetector.isInProgress()) {
                        float[] centerOfMask = BlurEraserView.this.getCenterOfMask();
                        // The factor is relative to the previous event, so the clamp limits each
                        // step, not the total zoom. For example, three steps of 2.0 still give 8x.
                        f2 = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                        matrix = FrameEditorActivity.this.imageMatrix;
                        f3 = centerOfMask[0];
                        // scaleFactor is reused here to hold the pivot y. The clamped factor has
                        // already been copied into f2.
                        scaleFactor = centerOfMask[1];
                    } else {
                        float[] centerOfMask2 = BlurEraserView.this.getCenterOfMask();
                        f2 = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                        matrix = FrameEditorActivity.this.imageMatrix;
                        f3 = centerOfMask2[0];
                        scaleFactor = centerOfMask2[1];
                    }
                    matrix.postScale(f2, f2, f3, scaleFactor);
                }
                BlurEraserView.refreshBounds(BlurEraserView.this);
                BlurEraserView.this.invalidate();
                return true;
            }
        }

        /**
         * Builds the export bitmap. The longer side is dpToPx(maxOutputSize). For example, an
         * image fitted to 500x1000 on screen with maxSize 2560 gives scale 2.56 and a 1280x2560
         * bitmap.
         */
        public Bitmap renderResultBitmap() {
            int maxSize = AppUtils.dpToPx(FrameEditorActivity.this.context, (float) this.maxOutputSize);
            FrameEditorActivity frameEditorActivity = FrameEditorActivity.this;
            float f2;
            float f3;
            float scale;
            Bitmap createBitmap;
            Canvas canvas;
            Matrix matrix;
            if (frameEditorActivity.blurLevel == -1) {
                float width = frameEditorActivity.originalBitmap2.getWidth();
                float height = FrameEditorActivity.this.originalBitmap2.getHeight();
                float imageScale;
                if (isTallImage(FrameEditorActivity.this.originalBitmap2)) {
                    imageScale = this.availableWidth / FrameEditorActivity.this.originalBitmap2.getWidth();
                    // After updateContainerSize, containerWidth equals canvasWidth, so this is 0.
                    // These offsets must match the ones initMatrices gives the on-screen image, or
                    // the export shifts.
                    f2 = (int) ((FrameEditorActivity.this.canvasWidth - this.containerWidth) / 2.0f);
                } else {
                    imageScale = this.availableHeight / FrameEditorActivity.this.originalBitmap2.getHeight();
                    FrameEditorActivity frameEditorActivity1 = FrameEditorActivity.this;
                    f2 = frameEditorActivity1.canvasWidth / 2.0f - frameEditorActivity1.originalBitmap2.getWidth() * imageScale / 2.0f;
                }
                FrameEditorActivity frameEditorActivity1 = FrameEditorActivity.this;
                // Vertical centre is halfway between the top bar height and the full height. With
                // height 1800 and top bar 200 the centre is 1000, so an image 1200 high on screen
                // starts at y 400.
                f3 = (frameEditorActivity1.height + FrameEditorActivity.getTopBarHeight(frameEditorActivity1)) / 2.0f
                        - FrameEditorActivity.this.originalBitmap2.getHeight() * imageScale / 2.0f;
                int i2 = (int) (width * imageScale);
                int i3 = (int) (height * imageScale);
                scale = (float) maxSize / Math.max(i3, i2);
                int width2 = (int) (i2 * scale);
                int height2 = (int) (i3 * scale);
                // If the scaled size truncates to 0 the unscaled on-screen size is used instead.
                // If that is 0 too, createBitmap throws.
                createBitmap = Bitmap.createBitmap(width2 > 0 ? width2 : i2, height2 > 0 ? height2 : i3, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(createBitmap);
                matrix = new Matrix();
            } else {
                f2 = this.offsetX;
                f3 = this.offsetY;
                float width = frameEditorActivity.resultBitmap.getWidth();
                float height = FrameEditorActivity.this.resultBitmap.getHeight();
                float min;
                if (isTallImage(FrameEditorActivity.this.resultBitmap)) {
                    min = Math.min(this.containerWidth / width, this.containerHeight / height);
                } else {
                    min = this.fitScale;
                }
                int i2 = (int) (width * min);
                int i3 = (int) (height * min);
                scale = (float) maxSize / Math.max(i3, i2);
                int width2 = (int) (i2 * scale);
                int height2 = (int) (i3 * scale);
                createBitmap = Bitmap.createBitmap(width2 > 0 ? width2 : i2, height2 > 0 ? height2 : i3, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(createBitmap);
                matrix = new Matrix();
            }
            // Translate first, then scale, so the on-screen origin of the image is removed in
            // screen pixels before enlarging to export size.
            matrix.reset();
            matrix.postTranslate(-f2, -f3);
            matrix.postScale(scale, scale);
            canvas.setMatrix(matrix);
            // Editor content is drawn first, so stickers land on top of it.
            drawEditor(canvas);
            // setMatrix replaces, not concatenates, the canvas matrix. Each sticker therefore
            // starts from its own matrix, and the restore undoes the last one.
            canvas.save();
            for (int i8 = 0; i8 < FrameEditorActivity.this.stickerContainer.getChildCount(); i8++) {
                Matrix matrix2 = new Matrix();
                View childAt = FrameEditorActivity.this.stickerContainer.getChildAt(i8);
                if (childAt instanceof StickerView) {
                    StickerView stickerView = (StickerView) childAt;
                    StickerData stickerData = stickerView.getStickerData();
                    // The sticker's own screen matrix, followed by the same export transform the
                    // editor content used.
                    matrix2.set(stickerData.getMatrix());
                    matrix2.postTranslate(-f2, -f3);
                    matrix2.postScale(scale, scale);
                    canvas.setMatrix(matrix2);
                    Bitmap savedStickerBitmap = stickerView.getSavedStickerBitmap();
                    // A missing or recycled sticker bitmap is skipped, because drawing a recycled
                    // bitmap throws.
                    if (savedStickerBitmap != null && !savedStickerBitmap.isRecycled()) {
                        canvas.drawBitmap(savedStickerBitmap, stickerData.left, stickerData.top, stickerView.stickerPaint);
                    }
                }
            }
            canvas.restore();
            return createBitmap;
        }

        /**
         * Recomputes fit scale, offsets and all three matrices from the current view and bitmap
         * sizes. It does nothing while originalBitmap2 is null. It also sets rotationDegrees back
         * to 0.
         */
        public void initMatrices() {
            if (FrameEditorActivity.this.originalBitmap2 == null) {
                return;
            }
            updateContainerSize();
            this.rotationDegrees = 0;
            FrameEditorActivity frameEditorActivity = FrameEditorActivity.this;
            this.availableWidth = frameEditorActivity.canvasWidth;
            Bitmap bitmap = frameEditorActivity.previewBitmap;
            float width3;
            Bitmap heightSource;
            if (bitmap == null) {
                width3 = frameEditorActivity.originalBitmap2.getWidth();
                heightSource = FrameEditorActivity.this.originalBitmap2;
            } else {
                width3 = bitmap.getWidth();
                heightSource = FrameEditorActivity.this.previewBitmap;
            }
            float height = heightSource.getHeight();
            float width4 = FrameEditorActivity.this.originalBitmap2.getWidth();
            float height2 = FrameEditorActivity.this.originalBitmap2.getHeight();
            // This is a cover ratio: the larger one makes the original fill the preview in both
            // directions. Example: preview 800x600 and original 400x400 give 2, so f4 is 0 and f5
            // is -100, centring the 800x800 result on the preview.
            float max = Math.max(width3 / width4, height / height2);
            // When getBottomMenuHeight returns 0, header_height stands in for the bottom menu.
            float dimension = FrameEditorActivity.getBottomMenuHeight(FrameEditorActivity.this) == 0
                    ? getResources().getDimension(R.dimen.header_height)
                    : FrameEditorActivity.getBottomMenuHeight(FrameEditorActivity.this);
            // Vertical room left after padding, top bar, header and bottom menu. This is the
            // height a non-tall image is fitted to.
            this.availableHeight = FrameEditorActivity.this.height - getResources().getDimension(R.dimen.frame_editor_padding_bitmap)
                    - FrameEditorActivity.getTopBarHeight(FrameEditorActivity.this)
                    - getResources().getDimension(R.dimen.header_height) - dimension;
            FrameEditorActivity frameEditorActivity1 = FrameEditorActivity.this;
            Bitmap resultBitmap = frameEditorActivity1.resultBitmap;
            boolean isTallImage;
            int width5;
            Bitmap sizeSource;
            // When resultBitmap exists it decides fitScale and the offsets instead of
            // originalBitmap2.
            if (resultBitmap == null) {
                isTallImage = isTallImage(frameEditorActivity1.originalBitmap2);
                width5 = FrameEditorActivity.this.originalBitmap2.getWidth();
                sizeSource = FrameEditorActivity.this.originalBitmap2;
            } else {
                isTallImage = isTallImage(resultBitmap);
                width5 = FrameEditorActivity.this.resultBitmap.getWidth();
                sizeSource = FrameEditorActivity.this.resultBitmap;
            }
            int height3 = sizeSource.getHeight();
            float width2;
            // When isTallImage is true the width fits availableWidth; otherwise the height fits
            // availableHeight and the image is centred horizontally.
            if (isTallImage) {
                this.fitScale = this.availableWidth / width5;
                width2 = (int) ((FrameEditorActivity.this.canvasWidth - this.containerWidth) / 2.0f);
            } else {
                this.fitScale = this.availableHeight / height3;
                width2 = FrameEditorActivity.this.canvasWidth / 2.0f - width5 * this.fitScale / 2.0f;
            }
            this.offsetX = width2;
            FrameEditorActivity frameEditorActivity2 = FrameEditorActivity.this;
            this.offsetY = (frameEditorActivity2.height + FrameEditorActivity.getTopBarHeight(frameEditorActivity2)) / 2.0f - height3 * this.fitScale / 2.0f;
            FrameEditorActivity frameEditorActivity3 = FrameEditorActivity.this;
            // This branch must mirror the offsets renderResultBitmap computes for blurLevel -1.
            if (frameEditorActivity3.blurLevel == -1) {
                if (frameEditorActivity3.imageMatrix == null) {
                    frameEditorActivity3.imageMatrix = new Matrix();
                }
                FrameEditorActivity.this.imageMatrix.reset();
                if (isTallImage(FrameEditorActivity.this.originalBitmap2)) {
                    this.baseScale = this.availableWidth / FrameEditorActivity.this.originalBitmap2.getWidth();
                    this.baseOffsetX = (int) ((FrameEditorActivity.this.canvasWidth - this.containerWidth) / 2.0f);
                } else {
                    this.baseScale = this.availableHeight / FrameEditorActivity.this.originalBitmap2.getHeight();
                    FrameEditorActivity frameEditorActivity4 = FrameEditorActivity.this;
                    this.baseOffsetX = frameEditorActivity4.canvasWidth / 2.0f - frameEditorActivity4.originalBitmap2.getWidth() * this.baseScale / 2.0f;
                }
                FrameEditorActivity frameEditorActivity4 = FrameEditorActivity.this;
                float centerY = (frameEditorActivity4.height + FrameEditorActivity.getTopBarHeight(frameEditorActivity4)) / 2.0f;
                float bitmapHeight = FrameEditorActivity.this.originalBitmap2.getHeight();
                float scale = this.baseScale;
                this.baseOffsetY = centerY - bitmapHeight * scale / 2.0f;
                FrameEditorActivity.this.imageMatrix.postScale(scale, scale);
                FrameEditorActivity.this.imageMatrix.postTranslate(this.baseOffsetX, this.baseOffsetY);
            } else {
                if (frameEditorActivity3.imageMatrix == null) {
                    frameEditorActivity3.imageMatrix = new Matrix();
                }
                // The scale order matters here. It is the cover ratio first, then fitScale, then
                // offset plus centring.
                this.baseScale = this.fitScale;
                FrameEditorActivity.this.imageMatrix.reset();
                FrameEditorActivity.this.imageMatrix.postScale(max, max);
            }
            float f4 = -(width4 * max - width3) / 2.0f;
            float f5 = -(max * height2 - height) / 2.0f;
            // Both matrices are new objects on every call, so references taken before this call
            // stop tracking the view.
            FrameEditorActivity.this.imageMatrix2 = new Matrix();
            FrameEditorActivity.this.imageMatrix2.reset();
            FrameEditorActivity.this.imageMatrix2.postScale(this.fitScale, this.fitScale);
            FrameEditorActivity.this.imageMatrix2.postTranslate(this.offsetX, this.offsetY);
            FrameEditorActivity.this.backgroundMatrix = new Matrix();
            FrameEditorActivity.this.backgroundMatrix.reset();
            FrameEditorActivity.this.backgroundMatrix.postScale(this.fitScale, this.fitScale);
            FrameEditorActivity frameEditorActivity4 = FrameEditorActivity.this;
            if (frameEditorActivity4.blurLevel != -1) {
                frameEditorActivity4.imageMatrix.postScale(this.fitScale, this.fitScale);
            }
            float f6 = this.offsetX;
            float f7 = this.offsetY;
            FrameEditorActivity.this.backgroundMatrix.postTranslate(f6, f7);
            FrameEditorActivity frameEditorActivity5 = FrameEditorActivity.this;
            if (frameEditorActivity5.blurLevel != -1) {
                frameEditorActivity5.imageMatrix.postTranslate(f6 + f4, f7 + f5);
                // maskRect becomes the preview's bounds on screen, which ACTION_DOWN hit-tests
                // against. This path needs previewBitmap to be non-null.
                this.maskRect.set(0.0f, 0.0f, FrameEditorActivity.this.previewBitmap.getWidth(), FrameEditorActivity.this.previewBitmap.getHeight());
                FrameEditorActivity.this.backgroundMatrix.mapRect(this.maskRect);
            }
            FrameEditorActivity frameEditorActivity6 = FrameEditorActivity.this;
            // Stickers follow the newly fitted image.
            frameEditorActivity6.applyMatrixToStickers(frameEditorActivity6.getPipTransform());
        }

        /**
         * Guides pass through the image centre and extend a fifth of the size past each edge. With
         * imageWidth 500, the horizontal guide runs from x -100 to x 600. imageWidth and
         * imageHeight must be set before this is called.
         */
        public final void resetGuides() {
            this.verticalGuide.reset();
            this.horizontalGuide.reset();
            this.verticalGuide.moveTo(this.imageWidth / 2.0f, (-this.imageHeight) / 5.0f);
            this.verticalGuide.lineTo(this.imageWidth / 2.0f, (this.imageHeight * 6.0f) / 5.0f);
            this.horizontalGuide.moveTo((-this.imageWidth) / 5.0f, this.imageHeight / 2.0f);
            this.horizontalGuide.lineTo((this.imageWidth * 6.0f) / 5.0f, this.imageHeight / 2.0f);
        }

        /**
         * Copies the values, so later edits to imageMatrix do not change the backup.
         */
        public void backupMatrix() {
            this.initialMatrix.set(FrameEditorActivity.this.imageMatrix);
        }

        /**
         * Returns the same PointF every call, overwritten each time, so callers must copy it if
         * they keep it.
         */
        public PointF getCenterOfImage() {
            if (this.imageCenter == null) {
                this.imageCenter = new PointF();
            }
            if (this.centerPoints == null) {
                this.centerPoints = new float[2];
            }
            float[] fArr = this.centerPoints;
            fArr[0] = this.imageWidth / 2.0f;
            fArr[1] = this.imageHeight / 2.0f;
            FrameEditorActivity.this.imageMatrix.mapPoints(fArr);
            PointF pointF = this.imageCenter;
            float[] fArr2 = this.centerPoints;
            pointF.set(fArr2[0], fArr2[1]);
            return this.imageCenter;
        }

        /**
         * Returns a shared array that the next call overwrites. It needs previewBitmap and
         * backgroundMatrix to be set, as initMatrices does.
         */
        public float[] getCenterOfMask() {
            this.maskCenter[0] = FrameEditorActivity.this.previewBitmap.getWidth() / 2.0f;
            this.maskCenter[1] = FrameEditorActivity.this.previewBitmap.getHeight() / 2.0f;
            FrameEditorActivity.this.backgroundMatrix.mapPoints(this.maskCenter);
            return this.maskCenter;
        }

        public float getOffsetX() {
            return this.offsetX;
        }

        public float getOffsetY() {
            return this.offsetY;
        }

        /**
         * containerHeight is the view height minus reservedHeight. It also rebuilds the guides
         * from the current image size.
         */
        public void updateContainerSize() {
            FrameEditorActivity frameEditorActivity = FrameEditorActivity.this;
            this.containerWidth = frameEditorActivity.canvasWidth;
            this.containerHeight = frameEditorActivity.height - frameEditorActivity.reservedHeight;
            resetGuides();
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawEditor(canvas);
        }

        /**
         * Both detectors see every event first. In free-scale mode the event is consumed and only
         * the two-finger midpoint is recorded.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            this.scaleDetector.onTouchEvent(event);
            this.gestureDetector.onTouchEvent(event);
            boolean twoFingerMode = FrameEditorActivity.isTwoFingerMode(FrameEditorActivity.this);
            int remainingIndex = 0;
            if (twoFingerMode && FrameEditorActivity.isFreeScaleEnabled(FrameEditorActivity.this)) {
                if (event.getPointerCount() == 2) {
                    this.focusX = (event.getX(0) + event.getX(1)) / 2.0f;
                    this.focusY = (event.getY(0) + event.getY(1)) / 2.0f;
                }
                return true;
            }
            this.rotationHelper.onTouchEvent(event);
            int action = event.getAction();
            // Returning false for ACTION_DOWN stops the rest of the gesture from being delivered
            // to this view.
            if (FrameEditorActivity.this.blurLevel == -1) {
                return false;
            }
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    float x = event.getX();
                    float y = event.getY();
                    this.lastTouchX = x;
                    this.lastTouchY = y;
                    this.activePointerId = event.getPointerId(0);
                    RectF rect = this.maskRect;
                    // moves only pan the image when the gesture starts inside the mask
                    this.touchOutsideMask = !(x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.activePointerId = -1;
                    this.pinching = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    // Dragging only pans when the gesture began inside maskRect.
                    if (this.touchOutsideMask) {
                        return false;
                    }
                    // This relies on activePointerId set by ACTION_DOWN. If that pointer is gone,
                    // findPointerIndex returns -1 and getX throws.
                    int pointerIndex = event.findPointerIndex(this.activePointerId);
                    float x = event.getX(pointerIndex);
                    float y = event.getY(pointerIndex);
                    FrameEditorActivity.this.imageMatrix.postTranslate(x - this.lastTouchX, y - this.lastTouchY);
                    updateBounds();
                    this.lastTouchX = x;
                    this.lastTouchY = y;
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    this.pinchDistance = 0.0f;
                    this.pinching = false;
                    // When the tracked finger lifts, tracking hands over to pointer 1 if index 0
                    // lifted, else to pointer 0. The last position resets so the image does not
                    // jump.
                    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    if (event.getPointerId(pointerIndex) == this.activePointerId) {
                        if (pointerIndex == 0) {
                            remainingIndex = 1;
                        }
                        this.lastTouchX = event.getX(remainingIndex);
                        this.lastTouchY = event.getY(remainingIndex);
                        this.activePointerId = event.getPointerId(remainingIndex);
                    }
                    break;
                }
                default:
                    break;
            }
            FrameEditorActivity frameEditorActivity = FrameEditorActivity.this;
            // Runs for every handled action, including up and cancel, keeping stickers on the
            // image.
            frameEditorActivity.applyMatrixToStickers(frameEditorActivity.getPipTransform());
            postInvalidate();
            return true;
        }

        /**
         * Negative radii are clamped to 0. originalBitmap is rebuilt from originalBitmap2 only
         * when the radius changes, so a first call with 0 does nothing.
         */
        public void setBlurBitmap(int i2) {
            if (i2 < 0) {
                i2 = 0;
            }
            if (this.blurRadius != i2) {
                g.b.a.a.b_2 b_2Var = new g.b.a.a.b_2();
                b_2Var.a = FrameEditorActivity.this.originalBitmap2.getWidth();
                b_2Var.b = FrameEditorActivity.this.originalBitmap2.getHeight();
                b_2Var.c = i2;
                FrameEditorActivity frameEditorActivity = FrameEditorActivity.this;
                frameEditorActivity.originalBitmap = g.b.a.a.a_2.a(frameEditorActivity.context, frameEditorActivity.originalBitmap2, b_2Var);
                this.blurRadius = i2;
                postInvalidate();
            }
        }

        /**
         * The previous derived bitmap is dropped because it belongs to the old source. The
         * matrices are then refitted to the new size.
         */
        public void setBlurEraserBitmap(Bitmap bitmap) {
            FrameEditorActivity frameEditorActivity = FrameEditorActivity.this;
            frameEditorActivity.originalBitmap = null;
            frameEditorActivity.originalBitmap2 = bitmap;
            FrameEditorActivity.getOverlayFragment(frameEditorActivity).setBitmap(FrameEditorActivity.this.originalBitmap2);
            this.imageHeight = FrameEditorActivity.this.originalBitmap2.getHeight();
            this.imageWidth = FrameEditorActivity.this.originalBitmap2.getWidth();
            setScaleMatrix(0);
        }

        public void setBrushesBitmap(Bitmap bitmap) {
            FrameEditorActivity frameEditorActivity = FrameEditorActivity.this;
            frameEditorActivity.originalBitmap2 = bitmap;
            FrameEditorActivity.getOverlayFragment(frameEditorActivity).setBitmap(FrameEditorActivity.this.originalBitmap2);
            FrameEditorActivity.getOverlayFragment(FrameEditorActivity.this).refresh();
            this.imageHeight = FrameEditorActivity.this.originalBitmap2.getHeight();
            this.imageWidth = FrameEditorActivity.this.originalBitmap2.getWidth();
            setScaleMatrix(0);
        }

        public void setDispersionBitmap(Bitmap bitmap) {
            FrameEditorActivity frameEditorActivity = FrameEditorActivity.this;
            frameEditorActivity.originalBitmap2 = bitmap;
            FrameEditorActivity.getOverlayFragment(frameEditorActivity).setBitmap(FrameEditorActivity.this.originalBitmap2);
            FrameEditorActivity.getOverlayFragment(FrameEditorActivity.this).refresh();
            this.imageHeight = FrameEditorActivity.this.originalBitmap2.getHeight();
            this.imageWidth = FrameEditorActivity.this.originalBitmap2.getWidth();
            setScaleMatrix(0);
        }

        /**
         * Codes: 0 reset, 1 fit to preview, 2 rotate +90, 3 rotate -90, 4 flip horizontal, 5 flip
         * vertical. Rotations and flips pivot on originalBitmap2's centre. The pending sticker
         * turns the opposite way to the image. Any other value only re-syncs stickers.
         */
        public void setScaleMatrix(int i2) {
            getCenterOfImage();
            Matrix matrix = new Matrix();
            if (i2 == 0) {
                // This must run before initMatrices, which zeroes rotationDegrees. Here the
                // accumulated total, for example -180 after two left turns, is undone on the
                // sticker.
                if (FrameEditorActivity.getPendingSticker(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getPendingSticker(FrameEditorActivity.this).rotate(-this.rotationDegrees);
                }
                initMatrices();
                FrameEditorActivity.getWatermarkView(FrameEditorActivity.this).reset();
            } else if (i2 == 1) {
                FrameEditorActivity frameEditorActivity = FrameEditorActivity.this;
                fitMatrix(frameEditorActivity.imageMatrix, frameEditorActivity.previewBitmap.getWidth(), FrameEditorActivity.this.previewBitmap.getHeight());
            } else if (i2 == 3) {
                // rotationDegrees accumulates without wrapping, so it can go past ±360.
                this.rotationDegrees -= 90;
                matrix.postRotate(-90.0f, FrameEditorActivity.this.originalBitmap2.getWidth() / 2.0f, FrameEditorActivity.this.originalBitmap2.getHeight() / 2.0f);
                applyMatrixToImage(matrix);
                if (FrameEditorActivity.getPendingSticker(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getPendingSticker(FrameEditorActivity.this).rotate(90.0f);
                }
            } else if (i2 == 2) {
                this.rotationDegrees += 90;
                matrix.postRotate(90.0f, FrameEditorActivity.this.originalBitmap2.getWidth() / 2.0f, FrameEditorActivity.this.originalBitmap2.getHeight() / 2.0f);
                applyMatrixToImage(matrix);
                if (FrameEditorActivity.getPendingSticker(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getPendingSticker(FrameEditorActivity.this).rotate(-90.0f);
                }
            } else if (i2 == 4) {
                matrix.postScale(-1.0f, 1.0f, FrameEditorActivity.this.originalBitmap2.getWidth() / 2.0f, FrameEditorActivity.this.originalBitmap2.getHeight() / 2.0f);
                applyMatrixToImage(matrix);
                if (FrameEditorActivity.getPendingSticker(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getPendingSticker(FrameEditorActivity.this).flip();
                }
            } else if (i2 == 5) {
                matrix.postScale(1.0f, -1.0f, FrameEditorActivity.this.originalBitmap2.getWidth() / 2.0f, FrameEditorActivity.this.originalBitmap2.getHeight() / 2.0f);
                applyMatrixToImage(matrix);
                if (FrameEditorActivity.getPendingSticker(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getPendingSticker(FrameEditorActivity.this).flip();
                }
            }
            FrameEditorActivity frameEditorActivity2 = FrameEditorActivity.this;
            frameEditorActivity2.applyMatrixToStickers(frameEditorActivity2.getPipTransform());
            postInvalidate();
        }
    }

    /**
     * Registers a file with the media scanner. It connects on construction, scans once connected
     * and disconnects after the single scan.
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public MediaScannerConnection scanner;
        public String filePath;
        public String mimeType;

        public MediaScanClient(Context context, File file, String mimeType) {
            this.filePath = file.getAbsolutePath();
            // scanFile may only be called after onMediaScannerConnected, so the scan is started
            // there rather than here.
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override // android.media.MediaScannerConnection.MediaScannerConnectionClient
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        @Override // android.media.MediaScannerConnection.OnScanCompletedListener
        public void onScanCompleted(String str, Uri uri) {
            this.scanner.disconnect();
        }
    }
}
