package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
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
import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.colorpicker.ColorListPicker;
import com.garreza.photo.widgets.textsticker.DecorateView;

import editor.collage.core.adapter.ColorAdapter2;
import editor.collage.core.adapter.ToolPanel;
import app.ui.editor.CropFragment;
import app.ui.editor.StickerFragment;
import editor.collage.core.holder.CollageImageHolder;
import editor.collage.core.model.ColorItem;
import editor.collage.core.util.CollageBinding;
import editor.collage.core.util.DialogUtils;
import editor.collage.core.view.layout.CollageLayout;
import editor.collage.core.view.state.StateSaver;
import editor.collage.core.view.sticker.CollageEditor;
import editor.collage.core.view.sticker.EraserView;
import editor.collage.core.view.sticker.StickerCallback;
import editor.collage.core.view.sticker.StickerView;
import editor.decor.core.data.item.decorate.DecorateItem;
import editor.decor.core.data.item.group.CollageGroup;
import editor.decor.core.data.item.template.CollageTemplateItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends b.m.a.c_2 implements View.OnClickListener, StickerCallback {

    /**
     * Handles a single media scan. The scan request can only be sent once the connection reports
     * it is connected, so the constructor just connects and the scan starts from the callback.
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String path;
        public MediaScannerConnection connection;

        public MediaScanClient(Context context, File file, String mimeType) {
            path = file.getAbsolutePath();
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // Scans the stored path with the mimeType field as it stands.
            connection.scanFile(path, mimeType);
        }

        @Override
        public void onScanCompleted(String scannedPath, Uri uri) {
            // Disconnects after the one scan finishes, so each instance serves exactly one file.
            connection.disconnect();
        }
    }

    public class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {}
    }

    /**
     * Parallel to selectedIconIds: entry i in one array pairs with entry i in the other. Keep both
     * arrays the same length and order.
     */
    public static final int[] normalIconIds = {
            beautyroom.beauty.body.photoeditor.R.drawable.columns,
            beautyroom.beauty.body.photoeditor.R.drawable.like,
            beautyroom.beauty.body.photoeditor.R.drawable.background,
            beautyroom.beauty.body.photoeditor.R.drawable.customer,
            beautyroom.beauty.body.photoeditor.R.drawable.ratio,
            beautyroom.beauty.body.photoeditor.R.drawable.blur_white,
            beautyroom.beauty.body.photoeditor.R.drawable.cascade,
            beautyroom.beauty.body.photoeditor.R.drawable.square,
            beautyroom.beauty.body.photoeditor.R.drawable.pen,
            beautyroom.beauty.body.photoeditor.R.drawable.edit};

    public static final int[] selectedIconIds = {
            beautyroom.beauty.body.photoeditor.R.drawable.columns_blue,
            beautyroom.beauty.body.photoeditor.R.drawable.like_blue,
            beautyroom.beauty.body.photoeditor.R.drawable.background_blue,
            beautyroom.beauty.body.photoeditor.R.drawable.customer_blue,
            beautyroom.beauty.body.photoeditor.R.drawable.ratio_blue,
            beautyroom.beauty.body.photoeditor.R.drawable.blur_blue,
            beautyroom.beauty.body.photoeditor.R.drawable.cascade_blue,
            beautyroom.beauty.body.photoeditor.R.drawable.square_blue,
            beautyroom.beauty.body.photoeditor.R.drawable.pen_blur,
            beautyroom.beauty.body.photoeditor.R.drawable.edit};

    /**
     * Compared against the "wherefrom" extra; a match hides the collage layout button.
     */
    public static int WHERE_FROM_COLLAGE = 123;

    // Toggled each time the grid lock is confirmed
    public static boolean gridLockEnabled = false;

    public FrameLayout eraserContainer;
    public FrameLayout canvasLayout;
    public FrameLayout bottomContainer;
    public FrameLayout stickerContainer;
    public RelativeLayout rootLayout;
    public ViewGroup canvasParent;
    public CollageView collageView;
    public TextView titleView;
    public ImageView previewImage;
    public LinearLayout blurLayout;
    public View bottomOverlay;
    public LinearLayout editPanel;
    public RelativeLayout eraserLayout;
    public LinearLayout eraserToolbar;
    public RelativeLayout editorPanel;
    public ColorListPicker colorPicker;
    public LinearLayout colorContainer;
    public TextView sizeCountText;
    public SeekBar sizeSeekBar;
    public SeekBar hardnessSeekBar;
    public TextView hardnessCountText;
    public SeekBar brightnessSeekBar;
    public EraserView eraserView;
    public StickerView stickerView;
    public StickerView secondarySticker;
    public Button actionButton;
    public Button lockButton;
    public Button moveButton;
    public Button centerButton;
    public Button deleteButton;
    public ImageButton backButton;
    public ColorAdapter2 colorAdapter;
    public LinearLayout blurModeButton;
    public CropFragment cropFragment;
    public RecyclerView recyclerView;
    public int activeIndex = -1;
    public Button[] toolButtons;
    public CollageEditor collageEditor;
    public DrawingView collageLayer;
    public ArrayList<DrawingView> canvasList = new ArrayList<>();
    public boolean dirty = false;
    public Bitmap[] bitmaps;
    public Bitmap collageBitmap;
    public Bitmap overlayBitmap;
    public Paint paint = new Paint();
    public int maxCount = 11;
    public Activity activity = this;
    public b.m.a.c_2 activity_context = this;
    public ImageButton blurButton;
    public ImageButton eraserCutButton;
    public ImageButton restoreButton;
    public SeekBar alphaBar;
    public boolean flipEnabled = false;

    public SeekBar blurSeekBar;
    public SeekBar motionBlurDistanceSeekBar;

    public SeekBar focalZoomHorizontalSeekBar;
    public SeekBar motionBlurAngleSeekBar;
    public SeekBar cornerSeekBar;
    public SeekBar focalZoomVerticalSeekBar;
    public SeekBar stickerAlphaSeekBar;

    public SeekBar blurBar;
    public SeekBar borderBar;
    public NinePatchDrawable borderDrawable;
    public int defaultBrushSize = 14;
    public Bitmap bitmapA = null;
    public Bitmap bitmapB = null;

    public EraserView.UndoRedoListener undoRedoListener = new EraserView.UndoRedoListener() {
        @Override
        public void onUndoUnavailable() {
            CollageArtActivity.this.findViewById(beautyroom.beauty.body.photoeditor.R.id.btn_eraser_undo)
                    .setEnabled(false);
        }

        @Override
        public void onRedoAvailable() {
            CollageArtActivity.this.findViewById(beautyroom.beauty.body.photoeditor.R.id.btn_eraser_redo)
                    .setEnabled(true);
        }

        @Override
        public void onRedoUnavailable() {
            CollageArtActivity.this.findViewById(beautyroom.beauty.body.photoeditor.R.id.btn_eraser_redo)
                    .setEnabled(false);
        }

        @Override
        public void onUndoAvailable() {
            CollageArtActivity.this.findViewById(beautyroom.beauty.body.photoeditor.R.id.btn_eraser_undo)
                    .setEnabled(true);
        }
    };
    public StateSaver decorView;
    public Context context = this;
    public RecyclerView filterList;
    public ToolPanel pagerAdapter;
    public CollageBinding collageBinding;
    public CollageImageHolder imageHolder;
    public ViewFlipper viewFlipper;
    public b.b.k.b_2 alertDialog;
    public LinearLayout bottomBar;
    public LinearLayout blurModeLayout;
    public LinearLayout cornerBarLayout;
    public SeekBar blurSeekBar2;
    public SeekBar sizeBar;
    public SeekBar cascadeNumberSeekBar;
    public RecyclerView colorRecycler;
    public View anchorView;
    public StickerFragment shopFragment;
    public String[] labels;
    public ArrayList<ColorItem> colorItems;
    public int viewWidth;
    public int viewHeight;
    public int selectedColor;
    public int lastSelectedIndex = -1;
    public long lastClickTime = 0L;
    public int stickerContainerId = beautyroom.beauty.body.photoeditor.R.id.sticker_grid_fragment_container;
    public int textContainerId = beautyroom.beauty.body.photoeditor.R.id.collage_text_view_fragment_container;
    public Animation showAnimation;
    public Animation hideAnimation;
    public Animation slideUpAnimation;
    public Animation slideDownAnimation;
    public CropFragment.CropCallback stickerListener = new CropFragment.CropCallback() {
        @Override
        public void onCancel() {
            // Cancel removes the crop fragment without changing the collage.
            b.m.a.n transaction = CollageArtActivity.this.p().a();
            transaction.d(CollageArtActivity.this.cropFragment);
            transaction.b();
        }

        @Override
        public void onCrop(int left, int top, int right, int bottom) {
            CollageArtActivity.this.collageView.applyCrop(left, top, right, bottom);
            // Drops the crop source bitmap once the crop is applied, before the fragment is
            // removed.
            CollageArtActivity.this.cropFragment.setSourceBitmap((Bitmap) null);
            b.m.a.n transaction = CollageArtActivity.this.p().a();
            transaction.d(CollageArtActivity.this.cropFragment);
            transaction.b();
        }
    };
    public DialogInterface.OnClickListener confirmListener = new ConfirmClickListener();

    public boolean hasChanges = false;
    public boolean isFitMode = false;
    public Matrix tempMatrix = new Matrix();
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener();

    public float canvasTop;
    public int canvasSize;
    public float bottomBarHeight;

    public RelativeLayout bottomLayout;

    public float minScale = 1.0f;
    public float maxScale = 1.0f;
    public int patternIndex;
    public int collageMode;
    public float borderScale = 1.0f;
    public Button[] actionButtons;
    public boolean hasOverlay = false;

    public int pendingMode;

    // Positive selects the erase brush on touch down, otherwise the draw brush
    public int brushMode = 0;

    /**
     * The brush is chosen once, on ACTION_DOWN, so a whole stroke keeps one brush even if
     * brushMode changes mid-stroke. Only the exact DOWN, MOVE and UP codes are handled; other
     * action codes are ignored.
     */
    public View.OnTouchListener drawingTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (brushMode > 0) {
                    prepareEraseBrush();
                } else {
                    prepareDrawBrush();
                }
                CollageArtActivity.this.collageLayer.touchStart(x, y);
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                CollageArtActivity.this.collageLayer.touchMove(x, y);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                CollageArtActivity.this.collageLayer.touchUp(x, y);
            }
            // Consuming the down event is what keeps MOVE and UP arriving for this stroke.
            return true;
        }
    };

    /**
     * A fixed factor of 2 regardless of state.
     */
    public final float getScaleFactor() {
        return 2.0f;
    }

    public class DecorateHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem item) {
                    // When a decorate item is released, it is realigned to the clip matrix only if
                    // the current group has exactly one shape.
                    Matrix collageMatrix = getClipMatrix();
                    if (collageMatrix != null) {
                        item.applyMatrix(collageMatrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

        }
    }

    public StickerView.StickerState stickerEventListener = new StickerView.StickerState() {
        @Override
        public void showEditPanel(StickerView stickerView) {
            setToolVisible(10);
            pendingMode = -1;
            CollageArtActivity.this.stickerView = stickerView;
            bottomContainer.setVisibility(View.VISIBLE);
            editPanel.setVisibility(View.VISIBLE);
            eraserLayout.setVisibility(View.GONE);
            eraserToolbar.setVisibility(View.GONE);
            bottomContainer.bringToFront();
            bottomLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            editorPanel.setVisibility(View.GONE);
        }

        @Override
        public void onDuplicateListener(Bitmap bitmap, Matrix matrix) {
            // The copy shares collageBitmap and overlayBitmap with the original sticker.
            CollageArtActivity.this.secondarySticker = new StickerView(CollageArtActivity.this.activity, bitmap, null,
                    CollageArtActivity.this.collageBitmap, CollageArtActivity.this.overlayBitmap, "", "");
            CollageArtActivity.this.secondarySticker.setTextAndStickerSelectedListner(CollageEditor.bindContainer(stickerContainer));
            CollageArtActivity.this.secondarySticker.setStickerViewEditModeListener(CollageArtActivity.this.stickerEventListener);
            // Shifts the copy 100 px to the right so it does not cover the original exactly. This
            // changes the matrix that was passed in.
            matrix.postTranslate(100.0f, 0.0f);
            CollageArtActivity.this.secondarySticker.setMatix(matrix);
            // The copy is selected before it is added to the container, then becomes the current
            // sticker.
            CollageArtActivity.this.selectSticker(CollageArtActivity.this.secondarySticker);
            CollageArtActivity.this.stickerContainer.addView(CollageArtActivity.this.secondarySticker);
            CollageArtActivity.this.stickerView = CollageArtActivity.this.secondarySticker;
        }

        @Override
        public void hideEditBar(StickerView stickerView) {
            CollageArtActivity.this.stickerView = null;
            // 8 is View.GONE.
            CollageArtActivity.this.bottomContainer.setVisibility(8);
        }
    };
    public View popupAnchor;

    public boolean isEraserActive = false;

    public CollageTemplateItem[] stickerViews;
    public CollageLayout brushController;

    public final void openStickerEraser() {
        // Requires a selected stickerView; the eraser edits that sticker and copies its alpha.
        eraserView = new EraserView(this, stickerView);
        eraserView.setBitmapAlpha(stickerView.getBitmapAlpha());
        eraserView.setUndoRedoStageChangeListener(undoRedoListener);
        eraserContainer.addView(eraserView);
        eraserLayout.setVisibility(View.VISIBLE);
        editPanel.setVisibility(View.GONE);
        // Brush settings are applied 50 ms after the eraser view is added. Saved size and hardness
        // default to 50.
        eraserView.postDelayed(() -> {
            eraserCutButton.setSelected(true);
            restoreButton.setSelected(false);
            blurButton.setSelected(false);
            int size = DialogUtils.getInt(this, "sizeEraserSticker", 50);
            int hardness = DialogUtils.getInt(this, "hardnessEraser", 50);
            sizeSeekBar.setProgress(size);
            hardnessSeekBar.setProgress(hardness);
            // The largest eraser size is a fifth of the sticker source width, using integer
            // division. For example, a 503 px wide bitmap gives 100.
            eraserView.setSizeEraser((int) progressToValue(size, 0.0f, stickerView.sourceBitmap.getWidth() / 5));
            eraserView.setHardnessEraser(hardness);
        }, 50L);
        refreshToolbar();
        // A new eraser has no history, so both buttons start disabled. undoRedoListener enables
        // them as steps become available.
        findViewById(beautyroom.beauty.body.photoeditor.R.id.btn_eraser_undo).setEnabled(false);
        findViewById(beautyroom.beauty.body.photoeditor.R.id.btn_eraser_redo).setEnabled(false);
        findViewById(beautyroom.beauty.body.photoeditor.R.id.ll_sticker_edit_eraser).bringToFront();
    }

    // Matrix of the single shape in the current group, mapped into the collage view; null otherwise
    public Matrix getClipMatrix() {
        CollageView view = collageView;
        if (view != null) {
            List<CollageGroup> groups = view.groups;
            if (groups != null && groups.get(view.currentGroupIndex).shapes != null) {
                CollageView view2 = collageView;
                if (view2.groups.get(view2.currentGroupIndex).shapes[0] != null) {
                    CollageView view3 = collageView;
                    if (view3.groups.get(view3.currentGroupIndex).shapes.length > 1) {
                        return null;
                    }
                    Matrix matrix = tempMatrix;
                    CollageView view4 = collageView;
                    // Shape matrix first, then the view matrix post-concatenated, mapping shape
                    // coordinates into view coordinates. Swapping the order gives a different
                    // transform.
                    matrix.set(view4.groups.get(view4.currentGroupIndex).shapes[0].matrix);
                    tempMatrix.postConcat(collageView.viewMatrix);
                    return tempMatrix;
                }
            }
        }
        return null;
    }

    /**
     * Flips the shared lock flag and redraws. The flag changes before refreshLockState so the
     * refresh sees the new state, and the shapes are updated before the clip matrix is read from
     * them.
     */
    public void showGridLockDialog() {
        setToolVisible(10);
        // XOR with true toggles the flag. It is static, so every instance of this activity sees
        // the change.
        gridLockEnabled ^= true;
        refreshLockState();
        CollageView.updateShapes(collageView);
        applyClipMatrix(getClipMatrix());
        collageView.invalidate();
    }

    public class ResetClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            CollageView collageView = CollageArtActivity.this.collageView;
            // Resets the padding of selectedCell2 using canvasSize for both width and height.
            CollageView.applyPadding(collageView, collageView.selectedCell2, CollageArtActivity.this.canvasSize, CollageArtActivity.this.canvasSize);
            CollageArtActivity.this.actionButton.setSelected(false);
        }
    }

    public final void readIntentSource() {
        // This is -1 when the launching intent has no "wherefrom" extra.
        this.activeIndex = getIntent().getIntExtra("wherefrom", -1);
        if (this.activeIndex == WHERE_FROM_COLLAGE) {
            findViewById(beautyroom.beauty.body.photoeditor.R.id.button_collage_layout).setVisibility(View.GONE);
        }
    }

    public class ConfirmClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            // Only the positive button toggles the lock; any other button just closes the dialog.
            if (id == DialogInterface.BUTTON_POSITIVE) {
                CollageArtActivity.this.showGridLockDialog();
            }
        }
    }

}
