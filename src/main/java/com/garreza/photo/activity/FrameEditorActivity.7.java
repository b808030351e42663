package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import beautyroom.beauty.body.photoeditor.R;
import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.textsticker.DecorateView;
import lib.common.base.editor.item.collage.CollageTemplateItem;
import lib.common.base.editor.item.decorate.DecorateItem;
import lib.common.base.editor.task.AutoSaver;
import lib.core.app.panel.EditPanel;
import lib.core.app.panel.ToolPanel;
import lib.core.app.util.AppUtils;
import lib.core.app.widget.rotation.CollageLayout;
import lib.core.app.widget.sticker.StickerCallback;
import lib.core.app.widget.sticker.StickerData;
import lib.core.app.widget.sticker.StickerManager;
import lib.core.app.widget.sticker.StickerView;
import lib.core.app.widget.text.StateSaver;
import lib.core.app.widget.text.TextData;
import lib.core.app.widget.text.TextStickerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends b.m.a.c_2 implements StickerCallback {

    public Bitmap originalBitmap;
    public RelativeLayout rootLayout;
    public Matrix imageMatrix;
    public Matrix imageMatrix2;
    public Matrix backgroundMatrix;
    public BlurEraserView canvasView;
    public Animation enterAnimation;
    public Animation exitAnimation;
    public StickerManager stickerManager;
    public Button[] toolButtons;
    public FrameLayout stickerContainer;
    public FrameLayout overlayContainer;
    public ToolPanel toolPanel;
    public EditPanel editPanel;
    public String currentPath;
    public int selectedIndex;
    public Bitmap previewBitmap;
    public CircleSizePaint circleSizePaint;
    public Bitmap resultBitmap;
    public Bitmap originalBitmap2;
    public LinearLayout toolbarLayout;
    /**
     * Action codes passed to FrameEditorSaveTask: save finishes the activity, share targets one
     * app, and open hands the file on.
     */
    public int actionSave = 4;
    public int actionShare = 5;
    public int actionOpen = 3;
    public b.m.a.c_2 fragmentActivity = this;
    public Context appContext = this;
    public int editMode = 2;
    public Matrix originalMatrix = new Matrix();
    public Matrix previousMatrix = new Matrix();
    public int activeFragmentId = 0;
    public int canvasWidth = 0;
    /**
     * -1 means no frame: the image is drawn alone and the export is sized from it. Otherwise the
     * export is sized from resultBitmap.
     */
    public int selectedFrameIndex = -1;
    public int selectedItemIndex = -1;

    /**
     * Support class for MediaScannerConnection.
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        /**
         * connect is asynchronous; the scan starts only once the connection callback fires.
         */
        public MediaScanClient(Context appContext, File mediaFile, String mimeType) {
            this.filePath = mediaFile.getAbsolutePath();
            this.scanner = new MediaScannerConnection(appContext, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // The connection is closed once its single scan finishes.
            this.scanner.disconnect();
        }
    }

    public class BlurEraserView extends View {

        public RectF imageBounds = new RectF();
        public RectF originalBounds = new RectF();
        public int activePointerId = -1;
        public RectF cropRect = new RectF();
        public Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        public float[] centerPoints = new float[2];
        public RectF clipRect = new RectF();
        public boolean snapEnabled = true;
        public Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        public float[] maskPoints = new float[2];
        public PointF centerPoint = new PointF();
        public Path horizontalLine = new Path();
        public Path verticalLine = new Path();
        public Path horizontalLineScreen = new Path();
        public Path verticalLineScreen = new Path();
        public boolean isScrolling = false;
        public RectF viewBounds = new RectF();
        public float currentRotation = 0;
        /**
         * Used by the rotation listener as a snap tolerance in degrees, not as a scale limit.
         */
        public float maxScale = 4.0f;

        // Helper method to get rotation from matrix
        public float getRotationFromMatrix(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);

            // Extract rotation angle from the matrix
            double rotationDegrees = Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180.0 / Math.PI);

            // Rounding to whole degrees lets the listener compare against 0, 90 and 180 exactly. A
            // uniform scale cancels inside atan2, so a matrix scaled by 2 and turned a quarter
            // turn still reads as 90 in magnitude.
            return Math.round(rotationDegrees);
        }

        public CollageLayout.CollageLayoutListener rotationGuideListener = new CollageLayout.CollageLayoutListener() {
            @Override
            public void onRotationChanged(CollageLayout viewRotation) {
                float angle = viewRotation.getAngle();
                float rotationMatrix = getRotationFromMatrix(imageMatrix);
                if (rotationMatrix == 0 || rotationMatrix == 90 || rotationMatrix == 180 || rotationMatrix == -180 || rotationMatrix == -90) {
                    // When the image already sits at a right angle, gesture moves smaller than
                    // maxScale degrees are swallowed and currentRotation is not updated, so the
                    // difference builds up. Example: at 90 degrees with currentRotation 10, angle
                    // 13 gives 3 and returns; angle 14 gives 4 and the rotation goes through.
                    if (Math.abs(currentRotation - angle) < maxScale) {
                        isScrolling = true;
                        return; // snap to 0 degrees
                    }
                }
                // This value is the angle the image will have after this event; each check below
                // compares it with one right angle, within maxScale degrees.
                float rotateSnap0 = Math.abs((rotationMatrix - currentRotation) + angle);
                if (rotateSnap0 < maxScale) {
                    isScrolling = true;
                }
                float rotateSnap90 = Math.abs(90f - ((rotationMatrix - currentRotation) + angle));
                if (rotateSnap90 < maxScale) {
                    isScrolling = true;
                }

                float rotateSnap180 = Math.abs(180f - ((rotationMatrix - currentRotation) + angle));
                if (rotateSnap180 < maxScale) {
                    isScrolling = true;
                }

                float rotateSnapNeg180 = Math.abs(-180f - ((rotationMatrix - currentRotation) + angle));
                if (rotateSnapNeg180 < maxScale) {
                    isScrolling = true;
                }

                float rotateSnapNeg90 = Math.abs(-90f - ((rotationMatrix - currentRotation) + angle));
                if (rotateSnapNeg90 < maxScale) {
                    isScrolling = true;
                }

                else {
                    isScrolling = false;
                }

                PointF point = getCenterOfImage();
                // angle is the gesture's absolute angle, so only the change since the last event
                // is applied, pivoting on the image centre. Example: currentRotation 10 and angle
                // 15 rotate by -5.
                imageMatrix.postRotate(currentRotation - angle, point.x, point.y);
                // to revert difference amount rotate by subtract with the currentRotation
                currentRotation = angle;
                invalidate();
            }
        };
        public Paint guidePaint = new Paint();
        public int touchMode = 0;
        public int touchCount = 0;
        public float pinchCenterX = 0f, pinchCenterY = 0f;
        public Matrix initialMatrix = new Matrix(); // To store the initial image matrix
        public CollageLayout rotationHelper;
        public float fitHeight;
        public float heightOffset;
        public float lastTouchX;
        public float lastTouchY;
        public float downX;
        public float downY;
        public float fitWidth;
        public float defaultScale;
        public float containerHeight;
        public float containerWidth;
        public float offsetY;
        public float offsetX;
        public float bitmapWidth;
        public float bitmapHeight;
        public int MAX_DIMENSION = 1280;
        public ScaleGestureDetector scaleDetector;
        public GestureDetector gestureDetector;

        public class FrameEditorGestureListener extends GestureDetector.SimpleOnGestureListener {
            public FrameEditorGestureListener() {
                super();
            }

            @Override
            public boolean onDoubleTap(MotionEvent ev) {
                return super.onDoubleTap(ev);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Handle drag event here
                imageMatrix.postTranslate(-distanceX, -distanceY);
                updateBounds();
                invalidate();
                return true;
            }
        }

        public BlurEraserView(Context context) {

            super(context);
            // SRC_IN makes the image show only where the frame layer already has pixels, so the
            // frame works as a mask.
            bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            fitWidth = canvasWidth;
            resetContainer();
            computeFitHeight();
            scaleDetector = new ScaleGestureDetector(context, new ImageScaleListener());
            gestureDetector = new GestureDetector(context, new FrameEditorGestureListener());
            // The constructor reads originalBitmap2, so it must be set before this view is
            // created.
            bitmapWidth = originalBitmap2.getWidth();
            bitmapHeight = originalBitmap2.getHeight();
            rotationHelper = new CollageLayout(rotationGuideListener);
            viewBounds.set(0, 0, bitmapWidth, bitmapHeight);
            // Dash and gap lengths are 1/40 of the canvas width, and the stroke is 1/6 of that.
            // Example: 1080 gives 27 px dashes and a 4.5 px stroke. The fallback of 5 keeps the
            // dash intervals positive when canvasWidth is still 0.
            float bounds = canvasWidth / 40.0f;
            if (bounds <= 0) {
                bounds = 5;
            }
            float strokeWidth = bounds / 6;
            if (strokeWidth <= 0) {
                strokeWidth = 5;
            }
            guidePaint.setStrokeWidth(strokeWidth);
            DashPathEffect dashPath = new DashPathEffect(
                    new float[]{bounds, bounds}, 0);
            guidePaint.setPathEffect(dashPath);
            guidePaint.setStyle(Paint.Style.STROKE);

            fitImageMatrices();

        }

        public final void updateBounds() {
            imageBounds.set(0, 0, originalBitmap2.getWidth(), originalBitmap2.getHeight());
            imageMatrix.mapRect(imageBounds);
            originalBounds.set(0, 0, originalBitmap2.getWidth(), originalBitmap2.getHeight());
            // Stickers are re-synced after every change to the image matrix so they stay attached
            // to the image.
            applyMatrixToStickers(getPipTransform());
        }

        public void cropImage(int leftN, int topN, int rightN, int bottomN) {
            Bitmap bitmap = originalBitmap2;
            // Only the right and bottom edges are clamped to the bitmap, so callers must pass
            // non-negative left and top. An empty or inverted rectangle leaves everything
            // unchanged. Example: a 1000x800 bitmap cropped to (100, 50, 1200, 900) becomes
            // 900x750.
            if (rightN > bitmapWidth)
                rightN = (int) bitmapWidth;
            if (bottomN > bitmapHeight)
                bottomN = (int) bitmapHeight;
            int width_new = rightN - leftN;
            int height_new = bottomN - topN;
            if (width_new > 0 && height_new > 0) {
                originalBitmap2 = Bitmap.createBitmap(bitmap, leftN, topN, width_new, height_new);
                originalBitmap = originalBitmap2;
                getOverlayFragment(FrameEditorActivity.this).setSourceBitmap(originalBitmap2);

                // The adjustment is only re-run when level or intensity is non-zero.
                if (getFrameData(FrameEditorActivity.this).level != 0 || getFrameData(FrameEditorActivity.this).intensity != 0) {
                    getOverlayFragment(FrameEditorActivity.this).applyAdjustment(getFrameData(FrameEditorActivity.this));
                }
                getOverlayFragment(FrameEditorActivity.this).applyFilter(getSelectedWatermarkPos(FrameEditorActivity.this), getFrameData(FrameEditorActivity.this));

                canvasView.imagePaint.setAlpha(getOverlayOpacity(FrameEditorActivity.this));
                // Bitmap.createBitmap may return the source itself when the crop covers the whole
                // bitmap, so recycling without this check would free the bitmap now on screen.
                if (bitmap != originalBitmap2) {
                    bitmap.recycle();
                }
                // Sizes are refreshed after the swap, then the matrices are refitted to the new
                // bitmap.
                bitmapHeight = originalBitmap2.getHeight();
                bitmapWidth = originalBitmap2.getWidth();
                viewBounds.set(0, 0, bitmapWidth, bitmapHeight);
                resetContainer();
                fitImageMatrices();
                setScaleMatrix(0);
            }
        }

        public final void drawEditor(Canvas canvas) {

            if (selectedFrameIndex == -1) {
                if (originalBitmap2 != null && !originalBitmap2.isRecycled()) {
                    // originalBitmap is preferred in editMode 0 or 2 while it is still alive;
                    // otherwise originalBitmap2 is drawn.
                    Bitmap image = (originalBitmap == null || originalBitmap.isRecycled()) ? originalBitmap2 : ((editMode == 0 || editMode == 2) ? originalBitmap : originalBitmap2);
                    canvas.drawBitmap(image, imageMatrix, imagePaint);
                }
            } else {
                clipRect.set(0, 0, canvasWidth, activeFragmentId);
                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                    // A separate layer keeps SRC_IN compositing against the frame alone rather
                    // than against whatever the canvas already holds.
                    int restoreState = canvas.saveLayer(clipRect, null, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(previewBitmap, backgroundMatrix, backgroundPaint);
                    if (originalBitmap2 != null && !originalBitmap2.isRecycled()) {
                        Bitmap image = (originalBitmap == null || originalBitmap.isRecycled()) ? originalBitmap2 : ((editMode == 0 || editMode == 2) ? originalBitmap : originalBitmap2);
                        canvas.drawBitmap(image, imageMatrix, bitmapPaint);
                    }
                    canvas.restoreToCount(restoreState);
                }

                if (resultBitmap != null && !resultBitmap.isRecycled()) {
                    canvas.drawBitmap(resultBitmap, imageMatrix2, imagePaint);
                }
            }

            if (isScrolling) {
                // The guides go through imageMatrix so they turn and move with the image.
                horizontalLine.transform(imageMatrix, horizontalLineScreen);
                verticalLine.transform(imageMatrix, verticalLineScreen);
                canvas.drawPath(horizontalLineScreen, guidePaint);
                canvas.drawPath(verticalLineScreen, guidePaint);
            }
        }

        // Fit matrix to the container while maintaining aspect ratio
        public void fitMatrix(Matrix m, float width, float height) {
            float containerRatio;
            m.reset();
            containerRatio = containerWidth / width;
            float containerHeightScale = containerHeight / height;
            // Taking the larger scale makes the image cover the container, with the overflow split
            // evenly. Example: a 2000x1000 image in a 1000x1000 container uses scale 1.0 and is
            // offset by -500 horizontally.
            float useScale = Math.max(containerRatio, containerHeightScale);
            float offsetX = this.offsetX + (containerWidth - (width * useScale)) / 2;
            float offsetY = this.offsetY + (containerHeight - (height * useScale)) / 2;
            m.postScale(useScale, useScale);
            m.postTranslate(offsetX, offsetY);

        }

        public void applyEditState(CollageTemplateItem updateData) {
            // The tool receives a copy, so later edits do not change the caller's item.
            CollageTemplateItem clone = new CollageTemplateItem(updateData);
            setCurrentDecorateTool(FrameEditorActivity.this, clone);
        }

        // True when the bitmap, scaled to the fit width, is not taller than the fit height
        public boolean fitsWidth(Bitmap bitmap) {
            // Example: fitWidth 1000 and fitHeight 1200 with a 2000x3000 bitmap give ratio 0.5 and
            // height 1500, so the result is false.
            float containerRatio = fitWidth / bitmap.getWidth();
            return fitHeight >= bitmap.getHeight() * containerRatio;
        }

        public void resetToInitial() {
            imageMatrix.set(initialMatrix);
            updateBounds();
            invalidate();
        }

        public void applyMatrixToImage(Matrix m) {
            // Apply the Matrix to the bitmap
            int width = originalBitmap2.getWidth();
            int height = originalBitmap2.getHeight();
            // Filtering smooths the result. The output size can differ from the source when m
            // rotates or scales.
            Bitmap result = Bitmap.createBitmap(originalBitmap2, 0, 0, width, height, m, true);
            applyBitmap(FrameEditorActivity.this, result);
        }

        /**
         * Renders the image, its stickers and the watermark to a file.
         *
         * @return path of the saved file
         */
        public final String saveBitmapToFile() {
            // MAX_DIMENSION is in dp; this is the longest export side in pixels.
            int dimens = AppUtils.dpToPx(appContext, (float) MAX_DIMENSION);
            float translateX, translateY, ratio;
            Bitmap exportedImage;
            Canvas canvas;
            if (selectedFrameIndex == -1) {
                float width = originalBitmap2.getWidth();
                float height = originalBitmap2.getHeight();
                float ratioX;
                if (fitsWidth(originalBitmap2)) {
                    ratioX = fitWidth / originalBitmap2.getWidth();
                    translateX = (int) ((canvasWidth - containerWidth) / 2);
                } else {
                    ratioX = fitHeight / originalBitmap2.getHeight();
                    translateX = (canvasWidth / 2.0f) - (originalBitmap2.getWidth() * ratioX) / 2;
                }
                translateY = ((activeFragmentId + getOverlayAlpha(FrameEditorActivity.this)) / 2) - (originalBitmap2.getHeight() * ratioX) / 2;
                int widthN = (int) (width * ratioX);
                int heightN = (int) (height * ratioX);

                // ratio makes the longer side equal dimens. Example: a 1000x750 on-screen image
                // with dimens 2560 gives ratio 2.56 and a 2560x1920 export.
                ratio = (float) dimens / Math.max(heightN, widthN);
                int scaledWidth = (int) (widthN * ratio);
                int scaledHeight = (int) (heightN * ratio);
                // Falls back to the on-screen size if scaling rounds a side down to 0.
                exportedImage = Bitmap.createBitmap(scaledWidth > 0 ? scaledWidth : widthN,
                        scaledHeight > 0 ? scaledHeight : heightN, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(exportedImage);
            } else {
                translateX = this.offsetX;
                translateY = this.offsetY;
                float width = resultBitmap.getWidth();
                float height = resultBitmap.getHeight();
                float scale;
                if (fitsWidth(resultBitmap)) {
                    float ratioX = containerWidth / width;
                    float ratioY = containerHeight / height;
                    scale = Math.min(ratioX, ratioY);
                } else {
                    scale = defaultScale;
                }

                int widthN = (int) (width * scale);
                int heightN = (int) (height * scale);
                ratio = (float) dimens / Math.max(heightN, widthN);
                int scaledWidth = (int) (widthN * ratio);
                int scaledHeight = (int) (heightN * ratio);
                exportedImage = Bitmap.createBitmap(scaledWidth > 0 ? scaledWidth : widthN,
                        scaledHeight > 0 ? scaledHeight : heightN, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(exportedImage);
            }
            Matrix m = new Matrix();
            m.reset();
            // The translation comes first so the scale also scales the offset. The image's
            // on-screen top-left lands at the origin, then screen pixels are enlarged to export
            // pixels.
            m.postTranslate(-translateX, -translateY);
            m.postScale(ratio, ratio);
            canvas.setMatrix(m);
            drawEditor(canvas);
            canvas.save();
            // Draw each sticker
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                Matrix matrix = new Matrix();

                // Get the sticker view
                View view = stickerContainer.getChildAt(i);
                if (view instanceof StickerView) {
                    StickerView stickerView = (StickerView) view;
                    StickerData stickerData = stickerView.getStickerData();
                    // Set the initial matrix values based on the current sticker data
                    matrix.set(stickerData.getTransform());
                    matrix.postTranslate(-translateX, -translateY);
                    matrix.postScale(ratio, ratio);
                    // setMatrix replaces the canvas matrix, so each sticker gets its own transform
                    // plus the same export translate and scale, and nothing carries over.
                    canvas.setMatrix(matrix);
                    Bitmap image = stickerView.getSavedStickerBitmap();
                    if (image != null && !image.isRecycled()) {
                        canvas.drawBitmap(image, stickerData.offsetLeft, stickerData.offsetTop, stickerView.stickerPaint);
                    }
                } else {
                    if (view instanceof TextStickerView) {
                        TextData textData = ((TextStickerView) view).getTextData();
                        // Text still on its default matrix is placed by the export translate and
                        // scale alone.
                        if (!textData.usesDefaultMatrix()) {
                            matrix.set(textData.getTransform());
                        }


                        matrix.postTranslate(-translateX, -translateY); // translate canvas
                        matrix.postScale(ratio, ratio);  // scale canvas
                        canvas.setMatrix(matrix);
                        StateSaver.drawText(canvas, textData, canvasWidth);
                    }
                }

            }
            // Returns to the export matrix saved above, so the watermark uses the image's
            // transform rather than the last sticker's.
            canvas.restore();
            // draw watermark
            if (getWatermarkView(FrameEditorActivity.this) != null && !getWatermarkView(FrameEditorActivity.this).isRemoved()) {
                canvas.drawText(getWatermarkView(FrameEditorActivity.this).getWaterMarkText(), getWatermarkView(FrameEditorActivity.this).getWaterMarkPositionX(),
                        getWatermarkView(FrameEditorActivity.this).getWaterMarkPositionY(), getWatermarkView(FrameEditorActivity.this).getWaterMarkTextPaint());
            }
            // PNG keeps transparency when either paint is partly transparent. Otherwise JPEG at
            // quality 90 is written.
            boolean hasAlpha = canvasView.imagePaint.getAlpha() < 255 || canvasView.backgroundPaint.getAlpha() < 255;
            String path = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory) + String
                    .valueOf(System.currentTimeMillis())
                    + (hasAlpha ? ".png" : ".jpg");

            File file = new File(path);
            // Creates the target directory if it does not exist yet.
            file.getParentFile().mkdirs();

            try {
                OutputStream fOut = new FileOutputStream(path);

                if (hasAlpha) {
                    exportedImage.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                } else {
                    exportedImage.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                }

                fOut.flush();
                fOut.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }
            // The path is returned even if writing failed, since exceptions are only printed.
            exportedImage.recycle();
            return path;
        }


    }

    public class DecorateChildListener implements android.view.ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Every child added to the container is cast to DecorateView, so the container must
            // hold only those.
            DecorateView sel = (DecorateView) child;

            sel.setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem clipartItem) {
                    clipartItem.applyTransform(getPipTransform());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

        }

    }

    public class FrameEditorSaveTask extends AutoSaver<Object, Object, Object> {
        public int type = 0;
        public String value = null;

        public FrameEditorSaveTask() {
        }

        @Override
        public void onPreExecute() {
            getImageProcessor(FrameEditorActivity.this).showProgress();
        }

        @Override
        public Object doInBackground(Object... params) {
            if (params != null) {
                // params[0] must be an Integer action code. Without params, type stays 0, so only
                // the media scan below runs.
                type = (Integer) params[0];
            }
            // Runs off the UI thread; the result is read in onPostExecute.
            value = canvasView.saveBitmapToFile();
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            getImageProcessor(FrameEditorActivity.this).hideProgress();
            Toast t;
            if (type == actionSave) {
                super.onPostExecute(result);
                t = Toast.makeText(appContext,
                        String.format(getString(R.string.save_image_message), getString(R.string.directory)), Toast.LENGTH_LONG);
                t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                t.show();
                // Tell the media scanner about the new file so that it is
                // immediately available to the user.
                new MediaScanClient(FrameEditorActivity.this.getApplicationContext(), new File(value), null);
                finish();
            } else if (type == actionShare) {
                try {
                    // Create the new Intent using the 'Send' action.
                    Intent share = new Intent(Intent.ACTION_SEND);

                    // Set the MIME type
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_STREAM, AppUtils.getUriForFile(FrameEditorActivity.this, new File(value), false));
                    share.putExtra(Intent.EXTRA_TEXT, getString(R.string.hashtag_twitter) + " ");
                    // From N the shared content URI needs an explicit read grant.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // Set the instagram app package id
                    share.setPackage("com.instagram.android");

                    // Launch Instagram with the image
                    startActivity(share);

                } catch (Exception e) {
                    t = Toast.makeText(appContext, getString(R.string.no_instagram_app_install), Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
                    t.show();
                    openSaveAndShare(value);
                }
            } else if (type == actionOpen) {
                openSaveAndShare(value);
            }

            // Runs for every action type so the file shows up in the gallery.
            new MediaScanClient(FrameEditorActivity.this.getApplicationContext(), new File(value), null);
        }
    }
}
