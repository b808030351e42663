package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.textsticker.DecorateView;
import lib.collage.core.grid.model.cell.CollageCell;
import lib.collage.core.grid.model.cell.CollageGroup;
import lib.collage.core.grid.model.decorate.DecorateData;
import lib.collage.core.grid.model.layout.LayoutBuilder;
import lib.collage.core.grid.model.layout.RemovedCell;
import lib.collage.core.grid.model.settings.CollageSettings;
import lib.collage.core.grid.model.template.CollageTemplateItem;
import lib.editor.app.adapter.ToolPanel;
import lib.editor.app.binding.CollageBinding;
import lib.editor.app.view.sticker.StickerCallback;
import lib.editor.app.view.sticker.StickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint({"NewApi"})
public class CollageArtActivity extends b.m.a.c_2
implements StickerCallback, View.OnClickListener
{
    public static boolean flipState = false;
    public CollageBinding collageBinding;
    public Bitmap[] bitmaps;
    public float canvasTop;
    public float bottomBarHeight;
    public ViewFlipper viewFlipper;
    public ToolPanel pagerAdapter;
    public int canvasSize;
    public b.b.k.b_2 alertDialog;
    public ViewGroup toolContainer;
    public int gestureHelper;
    public RelativeLayout rootLayout;
    public NinePatchDrawable borderDrawable;
    public CircleSizePaint circleSizePaint;
    public DrawingView collageLayer;
    public ImageView previewImage;
    public SeekBar blurSeekBar;
    public SeekBar brightnessSeekBar;
    public SeekBar alphaBar;
    public SeekBar focalZoomVerticalSeekBar;
    public Button actionButton;
    public StickerView stickerView;
    public TextView titleView;
    public View bottomOverlay;
    public Animation animation;
    public Animation inPrevAnim;
    public Animation fadeAnimation;
    public Animation fadeInAnimation;
    public CollageTemplateItem[] stickerViews;
    public Paint paint = new Paint();
    public int maxCount = 11;
    public Bitmap bitmapA = null;
    public Bitmap bitmapB = null;
    public DialogInterface.OnClickListener onAlertClick = new ConfirmClickListener();
    public boolean hasChanges = false;
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener();
    // With both values at 1 the ratio in computeScale is 1, which gives a square canvas.
    public float minScale = 1.0F;
    public float maxScale = 1.0F;
    public float borderScale = 1.0F;
    public boolean hasOverlay = false;
    public int stickerContainerId = beautyroom.beauty.body.photoeditor.R.id.sticker_grid_fragment_container;
    public int lastSelectedIndex = -1;

    // Registers a single file with the media scanner. The scan can only start once the connection
    // is up, so the work is split across the callbacks.
    public final class MediaScanner
            implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        public MediaScanner(Context context, File file, String mime) {
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            // connect() returns before the connection exists, so scanFile is issued later in
            // onMediaScannerConnected.
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Each instance scans one file, so the connection is closed as soon as that scan
            // reports back.
            this.scanner.disconnect();
        }
    }

    public class CancelClickListener
            implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
        }
    }

    public class DecorateHierarchyListener
            implements ViewGroup.OnHierarchyChangeListener {
        // Every added decorate view gets the current clip matrix applied when a touch ends
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUp() {
                @Override
                public void onTouchUp(DecorateData data) {
                    Matrix matrix = CollageArtActivity.this.getClipMatrix();
                    // With no clip matrix the decorate data is left as it is.
                    if (matrix != null) {
                        data.applyMatrix(matrix);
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
        public int sizeSetting;
        public float cornerRadius;
        public Bitmap[] cellBitmaps;
        public int gridWidth;
        public int gridHeight;
        public boolean isAnimating;
        public Bitmap sourceBitmap;
        public int previousCell;
        public Matrix startMatrix;
        public float minScale = 0.1F;
        public int centerIndex;
        public int offsetBase;
        public int animFrame;
        public Runnable invalidateTask;
        public RectF dirtyRect;
        public Rect cellBounds;
        public float lastDistance;
        public RectF[] cellRects;
        public float baseScale;
        public int cellIndex;
        public RectF tempRect;
        public boolean isSwapping;
        public boolean hasSelection;
        public float scaleFactor;
        public float[] matrixValues;
        public int savedProgress;
        public boolean interactionDisabled;
        public float dragDistance;
        public Paint redPaint;
        public Paint fillPaint;
        public RectF previewRect;
        public int selectedCell2;
        public List<CollageGroup> cellGroups;
        public Matrix animMatrix;
        public float layerScale;
        public ArrayList<Float> pieceWidths;
        public int lastCell;
        public float scaleX;
        public float scaleY;
        public PointF lastTouch;
        public int pressedCell;
        public float savedLayoutValue;
        public int viewWidth;
        public Paint textPaint;
        public b.i.m.c_2 gestureDetector;

        // Removes the photo at the given index and rebuilds every layout for the remaining photos
        public final void removePiece(int index, int size, int height) {
            CollageCell[] oldCells = this.cellGroups.get(0).cells;
            // An index outside the first group leaves everything unchanged, so nothing is
            // recycled.
            if ((index < 0) || (index >= this.cellGroups.get(0).cells.length)) {
                return;
            }
            int k;

            // Both arrays are one shorter and kept parallel: cell bitmaps and source bitmaps share
            // indices.
            Bitmap[] remainingCellBitmaps = new Bitmap[this.cellGroups.get(0).cells.length - 1];
            Bitmap[] remainingBitmaps = new Bitmap[this.cellGroups.get(0).cells.length - 1];

            int j = 0;
            // Walks the old length and skips the removed index. For 4 photos with index 1, old 0,
            // 2 and 3 become new 0, 1 and 2.
            for (int i = 0; i < remainingCellBitmaps.length + 1; i++) {
                if (i != index) {
                    remainingCellBitmaps[j] = this.cellGroups.get(0).cells[i].getBitmap();
                    remainingBitmaps[j] = CollageArtActivity.this.bitmaps[i];
                    j++;
                }
            }
            // Recycling happens only after the surviving references are copied. The removed
            // bitmaps must not be drawn afterwards.
            CollageArtActivity.this.bitmaps[index].recycle();
            this.cellGroups.get(0).cells[index].getBitmap().recycle();
            // Groups and piece widths are cleared together so that entry i of pieceWidths keeps
            // matching group i.
            this.cellGroups.clear();
            this.pieceWidths.clear();

            // Width and height are both size here, so these layouts are square and not scaled by
            // computeScale.
            LayoutBuilder layoutBuilder =
                LayoutBuilder.create(CollageArtActivity.this, remainingCellBitmaps.length, size,
                            size, CollageArtActivity.this.hasChanges);

            // k, the point count of the first layout, sizes the cell array of every group.
            k = layoutBuilder.layouts.get(0).points.size();
            // The array is replaced before cells are built, because removed-listed cells read
            // bitmaps[j].
            CollageArtActivity.this.bitmaps = remainingBitmaps;
            for (int i = 0; i < layoutBuilder.layouts.size(); i++) {
                CollageCell[] newCells = new CollageCell[k];
                for (j = 0; j < remainingCellBitmaps.length; j++) {
                    boolean bool = false;
                    int borderWidth = -1;
                    // A cell listed in removedCells is built from the source bitmap with that
                    // entry's border width and no cell flags. Other cells reuse their cell bitmap.
                    if ((layoutBuilder.layouts.get(i).removedCells != null) && (!layoutBuilder.layouts.get(i).removedCells.isEmpty())) {
                        Iterator iterator = layoutBuilder.layouts.get(i).removedCells.iterator();

                        while (iterator.hasNext()) {
                            RemovedCell removedCell = (RemovedCell)iterator.next();
                            // If an index appears more than once, the border width of the last
                            // match is used.
                            if (j == removedCell.index) {
                                borderWidth = removedCell.borderWidth;
                                bool = true;
                            }
                        }
                    }

                    if (bool) {
                        newCells[j] = new CollageCell(layoutBuilder.layouts.get(i).points.get(j), CollageArtActivity.this.bitmaps[j], null, this.gridWidth, this.gridHeight, CollageArtActivity.this.hasChanges, j, false, CollageArtActivity.this.bitmapA, CollageArtActivity.this.bitmapB, this.viewWidth, layoutBuilder.layouts.get(i).isShaped(), borderWidth, size, size, CollageArtActivity.flipState);
                        if (CollageArtActivity.this.hasChanges) newCells[j].setBorderDrawable(CollageArtActivity.this.borderDrawable);
                    }
                    else {
                        int tmpTouchMode;
                        // The layout's special index gets 4 in this argument and every other cell
                        // gets 1.
                        if (j == layoutBuilder.layouts.get(i).getSpecialIndex())
                            tmpTouchMode = 4;
                        else {
                            tmpTouchMode = 1;
                        }
                        newCells[j] = new CollageCell(layoutBuilder.layouts.get(i).points.get(j), remainingCellBitmaps[j], layoutBuilder.layouts.get(i).getCellFlags(j), this.gridWidth, this.gridHeight, CollageArtActivity.this.hasChanges, j, true, CollageArtActivity.this.bitmapA, CollageArtActivity.this.bitmapB, this.viewWidth, tmpTouchMode, layoutBuilder.layouts.get(i).isShaped(), size, size, CollageArtActivity.flipState);

                        if (CollageArtActivity.this.hasChanges) newCells[j].setBorderDrawable(CollageArtActivity.this.borderDrawable);
                    }

                }

                // Free mode keeps the transforms of the cells that stay
                if (CollageArtActivity.this.hasChanges) {
                    // Cells before the removed index keep their transform and later ones shift
                    // down by one. With index 1 of 4, old 2 and 3 go to new 1 and 2.
                    for (int n = 0; n < oldCells.length; n++) {
                        if (n < index) {
                            newCells[n].transform.set(oldCells[n].transform);
                        }
                        if (n > index) {
                            newCells[(n - 1)].transform.set(oldCells[n].transform);
                        }
                    }
                }

                CollageGroup group = new CollageGroup(newCells);
                group.layoutData = layoutBuilder.layouts.get(i).layoutData;
                group.setSpecialIndex(layoutBuilder.layouts.get(i).getSpecialIndex());
                this.cellGroups.add(group);
                // One width entry per group, in group order.
                this.pieceWidths.add(Float.valueOf(minWidthOf(newCells)));
            }
            // Selection returns to the first group, and the pager is reset to match.
            this.cellIndex = (k = 0);
            CollageArtActivity.this.pagerAdapter.selectedIndex = k;
            // countLayouts is indexed by photo count minus one, so 3 remaining photos use entry 2.
            CollageArtActivity.this.pagerAdapter.setItems(LayoutBuilder.countLayouts[
                    (remainingCellBitmaps.length - 1)]);
            CollageArtActivity.this.pagerAdapter.refresh();

            // Outside free mode the cells are rebuilt again at the aspect-scaled size from
            // computeScale.
            if (!CollageArtActivity.this.hasChanges) {
                rebuildLayout(size, height);
            }
            clearSelection();
            invalidate();

            if (remainingCellBitmaps.length == 1) {
                CollageArtActivity.refreshLayout(CollageArtActivity.this);
            }
            if (remainingCellBitmaps.length == 1) {
                applyProgress(0, 0.0F, false);
                // The default size matrix is applied only at unit layer scale and outside free
                // mode.
                if ((this.layerScale == 1.0F) && (!CollageArtActivity.this.hasChanges))
                    applyMatrix(0, this.animMatrix,
                            getResources().getInteger(beautyroom.beauty.body.photoeditor.R.integer.default_ssize_value), true);
            }
            if (!CollageArtActivity.this.hasChanges)
                buildPieceGroups((int) (this.scaleX * size),
                        (int) (this.scaleY * size));
        }

        /**
         * Turns the ratio maxScale / minScale into scale factors, capped at 1.25 outside free mode
         * while keeping the ratio. A ratio of 2 gives scaleX 0.625 and scaleY 1.25. A ratio below
         * 1, such as 0.667, gives scaleX 1 and scaleY 0.667.
         */
        public PointF computeScale() {
            this.scaleX = (this.scaleY = 1.0F);
            this.scaleY = (CollageArtActivity.this.maxScale / CollageArtActivity.this.minScale);
            if ((!CollageArtActivity.this.hasChanges) && (this.scaleY > 1.25F)) {
                this.scaleX = (1.25F / this.scaleY);
                this.scaleY = 1.25F;
            }

            return new PointF(this.scaleX, this.scaleY);
        }

        // Selects the topmost cell under the touch point and moves it to the end of the drawing order
        public final void bringCellToFront(float x, float y, boolean checkSame)
        {
            int k;
            int count = this.cellGroups.get(cellIndex).cells.length;

            boolean bool = false;
            // Searches from the end because later cells are drawn on top.
            for (int i = count - 1; i >= 0; i--) {
                if (this.cellGroups.get(this.cellIndex).cells[i].contains(x, y)) {
                    this.selectedCell2 = i;
                    bool = true;
                    break;
                }
            }

            // Parsed as (same cell && checkSame) || miss. Tapping the selected cell again, or
            // tapping empty space, clears the selection.
            if ((this.previousCell == this.selectedCell2) && (checkSame) || (!bool))
                clearSelection();
            else if ((this.selectedCell2 >= 0) && (this.selectedCell2 < count)) {
                CollageCell selectedCell = this.cellGroups.get(this.cellIndex).cells[this.selectedCell2];

                Bitmap selectedBitmap = CollageArtActivity.this.bitmaps[this.selectedCell2];
                CollageTemplateItem selectedItem = CollageArtActivity.this.stickerViews[this.selectedCell2];
                // Rotates the current group's cells and the activity's bitmaps and stickerViews
                // the same way so their indices stay aligned. With count 4 and selection 1, the
                // order becomes 0, 2, 3, 1.
                for (int i = 0; i < count; i++) {

                    if (i >= this.selectedCell2) {
                        CollageCell[] cells = this.cellGroups.get(this.cellIndex).cells;
                        if (i < count - 1) {
                            cells[i] = this.cellGroups.get(this.cellIndex).cells[(i + 1)];
                            CollageArtActivity.this.bitmaps[i] = CollageArtActivity.this.bitmaps[(i + 1)];
                            CollageArtActivity.this.stickerViews[i] = CollageArtActivity.this.stickerViews[(i + 1)];
                        }
                        else {
                            cells[i] = selectedCell;
                            CollageArtActivity.this.bitmaps[i] = selectedBitmap;
                            CollageArtActivity.this.stickerViews[i] = selectedItem;
                        }
                    }
                }

                k = count - 1;

                // previousCell follows its cell. It moves to the end if it was the one lifted, and
                // down one if it sat after it.
                if (this.previousCell == this.selectedCell2)
                    this.previousCell = (count - 1);
                else if (this.previousCell > this.selectedCell2) {
                    this.previousCell = this.previousCell - 1;
                }
                this.selectedCell2 = k;
                if ((this.selectedCell2 >= 0) && (this.cellGroups.get(0).cells.length > 0)) {
                    CollageArtActivity.this.toolContainer.setVisibility(0);
                    CollageArtActivity.this.setMode(10, -1);
                }
            }

            // Entry 0 of the matrix values is the horizontal scale. This is skipped when the
            // selection was cleared to -1.
            if (this.selectedCell2 >= 0) {
                this.cellGroups.get(this.cellIndex).cells[this.selectedCell2].getMatrixValues(this.matrixValues);
                this.scaleFactor = this.matrixValues[0];
            }

            postInvalidate();
        }

        public void selectGroup(int groupIndex) {

            // Out-of-range indices wrap: past the end goes to 0, and negative goes to the last
            // group.
            this.cellIndex = groupIndex;
            if (this.cellIndex >= this.cellGroups.size()) {
                this.cellIndex = 0;
            }
            if (this.cellIndex < 0) {
                this.cellIndex = (this.cellGroups.size() - 1);
            }

            applyCornerRadius(this.baseScale);
            applyProgress(this.cellIndex, this.dragDistance, false);
            // The final flag is true only when the size setting equals the default.
            applyMatrix(this.cellIndex, this.animMatrix, this.sizeSetting, this.sizeSetting == getResources().getInteger(beautyroom.beauty.body.photoeditor.R.integer.default_ssize_value));
            CollageArtActivity.this.applyMatrixToStickers(CollageArtActivity.this.getClipMatrix());
        }

        /**
         * Both bitmaps are read from group 0 before any are replaced. They are then set in every
         * group so all layouts share one photo order.
         */
        public final void swapCells(int first, int second) {
            Bitmap firstBitmap = this.cellGroups.get(0).cells[first].getBitmap();
            Bitmap secondBitmap = this.cellGroups.get(0).cells[second].getBitmap();

            for (int i = 0; i < this.cellGroups.size(); i++) {
                this.cellGroups.get(i).cells[first].setBitmap(secondBitmap, false, CollageArtActivity.flipState);
                this.cellGroups.get(i).cells[first].applyScaleType(1, CollageArtActivity.flipState);
                this.cellGroups.get(i).cells[second].setBitmap(firstBitmap, false, CollageArtActivity.flipState);
                this.cellGroups.get(i).cells[second].applyScaleType(1, CollageArtActivity.flipState);
            }
            // The activity arrays are swapped too, so bitmaps and stickerViews stay parallel with
            // the cells.
            Bitmap[] tmpArrayOfBitmap = CollageArtActivity.this.bitmaps;
            Bitmap tmpBitmap = tmpArrayOfBitmap[first];
            tmpArrayOfBitmap[first] = tmpArrayOfBitmap[second];
            tmpArrayOfBitmap[second] = tmpBitmap;

            CollageTemplateItem[] tmpStickerViews = CollageArtActivity.this.stickerViews;
            CollageTemplateItem helper = tmpStickerViews[first];
            tmpStickerViews[first] = tmpStickerViews[second];
            tmpStickerViews[second] = helper;
            CollageArtActivity.this.bottomOverlay.setVisibility(View.INVISIBLE);
            clearSelection();
        }

        public final void resetFirstCell() {
            this.cellGroups.get(this.cellIndex).cells[0].applyScaleType(0, CollageArtActivity.flipState);
            invalidate();
            CollageArtActivity.this.applyMatrixToStickers(CollageArtActivity.this.getClipMatrix());
        }

        public void setFillColor(int tmpColor)
        {
            if (this.fillPaint == null) {
                // Flag 1 is Paint.ANTI_ALIAS_FLAG.
                this.fillPaint = new Paint(1);
            }
            // The shader is cleared because a shader would take precedence over the plain color.
            this.fillPaint.setShader(null);
            this.fillPaint.setColor(tmpColor);

            postInvalidate();
        }

        /**
         * Rebuilds every group at the current aspect scale, keeping the existing cells and
         * bitmaps. The cell count is taken from group 0.
         */
        public final void rebuildLayout(int size, int height)
        {
            int count = this.cellGroups.get(0).cells.length;
            PointF scale = computeScale();
            prepareLayout();
            LayoutBuilder layoutBuilder =
                    LayoutBuilder.create(CollageArtActivity.this, count, (int)(scale.x * size),
                        (int)(scale.y * size), CollageArtActivity.this.hasChanges);

            this.pieceWidths.clear();

            for (int i = 0; i < this.cellGroups.size(); i++) {
                // A single photo always takes the first point of each layout.
                if (count == 1) {
                    this.cellGroups.get(i).cells[0].rebuild(
                            layoutBuilder.layouts.get(i).points.get(0), null, this.gridWidth,
                            this.gridHeight, CollageArtActivity.this.hasChanges, 0,
                            (int)(scale.x * size), (int)(scale.y * size),
                            CollageArtActivity.flipState);
                }
                else {
                    for (int j = 0; j < count; j++) {
                        this.cellGroups.get(i).cells[j].rebuild(
                                layoutBuilder.layouts.get(i).points.get(j), null, this.gridWidth,
                                this.gridHeight, CollageArtActivity.this.hasChanges, j,
                                (int)(scale.x * size), (int)(scale.y * size),
                                CollageArtActivity.flipState);
                    }
                }

                this.pieceWidths.add(Float.valueOf(minWidthOf(this.cellGroups.get(i).cells)));
                applyProgress(i, this.dragDistance, false);
                if (!CollageArtActivity.this.hasChanges)
                {
                    // Outside free mode every cell is refitted with scale type 1 after the
                    // rebuild.
                    for (CollageCell cellResize : this.cellGroups.get(i).cells) {
                        cellResize.applyScaleType(1, CollageArtActivity.flipState);
                    }
                }
            }

            applyCornerRadius(this.baseScale);
            if (this.sourceBitmap != null) {
                fitRectToPhoto((float) this.sourceBitmap.getWidth(), (float) this.sourceBitmap.getHeight());
            }

            if (!CollageArtActivity.this.hasChanges) {
                buildPieceGroups((int)(scale.x * size), (int)(size * scale.y));
            }

            // resetFirstCell already invalidates and reapplies the sticker matrix, so only the
            // other modes do it here.
            if (this.lastCell == 2)
                resetFirstCell();
            else {
                postInvalidate();
                CollageArtActivity.this.applyMatrixToStickers(CollageArtActivity.this.getClipMatrix());
            }
        }

        public final int applyToSelected(int mode)
        {
            // Returns -1 when nothing is selected. Otherwise it returns the result of
            // applyScaleType.
            if (this.selectedCell2 < 0) {
                return -1;
            }
            int type = cellGroups.get(cellIndex).cells[selectedCell2].applyScaleType(mode, CollageArtActivity.flipState);

            invalidate();
            CollageArtActivity.this.applyMatrixToStickers(CollageArtActivity.this.getClipMatrix());
            return type;
        }

        public final void refreshAllCells()
        {
            for (int i = 0; i < this.cellGroups.size(); i++)
                for (CollageCell cell : this.cellGroups.get(i).cells) {
                    cell.refresh(CollageArtActivity.flipState);
                }
        }

        // Switches the layout mode and restores or saves the settings of the previous mode
        public void applyState()
        {
            // Case 0 restores values that case 1 saved: layoutValue, the group index and the seek
            // bar progress. Progress is restored only if the bar is still at 0.
            switch (lastCell) {
                case 0:
                    CollageSettings.layoutValue = savedLayoutValue;
                    CollageArtActivity.this.minScale = 1.0F;
                    CollageArtActivity.this.maxScale = 1.0F;
                    rebuildLayout(canvasSize, gestureHelper);
                    selectGroup(pressedCell);
                    if (blurSeekBar.getProgress() == 0) {
                        applyMatrix(0, animMatrix, savedProgress, true);
                        blurSeekBar.setProgress(savedProgress);
                    }
                    break;
                case 1:
                    // The first photo's aspect sets minScale. A 1200x800 photo gives 1.5, and
                    // computeScale then yields scaleX 1 and scaleY 0.667.
                    CollageArtActivity.this.minScale = ((float) bitmaps[0].getWidth() / bitmaps[0].getHeight());
                    CollageArtActivity.this.maxScale = 1.0F;
                    savedLayoutValue = CollageSettings.layoutValue;
                    pressedCell = cellIndex;
                    rebuildLayout(canvasSize, gestureHelper);
                    // Progress is saved before the bar is zeroed below. Reversing these lines
                    // would save 0.
                    savedProgress = blurSeekBar.getProgress();
                    applyMatrix(
                            0, animMatrix, getResources()
                                    .getInteger(beautyroom.beauty.body.photoeditor.R.integer.default_ssize_value), true);
                    blurSeekBar.setProgress(0);
                    break;
                case 2:
                    // This is the last case, so the missing break has no effect.
                    CollageSettings.layoutValue = 0.0F;
                    applyStickerLimit(CollageArtActivity.getMaxStickers(CollageArtActivity.this), false);
                    CollageArtActivity.this.minScale = 1.0F;
                    CollageArtActivity.this.maxScale = 1.0F;
                    rebuildLayout(canvasSize, gestureHelper);
                    applyMatrix(
                            0, animMatrix, getResources()
                                    .getInteger(beautyroom.beauty.body.photoeditor.R.integer.default_ssize_value), true);
                    blurSeekBar.setProgress(0);
                    selectGroup(0);
            }

            invalidate();
        }

        public void scheduleAnim()
        {
            SeekBar seekBar = CollageArtActivity.this.blurSeekBar;
            if (seekBar != null) {
                this.offsetBase = seekBar.getProgress();
            } else {
                this.offsetBase = 0;
            }
            // Copies the matrix so later changes to animMatrix do not alter the animation's
            // starting point.
            this.startMatrix = new Matrix(this.animMatrix);

            this.animFrame = 0;
            // Removing the pending task first keeps at most one delayed invalidate queued.
            // Repeated calls restart the 150 ms wait.
            removeCallbacks(this.invalidateTask);
            postDelayed(this.invalidateTask, 150L);
        }

        public void clearSelection()
        {
            CollageArtActivity.this.toolContainer.setVisibility(View.INVISIBLE);
            // -1 means no selection, which applyToSelected and bringCellToFront check for.
            this.selectedCell2 = -1;
            postInvalidate();
        }
    }

}
