package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.textsticker.DecorateView;

import photo.editor.core.collage.edit.CollageEditor;
import photo.editor.core.collage.edit.StickerCallback;
import photo.editor.core.collage.layout.CollageLayout;
import photo.editor.core.holder.CollageImageHolder;
import photo.editor.core.panel.ToolPanel;
import photo.editor.core.util.AppUtils;
import photo.editor.core.util.CollageBinding;
import photo.engine.lib.draw.collage.config.CollageSettings;
import photo.engine.lib.draw.collage.decorate.DecorateItem;
import photo.engine.lib.draw.collage.grid.CollagePieceGroup;
import photo.engine.lib.draw.collage.grid.Divider;
import photo.engine.lib.draw.collage.grid.DividerGroup;
import photo.engine.lib.draw.collage.template.CollageTemplateItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity implements StickerCallback, View.OnClickListener {
    /**
     * Static, so the setting is shared by every instance of this activity.
     */
    public static boolean constrainPieces = false;
    public CollageBinding binding;
    public CollageEditor collageEditor;
    public Bitmap[] bitmaps;
    public float ratioValue;
    public ViewFlipper viewFlipper;
    public int resetValue;
    public RecyclerView recyclerView;
    public CollageView collageView;
    public LinearLayout toolbarLayout;
    public int layoutWidth;
    public int layoutHeight;
    public ViewGroup contentGroup;
    public ToolPanel toolPanel;
    public int currentTab;
    public CollageLayout collageLayout;
    public SeekBar borderSeekBar;
    public RelativeLayout mainLayout;
    public SeekBar cornerSeekBar;
    public TextView sizeText;
    public NinePatchDrawable shadowDrawable;
    public CircleSizePaint circleSizePaint;
    public Button actionButton;
    public ImageButton menuButton;
    public CollageTemplateItem[] templateItems;
    public CollageImageHolder imageHolder;
    public Button[] tabButtons;
    public SeekBar spaceSeekBar;
    public SeekBar blurSeekBar;
    public SeekBar opacitySeekBar;
    public SeekBar sizeSeekBar;
    public FrameLayout container;
    public View footerView;
    public View headerView;
    public View overlayView;
    public SeekBar ratioSeekBar;
    public Animation slideInAnimation;
    public TextView titleText;
    public Animation slideOutAnimation;
    public SeekBar shadowSeekBar;
    public ImageView previewImage;
    public SeekBar rotateSeekBar;
    public DrawingView drawingView;
    public int selectedPosition = -1;
    public boolean changed = false;
    public int requestCode = 11;
    public Activity activity = this;
    public FragmentActivity fragmentActivity = this;
    public int defaultSize = 14;
    public Bitmap backgroundBitmap = null;
    public Bitmap frameBitmap = null;
    public Context context = this;
    public boolean editMode = false;
    public float scaleValue = 1.0F;
    public float zoomValue = 1.0F;
    public boolean loaded = false;
    public int textFragmentContainerId = beautyroom.beauty.body.photoeditor.R.id.collage_text_view_fragment_container;

    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public String type;
        public String name;
        public MediaScannerConnection connection;

        public MediaScanner(Context context, File file, String mimeType) {
            name = file.getAbsolutePath();
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // The scan starts once the connection is up, and the connection is closed when the
            // scan finishes.
            connection.scanFile(name, type);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }
    }

    public class ResetClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            CollageArtActivity activity = CollageArtActivity.this;
            CollageView view = activity.collageView;
            int piece = view.selectedPiece;
            int value = activity.resetValue;
            // The same reset value is passed for both axes.
            CollageView.resetPiece(view, piece, value, value);
            CollageArtActivity.getUndoButton(CollageArtActivity.this).setSelected(false);
        }
    }

    public class DecorateHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem decorateItem) {
                    // After a sticker is released, the current clip matrix is applied to its item;
                    // with no matrix the item is left as is.
                    Matrix matrix = CollageArtActivity.this.getClipMatrix();
                    if (matrix != null) {
                        decorateItem.applyMatrix(matrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {}
    }

    public class CollageView extends View {
        public Bitmap frameBitmap;
        public RectF frameRect;
        public float lastX;
        public float dividerLastX;
        public float lastY;
        public float dividerLastY;
        public Bitmap[] bitmaps;
        public int offsetX;
        public int offsetY;
        public boolean ready;
        public Bitmap backgroundBitmap;
        public int drawMode = 5;
        public float minScale = 0.1F;
        public RectF topRect = new RectF();
        public int columnCount;
        public int rowCount;
        public int spaceSize;
        public int cornerSize;
        public int backgroundMode;
        public RectF backgroundRect;
        public Rect backgroundSrcRect;
        public Paint selectionPaint;
        public RectF bottomRect;
        public int repeatCount;
        public float insetWidth;
        public float insetHeight;
        public RectF[] repeatRects;
        public int layoutIndex;
        public RectF collageRect;
        public Matrix screenMatrix;
        public RectF leftRect;
        public Paint handleStrokePaint;
        public ArrayList<DividerGroup> dividerGroups;
        public Matrix handleMatrix;
        public boolean snapped;
        public Paint bitmapPaint;
        public Paint backgroundPaint;
        public Paint handleFillPaint;
        public Paint colorPaint;
        public float handleRadius;
        public RectF rightRect;
        public int selectedPiece;
        public List<CollagePieceGroup> layouts;
        public Matrix viewMatrix;
        public float widthRatio;
        public float heightRatio;
        public int viewWidth;
        public int viewHeight;
        public Paint borderPaint;
        public RectF tempRect;
        public Bitmap arrowBitmap;

        public class CollageGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                CollageView view = CollageView.this;
                // A double tap moves to the tapped point unless the action handle was touched.
                // Spacing changes only while a layout is chosen.
                if (!view.actionTouched) {
                    CollageView.moveTo(CollageArtActivity.this.collageView, event.getX(), event.getY(), false);
                }
                CollageView current = CollageArtActivity.this.collageView;
                if (current.layoutIndex < 0) {
                    return false;
                }
                CollageView.spacingOf(current, 1);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                // Confirmed single taps are consumed; the work is done in onSingleTapUp.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                CollageView view = CollageView.this;
                if (!view.actionTouched) {
                    CollageView.moveTo(CollageArtActivity.this.collageView, event.getX(), event.getY(), true);
                }
                return true;
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Drawing happens only in mode 5; any other mode leaves the view blank.
            if (drawMode == 5) {
                int width = getWidth();
                int height = getHeight();
                float widthF = width;
                // Insets are a quarter of the collage size. Height is heightRatio times the view
                // width, so both sides scale with width.
                this.insetWidth = widthRatio * widthF / 4.0F;
                insetHeight = heightRatio * widthF / 4.0F;
                canvas.save();
                if (this.backgroundMode == 2) {
                    float insetWidth = this.insetWidth;
                    int repeatCount = this.repeatCount;
                    // Each repeated rectangle shrinks by one more step on every side. For example,
                    // an inset of 250 and repeatCount 4 give a step of 50, so the rectangles
                    // shrink by 50, 100, 150 and 200.
                    float stepX = insetWidth / (repeatCount + 1);
                    float stepY = insetHeight / (repeatCount + 1);
                    int next;
                    for (int index = 0; index < this.repeatCount; index = next) {
                        next = index + 1;
                        RectF rect = repeatRects[index];
                        int startX = this.offsetX;
                        float step = next;
                        float dx = step * stepX;
                        int startY = this.offsetY;
                        float dy = step * stepY;
                        rect.set(startX + dx, startY + dy, startX + widthRatio * widthF - dx, startY + heightRatio * widthF - dy);
                    }
                }
                RectF area = collageRect;
                int originX = this.offsetX;
                int originY = this.offsetY;
                area.set(originX, originY, originX + widthRatio * widthF, originY + heightRatio * widthF);
                canvas.drawPaint(backgroundPaint);
                // backgroundMode 0 fills with a colour, 1 stretches the bitmap over the collage,
                // and 2 also draws it into each nested repeat rectangle.
                if (this.backgroundMode == 0) {
                    canvas.drawRect(collageRect, colorPaint);
                }
                Bitmap background = this.backgroundBitmap;
                if (background != null && !background.isRecycled()) {
                    int mode = this.backgroundMode;
                    if (mode == 1 || mode == 2) {
                        backgroundRect.set(collageRect);
                        canvas.drawBitmap(this.backgroundBitmap, backgroundSrcRect, backgroundRect, bitmapPaint);
                        if (this.backgroundMode == 2) {
                            for (int index = 0; index < this.repeatCount; index++) {
                                canvas.drawBitmap(this.backgroundBitmap, backgroundSrcRect, repeatRects[index], bitmapPaint);
                            }
                        }
                    }
                }
                // The zoom matrix is applied only after the background is drawn, so the background
                // is not zoomed.
                if (!CollageArtActivity.this.editMode) {
                    canvas.setMatrix(viewMatrix);
                }
                int saveLayer;
                if (!CollageArtActivity.this.editMode) {
                    float margin = CollageSettings.layerMargin;
                    // The layer extends layerMargin past each horizontal edge. Flag 31 saves all
                    // canvas state. In edit mode no layer is made and pieces receive 0.
                    saveLayer = canvas.saveLayer(-margin, 0.0F, margin + widthF, height, null, 31);
                } else {
                    saveLayer = 0;
                }
                for (int index = 0; index < this.layouts.get(layoutIndex).pieces.length; index++) {
                    boolean selected = index == this.layouts.get(layoutIndex).getSelectedIndex();
                    if (CollageArtActivity.this.editMode) {
                        this.layouts.get(layoutIndex).pieces[index].draw(canvas, width, height, index == selectedPiece, snapped);
                    } else {
                        this.layouts.get(layoutIndex).pieces[index].draw(canvas, width, height, saveLayer, selected, false, this.layouts.get(layoutIndex).pieces.length == 1);
                    }
                }
                int handleIndex;
                if (!CollageArtActivity.this.editMode && selectedPiece >= 0) {
                    List<CollagePieceGroup> layouts = this.layouts;
                    handleIndex = 0;
                    // The selection outline is drawn only when the collage has more than one
                    // piece.
                    if (layouts.get(0).pieces.length > 1) {
                        canvas.drawRect(this.layouts.get(layoutIndex).pieces[selectedPiece].bounds, selectionPaint);
                    }
                } else {
                    handleIndex = 0;
                }
                Bitmap frame = frameBitmap;
                if (frame != null && !frame.isRecycled()) {
                    canvas.drawBitmap(frameBitmap, null, frameRect, bitmapPaint);
                }
                if (CollageArtActivity.this.editMode) {
                    // Cover everything outside the collage area
                    canvas.restore();
                    topRect.set(0.0F, 0.0F, canvas.getWidth(), collageRect.top);
                    RectF left = leftRect;
                    RectF bounds = collageRect;
                    left.set(0.0F, bounds.top, bounds.left, bounds.bottom);
                    RectF right = this.rightRect;
                    RectF boundsRight = collageRect;
                    right.set(boundsRight.right, boundsRight.top, canvas.getWidth(), collageRect.bottom);
                    bottomRect.set(0.0F, collageRect.bottom, canvas.getWidth(), canvas.getHeight());
                    canvas.drawRect(topRect, backgroundPaint);
                    canvas.drawRect(leftRect, backgroundPaint);
                    canvas.drawRect(this.rightRect, backgroundPaint);
                    canvas.drawRect(bottomRect, backgroundPaint);
                } else {
                    float left;
                    float top;
                    // With offsetX 0 the collage spans the full width, so bands above and below
                    // are filled. With offsetY 0 it spans the full height, so bands left and right
                    // are filled. If both are non-zero the canvas is only restored.
                    if (this.offsetX == 0) {
                        canvas.restore();
                        canvas.setMatrix(screenMatrix);
                        canvas.drawRect(0.0F, 0.0F, viewWidth, this.offsetY, backgroundPaint);
                        left = this.offsetX;
                        top = this.offsetY + widthF * heightRatio;
                        canvas.drawRect(left, top, viewWidth, viewHeight, backgroundPaint);
                    } else {
                        int currentOffsetY = this.offsetY;
                        canvas.restore();
                        if (currentOffsetY == 0) {
                            canvas.setMatrix(screenMatrix);
                            canvas.drawRect(0.0F, 0.0F, this.offsetX, viewHeight, backgroundPaint);
                            left = this.offsetX + widthF * widthRatio;
                            top = this.offsetY;
                            canvas.drawRect(left, top, viewWidth, viewHeight, backgroundPaint);
                        }
                    }
                }
                if (!CollageArtActivity.this.editMode) {
                    ArrayList<DividerGroup> groups = dividerGroups;
                    // Divider handles are drawn only outside edit mode, in collage coordinates
                    // shifted by the offset.
                    if (groups != null && groups.get(layoutIndex).showHandles) {
                        canvas.setMatrix(viewMatrix);
                        canvas.translate(this.offsetX, this.offsetY);
                        ArrayList<Divider> dividers = dividerGroups.get(layoutIndex).dividers;
                        if (dividers != null && !dividers.isEmpty()) {
                            for (; handleIndex < dividers.size(); handleIndex++) {
                                if (!dividers.get(handleIndex).locked) {
                                    // -1 is opaque white. The selected handle is then recoloured.
                                    handleFillPaint.setColor(-1);
                                    if (dividerGroups.get(layoutIndex).selectedIndex == handleIndex) {
                                        handleFillPaint.setColor(ContextCompat.getColor(CollageArtActivity.this.context,
                                                beautyroom.beauty.body.photoeditor.R.color.collage_double_arrow_selected));
                                    }
                                    canvas.drawCircle(dividers.get(handleIndex).center.x, dividers.get(handleIndex).center.y, handleRadius, handleFillPaint);
                                    canvas.drawCircle(dividers.get(handleIndex).center.x, dividers.get(handleIndex).center.y, handleRadius, handleStrokePaint);
                                    // Place the arrow on the handle, turned along the divider
                                    handleMatrix.reset();
                                    // Centres the arrow bitmap on the handle point before rotating
                                    // about that same point.
                                    handleMatrix.postTranslate(dividers.get(handleIndex).center.x - arrowBitmap.getWidth() / 2,
                                            dividers.get(handleIndex).center.y - arrowBitmap.getHeight() / 2);
                                    // Turns the arrow by atan(1 / slope) converted to degrees;
                                    // slope 1 gives -45. A slope of 0 gives float infinity, and
                                    // atan of that is 90 degrees with no exception.
                                    handleMatrix.postRotate(-(float) (Math.atan(1.0F / dividers.get(handleIndex).slope) * 57.29577951308232),
                                            dividers.get(handleIndex).center.x, dividers.get(handleIndex).center.y);
                                    canvas.drawBitmap(arrowBitmap, handleMatrix, handleFillPaint);
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Both detectors see every event before the action handling below.
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            CollageArtActivity activity = CollageArtActivity.this;
            if (activity.editMode) {
                CollageArtActivity.getCollageLayout(activity).onTouchEvent(event);
            }
            int action = event.getAction();
            // Low byte is the masked action: 0 down, 1 up, 2 move, 3 cancel, 6 a secondary pointer
            // going up. Each branch below handles one of these; other actions fall through to the
            // matrix callback at the end.
            int actionMasked = action & 0xff;
            int index = 0;
            if (actionMasked != 0) {
                if (actionMasked != 1) {
                    if (actionMasked != 2) {
                        if (actionMasked != 3) {
                            if (actionMasked == 6) {
                                oldDistance = 0.0F;
                                // Bits 8 to 15 hold the index of the pointer that lifted. If it
                                // was the tracked pointer, tracking moves to the other one (index
                                // 1 if pointer 0 lifted, else 0). This keeps the drag going
                                // without a jump.
                                int pointerIndex = (action & 0xff00) >> 8;
                                if (event.getPointerId(pointerIndex) == activePointerId) {
                                    if (pointerIndex == 0) {
                                        index = 1;
                                    }
                                    lastX = event.getX(index);
                                    lastY = event.getY(index);
                                    activePointerId = event.getPointerId(index);
                                }
                            }
                        } else {
                            // Cancel drops the tracked pointer and any rotate or action gesture
                            // without committing.
                            activePointerId = -1;
                            rotating = false;
                            actionTouched = false;
                        }
                    } else if (!actionTouched) {
                        int findPointerIndex = event.findPointerIndex(activePointerId);
                        float x = event.getX(findPointerIndex);
                        float y = event.getY(findPointerIndex);
                        if (!CollageArtActivity.this.editMode) {
                            ArrayList<DividerGroup> groups = dividerGroups;
                            if (groups != null && !groups.isEmpty() && dividerGroups.get(layoutIndex).showHandles && dividerGroups.get(layoutIndex).selectedIndex >= 0) {
                                ArrayList<DividerGroup> currentGroups = dividerGroups;
                                if (currentGroups != null && !currentGroups.isEmpty()) {
                                    if (dividerGroups.get(layoutIndex).selectedIndex >= 0) {
                                        viewMatrix.getValues(matrixValues);
                                        // dividerLastX/Y are stored with the collage offset
                                        // removed, so the delta passed on is the finger movement
                                        // since the last event.
                                        dividerGroups.get(layoutIndex).moveBy(x - dividerLastX - this.offsetX, y - dividerLastY - this.offsetY);
                                        dividerLastX = x - this.offsetX;
                                        dividerLastY = y - this.offsetY;
                                        dividerGroups.get(layoutIndex).commitMove();
                                        // After a divider moves, every piece is refitted to its
                                        // new bounds and the border is reapplied.
                                        for (; index < layouts.get(layoutIndex).pieces.length; index++) {
                                            layouts.get(layoutIndex).pieces[index].update(layouts.get(layoutIndex).pieces[index].pivot, CollageArtActivity.constrainPieces);
                                            applyBorder(layoutIndex, borderSize, true);
                                        }
                                        invalidate();
                                    }
                                    // Consumed here, so a divider drag never reaches piece
                                    // selection or the matrix callback below.
                                    return true;
                                }
                            }
                        }
                        // A move that starts with nothing selected tries to pick the piece under
                        // the finger.
                        if (selectedPiece < 0) {
                            selectPiece(x, y, false);
                        }
                        if (selectedPiece >= 0) {
                            if (CollageArtActivity.this.editMode && rotating) {
                                this.pieceCenter = layouts.get(layoutIndex).pieces[selectedPiece].getCenter();
                                float[] center = this.pieceCenter;
                                float angle = -AppUtils.angleBetween(x, y, center[0], center[1]);
                                float rotation = rotationOf(layouts.get(layoutIndex).pieces[selectedPiece].matrix);
                                // Skipped only when the piece already sits at 0, ±90 or 180
                                // degrees and the finger has turned less than 4 degrees from the
                                // start angle. The piece then stays put, still marked as snapped.
                                if (rotation != 0.0F && rotation != 90.0F && rotation != 180.0F && rotation != -180.0F && rotation != -90.0F
                                        || !(Math.abs(startAngle - angle) < 4.0F)) {
                                    // Snap the rotation to a right angle when it comes within 4 degrees of one
                                    float target;
                                    // rotation - startAngle + angle is the angle the piece would
                                    // reach. Within 4 degrees of a right angle, angle is changed
                                    // so the piece lands exactly on it. For example, rotation 87,
                                    // startAngle 0 and angle 2 give 89, so angle becomes 90 - 87 =
                                    // 3.
                                    if (Math.abs(rotation - startAngle + angle) < 4.0F) {
                                        target = startAngle;
                                        angle = target - rotation;
                                        snapped = true;
                                    } else if (Math.abs(90.0F - (rotation - startAngle + angle)) < 4.0F) {
                                        target = startAngle + 90.0F;
                                        angle = target - rotation;
                                        snapped = true;
                                    } else if (Math.abs(180.0F - (rotation - startAngle + angle)) < 4.0F) {
                                        target = startAngle + 180.0F;
                                        angle = target - rotation;
                                        snapped = true;
                                    } else if (Math.abs(-180.0F - (rotation - startAngle + angle)) < 4.0F) {
                                        target = startAngle + -180.0F;
                                        angle = target - rotation;
                                        snapped = true;
                                    } else if (!(Math.abs(-90.0F - (rotation - startAngle + angle)) < 4.0F)) {
                                        snapped = false;
                                    } else {
                                        target = startAngle + -90.0F;
                                        angle = target - rotation;
                                        snapped = true;
                                    }
                                    layouts.get(layoutIndex).pieces[selectedPiece].rotate(startAngle - angle);
                                    // The start angle follows the finger, so each move event
                                    // applies only the change since the previous one.
                                    startAngle = angle;
                                } else {
                                    snapped = true;
                                }
                                float[] currentCenter = this.pieceCenter;
                                float distance = (float) Math.sqrt((x - currentCenter[0]) * (x - currentCenter[0]) + (y - currentCenter[1]) * (y - currentCenter[1]));
                                PointF start = startPoint;
                                float startX = start.x;
                                float[] startCenter = this.pieceCenter;
                                float dxSquared = (startX - startCenter[0]) * (startX - startCenter[0]);
                                float startY = start.y;
                                // Ratio of the finger's current distance from the piece centre to
                                // the distance at the last applied step. For example, 150 px now
                                // against 100 px before gives 1.5.
                                float ratio = distance / (float) Math.sqrt(dxSquared + (startY - startCenter[1]) * (startY - startCenter[1]));
                                float scale = layouts.get(layoutIndex).pieces[selectedPiece].getScale();
                                float min = minScale;
                                // Below minScale a piece may only grow, so pinching cannot shrink
                                // it further.
                                if (scale >= min || scale < min && ratio > 1.0F) {
                                    layouts.get(layoutIndex).pieces[selectedPiece].scale(ratio, ratio);
                                    // Resetting the start point makes later ratios relative to
                                    // this step, so scale changes compound rather than restart.
                                    startPoint.set(x, y);
                                }
                            } else {
                                layouts.get(layoutIndex).pieces[selectedPiece].translate(x - lastX, y - lastY, CollageArtActivity.constrainPieces);
                                lastX = x;
                                lastY = y;
                            }
                            invalidate();
                        }
                    }
                } else {
                    // On up, the divider move is committed once more, pieces are refitted, and the
                    // divider selection is cleared.
                    if (!CollageArtActivity.this.editMode) {
                        ArrayList<DividerGroup> groups = dividerGroups;
                        if (groups != null && !groups.isEmpty() && dividerGroups.get(layoutIndex).showHandles && dividerGroups.get(layoutIndex).selectedIndex >= 0) {
                            dividerGroups.get(layoutIndex).commitMove();
                            for (int pieceIndex = 0; pieceIndex < layouts.get(layoutIndex).pieces.length; pieceIndex++) {
                                layouts.get(layoutIndex).pieces[pieceIndex].update(layouts.get(layoutIndex).pieces[pieceIndex].pivot, CollageArtActivity.constrainPieces);
                                applyBorder(layoutIndex, borderSize, true);
                            }
                            dividerGroups.get(layoutIndex).selectedIndex = -1;
                        }
                    }
                    snapped = false;
                    activePointerId = -1;
                    // The piece menu opens on lift only if the down event hit the action handle.
                    if (actionTouched) {
                        CollageArtActivity.this.showPieceMenu();
                    }
                    rotating = false;
                    actionTouched = false;
                    invalidate();
                }
            } else {
                // Remembers the selection from before this touch, before selectPiece may change
                // it.
                previousPiece = selectedPiece;
                float x = event.getX();
                float y = event.getY();
                lastX = x;
                lastY = y;
                snapped = false;
                activePointerId = event.getPointerId(0);
                if (CollageArtActivity.this.editMode && selectedPiece >= 0) {
                    startPoint.set(x, y);
                    this.pieceCenter = layouts.get(layoutIndex).pieces[selectedPiece].getCenter();
                    float[] center = this.pieceCenter;
                    if (center != null) {
                        startAngle = -AppUtils.angleBetween(x, y, center[0], center[1]);
                    }
                    // Rotate and action handles are tested only on the down event; the flags hold
                    // until up or cancel.
                    rotating = layouts.get(layoutIndex).pieces[selectedPiece].hitsRotateHandle(x, y);
                    actionTouched = layouts.get(layoutIndex).pieces[selectedPiece].hitsActionHandle(x, y);
                } else {
                    selectPiece(x, y, false);
                }
                if (!CollageArtActivity.this.editMode) {
                    ArrayList<DividerGroup> groups = dividerGroups;
                    if (groups != null && !groups.isEmpty() && dividerGroups.get(layoutIndex).showHandles) {
                        // Map the touch point into collage coordinates to find the touched divider handle
                        viewMatrix.getValues(matrixValues);
                        float[] values = matrixValues;
                        float scale = values[0];
                        float translateX = values[2];
                        float translateY = values[5];
                        int originX = this.offsetX;
                        dividerLastX = x - originX;
                        int originY = this.offsetY;
                        dividerLastY = y - originY;
                        // Inverts viewMatrix by reading only scale (values[0]) and translation
                        // (values[2], values[5]), so it holds only while that matrix has no
                        // rotation or skew. For example, scale 2, translateX 100, x 300 and
                        // offsetX 20 give localX = (300 - 100) / 2 - 20 = 80.
                        float localX = (x - translateX) / scale - originX;
                        float localY = (y - translateY) / scale - originY;
                        dividerGroups.get(layoutIndex).selectedIndex = -1;
                        for (; index < dividerGroups.get(layoutIndex).dividers.size(); index++) {
                            Divider divider = dividerGroups.get(layoutIndex).dividers.get(index);
                            // Dividing the radius by the zoom keeps the touch target the same size
                            // on screen. If handles overlap, the last hit divider in the list
                            // wins.
                            if (divider.isHit(localX, localY, handleRadius * 2.0F / scale) && !divider.locked) {
                                dividerGroups.get(layoutIndex).selectedIndex = index;
                            }
                        }
                        if (dividerGroups.get(layoutIndex).selectedIndex >= 0) {
                            notifyDividerSelected();
                        }
                        // A down event on the handle layer ends here, whether or not a handle was
                        // hit.
                        return true;
                    }
                }
            }
            CollageArtActivity host = CollageArtActivity.this;
            // Every event not consumed earlier reports the current clip matrix, which is
            // null-checked where it is used.
            host.onCollageMatrixChanged(host.getClipMatrix());
            return true;
        }
    }
}
