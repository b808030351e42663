package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.textsticker.DecorateView;

import beautyroom.beauty.body.photoeditor.R;
import lib.collage.core.data.layout.decorate.DecorateItem;
import lib.collage.core.data.layout.frame.CollageCell;
import lib.collage.core.data.layout.frame.CollageGroup;
import lib.collage.core.data.layout.style.CollageSettings;
import app.ui.editor.CropFragment;
import lib.editor.core.util.AppUtils;
import lib.editor.core.util.CollageBinding;
import lib.editor.core.view.gesture.CollageLayout;
import lib.editor.core.view.sticker.StickerCallback;

import java.io.File;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends b.m.a.c_2 implements StickerCallback, View.OnClickListener {

    public Activity activity = CollageArtActivity.this;
    public CollageView collageView;

    public CropFragment cropFragment;
    public int canvasSize;
    public ViewGroup container;
    public RelativeLayout editorPanel;
    public boolean flipEnabled = false;
    public Bitmap bitmapB = null;
    public LinearLayout eraserLayout;
    public DialogInterface.OnClickListener confirmListener = new ConfirmClickListener();
    public CollageBinding collageBinding;
    public boolean hasChanges = false;
    public boolean isEraserActive = false;
    public DrawingView collageLayer;
    public CircleSizePaint circlePaint;
    /**
     * -1 means no index is active.
     */
    public int activeIndex = -1;
    public SeekBar cascadeNumberSeekBar;
    public NinePatchDrawable borderDrawable;
    public View bottomOverlay;
    public Animation animation;
    public float borderScale = 1.0f;
    public SeekBar focalZoomVerticalSeekBar;
    public ImageButton blurButton;
    public View anchorView;
    public boolean dirty = false;
    public SeekBar blurBar;
    public SeekBar blurCascadeBar;
    public int maxCount = 11;
    public Animation fadeInAnimation;
    public Animation inPrevAnim;
    public SeekBar paddingSeekBar;

    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public MediaScannerConnection scanner;
        public String mimeType;
        public String filePath;

        public MediaScanner(Context context, File file, String mimeType) {
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            scanner.disconnect();
        }
    }

    public class DecorateHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewRemoved(View parent, View child) {
        }

        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child)
                    .setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                        @Override
                        public void onTouchUp(DecorateItem decorateItem) {
                            // When a decorate view is released, the item takes the current clip
                            // matrix. A null matrix leaves the item unchanged.
                            Matrix matrix = getClipMatrix();
                            if (matrix != null) {
                                decorateItem.applyMatrix(matrix);
                            }
                        }
                    });
        }
    }

    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        public void onStartTrackingTouch(SeekBar seekBar) {
            // Marks the drag start so the 350 ms blur throttle window begins at touch-down.
            setLastTapTime(CollageArtActivity.this, System.currentTimeMillis());
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getId() == R.id.seekbar_round) {
                if (collageView != null) {
                    CollageView.setCornerRadius(collageView, (float) progress);
                }
            } else if (seekBar.getId() == R.id.seekbar_padding) {
                if (collageView != null) {
                    CollageView.applyOffset(collageView, collageView.cellIndex, progress, false);
                }
            } else if (seekBar.getId() == R.id.seekbar_size) {
                if (collageView != null) {
                    CollageView.applyMatrix(collageView, collageView.cellIndex, collageView.animMatrix, progress, false);
                }
            } else if (seekBar.getId() != R.id.seekbar_collage_blur) {
                if (seekBar.getId() == R.id.seekbar_sticker_opacity) {
                    if (getActiveSticker(CollageArtActivity.this) != null) {
                        getActiveSticker(CollageArtActivity.this).setBitmapAlpha(progress);
                    }
                } else if (seekBar.getId() == R.id.seekbar_sticker_blur) {
                    if (getActiveSticker(CollageArtActivity.this) != null) {
                        getActiveSticker(CollageArtActivity.this).setBlurSticker((int) AppUtils.toBlurRadius(progress));
                    }
                } else if (seekBar.getId() == R.id.seekbar_cascade_number) {
                    if (collageView != null) {
                        // Progress is 0-based, so the count is never zero. For example, progress 4
                        // gives 5.
                        collageView.gridCount = (progress + 1);
                        collageView.invalidate();
                    }
                } else if (seekBar.getId() == R.id.seekbar_collage_border) {
                    // A non-positive scale is reset to 1 before it is used as a multiplier.
                    if (borderScale <= 0.0f) {
                        borderScale = 1.0f;
                    }
                    // This is a static setting shared through CollageSettings. Progress 11 with
                    // scale 1 gives (11 - 1) * 0.4 = 4.0. Only a redraw is needed after changing
                    // it.
                    CollageSettings.borderWidth = ((float) (progress - 1)) * borderScale * 0.4f;
                    if (collageView != null) {
                        collageView.invalidate();
                    }
                }
            }
            if (seekBar.getId() == R.id.seekbar_collage_blur || seekBar.getId() == R.id.seekbar_collage_blur_cascade) {
                // While a collage blur bar is dragged, blur is applied at most once every 350 ms.
                // Because onStartTrackingTouch stamps the time, changes in the first 350 ms of a
                // drag are skipped here. onStopTrackingTouch applies the final value
                // unconditionally, so the released position is never lost.
                if (System.currentTimeMillis() - getLastTapTime(CollageArtActivity.this) > 350) {
                    setLastTapTime(CollageArtActivity.this, System.currentTimeMillis());
                    // Progress maps to a blur radius of progress / 4, clamped to 0..25 and then
                    // truncated to int. For example, 60 gives 15, 7 gives 1.75 and then 1, and 120
                    // gives 30, which is capped at 25.
                    float blurValue = ((float) progress) / 4.0f;
                    if (blurValue > 25.0f) {
                        blurValue = 25.0f;
                    }
                    if (blurValue < 0.0f) {
                        blurValue = 0.0f;
                    }
                    boolean isCascade = seekBar.getId() == R.id.seekbar_collage_blur_cascade;
                    if (isCascade) {
                        // The bar stored for the active mode is kept at the dragged value. A null
                        // bar is skipped.
                        if (blurCascadeBar != null) {
                            blurCascadeBar.setProgress(progress);
                        }
                    } else if (blurBar != null) {
                        blurBar.setProgress(progress);
                    }
                    if (collageView != null) {
                        collageView.applyBlur((int) blurValue, isCascade);
                    }
                }
            }
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            int blurValue;
            if (seekBar.getId() != R.id.seekbar_collage_blur && seekBar.getId() != R.id.seekbar_collage_blur_cascade) {
                if (seekBar.getId() == R.id.seekbar_sticker_motion_blur_distance || seekBar.getId() == R.id.seekbar_sticker_motion_blur_angle) {
                    if (getActiveSticker(CollageArtActivity.this) != null) {
                        // Motion blur is applied only on release. Both bars are read together, so
                        // releasing either one sends distance and angle as a pair. For example,
                        // distance progress 50 gives 5.0, and angle progress 200 gives 90.
                        float distance = ((float) getMotionBlurDistanceBar(CollageArtActivity.this).getProgress()) / 10.0f;
                        float angle = ((float) getMotionBlurAngleBar(CollageArtActivity.this).getProgress()) * 0.45f;
                        getActiveSticker(CollageArtActivity.this).setMotionBlur(distance, angle);
                    }
                } else if (seekBar.getId() == R.id.seekbar_sticker_focal_zoom_vertical || seekBar.getId() == R.id.seekbar_sticker_focal_zoom_horizontal) {
                    if (getActiveSticker(CollageArtActivity.this) != null) {
                        // Focal zoom is applied only on release, and both bars are always sent
                        // together.
                        getActiveSticker(CollageArtActivity.this).setFocalZoom(getFocalZoomVerticalBar(CollageArtActivity.this).getProgress(), getFocalZoomHorizontalBar(CollageArtActivity.this).getProgress());
                    }
                }
            } else {
                blurValue = seekBar.getProgress();
                // This uses the same mapping as the throttled path, so the value applied on
                // release matches what dragging would produce.
                float progress = ((float) blurValue) / 4.0f;
                if (progress > 25.0f) {
                    progress = 25.0f;
                }
                if (progress < 0.0f) {
                    progress = 0.0f;
                }
                boolean isCascade = seekBar.getId() == R.id.seekbar_collage_blur_cascade;
                if (isCascade) {
                    if (blurCascadeBar != null) {
                        blurCascadeBar.setProgress(blurValue);
                    }
                } else if (blurBar != null) {
                    blurBar.setProgress(blurValue);
                }
                if (collageView != null) {
                    collageView.applyBlur((int) progress, isCascade);
                }
            }
        }
    }

    public class CollageView extends View {
        public float cellRatio;
        public Bitmap[] cellBitmaps;
        public boolean isAnimating;
        public CollageCell selectedCell;
        public Matrix startMatrix;
        public float scaleStep = 0.1f;
        public int gridType;
        public int animFrame;
        public int frameDivisor;
        public int animFrameCount;
        public Rect cellBounds;
        public int cellIndex;
        public float currentAngle;
        public int frameDelay;
        public boolean interactionDisabled;
        public Paint borderPaint;
        public float scaleFactor;
        public boolean snapped;
        public Rect dirtyRect;
        public int selectedCellIndex;
        public List<CollageGroup> cellGroups;
        public Matrix animMatrix;
        public long lastTime;

        protected CollageView(Context context) {
            super(context);
        }

        public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

            public ScaleListener() {
            }

            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                CollageCell cell;
                // Scale and rotate events are ignored until a cell is selected (selectedCellIndex
                // >= 0).
                if (selectedCellIndex >= 0) {
                    scaleFactor = scaleGestureDetector.getScaleFactor();
                    if (scaleGestureDetector.isInProgress()) {
                        // The factor is the change since the previous scale event. Clamping it to
                        // 0.1..5 limits how far a single event can shrink or grow the cell.
                        scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                        cell = cellGroups.get(cellIndex).cells[selectedCellIndex];
                    } else {
                        scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                        cell = cellGroups.get(cellIndex).cells[selectedCellIndex];
                    }
                    selectedCell = cell;
                    // When hasChanges is set, the cell scales without a pivot. Otherwise it scales
                    // around its own centre.
                    if (CollageArtActivity.this.hasChanges) {
                        selectedCell.scale(scaleFactor, scaleFactor);
                    } else {
                        selectedCell.scaleAround(scaleFactor, scaleFactor, selectedCell.rect.centerX(), selectedCell.rect.centerY());
                    }
                    invalidate();
                    requestLayout();
                }
                return true;
            }
        }

        public class CollageGestureListener extends GestureDetector.SimpleOnGestureListener {

            public boolean onDoubleTap(MotionEvent motionEvent) {
                if (!interactionDisabled) {
                    CollageView.moveTo(CollageArtActivity.this.collageView, motionEvent.getX(), motionEvent.getY(), false);
                }
                // A double tap does nothing further when no group is selected (cellIndex < 0), and
                // returns false so the event is not consumed.
                if (collageView.cellIndex < 0) {
                    return false;
                }
                CollageView.spacingOf(collageView, 1);
                return true;
            }

            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                return true;
            }

            public boolean onSingleTapUp(MotionEvent motionEvent) {
                if (!interactionDisabled) {
                    CollageView.moveTo(CollageArtActivity.this.collageView, motionEvent.getX(), motionEvent.getY(), true);
                }
                return true;
            }
        }

        public class RotationListener implements CollageLayout.CollageLayoutListener {

            public void onRotate(CollageLayout collageLayout) {
                if (selectedCellIndex >= 0) {
                    float newAngle = collageLayout.getRotation();
                    selectedCell = cellGroups.get(cellIndex).cells[selectedCellIndex];
                    float selectedAngle = normalizeAngle(selectedCell.rotation);
                    // When the cell already sits on a right angle and the gesture moved less than
                    // 4 degrees since the last event, the event is dropped. This holds the cell in
                    // place and keeps snapped set.
                    if ((selectedAngle == (float) 0 || selectedAngle == (float) 90 || selectedAngle == (float) 180 || selectedAngle == (float) (-180) || selectedAngle == (float) (-90)) && Math.abs(currentAngle - newAngle) < 4.0f) {
                        snapped = true;
                        return;
                    }
                    // The snap window is 4 degrees. The cell's resulting angle (selectedAngle -
                    // currentAngle + newAngle) near a right angle makes newAngle land on it
                    // exactly. For example, s=30, c=0, n=58 gives 88, which is within 4 of 90, so
                    // n becomes 60.
                    if (Math.abs((selectedAngle - currentAngle) + newAngle) < 4.0f) {
                        newAngle = currentAngle - selectedAngle;
                        snapped = true;
                    }
                    if (Math.abs((float) 90 - ((selectedAngle - currentAngle) + newAngle)) < 4.0f) {
                        newAngle = (currentAngle + ((float) 90)) - selectedAngle;
                        snapped = true;
                    }
                    if (Math.abs((float) 180 - ((selectedAngle - currentAngle) + newAngle)) < 4.0f) {
                        newAngle = (currentAngle + ((float) 180)) - selectedAngle;
                        snapped = true;
                    }
                    if (Math.abs((float) -180 - ((selectedAngle - currentAngle) + newAngle)) < 4.0f) {
                        // Here the snap target is derived from a small fixed offset rather than
                        // from -180.
                        newAngle = (currentAngle - 0.024902344f) - selectedAngle;
                        snapped = true;
                    }
                    if (Math.abs((float) -90 - ((selectedAngle - currentAngle) + newAngle)) < 4.0f) {
                        // This else clears snapped whenever the -90 window misses, so the earlier
                        // snaps in this event set the angle but leave snapped false.
                        newAngle = (currentAngle - 0.049804688f) - selectedAngle;
                        snapped = true;
                    } else {
                        snapped = false;
                    }
                    // The cell is rotated only by the change since the previous event. Storing
                    // newAngle afterwards makes the next event incremental too.
                    selectedCell.rotate(currentAngle - newAngle);
                    currentAngle = newAngle;
                    invalidate();
                    requestLayout();
                }
            }
        }

        public class AnimationTask implements Runnable {

            public void run() {
                long nanoTime = System.nanoTime();
                // frames elapsed since the last step, measured in milliseconds per frame
                int elapsedFrames = (int) ((nanoTime - lastTime) / 1E06F) / frameDivisor;
                boolean running = true;
                int step = elapsedFrames <= 0 ? 1 : elapsedFrames;
                // The first tick always advances exactly one frame. Later ticks advance by the
                // frames elapsed, and at least 1, so a late tick catches up instead of slowing the
                // animation.
                animFrame = animFrame == 0 ? animFrame + 1 : animFrame + step;
                CollageView.applyMatrix(CollageView.this, 0, animMatrix, spacingForIndex(animFrame), false);
                // Once animFrameCount is reached, the task stops reposting and animMatrix is
                // restored to startMatrix.
                if (animFrame >= animFrameCount) {
                    isAnimating = false;
                    running = false;
                }
                if (running) {
                    postDelayed(this, frameDelay);
                } else {
                    animMatrix.set(startMatrix);
                }
                // Only the bounds of cell 0 are invalidated, which matches the cell index 0 passed
                // to applyMatrix above.
                cellGroups.get(cellIndex).cells[0].bounds.roundOut(dirtyRect);
                invalidate(dirtyRect);
                lastTime = System.nanoTime();
            }
        }
    }

    public class ResetClickListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialogInterface, int i) {
            // canvasSize is passed for both width and height, so the reset assumes a square
            // canvas.
            CollageView.applyPadding(collageView, collageView.selectedCellIndex, canvasSize, canvasSize);
            getUndoButton(CollageArtActivity.this).setSelected(false);
        }
    }

    public class CancelClickListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialogInterface, int i) {
        }
    }

    public class ConfirmClickListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialogInterface, int i) {
            // Only the positive button opens the grid lock dialog. Any other button just
            // dismisses.
            switch (i) {
                case DialogInterface.BUTTON_POSITIVE:
                    showGridLockDialog();
                    break;
            }
        }
    }
}
