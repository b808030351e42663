package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.textsticker.DecorateView;
import base.collage.app.config.CollageConfig;
import base.collage.app.model.CollageImageHolder;
import base.collage.app.utils.AppUtils;
import base.collage.app.utils.CollageBinding;
import base.collage.app.view.sticker.StickerCallback;
import base.collage.app.view.sticker.StickerData;
import base.collage.app.view.sticker.StickerView;
import base.collage.app.view.text.StateSaver;
import base.collage.app.view.text.TextData;
import base.collage.app.view.text.TextStickerView;
import base.editor.lib.core.photo.decorate.DecorateItem;
import base.editor.lib.core.photo.frame.CollageCell;
import base.editor.lib.core.photo.frame.CollageGroup;
import base.editor.lib.core.photo.utils.CollageTemplateItem;
import base.editor.lib.core.photo.utils.EffectProcessor;
import base.editor.lib.core.photo.utils.io.BrushBitmapLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Every View added to the sticker container must be a DecorateView, because the
 * StickerHierarchyListener casts each added child without checking.
 */
@SuppressLint("NewApi")
public class CollageArtActivity extends b.m.a.c_2 implements StickerCallback, View.OnClickListener {
    /**
     * Static, so the flip state is shared by every instance of this activity and stays set after
     * it closes.
     */
    public static boolean flipState = false;
    public CollageBinding binding;
    public FrameLayout stickerContainer;
    public Bitmap[] bitmaps;
    public float lastTouchX;
    public float lastTouchY;
    public ViewFlipper viewFlipper;
    public CollageConfig collageConfig;
    public int canvasSize;
    public CollageView collageView;
    public ViewGroup bottomContainer;
    public SeekBar brushSizeSeekBar;
    public RelativeLayout mainLayout;
    public TextView brushSizeText;
    public CircleSizePaint circleSizePaint;
    public Button actionButton;
    public CollageTemplateItem[] stickerViews;
    public CollageImageHolder backgroundHolder;
    public RecyclerView recyclerView;
    public SeekBar borderSeekBar;
    public LinearLayout optionsLayout;
    public SeekBar blurSeekBar;
    public View containerView;
    public View overlayView;
    public Animation showAnimation;
    public ImageView imageView;
    public DrawingView drawingView;
    public Animation hideAnimation;
    public int currentMode = 11;
    public Context context = this;
    public DialogInterface.OnClickListener dialogClickListener = new ConfirmClickListener();
    public boolean hasChanges = false;
    public SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBarListener();
    public float ratioWidth = 1.0F;
    public float ratioHeight = 1.0F;
    public boolean isProcessing = false;
    public int stickerFragmentContainerId = beautyroom.beauty.body.photoeditor.R.id.sticker_grid_fragment_container;
    public boolean isEraserActive = false;

    /**
     * Connects as soon as it is built, scans one file once connected, and disconnects after the
     * scan completes. One instance handles one file only.
     */
    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        public MediaScanner(Context context, File file, String mimeType) {
            this.filePath = file.getAbsolutePath();
            this.mimeType = mimeType;
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            this.scanner.disconnect();
        }
    }

    public class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
        }
    }

    /**
     * Casts every added child to DecorateView, so adding any other view type to the watched
     * container throws ClassCastException.
     */
    public class StickerHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem item) {
                    // Re-applied on each touch-up so a moved item picks up the current clip; with
                    // no clip matrix the item is left as it is.
                    Matrix clipMatrix = CollageArtActivity.this.getClipMatrix();
                    if (clipMatrix != null) {
                        item.applyMatrix(clipMatrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    public class CollageView extends View {
        public RectF canvasRect;
        public int rotation;
        public float touchStartX;
        public float touchStartY;
        public Bitmap[] cellBitmaps;
        public int originX;
        public int originY;
        public boolean isAnimating;
        public Bitmap shaderBitmap;
        public Bitmap overlayBitmap;
        public int lastTappedCell;
        public EffectProcessor effectProcessor;
        public float minScale = 0.1F;
        public int animFrame;
        public int animFrameCount;
        public int fixedWidth;
        public int fixedHeight;
        public int animState;
        public RectF previewRect;
        public Rect cellBounds;
        public int gridCount;
        public RectF[] cellRects;
        public int cellIndex;
        public RectF tempRect;
        public Paint borderPaint;
        public float scaleFactor;
        public float[] matrixValues;
        public float dragDistance;
        public Paint fillPaint;
        public Paint selectionPaint;
        public Paint textPaint;
        public RectF dirtyRect;
        public int selectedCell2;
        public List<CollageGroup> cellGroups;
        public float layerScale;
        public ArrayList<Float> pieceWidths;
        public long lastFrameTime;
        public int lastCell;
        public float scaleX;
        public float scaleY;
        public PointF lastTouch;
        public int viewWidth;
        public Paint overlayPaint;
        public RectF topRightRect;
        public ScaleGestureDetector scaleDetector;

        public class CollageGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                CollageView view = CollageView.this;
                if (!view.interactionDisabled) {
                    CollageView.moveTo(CollageArtActivity.this.collageView, motionEvent.getX(), motionEvent.getY(), false);
                }
                CollageView current = CollageArtActivity.this.collageView;
                // A double tap only counts as handled when a cell group is selected.
                if (current.cellIndex < 0) {
                    return false;
                }
                CollageView.spacingOf(current, 1);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                // Consumes the confirmed single tap; selection is already handled in
                // onSingleTapUp.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                CollageView view = CollageView.this;
                if (!view.interactionDisabled) {
                    CollageView.moveTo(CollageArtActivity.this.collageView, motionEvent.getX(), motionEvent.getY(), true);
                }
                return true;
            }
        }

        public void crop(int left, int top, int right, int bottom) {
            int selected = this.selectedCell2;
            if (selected >= 0) {
                Bitmap bitmap = CollageArtActivity.this.bitmaps[selected];
                boolean replaced;
                // Compares references, not contents: any cell bitmap other than the one in bitmaps
                // counts as a separate copy.
                if (bitmap != cellGroups.get(0).cells[this.selectedCell2].getBitmap()) {
                    replaced = true;
                } else {
                    replaced = false;
                }
                // The cell already holds its own copy: crop the original too, then the cell's bitmap
                if (replaced) {
                    cropBitmap(left, top, right, bottom, bitmap, false, false);
                    bitmap = cellGroups.get(0).cells[this.selectedCell2].getBitmap();
                }
                // With a copy, the first call stores the cropped original in bitmaps and this call
                // sets the cropped copy on the cells. Without a copy, one call does both.
                cropBitmap(left, top, right, bottom, bitmap, replaced, true);
                if (replaced) {
                    CollageTemplateItem[] items = CollageArtActivity.this.stickerViews;
                    if (items != null && items[this.selectedCell2] != null) {
                        // Gives the template item a new version from the shared counter after its
                        // bitmap changed.
                        items[this.selectedCell2].setVersion(CollageTemplateItem.idCounter.getAndIncrement());
                    }
                }
                invalidate();
            }
        }

        /**
         * Only right and bottom are clamped to the bitmap size. When the resulting width or height
         * is zero or less, nothing changes and the source is not recycled.
         */
        public void cropBitmap(int left, int top, int right, int bottom, Bitmap bitmap, boolean keepSource, boolean applyToCells) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (right > width) {
                right = width;
            }
            if (bottom > height) {
                bottom = height;
            }
            int cropWidth = right - left;
            if (cropWidth > 0) {
                int cropHeight = bottom - top;
                if (cropHeight > 0) {
                    Bitmap cropped;
                    if (Build.VERSION.SDK_INT < 12) {
                        cropped = EffectProcessor.createBitmap(bitmap, left, top, cropWidth, cropHeight, false);
                    } else {
                        cropped = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight);
                    }
                    // Bitmap.createBitmap can return the source itself when the region covers the
                    // whole bitmap, so the source is recycled only when a new one came back.
                    if (bitmap != cropped) {
                        bitmap.recycle();
                    }
                    if (!keepSource) {
                        CollageArtActivity.this.bitmaps[selectedCell2] = cropped;
                    }
                    if (applyToCells) {
                        // Every cell group gets the same cropped bitmap at the selected index, so
                        // all layouts show the same crop.
                        for (int i = 0; i < cellGroups.size(); i++) {
                            cellGroups.get(i).cells[selectedCell2].setBitmap(cropped, false, flipState);
                            if (CollageArtActivity.this.hasChanges) {
                                cellGroups.get(i).cells[selectedCell2].refresh();
                            }
                        }
                    }
                }
            }
        }

        public void setBackgroundShader(int backgroundIndex, Bitmap bitmap) {
            if (textPaint == null) {
                textPaint = new Paint(1);
                textPaint.setColor(-1);
            }
            // -1 means a plain white fill with no shader. A null or recycled bitmap returns early
            // and keeps the previous fill.
            if (backgroundIndex == -1) {
                textPaint.setShader(null);
                textPaint.setColor(-1);
            } else {
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                shaderBitmap = bitmap;
                textPaint.setShader(new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            }
            postInvalidate();
        }

        public final void applyZoom(int index, Matrix matrix, int zoom, boolean animate) {
            this.rotation = zoom;
            matrix.reset();
            this.layerScale = zoomProcessor(index, zoom, animate);
            float scale = this.layerScale;
            int size = CollageArtActivity.this.canvasSize;
            // The pivot is the center of the canvas area. For example, originX 20, canvasSize 1000
            // and scaleX 0.8 give a pivot of (20 + 20 + 800) / 2 = 420.
            float pivotX = (originX + originX + size * scaleX) / 2.0F;
            matrix.postScale(scale, scale, pivotX, (originY + originY + size * scaleY) / 2.0F);
            invalidate();
            CollageArtActivity activity = CollageArtActivity.this;
            // Stickers are re-clipped after every zoom so they keep matching the scaled collage.
            activity.applyMatrixToStickers(activity.getClipMatrix());
        }

        public void renderLayer(int effect, boolean animate) {
            // Mode 2 always renders the single-layer background, whatever was requested.
            if (CollageArtActivity.this.collageView.lastCell == 2) {
                animate = false;
            }
            if (effectProcessor == null) {
                effectProcessor = new EffectProcessor();
            }
            if (animate) {
                animState = 2;
                CollageArtActivity activity = CollageArtActivity.this;
                if (!activity.hasChanges && lastCell != 2) {
                    SeekBar blurSeekBar = activity.blurSeekBar;
                    blurSeekBar.setProgress(blurSeekBar.getMax());
                }
            } else {
                animState = 1;
            }
            CollageImageHolder backgroundHolder = CollageArtActivity.this.backgroundHolder;
            // An existing background with effect 0 is used as it is, with no layers. Otherwise the
            // effect runs on the background, or on the first photo when there is no usable
            // background.
            if (backgroundHolder != null && backgroundHolder.bitmap != null && !backgroundHolder.bitmap.isRecycled() && effect == 0) {
                CollageArtActivity activity = CollageArtActivity.this;
                overlayBitmap = activity.backgroundHolder.bitmap;
                CollageArtActivity.setMaxLayers(activity, 0);
            } else {
                Bitmap source;
                if (backgroundHolder != null && backgroundHolder.bitmap != null && !backgroundHolder.bitmap.isRecycled()) {
                    source = CollageArtActivity.this.backgroundHolder.bitmap;
                } else {
                    source = CollageArtActivity.this.bitmaps[0];
                }
                overlayBitmap = effectProcessor.applyEffect(CollageArtActivity.this, source, effect);
                CollageArtActivity.setMaxLayers(CollageArtActivity.this, effectProcessor.getLayerCount());
            }
            if (overlayBitmap != null) {
                setBackgroundSize((float) overlayBitmap.getWidth(), (float) overlayBitmap.getHeight());
            }
            postInvalidate();
        }

        // Renders the collage with its stickers, texts and drawings into a JPEG file and returns its path
        public final String exportBitmap(int baseWidth, int baseHeight) {
            float baseSize = baseWidth;
            CollageArtActivity activity = CollageArtActivity.this;
            CollageView view = activity.collageView;
            int outWidth = (int) (view.scaleX * baseSize);
            int outHeight = (int) (view.scaleY * baseSize);
            // Scales the output so its longer side is 1500 dp in pixels. For example, baseWidth
            // 1000 with scaleX 1 and scaleY 0.75 gives 1000 x 750. At a density of 2 that is 3000
            // px, so the ratio is 3 and the output is 3000 x 2250.
            float ratio = (float) AppUtils.dpToPx(activity.context, 1500.0F) / Math.max(outWidth, outHeight);
            float width = outWidth;
            int scaledWidth = (int) (width * ratio);
            float height = outHeight;
            int scaledHeight = (int) (height * ratio);
            // Falls back to the unscaled size when a scaled side rounds down to zero.
            if (scaledWidth > 0) {
                outWidth = scaledWidth;
            }
            if (scaledHeight > 0) {
                outHeight = scaledHeight;
            }

            Bitmap createBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(createBitmap);

            CollageGroup cellGroup = cellGroups.get(cellIndex);

            Matrix matrix = new Matrix();
            matrix.reset();
            matrix.preScale(ratio, ratio);
            canvas.setMatrix(matrix);
            // width and height keep the unscaled size. The preScale by ratio stretches them to
            // fill the whole output bitmap.
            if (animState == 0) {
                canvas.drawRect(0.0F, 0.0F, width, height, textPaint);
            }
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                if (animState == 1 || animState == 2) {
                    // Layered background: each extra layer is inset a bit further
                    if (animState == 2) {
                        // Each layer is inset by a quarter of the size split into gridCount + 1
                        // steps. For example, width 800 and gridCount 3 give stepX 50, so insets
                        // of 50, 100 and 150, always less than a quarter of the width.
                        float stepX = width / 4.0F / (gridCount + 1);
                        float stepY = height / 4.0F / (gridCount + 1);
                        for (int i = 0; i < gridCount; i++) {
                            float step = i + 1;
                            float insetX = step * stepX;
                            float insetY = step * stepY;
                            cellRects[i].set(insetX, insetY, width - insetX, height - insetY);
                        }
                    }

                    RectF destRect = new RectF(0.0F, 0.0F, width, height);
                    if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                        canvas.drawBitmap(overlayBitmap, cellBounds, destRect, fillPaint);
                    }
                    if (animState == 2) {
                        for (int i = 0; i < gridCount; i++) {
                            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                                canvas.drawBitmap(overlayBitmap, cellBounds, cellRects[i], fillPaint);
                            }
                        }
                    }
                }
            }
            // Order matters. preTranslate runs first on each point and moves the collage origin to
            // zero, then layerScale zooms around the output center.
            matrix.postScale(layerScale, layerScale, outWidth / 2.0F, outHeight / 2.0F);
            matrix.preTranslate(-originX, -originY);
            canvas.setMatrix(matrix);
            // 31 is the combined save-flag mask. This layer must be closed by the matching
            // restoreToCount after all cells, stickers and drawings are drawn.
            int saveLayer = canvas.saveLayer(-baseWidth / layerScale, -baseHeight / layerScale, originX + baseSize / layerScale, originY + baseHeight / layerScale, null, 31);

            for (int i = 0; i < cellGroup.cells.length; i++) {
                boolean selected = i == cellGroup.getSelectedIndex();
                // With hasChanges set, cells draw without the saved layer or the selection
                // highlight.
                if (CollageArtActivity.this.hasChanges) {
                    cellGroup.cells[i].draw(canvas, outWidth, outHeight, false, false);
                } else {
                    CollageCell[] cells = cellGroup.cells;
                    cells[i].draw(canvas, outWidth, outHeight, saveLayer, selected, true, cells.length == 1);
                }
            }
            if (CollageArtActivity.this.stickerContainer != null) {
                for (int i = 0; i < CollageArtActivity.this.stickerContainer.getChildCount(); i++) {
                    Matrix childMatrix = new Matrix();
                    View childAt = CollageArtActivity.this.stickerContainer.getChildAt(i);
                    if (childAt instanceof StickerView) {
                        StickerView stickerView = (StickerView) childAt;
                        StickerData stickerData = stickerView.getStickerData();
                        childMatrix.set(stickerData.getMatrix());
                        // Sticker, drawing and text matrices are mapped by origin and ratio only,
                        // not by layerScale.
                        childMatrix.postTranslate(-originX, -originY);
                        childMatrix.postScale(ratio, ratio);
                        canvas.setMatrix(childMatrix);
                        Bitmap savedStickerBitmap = stickerView.getSavedStickerBitmap();
                        if (savedStickerBitmap != null && !savedStickerBitmap.isRecycled()) {
                            canvas.drawBitmap(savedStickerBitmap, stickerData.xOffset, stickerData.yOffset, stickerView.stickerPaint);
                        }
                    } else if (childAt instanceof DrawingView) {
                        DrawingView canvasDrawingPaths = (DrawingView) childAt;
                        canvasDrawingPaths.setDrawingCacheEnabled(true);
                        childMatrix.postTranslate(-originX, -originY);
                        childMatrix.postScale(ratio, ratio);
                        canvas.setMatrix(childMatrix);
                        // Drawing views are drawn from their drawing cache, which must be enabled
                        // first, and are placed at their left offset with top at 0.
                        canvas.drawBitmap(canvasDrawingPaths.getDrawingCache(), canvasDrawingPaths.getxLeft(), 0.0F, canvasDrawingPaths.drawPaint);
                        Log.e("position", "left " + canvasDrawingPaths.getxLeft() + " top " + canvasDrawingPaths.getLeft());
                    } else if (childAt instanceof TextStickerView) {
                        TextData textData = ((TextStickerView) childAt).getTextData();
                        if (!textData.isUntransformed()) {
                            childMatrix.set(textData.getMatrix());
                        }
                        childMatrix.postTranslate(-originX, -originY);
                        childMatrix.postScale(ratio, ratio);
                        canvas.setMatrix(childMatrix);
                        StateSaver.drawText(canvas, textData, viewWidth);
                    }
                }
            }
            if (CollageArtActivity.getOverlayLayout(CollageArtActivity.this) != null) {
                for (int i = 0; i < CollageArtActivity.getOverlayLayout(CollageArtActivity.this).getChildCount(); i++) {
                    Matrix overlayMatrix = new Matrix();
                    View childAt = CollageArtActivity.getOverlayLayout(CollageArtActivity.this).getChildAt(i);
                    if (childAt instanceof DrawingView) {
                        DrawingView canvasDrawingPaths = (DrawingView) childAt;
                        canvasDrawingPaths.setDrawingCacheEnabled(true);
                        overlayMatrix.postTranslate(-originX, -originY);
                        overlayMatrix.postScale(ratio, ratio);
                        canvas.setMatrix(overlayMatrix);
                        canvas.drawBitmap(canvasDrawingPaths.getDrawingCache(), canvasDrawingPaths.getxLeft(), 0.0F, canvasDrawingPaths.drawPaint);
                        Log.e("position", "left " + canvasDrawingPaths.getxLeft() + " top " + canvasDrawingPaths.getLeft());
                    }
                }
            }
            canvas.restoreToCount(saveLayer);
            // Named by the current time in milliseconds, and parent folders are created first so
            // the stream can open. When writing fails the error is only printed, and the path is
            // still returned.
            String str = BrushBitmapLoader.getSavePath(CollageArtActivity.this) + String.valueOf(System.currentTimeMillis()) + ".jpg";
            new File(str).getParentFile().mkdirs();
            try {
                OutputStream fileOutputStream = new FileOutputStream(str);
                createBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            // The full-size export bitmap is freed right away because nothing uses it after
            // compressing.
            createBitmap.recycle();
            return str;
        }

        // Steps through modes 0 -> 1 -> 2 -> 0
        public void cycleMode() {
            int mode = this.lastCell;
            if (mode == 0) {
                setCurrentMode(1);
            } else if (mode == 1) {
                setCurrentMode(2);
                // Bounds are recomputed only when entering mode 2.
                updateBounds();
            } else {
                setCurrentMode(0);
            }
        }

        public final void selectCellAt(float x, float y, boolean fromTap) {
            int previousCell = this.selectedCell2;
            // When cell bounds overlap, the last matching cell wins. When nothing is hit, the
            // previous selection stays.
            for (int i = 0; i < cellGroups.get(cellIndex).cells.length; i++) {
                if (cellGroups.get(cellIndex).cells[i].bounds.contains((int) x, (int) y)) {
                    this.selectedCell2 = i;
                }
            }
            // In eraser mode, a tap on a different cell swaps the two cells and ends eraser mode
            // after one swap.
            if (CollageArtActivity.this.isEraserActive) {
                int currentCell = this.selectedCell2;
                if (previousCell != currentCell && previousCell > -1 && currentCell > -1) {
                    swapCells(currentCell, previousCell);
                    CollageArtActivity.this.isEraserActive = false;
                }
            } else if (this.lastTappedCell == this.selectedCell2 && fromTap) {
                clearSelection();
            } else if (this.selectedCell2 >= 0 && cellGroups.get(0).cells.length > 0) {
                CollageArtActivity.this.bottomContainer.setVisibility(View.VISIBLE);
                CollageArtActivity.this.setMode(10, -1);
            }

            if (this.selectedCell2 >= 0) {
                cellGroups.get(cellIndex).cells[this.selectedCell2].setMatrixValues(this.matrixValues);
                // scaleFactor is taken from element 0 of matrixValues after the cell has been
                // given the array.
                scaleFactor = this.matrixValues[0];
            }
            postInvalidate();
        }

        public final void setCurrentMode(int mode) {
            this.lastCell = mode;
            updateMode();
            CollageArtActivity activity = CollageArtActivity.this;
            activity.applyMatrixToStickers(activity.getClipMatrix());
        }

        public final void applyGroupScale(int groupIndex, float distance, boolean enabled) {
            this.dragDistance = distance;
            for (int i = 0; i < cellGroups.get(groupIndex).cells.length; i++) {
                // The scale is the group's piece width over 500, times distance. For example,
                // width 250 and distance 10 give 5. viewWidth is passed for both dimensions.
                cellGroups.get(groupIndex).cells[i].setScale(pieceWidths.get(groupIndex) / 500.0F * distance, this.viewWidth, this.viewWidth);
                // Interactivity and visibility change only while hasChanges is false.
                if (!CollageArtActivity.this.hasChanges) {
                    cellGroups.get(groupIndex).cells[i].setInteractive(enabled, flipState);
                    cellGroups.get(groupIndex).cells[i].setVisible(enabled, flipState);
                }
            }
            postInvalidate();
        }
    }
}
