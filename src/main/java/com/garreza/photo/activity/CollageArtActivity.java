/*
 * Runs the collage editor. A background task loads the chosen photos into bitmaps, then builds a
 * CollageView that holds one cell group per layout, with a sticker container and a canvas layer
 * for pen drawings above it. Clicks reach myClickHandler, onClickPent and onEditStickerBtnClick,
 * which mostly switch a ViewFlipper of tool panels through setToolVisible and forward edits to
 * CollageView. One SeekBarListener serves most bars and changes corner radius, spacing, zoom, blur
 * and sticker effects. The static gridLocked flag is read from preferences after loading, saved in
 * onPause and passed into many cell calls, while SaveCollageTask renders everything to a JPEG
 * through exportBitmap.
 */
package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.editor.CropFragment;
import app.ui.editor.StickerFragment;
import app.ui.editor.view.material.BrushAsset;
import app.ui.editor.view.material.StickerCallback;
import base.collage.app.config.CollageConfig;
import base.collage.app.view.sticker.StickerData;
import app.ui.editor.model.text.TextData;
import base.collage.app.view.text.TextStickerView;
import base.editor.lib.core.photo.frame.CollageCell;
import base.editor.lib.core.photo.utils.EffectProcessor;
import beautyroom.beauty.body.photoeditor.R;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.colorpicker.ColorListPicker;
import com.garreza.photo.widgets.textsticker.DecorateView;
import app.photo.editor.adapter.ColorAdapter2;
import editor.collage.core.adapter.ToolPanel;
import base.collage.app.model.CollageImageHolder;
import app.photo.editor.model.ColorItem;
import app.common.DialogUtils;
import editor.collage.core.view.layout.CollageLayout;
import app.editor.core.view.state.StateSaver;
import app.editor.core.view.sticker.CollageEditor;
import photo.editor.core.view.sticker.EraserView;
import photo.editor.core.view.sticker.StickerView;
import app.collage.base.common.model.decorate.DecorateItem;
import base.editor.lib.core.photo.frame.CollageGroup;
import app.collage.core.base.model.params.CollageTemplateItem;
import lib.collage.app.background.BackgroundFragment;
import lib.collage.app.ui.color.OnColorChangedListener;
import lib.collage.app.ui.dialog.OptionDialog;
import lib.collage.app.util.Analytics;
import app.data.AppData;
import lib.collage.app.util.AppHelper;
import app.ui.editor.util.AppUtils;
import app.ui.editor.util.NetworkUtils;
import app.ads.core.nativead.loader.AdConfigManager;
import app.ads.core.nativead.loader.AdUtils;
import lib.collage.core.editor.view.canvas.CanvasBuffer;
import lib.collage.core.grid.model.layout.LayoutBuilder;
import lib.collage.core.grid.model.layout.RemovedCell;
import app.ui.editor.util.ScreenUtils;
import lib.ads.rewarded.AdCallback;
import lib.common.app.base.task.BaseAsyncTask;
import lib.collage.core.data.layout.style.CollageSettings;
import base.editor.lib.core.photo.utils.io.BrushBitmapLoader;
import lib.decor.core.sticker.kit.item.DecorateMatrix;
import lib.grid.kit.core.model.color.ColorPalette;
import lib.grid.kit.core.model.line.LineSettings;
import lib.grid.kit.core.model.photo.PhotoHolder;
import lib.grid.kit.core.model.shape.ShapeGroup;
import lib.grid.kit.core.model.shape.ShapeItem;
import lib.grid.kit.core.model.shape.ShapeLine;
import app.util.PremiumUtils;
import app.ui.util.MatrixUtils;
import lib.editor.core.util.CollageBinding;
import photo.engine.lib.draw.collage.grid.Divider;
import photo.engine.lib.draw.collage.grid.DividerGroup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The activity is passed as the click listener of the collage view, and its onClick is empty, so
 * plain clicks on that view do nothing here. Cell selection instead comes from the gesture
 * listeners inside CollageView. View clicks from the layout arrive through the handler methods
 * that take a View argument. StickerCallback lets the sticker fragment hand picked assets to
 * onItemSelected.
 */
@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity implements StickerCallback, View.OnClickListener {



    /**
     * Connects to the media scanner as soon as it is constructed. Once the connection is up, it
     * asks for a scan of the single stored path, and it disconnects when that scan completes. A
     * null mimeType leaves the scanner to infer the type from the file extension.
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String path;
        public MediaScannerConnection connection;

        /**
         * The absolute path and type are stored before connect is called, because the connected
         * callback reads them and may run as soon as the connection opens.
         */
        public MediaScanClient(Context context, File file, String mimeType) {
            path = file.getAbsolutePath();
            this.mimeType = mimeType;
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            connection.scanFile(path, mimeType);
        }

        @Override
        public void onScanCompleted(String scannedPath, Uri uri) {
            connection.disconnect();
        }
    }

    /**
     * Does nothing, so a dialog button bound to it just closes the dialog.
     */
    public class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {}
    }

    /**
     * Indexed in step with toolButtons in setMirrorTool. Entry n is the unselected icon for tool
     * button n, so the order has to match the button array built there.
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

    /**
     * Selected counterpart of normalIconIds at the same index. Both arrays need ten entries,
     * because setMirrorTool indexes them with values from 0 to 9.
     */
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
     * Compared with the "wherefrom" intent extra in readIntentSource. When the two are equal, the
     * layout tool button is hidden.
     */
    public static int WHERE_FROM_COLLAGE = 123;

    // Unused; the grid lock state is gridLocked
    public static boolean gridLockEnabled = false;

    public FrameLayout eraserContainer;
    public FrameLayout canvasLayout;
    public FrameLayout bottomContainer;
    public FrameLayout stickerContainer;
    public RelativeLayout rootLayout;
    public ViewGroup canvasParent;
    public CollageView collageView;
    public TextView opacityText;
    public ImageView previewImage;
    public LinearLayout blurLayout;
    public View swapHint;
    public LinearLayout editPanel;
    public RelativeLayout eraserPanel;
    public LinearLayout transparencyBar;
    public ColorListPicker colorPicker;
    public LinearLayout colorContainer;
    public TextView sizeCountText;
    public SeekBar sizeSeekBar;
    public SeekBar hardnessSeekBar;
    public TextView hardnessCountText;
    public SeekBar eraserSizeSeekBar;
    public EraserView eraserView;
    public StickerView stickerView;
    public StickerView duplicateSticker;
    public Button screenModeButton;
    public Button lockButton;
    public Button moveButton;
    public Button centerButton;
    public Button deleteButton;
    public ImageButton backButton;
    public ColorAdapter2 colorAdapter;
    public LinearLayout redrawModeButton;
    public CropFragment cropFragment;
    public RecyclerView recyclerView;
    /**
     * Holds -1 when the intent carries no "wherefrom" extra.
     */
    public int whereFrom = -1;
    public Button[] toolButtons;
    public CollageEditor collageEditor;
    /**
     * The layer the pen is currently stroking into. Each touch-down on the canvas replaces it
     * through addDrawingView or resetDrawingViews.
     */
    public DrawingView activeDrawing;
    /**
     * Drawing layers in creation order. shownDrawingCount says how many of the leading entries are
     * attached to canvasLayout, and undoItem and redoItem move that boundary without removing
     * entries.
     */
    public ArrayList<DrawingView> drawingViews = new ArrayList<>();
    /**
     * Set when saving starts. On a back press at the base panel, a true value finishes the
     * activity without the discard dialog.
     */
    public boolean imageSaved = false;
    /**
     * Loaded photos. They stay index-aligned with photoItems and with the cells of each group, and
     * swapCells, bringCellToFront and removePiece rearrange all of them together to keep that
     * alignment.
     */
    public Bitmap[] bitmaps = null;
    /**
     * Decoded on first use in onItemSelected. Every sticker created there, and every duplicate,
     * reuses the same delete and zoom bitmaps.
     */
    public Bitmap stickerDeleteIcon;
    public Bitmap stickerZoomIcon;
    /**
     * Shared by every DrawingView. onDraw and commitPath both read it, so a colour change affects
     * the stroke in progress and later strokes, while strokes already committed stay baked into
     * each view's cache bitmap.
     */
    public Paint penPaint = new Paint();
    /**
     * Number of aspect-ratio buttons. highlightTabButton sizes ratioButtons with it and loops over
     * that many entries.
     */
    public int maxCount = 11;
    public Activity activity = this;
    public FragmentActivity activity_context = this;
    public ImageButton zoomCutButton;
    public ImageButton eraserCutButton;
    public ImageButton restoreButton;
    public SeekBar collageBorderSeekBar;
    /**
     * Set by onBackgroundBitmap: true when a background bitmap arrives before the collage view
     * exists, false once it does.
     */
    public boolean flipEnabled = false;

    public SeekBar blurSeekBar;
    public SeekBar motionBlurDistanceSeekBar;

    public SeekBar focalZoomHorizontalSeekBar;
    public SeekBar motionBlurAngleSeekBar;
    public SeekBar cornerSeekBar;
    public SeekBar focalZoomVerticalSeekBar;
    public SeekBar stickerAlphaSeekBar;

    public SeekBar blurBar;
    public SeekBar stickerOpacitySeekBar;
    public NinePatchDrawable borderDrawable;
    /**
     * Radius passed to renderLayer when a blur or cascade tool opens. onActivityResult presets the
     * cascade bar to four times this value, 56, because the bar listener divides progress by 4 to
     * get a radius of 14 again.
     */
    public int defaultBlurRadius = 14;
    /**
     * Decoded only in scrapbook mode by PhotoLoadTask.onPostExecute and handed to every
     * CollageCell built afterwards. Outside scrapbook mode it stays null. zoomIcon follows the
     * same rule.
     */
    public Bitmap deleteIcon = null;
    public Bitmap zoomIcon = null;

    /**
     * Keeps the eraser undo and redo buttons in step with the EraserView. Each callback enables or
     * disables exactly one button. openStickerEraser disables both first, so they stay off until
     * the view reports a step.
     */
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
    /**
     * Created on demand by the text button and by back handling. PhotoLoadTask.onPostExecute
     * replaces it with a fresh instance before restoring saved text fragments.
     */
    public StateSaver textTool;
    public Context context = this;
    public RecyclerView penColorList;
    /**
     * Lists the layouts for the current photo count. Tapping an item selects the group with that
     * index in collageView.
     */
    public ToolPanel layoutAdapter;
    public CollageBinding collageBinding;
    public CollageImageHolder imageHolder;
    public ViewFlipper viewFlipper;
    public AlertDialog alertDialog;
    public LinearLayout patternBar;
    public LinearLayout blurModeLayout;
    public LinearLayout cornerBarLayout;
    public SeekBar stickerBlurSeekBar;
    public SeekBar sizeBar;
    public SeekBar cascadeNumberSeekBar;
    public RecyclerView colorRecycler;
    public View transparencyPanel;
    public StickerFragment shopFragment;
    public String[] labels;
    public ArrayList<ColorItem> colorItems;
    public int viewWidth;
    public int viewHeight;
    public int selectedColor;
    /**
     * The tool button currently drawn with its selected icon, or -1 for none. setMirrorTool puts
     * the normal icon back on it before highlighting a new one.
     */
    public int lastSelectedIndex = -1;
    /**
     * Time of the last blur render or of the last touch start on a bar. SeekBarListener re-renders
     * while dragging only after more than 350 ms have passed since this time.
     */
    public long lastBlurTime = 0L;
    public int stickerContainerId = beautyroom.beauty.body.photoeditor.R.id.sticker_grid_fragment_container;
    public int textContainerId = beautyroom.beauty.body.photoeditor.R.id.collage_text_view_fragment_container;
    public Animation showAnimation;
    public Animation hideAnimation;
    public Animation slideUpAnimation;
    public Animation slideDownAnimation;
    /**
     * Both outcomes remove the crop fragment in a new transaction. On crop, the selected cell's
     * bitmap is cut first and the fragment's source bitmap reference is cleared before removal.
     */
    public CropFragment.CropCallback cropCallback = new CropFragment.CropCallback() {
        @Override
        public void onCancel() {
            FragmentTransaction transaction = CollageArtActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(CollageArtActivity.this.cropFragment);
            transaction.commit();
        }

        @Override
        public void onCrop(int left, int top, int right, int bottom) {
            // The rectangle is in pixels of the selected cell's bitmap. crop clamps right and
            // bottom to the bitmap size, but left and top have to lie inside it already.
            CollageArtActivity.this.collageView.crop(left, top, right, bottom);
            // crop may recycle the bitmap the fragment was given, so the fragment's reference is
            // cleared here.
            CollageArtActivity.this.cropFragment.setSourceBitmap(null);
            FragmentTransaction transaction = CollageArtActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(CollageArtActivity.this.cropFragment);
            transaction.commit();
        }
    };
    /**
     * Shared by both buttons of the unlock dialog. ConfirmClickListener acts only on the positive
     * button, so cancel leaves the lock as it is.
     */
    public DialogInterface.OnClickListener confirmListener = new ConfirmClickListener();

    /**
     * Scrapbook mode, set together with isScrapBook from the "is_scrap_book" extra. In this mode
     * cells move, scale and rotate freely, no dividers or save layer are used, and several grid
     * controls are hidden.
     */
    public boolean freeMode = false;
    public boolean isFitMode = false;
    /**
     * Reused by getClipMatrix and returned to callers. A caller that keeps the returned object
     * sees it change on the next call.
     */
    public Matrix tempMatrix = new Matrix();
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener();

    /**
     * Top of the area available to the collage, 92 dp converted to pixels in onCreate.
     * prepareLayout and zoomProcessor subtract it, together with bottomBarHeight, from the view
     * height.
     */
    public float canvasTop;
    public int screenWidth;
    /**
     * Height reserved below the collage for the tool bar, 140 dp converted to pixels in onCreate.
     */
    public float bottomBarHeight;

    public RelativeLayout bottomLayout;

    /**
     * The canvas ratio is aspectX:aspectY. computeScale turns aspectY / aspectX into scaleX and
     * scaleY. The ratio buttons and applyState write both fields before calling rebuildLayout.
     */
    public float aspectX = 1.0f;
    public float aspectY = 1.0f;
    /**
     * Highlight colour for list items. onCreate assigns it before initImagePicker hands it to the
     * background chooser.
     */
    public int itemSelectedColor;
	/**
	 * Counts the leading drawingViews entries currently attached to canvasLayout. undoItem lowers
	 * it, redoItem and snapshotDrawings raise it, and addDrawingView sets it to the list size.
	 */
	public int shownDrawingCount=0;
    /**
     * Display density, replaced in onCreate. The border code falls back to 1 when it is not
     * positive, so the border width never comes from a division by zero.
     */
    public float density = 1.0f;
    /**
     * Built on the first call to highlightTabButton, in the same order as the ratio branches of
     * myClickHandler.
     */
    public Button[] ratioButtons;
    /**
     * Cleared when the filter hint is dismissed. Back press hides the hint while this is true.
     */
    public boolean filterHintShown = false;

    /**
     * Id of the button whose panel is open, or -1. Clicking the same id again closes the panel by
     * passing tool 10 to setMode.
     */
    public int pendingMode;

    // Positive selects the erase brush on touch down, otherwise the draw brush
    public int brushMode = 0;

    /**
     * Installed on canvasLayout only while the pen tool, index 8, is selected, so touches in other
     * tools do not draw. Each touch-down starts a new DrawingView, and the following move and up
     * events feed that same view. Returning true claims the whole gesture, so the move and up
     * events keep arriving here.
     */
    public View.OnTouchListener drawingTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // With the default brushMode of 0 this takes the reset path, which drops layers
                // that were undone before a new one is added.
                if (brushMode > 0) {
                    addDrawingView();
                } else {
                    resetDrawingViews();
                }
                // Both branches above assign a new activeDrawing, so the stroke starts on the
                // layer just attached.
                CollageArtActivity.this.activeDrawing.startStroke(x, y);
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                CollageArtActivity.this.activeDrawing.continueStroke(x, y);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                CollageArtActivity.this.activeDrawing.endStroke(x, y);
            }
            return true;
        }
    };

    /**
     * Multiplies the 0 to 100 opacity bar into paint alpha. Progress 100 gives alpha 200 and
     * progress 50 gives 100.
     */
    public final float getScaleFactor() {
        return 2.0f;
    }

    /**
     * Attached to the sticker container in onRestoreInstanceState. When a DecorateView is added,
     * its touch-up hook applies the current clip matrix to the released item.
     */
    public class DecorateHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {
            // StickerViews share the container, so only DecorateView children get the hook.
            if (child instanceof DecorateView) {
                ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                    @Override
                    public void onTouchUp(DecorateItem item) {
                        // getClipMatrix returns null when the current group has more than one
                        // cell, and in that case the item keeps its matrix.
                        Matrix collageMatrix = getClipMatrix();
                        if (collageMatrix != null) {
                            item.applyMatrix(collageMatrix);
                        }
                    }
                });
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

        }
    }

    /**
     * Receives edit-mode events from every StickerView created in this activity. It records the
     * sticker under edit in stickerView and shows or hides the sticker edit bar.
     */
    public StickerView.StickerState stickerEventListener = new StickerView.StickerState() {
        @Override
        public void showEditPanel(StickerView stickerView) {
            // Tool 10 shows flipper child 9, so any tool panel that was open closes before the
            // sticker panel appears.
            setToolVisible(10);
            pendingMode = -1;
            CollageArtActivity.this.stickerView = stickerView;
            bottomContainer.setVisibility(View.VISIBLE);
            editPanel.setVisibility(View.VISIBLE);
            eraserPanel.setVisibility(View.GONE);
            transparencyBar.setVisibility(View.GONE);
            // Raised so the edit panel draws above the sticker container and the collage.
            bottomContainer.bringToFront();
            bottomLayout.setVisibility(View.GONE);
            patternBar.setVisibility(View.GONE);
            eraserPanel.setVisibility(View.GONE);
        }

        // Builds a new StickerView from the given bitmap, moves it 100 pixels to the right of the
        // original, selects it and makes it the sticker under edit.
        @Override
        public void onDuplicateListener(Bitmap bitmap, Matrix matrix) {
            // The copy shares stickerDeleteIcon and stickerZoomIcon with the original sticker.
            CollageArtActivity.this.duplicateSticker = new StickerView(CollageArtActivity.this.activity, bitmap, null,
                    CollageArtActivity.this.stickerDeleteIcon, CollageArtActivity.this.stickerZoomIcon, "", "");
            CollageArtActivity.this.duplicateSticker.setTextAndStickerSelectedListner(CollageEditor.createSelectionListener(stickerContainer));
            CollageArtActivity.this.duplicateSticker.setStickerViewEditModeListener(CollageArtActivity.this.stickerEventListener);
            // postTranslate changes the matrix object that was passed in, so the caller's matrix
            // is shifted as well.
            matrix.postTranslate(100.0f, 0.0f);
            CollageArtActivity.this.duplicateSticker.setMatrix(matrix);
            // Selecting before the view is added still works, because selectSticker walks only the
            // current children and then marks the given view.
            CollageArtActivity.this.selectSticker(CollageArtActivity.this.duplicateSticker);
            CollageArtActivity.this.stickerContainer.addView(CollageArtActivity.this.duplicateSticker);
            CollageArtActivity.this.stickerView = CollageArtActivity.this.duplicateSticker;
        }

        @Override
        public void hideEditBar(StickerView stickerView) {
            // With stickerView cleared, the sticker opacity, blur, motion blur and focal zoom bars
            // do nothing until a sticker is edited again.
            CollageArtActivity.this.stickerView = null;
            CollageArtActivity.this.bottomContainer.setVisibility(View.GONE);
        }
    };
    public View popupAnchor;

    public boolean swapPending = false;

    public CollageTemplateItem[] photoItems;
    public CollageLayout brushController;

    /**
     * Opens the eraser over the sticker under edit, so stickerView must be non-null. An EraserView
     * takes the sticker's alpha, the eraser panel replaces the edit panel and the other stickers
     * are paused. The stored size and hardness are applied 50 ms later through the view's message
     * queue. finishEditing reverses these steps.
     */
    public final void openStickerEraser() {
        eraserView = new EraserView(this, stickerView);
        eraserView.setBitmapAlpha(stickerView.getBitmapAlpha());
        eraserView.setUndoRedoStageChangeListener(undoRedoListener);
        eraserContainer.addView(eraserView);
        eraserPanel.setVisibility(View.VISIBLE);
        editPanel.setVisibility(View.GONE);
        eraserView.postDelayed(() -> {
            eraserCutButton.setSelected(true);
            restoreButton.setSelected(false);
            zoomCutButton.setSelected(false);
            // Both settings default to 50 when nothing is stored. The seek bar listeners store new
            // values under the same two keys.
            int size = DialogUtils.getInt(this, "sizeEraserSticker", 50);
            int hardness = DialogUtils.getInt(this, "hardnessEraser", 50);
            eraserSizeSeekBar.setProgress(size);
            hardnessSeekBar.setProgress(hardness);
            // Size maps the 0 to 100 progress linearly onto 0 through one fifth of the sticker
            // bitmap width, using integer division. A 500-pixel-wide sticker at progress 50 gives
            // 50 pixels.
            eraserView.setSizeEraser((int) progressToValue(size, 0.0f, stickerView.sourceBitmap.getWidth() / 5));
            eraserView.setHardnessEraser(hardness);
        }, 50L);
        pauseStickers();
        // Both buttons start disabled, and undoRedoListener enables them as the eraser records
        // steps.
        findViewById(beautyroom.beauty.body.photoeditor.R.id.btn_eraser_undo).setEnabled(false);
        findViewById(beautyroom.beauty.body.photoeditor.R.id.btn_eraser_redo).setEnabled(false);
        findViewById(beautyroom.beauty.body.photoeditor.R.id.ll_sticker_edit_eraser).bringToFront();
    }

    // Matrix of the single shape in the current group, mapped into the collage view; null otherwise
    public Matrix getClipMatrix() {
        CollageView view = collageView;
        if (view != null) {
            List<CollageGroup> groups = view.cellGroups;
            // groups.get(cellIndex) expects cellIndex to be a valid index whenever cellGroups is
            // non-null.
            if (groups != null && groups.get(view.cellIndex).cells != null) {
                if (view.cellGroups.get(view.cellIndex).cells[0] != null) {
                    // A group with several cells has no single clip shape, so null is returned and
                    // callers leave decorate views unchanged.
                    if (view.cellGroups.get(view.cellIndex).cells.length > 1) {
                        return null;
                    }
                    // The cell's own matrix is followed by the collage zoom matrix, so decorate
                    // views are mapped the same way the cell is drawn on screen.
                    tempMatrix.set(view.cellGroups.get(view.cellIndex).cells[0].matrix);
                    tempMatrix.postConcat(collageView.animMatrix);
                    return tempMatrix;
                }
            }
        }
        return null;
    }

    /**
     * Flips the shared lock flag and redraws. The flag changes before updateLockIcon so the
     * refresh sees the new state, and the cells are updated before the clip matrix is read from
     * them.
     */
    public void toggleGridLock() {
        // Closes any open tool panel before the lock changes.
        setToolVisible(10);
        gridLocked ^= true;
        updateLockIcon();
        collageView.refreshAllCells();
        applyMatrixToStickers(getClipMatrix());
        collageView.invalidate();
    }

    /**
     * Reads where the activity was started from. When it came from the collage flow, the layout
     * button is hidden. This has to run after setContentView, because it looks up a view.
     */
    public final void readIntentSource() {
        this.whereFrom = getIntent().getIntExtra("wherefrom", -1);
        if (this.whereFrom == WHERE_FROM_COLLAGE) {
            findViewById(beautyroom.beauty.body.photoeditor.R.id.button_collage_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the lock only for the positive button. It is used for the unlock confirmation, so
     * cancel leaves the grid locked.
     */
    public class ConfirmClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            if (id == DialogInterface.BUTTON_POSITIVE) {
                CollageArtActivity.this.toggleGridLock();
            }
        }
    }
	 /**
	  * Static lock state of the grid. It is passed into many CollageCell calls, read back from
	  * preferences in PhotoLoadTask.onPostExecute for grid mode and written in onPause, so its
	  * value carries across instances.
	  */
	 public static boolean gridLocked=false;
	/**
	 * Pen opacity from 0 to 100, starting at 100. resetDrawingViews and addDrawingView turn it
	 * into paint alpha through getScaleFactor.
	 */
	public SeekBar opacitySeekBar;
	/**
	 * Starts as the first pen palette colour and changes through the palette or the picker dialog.
	 * It is written into penPaint when a colour is picked and again when a new layer starts.
	 */
	public int penColor;
	public Animation slideUpOut;


	/**
	 * Layer count from the last renderLayer call, or 0 when no blur layers are used.
	 */
	public int blurLayerCount;
	public int selectedPosition=-1;


	public CollageImageHolder backgroundChooser;
	public ArrayList<ColorItem> itemList;

	public LinearLayout zoomModeButton;
	public LinearLayout eraserLayout;
	public ImageButton redrawCutButton;
	/**
	 * Undo steps still available for redo. undoItem increments it and redoItem decrements it.
	 */
	public int redoCount=0;

	/**
	 * Pauses every StickerView child and skips other children such as text and drawing views.
	 * resumeStickers reverses it.
	 */
	public final void pauseStickers() {
		for (int i = 0; i < stickerContainer.getChildCount(); i++) {
			View view = stickerContainer.getChildAt(i);
			if (view instanceof StickerView) {
				((StickerView) view).pause();
			}
		}
	}


	/**
	 * Swaps the colour list back for the pattern list. The container is looked up if it has not
	 * been assigned yet. patternBar has to be set already, which initImagePicker does.
	 */
	public final void hideColorContainer() {
		if (colorContainer == null) {
			colorContainer = findViewById(R.id.color_container);
		}
		colorContainer.setVisibility(View.INVISIBLE);
		patternBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the pen panel. The opacity bar runs from 0 to 100 and starts full, and a grid of
	 * palette colours comes from the list_colors_pen array, with its first entry as the initial
	 * pen colour. A palette tap sets penColor, penPaint and the preview, and the adapter's picker
	 * entry opens showColorPickerDialog.
	 */
	public final void initPenControls() {
		transparencyPanel = findViewById(R.id.view_transparent);
		findViewById(R.id.btn_ok_pent);
		opacityText = findViewById(R.id.tv_pecent_transparent_pen);
		previewImage = findViewById(R.id.img_point_pent);
		opacitySeekBar = findViewById(R.id.seek_bar);
		opacitySeekBar.setMax(100);
		opacitySeekBar.setProgress(100);
		opacityText.setText(String.valueOf(100));
		labels = getResources().getStringArray(R.array.list_colors_pen);
		itemList = new ArrayList<>();

		for (int i = 0; i < labels.length; i++) {
			ColorItem colorItem = new ColorItem(labels[i], false);
			itemList.add(i, colorItem);
		}
		// ColorItem stores colours as strings, so each use parses them. Color.parseColor throws
		// IllegalArgumentException for a string it does not recognise.
		previewImage.setColorFilter(Color.parseColor(itemList.get(0).getColor()));
		penColor = Color.parseColor(itemList.get(0).getColor());
        // Columns per row in the colour grid. For example, a 1080-pixel screen with 90-pixel items
        // gives 12 columns.
        int size = ScreenUtils.screenWidth / ScreenUtils.getItemSize();
        penColorList = findViewById(R.id.list_color);
		colorAdapter = new ColorAdapter2(itemList, this, position -> {
			// Negative positions are ignored, so a missing selection never indexes the list.
			if (position >= 0) {
				penColor = Color.parseColor(itemList.get(position).getColor());
				penPaint.setColor(penColor);
				previewImage.setColorFilter(penColor);
				stickerContainer.requestLayout();
			}
		});
		colorAdapter.setOnColorPickerClickListener(() -> {
			showColorPickerDialog();
		});
		LinearLayoutManager manager = new GridLayoutManager(this, size);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		penColorList.setLayoutManager(manager);
		penColorList.setAdapter(colorAdapter);
		opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The preview shows the opacity as view alpha, so progress 60 gives 0.6. The
				// stroke alpha itself is read from the bar when the next layer starts.
				CollageArtActivity.this.previewImage.setAlpha(((float) progress) / 100.0f);
				CollageArtActivity.this.opacityText.setText(String.valueOf(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				CollageArtActivity.this.previewImage.setAlpha(((float) seekBar.getProgress()) / 100.0f);
				CollageArtActivity.this.opacityText.setText(String.valueOf(seekBar.getProgress()));
			}
		});
	}

	/**
	 * Wires the eraser back button and the three mode rows. Each row sets the eraser mode to 2, 3
	 * or 4 when an eraser is open. The eraser row selects redrawCutButton, the redraw row selects
	 * zoomCutButton and the zoom row selects eraserCutButton.
	 */
	public final void setupModeButtons() {
		backButton.setOnClickListener(view -> onBackPressed());
		eraserLayout.setOnClickListener(view -> {
			EraserView eraser = CollageArtActivity.this.eraserView;
			if (eraser != null) {
				eraser.setMode(2);
			}
			CollageArtActivity.this.redrawCutButton.setSelected(true);
			CollageArtActivity.this.zoomCutButton.setSelected(false);
			CollageArtActivity.this.eraserCutButton.setSelected(false);
		});
		redrawModeButton.setOnClickListener(view -> {
			EraserView eraser = CollageArtActivity.this.eraserView;
			if (eraser != null) {
				eraser.setMode(3);
			}
			CollageArtActivity.this.redrawCutButton.setSelected(false);
			CollageArtActivity.this.eraserCutButton.setSelected(false);
			CollageArtActivity.this.zoomCutButton.setSelected(true);
		});
		zoomModeButton.setOnClickListener(view -> {
			CollageArtActivity.this.redrawCutButton.setSelected(false);
			CollageArtActivity.this.eraserCutButton.setSelected(true);
			CollageArtActivity.this.zoomCutButton.setSelected(false);
			EraserView eraser = CollageArtActivity.this.eraserView;
			if (eraser != null) {
				eraser.setMode(4);
			}
		});
	}


	/**
	 * Both bars act only while an eraser is open. They push the new size or hardness to the
	 * EraserView, update the label and the circle preview, and store the value so
	 * openStickerEraser can restore it later. circlePaint is visible only while a bar is being
	 * dragged.
	 */
	public final void setupEraserSeekBars() {
		eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (CollageArtActivity.this.eraserView != null) {
					// Same mapping as in openStickerEraser. Progress 25 on a 400-pixel-wide
					// sticker is 25 percent of 80, which gives 20 pixels.
					CollageArtActivity.this.eraserView.setSizeEraser((int) progressToValue(progress, 0.0f, CollageArtActivity.this.stickerView.sourceBitmap.getWidth() / 5));
					CollageArtActivity.this.sizeCountText.setText("" + progress);
					// The preview circle is sized from the raw progress, not from the mapped pixel
					// size.
					CollageArtActivity.this.circlePaint.setSize(progress);
					DialogUtils.putInt(CollageArtActivity.this, "sizeEraserSticker", progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (CollageArtActivity.this.eraserView != null) {
					CollageArtActivity.this.circlePaint.setShow(true);
					CollageArtActivity.this.circlePaint.setHardness(CollageArtActivity.this.eraserView.getHardness());
					CollageArtActivity.this.circlePaint.setSize(CollageArtActivity.this.eraserView.getSizeEraser());
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				CollageArtActivity.this.circlePaint.setShow(false);
			}
		});
		hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (CollageArtActivity.this.eraserView != null) {
					CollageArtActivity.this.eraserView.setHardnessEraser(progress);
					CollageArtActivity.this.hardnessCountText.setText("" + progress);
					CollageArtActivity.this.circlePaint.setHardness(progress);
					DialogUtils.putInt(CollageArtActivity.this, "hardnessEraser", progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (CollageArtActivity.this.eraserView != null) {
					CollageArtActivity.this.circlePaint.setShow(true);
					CollageArtActivity.this.circlePaint.setHardness(CollageArtActivity.this.eraserView.getHardness());
					CollageArtActivity.this.circlePaint.setSize(CollageArtActivity.this.eraserView.getSizeEraser());
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				CollageArtActivity.this.circlePaint.setShow(false);
			}
		});
	}

	/**
	 * Prepares the background chooser. The colour list gets a horizontal layout manager the first
	 * time through. A new CollageImageHolder is then built over the pattern bar, colour container
	 * and colour list, with the normal and selected item colours. Each call replaces
	 * backgroundChooser with a fresh holder.
	 */
	public void initImagePicker() {
		if (colorRecycler == null) {
			colorRecycler = findViewById(R.id.recyclerView_color);
			LinearLayoutManager manager = new LinearLayoutManager(context);
			// The layout manager is set only the first time.
			manager.setOrientation(LinearLayoutManager.HORIZONTAL);
			colorRecycler.setLayoutManager(manager);
		}
		patternBar = findViewById(R.id.pattern_container);
		// onCreate assigns colorContainer just before calling this, so the holder receives the
		// real container.
		backgroundChooser = new CollageImageHolder(this,new BackgroundChangeListener(), patternBar,colorContainer,colorRecycler,getResources().getColor(R.color.bg_main4),itemSelectedColor);
		backgroundChooser.init(CollageArtActivity.this,getResources().getColor(R.color.bg_main4),itemSelectedColor);
	}


	// Re-adds the next drawing view that undoItem took off the canvas.
	public final void redoItem() {
		// redoCount is the number of redo steps left. It drops by one per call even when
		// shownDrawingCount has already reached the end of drawingViews and nothing is re-added.
		if (redoCount > 0) {
			// A negative count is reset to 0 so that drawingViews.get is never called with a
			// negative index.
			if (shownDrawingCount < 0) {
				shownDrawingCount = 0;
			}
			if (shownDrawingCount < drawingViews.size()) {
				canvasLayout.addView(drawingViews.get(shownDrawingCount));
				canvasLayout.invalidate();
				// The count advances only when a view was actually re-attached.
				shownDrawingCount++;
			}
			redoCount--;
		}
	}

	/**
	 * Called after gridLocked changes and after it is read from preferences. It uses the _sel lock
	 * icons, while setMirrorTool sets the plain ones.
	 */
	public void updateLockIcon() {
		// gridLocked is static, so the lock state is shared by every instance. While locked, the
		// fit button is hidden.
		if (gridLocked){
			lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_locked_sel, 0, 0);
			findViewById(R.id.button_collage_context_fit).setVisibility(View.GONE);
		}
		else{
			lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_unlock_sel, 0, 0);
			findViewById(R.id.button_collage_context_fit).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called from PhotoLoadTask.onPostExecute in scrapbook mode to hide the layout, custom, swap,
	 * fit, center and delete buttons and the lock button.
	 */
	public final void hideContextButtons() {
		findViewById(R.id.button_collage_layout).setVisibility(View.GONE);
		findViewById(R.id.button_collage_custom).setVisibility(View.GONE);
		findViewById(R.id.button_collage_context_swap).setVisibility(View.GONE);
		findViewById(R.id.button_collage_context_fit).setVisibility(View.GONE);
		findViewById(R.id.button_collage_context_center).setVisibility(View.GONE);
		findViewById(R.id.button_collage_context_delete).setVisibility(View.GONE);
		lockButton.setVisibility(View.GONE);
	}

	/**
	 * Sets up the screen for a single photo. It hides the corner and spacing bars and the swap and
	 * delete buttons, shows the blur, cascade and screen-mode buttons, zooms to size 45 outside
	 * free mode, renders the blurred background and opens a tool panel. removePiece also calls it
	 * when one photo remains.
	 */
	public final void showBlurControls() {
		findViewById(R.id.seekbar_corner_container).setVisibility(View.GONE);
		findViewById(R.id.seekbar_space_container).setVisibility(View.GONE);
		View blur=findViewById(R.id.button_collage_blur);
		blur.setVisibility(View.VISIBLE);
		findViewById(R.id.button_collage_context_delete).setVisibility(View.GONE);
		findViewById(R.id.button_collage_context_swap).setVisibility(View.GONE);
		findViewById(R.id.button_collage_cascade).setVisibility(View.VISIBLE);
		findViewById(R.id.button_collage_screen_mode).setVisibility(View.VISIBLE);

		if (!freeMode)
			findViewById(R.id.button_collage_border).setVisibility(View.VISIBLE);


		// The default 45 is written both to the view and to sizeSeekBar so the slider matches.
		// Both steps are skipped once freeMode is set.
		if(!freeMode) {
			// Size 45 goes through zoomProcessor, giving the fit scale times 1 - 45/200, which is
			// 0.775.
			collageView.applyZoom(0, collageView.animMatrix, 45, false);

			if(sizeSeekBar!=null)
				sizeSeekBar.setProgress(45);
		}

		// Plain blur with the default radius 14. With no background image this blurs the first
		// photo.
		collageView.renderLayer(defaultBlurRadius, false);
		// In free mode, with isFitMode false, neither branch opens a panel.
		if(isFitMode)
			setToolVisible(0);
		else if(!freeMode)
			setToolVisible(3);

		if(density<=0)
			density=1.0f;

		// For example, density 1.5 gives a width of 6.0. This is a static setting, so it
		// reaches every reader of CollageSettings.
		CollageSettings.borderWidth=9.0f/density;
	}

	/**
	 * Counterpart of pauseStickers, called from finishEditing when the eraser closes.
	 */
	public final void resumeStickers() {
		for (int i = 0; i < stickerContainer.getChildCount(); i++) {
			View view = stickerContainer.getChildAt(i);
			if (view instanceof StickerView) {
				((StickerView) view).resume();
			}
		}
	}

	/**
	 * Opens a flower-wheel colour picker whose initial colour is -1, which as an ARGB int is
	 * opaque white. Only the OK button changes the pen. Live selection and Cancel do nothing, and
	 * the chosen colour is not added to the palette list.
	 */
	public void showColorPickerDialog() {
		ColorPickerDialogBuilder colorPickerDialogBuilder = ColorPickerDialogBuilder.with(this);
		colorPickerDialogBuilder.setTitle("Choose color");
		colorPickerDialogBuilder.initialColor(-1);
		colorPickerDialogBuilder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
		colorPickerDialogBuilder.density(12);
		// An empty listener, so dragging through colours has no effect until OK is pressed.
		colorPickerDialogBuilder.setOnColorSelectedListener(selectedColor -> {});
		colorPickerDialogBuilder.setPositiveButton("OK", (dialog, selectedColor, allColors) -> {
			penColor = selectedColor;
			penPaint.setColor(selectedColor);
			previewImage.setColorFilter(selectedColor);
			stickerContainer.requestLayout();
		});

		colorPickerDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> {});
		colorPickerDialogBuilder.build().show();
	}

	// Takes the last added drawing view off the canvas so redoItem can restore it.
	public final void undoItem() {
		// shownDrawingCount counts how many entries of drawingViews are currently on the canvas, so it is
		// clamped to the list size first; with 3 views and shownDrawingCount 5, the next undo removes
		// index 2.
		if (shownDrawingCount > drawingViews.size()) {
			shownDrawingCount = drawingViews.size();
		}
		if (shownDrawingCount > 0) {
			shownDrawingCount--;
			// Removal leaves the view in drawingViews, so redoItem can attach it again from the
			// same index.
			canvasLayout.removeView(drawingViews.get(shownDrawingCount));
			canvasLayout.invalidate();
			redoCount++;
		}
	}

	/**
	 * Linear map of a 0 to 100 progress onto start through end. Progress 30 from 0 to 200 gives
	 * 60, and values above 100 go past end.
	 */
	public float progressToValue(int progress, float start, float end) {
		return ((end - start) * progress / 100.0f) + start;
	}

	/**
	 * Counts the photo ids in the extras, and assumes one photo when there is no "photo_id_list"
	 * array. extras must be non-null. onCreate uses the result to index countLayouts at count - 1,
	 * so it has to be at least 1.
	 */
	public int getPhotoCount(Bundle extras) {
		long[] ids = extras.getLongArray("photo_id_list");
		if (ids == null) {
			return 1;
		}
		return ids.length;
	}

	/**
	 * Remembers which button opened the panel, so a second click on that button closes it. Tool 10
	 * sets the record back to -1.
	 */
	public void setMode(int mode, int defaultMode) {
		pendingMode = mode == 10 ? -1 : defaultMode;
		setToolVisible(mode);
	}

	/**
	 * Reuses the fragment found under the "crop_fragment" tag when there is one, giving it the
	 * callback and bitmap again. Otherwise it creates a fragment, passes the intent extras as its
	 * arguments and adds it under that tag. The container is raised so the crop screen draws above
	 * the collage.
	 */
	public void showCropFragment(Bitmap bitmap) {
		FrameLayout cropContainer = findViewById(R.id.crop_fragment_container);
		cropContainer.bringToFront();
		cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
		if (cropFragment == null) {
			cropFragment = new CropFragment();
			cropFragment.setCropCallback(cropCallback);
			cropFragment.setSourceBitmap(bitmap);
			cropFragment.setArguments(getIntent().getExtras());
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.crop_fragment_container, cropFragment, "crop_fragment");
			transaction.commit();
			return;
		}
		// A fragment found by tag gets the callback and bitmap again, so one carried over from an
		// earlier instance reports to this activity.
		cropFragment.setCropCallback(cropCallback);
		cropFragment.setSourceBitmap(bitmap);
	}

	/**
	 * Re-bases decorate views on a new clip matrix. Each DecorateView with a saved matrix is first
	 * set to that matrix, then given its item's matrix followed by the clip matrix. Sticker and
	 * drawing views are left alone, as are decorate views without a saved matrix. A null matrix
	 * does nothing, so groups with several cells keep their decorations where they are.
	 */
	public void applyMatrixToStickers(Matrix matrix) {
		if (matrix != null && stickerContainer != null && stickerContainer.getChildCount() > 0) {
			int childCount = stickerContainer.getChildCount();
			for (int i = 0; i < childCount; i++) {
				if (stickerContainer.getChildAt(i) instanceof DecorateView) {
					DecorateView decorateView = (DecorateView) stickerContainer.getChildAt(i);
					DecorateItem data = decorateView.getData();
					DecorateMatrix savedMatrix = data.getSavedMatrix();
					if (savedMatrix != null) {
						decorateView.setMatrix(savedMatrix);
						DecorateMatrix clippedMatrix = new DecorateMatrix(data.getMatrix());
						clippedMatrix.postConcat(matrix);
						decorateView.setMatrix(clippedMatrix);
						decorateView.postInvalidate();
					}
				}
			}
		}
	}

	/**
	 * Adds a sticker chosen in the sticker fragment. Type 0 loads from assets and type 2 from a
	 * file path, and other types are ignored. A failed load shows an error toast and adds nothing.
	 * Each new sticker gets the shared delete and zoom icons and is then fitted and selected.
	 */
	@Override
	public void onItemSelected(BrushAsset decorateAsset, int tabIndex)
	{
		if (stickerDeleteIcon == null) {
			stickerDeleteIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_delete);
		}
		if (stickerZoomIcon == null) {
			stickerZoomIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_zoom);
		}
		StickerView sticker;
		if (decorateAsset.getType() == 0) {
			Bitmap assetBitmap = BrushBitmapLoader.loadFromAssets(this, decorateAsset.assetPath, -1);
			if (assetBitmap == null) {
				Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
				return;
			}
			sticker =
					new StickerView(activity, assetBitmap, null, stickerDeleteIcon, stickerZoomIcon, decorateAsset.assetPath, null);
		} else {
			if (decorateAsset.getType() != 2) {
				return;
			}
			Bitmap fileBitmap = BrushBitmapLoader.loadFromFile(decorateAsset.filePath, -1);
			if (fileBitmap == null) {
				Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
				return;
			}
			sticker =
					new StickerView(activity, fileBitmap, null, stickerDeleteIcon, stickerZoomIcon, decorateAsset.tag,
							decorateAsset.filePath);
		}
		sticker.setTextAndStickerSelectedListner(CollageEditor.createSelectionListener(stickerContainer));
		sticker.setStickerViewEditModeListener(stickerEventListener);
		stickerContainer.addView(sticker);
		// Fitting comes after addView, and fitSticker also marks this sticker as the only selected
		// one.
		fitSticker(sticker);
	}
    public Animation slideUpIn;
    public Animation slideDownOut;
    public Animation slideDownIn;

    /**
     * Places a new sticker centred on the screen at 40 percent of its fit size. fitCenter maps the
     * bitmap onto the display, the bitmap centre is mapped through that matrix, and the scale
     * shrinks around that point so the centre stays put. A fit centre at (540, 960) stays at (540,
     * 960) while width and height drop to 0.4 times.
     */
    public final void fitSticker(StickerView stickerView) {
        Matrix matrix = MatrixUtils.fitCenter(stickerView.getSavedStickerBitmap(),
                getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);

        float[] points = new float[2];
        points[0] = stickerView.getSavedStickerBitmap().getWidth() / 2f;
        points[1] = stickerView.getSavedStickerBitmap().getHeight() / 2f;
        matrix.mapPoints(points);
        matrix.postScale(.4f, .4f, points[0], points[1]);
        stickerView.setMatrix(matrix);
        selectSticker(stickerView);
    }

    /**
     * Deselects every StickerView in the container, then selects the given one, so at most one
     * sticker shows as selected. The given view does not have to be in the container yet.
     */
    public void selectSticker(StickerView stickerView) {
        if (stickerContainer != null) {
            if (stickerContainer.getChildCount() > 0) {
                for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                    View child = stickerContainer.getChildAt(i);
                    if (child != null) {
                        if (child instanceof StickerView) {
                            StickerView sticker = (StickerView) child;
                            sticker.setViewSelected(false);
                        }
                    }
                }
            }
        }
        stickerView.setViewSelected(true);
    }
    @Override
    public void onItemDownloaded(BrushAsset brush, int depth) {

    }

    /**
     * Closes the eraser if one is open. With success, the sticker takes the erased bitmap and its
     * transform is reset. In both cases the eraser is released, the other stickers resume, the
     * alpha is copied back and the edit panel returns. With no eraser open it returns at once, so
     * myClickHandler can call it on every click.
     */
    public final void finishEditing(boolean success) {
        if (eraserView == null) {
            return;
        }
        if (success) {
            // The erased bitmap is read before release runs and before the eraser view is removed.
            stickerView.setStickerSource(eraserView.getSourceBitmap());
            stickerView.resetTransform(0.0f, 0.0f, 0, 0, 0);
        }
        eraserView.release();
        resumeStickers();
        // The sticker's alpha is copied back from the eraser in both outcomes.
        stickerView.setBitmapAlpha(eraserView.getBitmapAlpha());
        eraserContainer.removeView(eraserView);
        eraserView = null;
        eraserPanel.setVisibility(View.GONE);
        editPanel.setVisibility(View.VISIBLE);
    }
    /**
     * Greys every ratio button and colours the one at position. ratioButtons is built on the first
     * call, in the same order as the ratio branches of myClickHandler. position must be from 0 to
     * maxCount - 1.
     */
    public final void highlightTabButton(int position) {
        if (ratioButtons == null) {
            ratioButtons = new Button[maxCount];
            ratioButtons[0] = findViewById(R.id.button11);
            ratioButtons[1] = findViewById(R.id.button21);
            ratioButtons[2] = findViewById(R.id.button12);
            ratioButtons[3] = findViewById(R.id.button32);
            ratioButtons[4] = findViewById(R.id.button23);
            ratioButtons[5] = findViewById(R.id.button43);
            ratioButtons[6] = findViewById(R.id.button34);
            ratioButtons[7] = findViewById(R.id.button45);
            ratioButtons[8] = findViewById(R.id.button57);
            ratioButtons[9] = findViewById(R.id.button169);
            ratioButtons[10] = findViewById(R.id.button916);
        }
        for (int i = 0; i < maxCount; i++) {
            ratioButtons[i].setTextColor(ContextCompat.getColor(this, R.color.black_50));
        }
        ratioButtons[position].setTextColor(ContextCompat.getColor(this, R.color.bg_main2));
    }

    /**
     * Tool n shows flipper child n for 0 to 8, and tool 10 shows child 9. Other values show
     * nothing new and leave tool 0 highlighted.
     */
    public void setToolVisible(int tool) {
        int childToShow = -1;
        if (viewFlipper == null) {
            return;
        }
        // Clears the previous highlight first. Each branch below highlights its own button again,
        // and tool 10 sets none.
        setMirrorTool(0);
        int displayedChild = viewFlipper.getDisplayedChild();
        if (displayedChild != 1) {
            hideColorContainer();
        }
        if (tool == 0) {
            if (displayedChild == 0) {
                // Child 0 is already showing, so only the highlight and the lock icon were
                // refreshed.
                return;
            }
            // Moving to child 0 always slides down.
            viewFlipper.setInAnimation(this.slideDownIn);
            viewFlipper.setOutAnimation(this.slideDownOut);
            childToShow = 0;
        } else if (tool != 1) {
            if (tool != 2) {
                if (tool == 3) {
                    setMirrorTool(3);
                    if (displayedChild == 3) {
                        return;
                    }
                    // Coming from child 9 the panel slides down; from any other child it slides
                    // up.
                    if (displayedChild == 9) {
                        viewFlipper.setInAnimation(this.slideDownIn);
                        viewFlipper.setOutAnimation(this.slideDownOut);
                    } else {
                        viewFlipper.setInAnimation(this.slideUpIn);
                        viewFlipper.setOutAnimation(this.slideUpOut);
                    }
                    childToShow = 3;
                } else if (tool == 4) {
                    setMirrorTool(4);
                    if (displayedChild == 4) {
                        return;
                    }
                    // Coming from child 0 the panel slides up; from any other child it slides
                    // down.
                    if (displayedChild == 0) {
                        viewFlipper.setInAnimation(this.slideUpIn);
                        viewFlipper.setOutAnimation(this.slideUpOut);
                    } else {
                        viewFlipper.setInAnimation(this.slideDownIn);
                        viewFlipper.setOutAnimation(this.slideDownOut);
                    }
                    childToShow = 4;
                } else if (tool == 5) {
                    setMirrorTool(5);
                    if (displayedChild == 5) {
                        return;
                    }
                    // The direction follows the child order: from a lower child the panel slides
                    // up, from a higher one it slides down. Tools 6, 7 and 8 use the same rule.
                    if (displayedChild < 5) {
                        viewFlipper.setInAnimation(this.slideUpIn);
                        viewFlipper.setOutAnimation(this.slideUpOut);
                    } else {
                        viewFlipper.setInAnimation(this.slideDownIn);
                        viewFlipper.setOutAnimation(this.slideDownOut);
                    }
                    childToShow = 5;
                } else if (tool == 6) {
                    setMirrorTool(6);
                    if (displayedChild == 6) {
                        return;
                    }
                    if (displayedChild < 6) {
                        viewFlipper.setInAnimation(this.slideUpIn);
                        viewFlipper.setOutAnimation(this.slideUpOut);
                    } else {
                        viewFlipper.setInAnimation(this.slideDownIn);
                        viewFlipper.setOutAnimation(this.slideDownOut);
                    }
                    childToShow = 6;
                } else if (tool == 7) {
                    setMirrorTool(7);
                    if (displayedChild == 7) {
                        return;
                    }
                    if (displayedChild < 7) {
                        viewFlipper.setInAnimation(this.slideUpIn);
                        viewFlipper.setOutAnimation(this.slideUpOut);
                    } else {
                        viewFlipper.setInAnimation(this.slideDownIn);
                        viewFlipper.setOutAnimation(this.slideDownOut);
                    }
                    childToShow = 7;
                } else if (tool == 8) {
                    setMirrorTool(8);
                    if (displayedChild == 8) {
                        return;
                    }
                    if (displayedChild < 8) {
                        viewFlipper.setInAnimation(this.slideUpIn);
                        viewFlipper.setOutAnimation(this.slideUpOut);
                    } else {
                        viewFlipper.setInAnimation(this.slideDownIn);
                        viewFlipper.setOutAnimation(this.slideDownOut);
                    }
                    childToShow = 8;
                }
            } else {
                setMirrorTool(2);
                if (displayedChild == 2) {
                    return;
                }
                // From children 0 or 1 the panel slides up; from any other child it slides down.
                if (displayedChild == 0 || displayedChild == 1) {
                    viewFlipper.setInAnimation(this.slideUpIn);
                    viewFlipper.setOutAnimation(this.slideUpOut);
                } else {
                    viewFlipper.setInAnimation(this.slideDownIn);
                    viewFlipper.setOutAnimation(this.slideDownOut);
                }
                childToShow = 2;
            }
        } else {
            setMirrorTool(1);
            if (displayedChild == 1) {
                return;
            }
            // From child 0 the panel slides up; from any other child it slides down.
            if (displayedChild == 0) {
                viewFlipper.setInAnimation(this.slideUpIn);
                viewFlipper.setOutAnimation(this.slideUpOut);
            } else {
                viewFlipper.setInAnimation(this.slideDownIn);
                viewFlipper.setOutAnimation(this.slideDownOut);
            }
            childToShow = 1;
        }
        // Only tools 0..8 switch the flipper here
        if (childToShow >= 0) {
            viewFlipper.setDisplayedChild(childToShow);
        }
        // Tool 10 returns the flipper to child 9, the child onCreate shows at start, and clears
        // the tool highlight.
        if (tool == 10) {
            setMirrorTool(-1);
            if (displayedChild != 9) {
                viewFlipper.setInAnimation(this.slideUpIn);
                viewFlipper.setOutAnimation(this.slideUpOut);
                viewFlipper.setDisplayedChild(9);
            }
        }
    }

    /**
     * Moves the selected icon from the previous tool button to button index, which is 0 to 9, or
     * -1 for none. It then refreshes the lock icon and installs the pen touch listener on
     * canvasLayout only for index 8. toolButtons is built on the first call, in the order of
     * normalIconIds.
     */
    public final void setMirrorTool(int index) {
        if (toolButtons == null) {
            toolButtons = new Button[10];
            toolButtons[0] = findViewById(R.id.button_collage_layout);
            toolButtons[1] = findViewById(R.id.button_mirror_sticker);
            toolButtons[2] = findViewById(R.id.button_collage_background);
            toolButtons[3] = findViewById(R.id.button_collage_custom);
            toolButtons[4] = findViewById(R.id.button_collage_ratio);
            toolButtons[5] = findViewById(R.id.button_collage_blur);
            toolButtons[6] = findViewById(R.id.button_collage_cascade);
            toolButtons[7] = findViewById(R.id.button_collage_border);
            toolButtons[8] = findViewById(R.id.button_mirror_pen);
            toolButtons[9] = findViewById(R.id.button_mirror_text);
        }
        // The previous button is restored first, so passing the same index turns it off and then
        // on again.
        if (lastSelectedIndex >= 0) {
            toolButtons[lastSelectedIndex].setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(this, normalIconIds[lastSelectedIndex]), null, null);
        }
        if (index >= 0) {
            toolButtons[index].setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(this, selectedIconIds[index]), null, null);
        }
        lastSelectedIndex = index;
        
        // gridLocked is static, so the lock icon follows a value shared by every instance of this
        // activity.
        if (gridLocked) {
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_locked, 0, 0);
        } else {
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_unlock, 0, 0);
        }

        // canvasLayout is assigned in PhotoLoadTask.onPostExecute and has to be set before this
        // runs.
        if (index == 8) {
            canvasLayout.setOnTouchListener(drawingTouchListener);
            Log.e("pentouch", "pentouch");
        } else {
            canvasLayout.setOnTouchListener(null);
            Log.e("pentouch", "null");
        }
    }
    
    // Shows a centered toast when a zoom or move limit is reached
    public void showLimitMessage(int level) {
        // Maps the limit codes returned by applyToSelected: 1 is maximum zoom, 2 minimum zoom, 3
        // left, 4 right, 5 top and 6 bottom. Other codes show nothing, including -1 for no
        // selection.
        int messageResId = 0;
        if (level == 1) {
            messageResId = R.string.collage_lib_maximum_zoom;
        } else if (level == 2) {
            messageResId = R.string.collage_lib_minimum_zoom;
        } else if (level == 6) {
            messageResId = R.string.collage_lib_max_bottom;
        } else if (level == 5) {
            messageResId = R.string.collage_lib_max_top;
        } else if (level == 4) {
            messageResId = R.string.collage_lib_max_right;
        } else if (level == 3) {
            messageResId = R.string.collage_lib_max_left;
        }

        if (messageResId != 0) {
            Toast toast = Toast.makeText(context, getString(messageResId), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
    }
    public RelativeLayout motionBlurLayout, focalZoomLayout;
    public FrameLayout editorFrame;
    public ViewGroup contentGroup;
    public ImageButton toolButton;
    public TextView infoTextView;
    public Animation panelAnimation;
    public SeekBar extraSeekBar;
    public SeekBar blurCascadeBar;

    public AppHelper appHelper;
    public CollageTemplateItem[] templateItems;
    public ArrayList<OverlayView> overlayViews = new ArrayList<>();

    public float imageScale;
    /**
     * Display height in pixels from onCreate. It is passed with screenWidth to rebuildLayout,
     * exportBitmap and the CollageView constructor.
     */
    public int screenHeight;
    /**
     * Unused; the canvas ratio is aspectX:aspectY, starting at 1:1, which the ratio buttons in
     * myClickHandler overwrite.
     */
    public float aspectWidth = 1.0F;
    public float aspectHeight = 1.0F;
    public FragmentActivity activityContext = this;

    public View filterHint;

    // Setting
    public int fragmentContainerId = R.id.collage_text_view_fragment_container;

    /*---------------------------------------------
     *   Clicks
     *--------------------------------------------*/
    public void myClickHandler(View v) {
        // Any open sticker eraser is cancelled and the sticker deselected before the click is
        // handled, so unconfirmed erasing is dropped.
        finishEditing(false);
        if (stickerView != null) {
            stickerView.setViewSelected(false);
        }

        // Collage mode
        int id = v.getId();
        // A second click on the button whose panel is open closes it through tool 10.
        if (pendingMode == id) {
            setMode(10, id);
        } else if (id == R.id.button_collage_layout) {
            setMode(0, id);
        } else if (id == R.id.button_collage_ratio) {
            setMode(4, id);
        } else if (id == R.id.button_collage_blur) {
            // The background is re-rendered as plain blur before the blur panel opens.
            collageView.renderLayer(defaultBlurRadius, false);
            setMode(5, id);
            collageView.invalidate();
        } else if (id == R.id.button_collage_cascade) {
            // A cascade render draws inset copies of the background, which onDraw shows while
            // backgroundMode is 2.
            collageView.renderLayer(defaultBlurRadius, true);
            setMode(6, id);
        } else if (id == R.id.button_collage_background) {
            setMode(2, id);
        } else if (id == R.id.button_collage_custom) {
            setMode(3, id);
        } else if (id == R.id.button_collage_border) {
            setMode(7, id);
        } else if (id == R.id.button_collage_context_swap) {
            // Swap image
            if (collageView.cellGroups.get(collageView.cellIndex).cells.length == 2) {
                collageView.swapCells(0, 1);
            } else {
                swapHint.setVisibility(View.VISIBLE);
                swapPending = true;
            }
        } else if (id == R.id.button_collage_context_delete) {
            // Delete request
            deleteButton.setSelected(true);
            // The delete button stays highlighted until DeleteConfirmListener clears it.
            confirmDeleteImage();
        } else if (id == R.id.button_collage_context_crop) {
            // Crop
            if (collageView != null && collageView.selectedCellIndex >= 0) {
                showCropFragment(collageView.cellGroups.get(0).cells[collageView.selectedCellIndex].getBitmap());
            }
        } else if (id == R.id.button_save_collage_image) {
            // Save image
            imageSaved = true;
            // Tool 10 closes open panels before the save task starts.
            setMode(10, id);

            // Action 3 makes the task show an interstitial and then open the save-and-share screen
            // instead of a toast.
            new SaveCollageTask().execute(3);

        } else if (id == R.id.button_cancel_collage_image) {
            // Cancel image
            cancelCollage();
        } else if (id == R.id.button11) {
            // 正方形
            aspectX = aspectY = 1.0F;
            // Both ratio fields are assigned before rebuildLayout is called. highlightTabButton takes
            // the button's position, 0 to 10 in this order; for example, 16:9 sets width 16 and
            // height 9 and highlights tab 9.
            collageView.rebuildLayout(screenWidth, screenHeight);
            highlightTabButton(0);
        } else if (id == R.id.button21) {
            // 非正方形
            aspectX = 2.0F;
            aspectY = 1.0F;
            collageView.rebuildLayout(screenWidth, screenHeight);
            highlightTabButton(1);
        } else if (id == R.id.button12) {
            // 非正方形
            aspectX = 1.0F;
            aspectY = 2.0F;
            collageView.rebuildLayout(screenWidth, screenHeight);
            highlightTabButton(2);
        } else if (id == R.id.button32) {
            // 非正方形
            aspectX = 3.0F;
            aspectY = 2.0F;
            collageView.rebuildLayout(screenWidth, screenHeight);
            highlightTabButton(3);
        } else if (id == R.id.button23) {
            // 非正方形
            aspectX = 2.0F;
            aspectY = 3.0F;
            collageView.rebuildLayout(screenWidth, screenHeight);
            highlightTabButton(4);
        } else if (id == R.id.button43) {
            // 非正方形
            aspectX = 4.0F;
            aspectY = 3.0F;
            collageView.rebuildLayout(screenWidth, screenHeight);
            highlightTabButton(5);
        } else if (id == R.id.button34) {
            // 非正方形
            aspectX = 3.0F;
            aspectY = 4.0F;
            collageView.rebuildLayout(screenWidth, screenHeight);
            highlightTabButton(6);
        } else if (id == R.id.button45) {
            // 非正方形
            aspectX = 4.0F;
            aspectY = 5.0F;
            collageView.rebuildLayout(screenWidth, screenHeight);
            highlightTabButton(7);
        } else if (id == R.id.button57) {
            // 非正方形
            aspectX = 5.0F;
            aspectY = 7.0F;
            collageView.rebuildLayout(screenWidth, screenHeight);
            highlightTabButton(8);
        } else if (id == R.id.button169) {
            // 非正方形
            aspectX = 16.0F;
            aspectY = 9.0F;
            collageView.rebuildLayout(screenWidth, screenHeight);
            highlightTabButton(9);
        } else if (id == R.id.button916) {
            // 非正方形
            aspectX = 9.0F;
            aspectY = 16.0F;
            collageView.rebuildLayout(screenWidth, screenHeight);
            highlightTabButton(10);
        } else if (id == R.id.hide_select_image_warning) {
            swapHint.setVisibility(View.INVISIBLE);
            swapPending = false;
        } else if (id == R.id.hide_select_image_warning_filter) {
            filterHint.setVisibility(View.INVISIBLE);
            filterHintShown = false;
        } else if (id == R.id.hide_color_container) {
            hideColorContainer();
        } else if (id == R.id.btn_sticker_shop) {
            // The shop needs a network connection and loaded material data. Otherwise a connection
            // error toast is shown.
            if (NetworkUtils.isConnected()
                    && AppData.materialData != null
                    && AppData.materialData.getMaterials() != null) {
                Intent intent = new Intent(this, ShopActivity.class);
                intent.putExtra("is_frame_shop", false);
                intent.putExtra("request", 2311);
                // 2311 is both the request code and the "request" extra, and onActivityResult
                // matches on it.
                startActivityForResult(intent, 2311);
            } else {
                Toast.makeText(
                        this,
                        getString(R.string.connection_error),
                        Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.button_mirror_text) {
            if (textTool == null) {
                textTool = new StateSaver();
            }
            textTool.addTextFragment(
                    activityContext,
                    stickerContainer,
                    fragmentContainerId);

            // hideMirrorControls closes the tool panels, then button 9 is highlighted while the
            // text fragment is open.
            hideMirrorControls();
            setMirrorTool(9);
        } else if (id == R.id.button_mirror_pen) {
            setMode(8, id);
        } else if (id == R.id.button_mirror_sticker) {
            setMode(1, id);
            // The sticker fragment is added the first time and reused on later clicks.
            addShopFragment();
        }
        // This second dispatch runs for every click after the if-chain above. Codes 8 to 13 return
        // a value that is passed to showLimitMessage.
        switch (v.getId()) {
            case R.id.button_collage_context_fit:
                // Fit to frame
                collageView.applyToSelected(0);
                break;
            case R.id.button_collage_context_center:
                // Fit to center
                centerButton.setSelected(true);
                collageView.applyToSelected(1);
                break;
            case R.id.button_collage_context_rotate_left:
                // Rotate left
                collageView.applyToSelected(3);
                break;
            case R.id.button_collage_context_rotate_right:
                // Rotate right
                collageView.applyToSelected(2);
                break;
            case R.id.button_collage_context_flip_horizontal:
                // Flip horizontally
                collageView.applyToSelected(4);
                break;
            case R.id.button_collage_context_flip_vertical:
                // Flip vertically
                collageView.applyToSelected(5);
                break;
            case R.id.button_collage_context_rotate_negative:
                // Rotate left
                collageView.applyToSelected(6);
                break;
            case R.id.button_collage_context_rotate_positive:
                // Rotate right
                collageView.applyToSelected(7);
                break;
            case R.id.button_collage_context_zoom_in:
                // Scale
                showLimitMessage(collageView.applyToSelected(8));
                break;
            case R.id.button_collage_context_zoom_out:
                // Scale
                showLimitMessage(collageView.applyToSelected(9));
                break;
            case R.id.button_collage_move:
                // Toggles the move arrow panel and swaps the move icon to match.
                int moveVisibility = findViewById(R.id.layout_move).getVisibility();
                if (moveVisibility == View.VISIBLE) {
                    findViewById(R.id.layout_move).setVisibility(View.GONE);
                    moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_move, 0, 0);
                } else {
                    findViewById(R.id.layout_move).setVisibility(View.VISIBLE);
                    moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_move_active, 0, 0);
                }
                break;
            case R.id.button_collage_context_move_left:
                // Move
                showLimitMessage(collageView.applyToSelected(10));
                break;
            case R.id.button_collage_context_move_right:
                // Move
                showLimitMessage(collageView.applyToSelected(11));
                break;
            case R.id.button_collage_context_move_up:
                // Move
                showLimitMessage(collageView.applyToSelected(12));
                break;
            case R.id.button_collage_context_move_down:
                // Move
                showLimitMessage(collageView.applyToSelected(13));
                break;
            case R.id.button_collage_grid_lock:
                // Unlocking asks for confirmation, while locking happens at once.
                if (gridLocked) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.collage_lib_unlock_message);

                    builder.setPositiveButton("Ok", confirmListener);
                    builder.setNegativeButton("cancel", confirmListener);
                    builder.show();
                } else {
                    // Grid Lock
                    toggleGridLock();
                }
                break;
            case R.id.button_collage_pattern_image:
                // Choose BG image
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // 244 is matched in onActivityResult, which forwards the picked image to
                // backgroundChooser.
                backgroundChooser.reset();
                startActivityForResult(
                        Intent.createChooser(intent, "Select Picture"),
                        244);
                break;
            case R.id.button_collage_screen_mode:
                // Advances the screen mode. The icon and label below are chosen from the mode
                // reached.
                collageView.cycleMode();

                if (screenModeButton == null) {
                    screenModeButton = findViewById(
                            R.id.button_collage_screen_mode);
                }
                // The label shows the mode reached after cycleMode: 0 is instagram, 1 is
                // original (which also highlights ratio tab 0), and anything else is square.
                if (collageView.screenMode == 0) {
                    screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.instagram_sel, 0, 0);
                    screenModeButton.setText(R.string.instagram);
                } else if (collageView.screenMode == 1) {
                    screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_origin_sel, 0, 0);
                    screenModeButton.setText(R.string.hdr_fx_original);
                    highlightTabButton(0);
                } else {
                    screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_collage_square, 0, 0);
                    screenModeButton.setText(R.string.square);
                }
                break;
        }
        // Analytics and the action counter run for every click, including clicks that no branch
        // handled.
        Analytics.logClick();
        AppUtils.countAction(context);
    }

    @Override
    public void onClick(View v) {
    }

    /*---------------------------------------------
     *   Results
     *--------------------------------------------*/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 244 brings back a picked background image, and 2311 a result from the sticker shop.
        super.onActivityResult(requestCode, resultCode, data);
        // Process results from image picker and sticker shop.
        if (requestCode == 244 && resultCode == Activity.RESULT_OK) {
            // initImagePicker may leave backgroundChooser null, so it is checked again below.
            if (backgroundChooser == null) {
                initImagePicker();
            }
            if (backgroundChooser != null) {
                backgroundChooser.onResult(resultCode, data);

                View view = findViewById(R.id.button_collage_blur);
                // The blur button is shown only once a background image exists, with the cascade
                // bar preset to defaultBlurRadius * 4.
                if (view != null && view.getVisibility() != View.VISIBLE) {
                    // Progress 56 for the default radius 14, because the bar listener divides
                    // progress by 4.
                    blurCascadeBar.setProgress(defaultBlurRadius * 4);
                    view.setVisibility(View.VISIBLE);
                }
                // Opens the blur panel, flipper child 5.
                setToolVisible(5);
            }
        } else if (requestCode == 2311
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String selected_sticker = data.getStringExtra("is_use_sticker");
                boolean download_completed = data.getBooleanExtra("is_download_completed", false);
                // A finished download reloads the sticker list and selects the returned position.
                // Otherwise a non-empty sticker name is selected directly.
                if (download_completed) {
                    if (shopFragment != null) {
                        int position = shopFragment.loadStickers(selected_sticker);
                        shopFragment.releaseAdapters();

                        shopFragment.selectPosition(position);
                    }
                } else {
                    if (selected_sticker != null && !selected_sticker.equals("")) {
                        if (shopFragment != null) {
                            shopFragment.selectStickerByName(selected_sticker);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the sticker edit area is shown, back closes the open sub-panel and returns to the
        // edit panel. The eraser is cancelled rather than committed, and from the edit panel
        // itself the sticker is deselected.
        if (editorFrame.isShown()) {
            if (transparencyBar.isShown()) {
                editPanel.setVisibility(View.VISIBLE);
                transparencyBar.setVisibility(View.GONE);
            } else if (eraserPanel.isShown()) {
                finishEditing(false);
            } else if (editPanel.isShown()) {
                if (stickerView != null) {
                    stickerView.setViewSelected(false);
                }
            } else if (motionBlurLayout.isShown()) {
                editPanel.setVisibility(View.VISIBLE);
                motionBlurLayout.setVisibility(View.GONE);
            } else if (focalZoomLayout.isShown()) {
                editPanel.setVisibility(View.VISIBLE);
                focalZoomLayout.setVisibility(View.GONE);
            } else if (blurLayout.isShown()) {
                editPanel.setVisibility(View.VISIBLE);
                blurLayout.setVisibility(View.GONE);
            }
        } else {
            // Otherwise handlers are tried in order, and the first that consumes the back press
            // ends the chain. The order is text fragment, background holder, crop, text removal,
            // collage editor, sticker selection, colour list, swap hint, cell selection, filter
            // hint and finally the panels.
            if (collageEditor == null) {
                collageEditor = new CollageEditor();
            }
            if (textTool == null) {
                textTool = new StateSaver();
            }
            if (!textTool.handleBackPress(activityContext)
                    && !CollageImageHolder.handleBackPress(this)) {
                if (cropFragment != null && cropFragment.isVisible()) {
                    cropFragment.cancelCropUnchecked();
                } else if (textTool != null && textTool.removeTextFragment(activityContext)) {
                    Log.e("onBackPressed", "onBackPressed");
                } else if (collageEditor != null && collageEditor.handleBackPress()) {
                    // Already handled by the editor.
                } else if (stickerContainer != null
                        && StateSaver.deselectAll(stickerContainer)) {
                    // Already handled by the sticker container.
                } else if (colorContainer.getVisibility() == View.VISIBLE) {
                    hideColorContainer();
                } else if (swapPending) {
                    swapHint.setVisibility(View.INVISIBLE);
                    swapPending = false;
                } else if (collageView != null && collageView.selectedCellIndex >= 0) {
                    collageView.clearSelection();
                } else if (filterHintShown) {
                    filterHint.setVisibility(View.INVISIBLE);
                    filterHintShown = false;
                } else if (viewFlipper == null || viewFlipper.getDisplayedChild() == 9) {
                    if (contentGroup != null && contentGroup.getVisibility() == View.VISIBLE) {
                        contentGroup.setVisibility(View.INVISIBLE);
                    } else if (imageSaved) {
                        activity.finish();
                    } else {
                        cancelCollage();
                    }
                } else {
                    // Any other open tool panel closes back to child 9.
                    setMode(10, -1);
                }
            }
        }
    }

    public class CancelClickListener implements
            DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
        }
    }
    public CircleSizePaint circlePaint;
    public ViewGroup canvasContainer;
    public int itemNormalColor;
    public LinearLayout redrawLayout;
    public LinearLayout zoomLayout;
    public SeekBar paddingSeekBar;

    /**
     * Frees bitmaps owned by the screen: the loaded photos, the resources of every cell in every
     * group, the view's cell bitmaps, the background holder's bitmap and the canvas buffer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        int i = 0;
        if (bitmaps != null) {
            int photo = 0;
            while (true) {
                if (photo >= bitmaps.length) {
                    break;
                }
                if (bitmaps[photo] != null) {
                    bitmaps[photo].recycle();
                }
                photo++;
            }
        }
        CollageView collageView = this.collageView;
        if (collageView != null) {
            if (collageView.cellGroups != null) {
                for (int group = 0; group < collageView.cellGroups.size(); group++) {
                    for (int cell = 0; cell < collageView.cellGroups.get(group).cells.length; cell++) {
                        if (collageView.cellGroups.get(group).cells[cell] != null) {
                            collageView.cellGroups.get(group).cells[cell].release();
                        }
                    }
                }
            }
            if (collageView.cellBitmaps != null) {
                while (true) {
                    if (i >= collageView.cellBitmaps.length) {
                        break;
                    }
                    if (collageView.cellBitmaps[i] != null) {
                        // Skips bitmaps that are already recycled, then drops the array reference.
                        if (!(collageView.cellBitmaps[i] == null || collageView.cellBitmaps[i].isRecycled())) {
                            collageView.cellBitmaps[i].recycle();
                        }
                        collageView.cellBitmaps[i] = null;
                    }
                    i++;
                }
            }
        }
        // Only the holder's bitmap is recycled; backgroundChooser itself stays assigned.
        if (backgroundChooser != null) {
            Bitmap bitmap = backgroundChooser.bitmap;
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        if (this.collageView != null) {
            CanvasBuffer canvasBuffer = this.collageView.canvasBuffer;
            if (canvasBuffer != null) {
                canvasBuffer.release();
            }
        }
    }

    /**
     * Handles the pen panel buttons: opacity toggle, OK, colour list toggle, undo and redo. Only
     * the opacity button reaches the shared hide after the switch.
     */
    public void onClickPent(View view) {
        View targetView;


        switch (view.getId()) {
            case R.id.btn_transparent_pen:
                // A hidden panel is shown and the colour list is hidden. A shown panel falls
                // through to the hide after the switch.
                if (this.transparencyPanel.getVisibility() != View.VISIBLE) {
                    this.transparencyPanel.setVisibility(View.VISIBLE);
                    penColorList.setVisibility(View.GONE);
                    return;
                } else {
                    targetView = this.transparencyPanel;
                    break;
                }
            case R.id.btn_ok_pent:
                Log.e("pentouch", "dv btn_ok_pent");
                // Closing through tool 10 removes the pen touch listener, because only index 8
                // installs it.
                setMode(10, R.id.button_mirror_pen);
                return;
            case R.id.btn_pen_color:
                // Opening the color list hides the transparency panel; otherwise the list closes.
                if (findViewById(R.id.list_color).getVisibility() != View.VISIBLE) {
                    // When the list opens, targetView is reused: the list is shown and the
                    // transparency panel becomes the view hidden below.
                    targetView = findViewById(R.id.list_color);
                    targetView.setVisibility(View.VISIBLE);
                    targetView = this.transparencyPanel;
                } else {
                    targetView = findViewById(R.id.list_color);
                }
                targetView.setVisibility(View.GONE);
                return;
            case R.id.btn_pen_left:
                undoItem();
                return;
            case R.id.btn_pen_right:
                redoItem();
                return;
            default:
                return;
        }
        targetView.setVisibility(View.GONE);

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Width and height of the default display in pixels, stored in screenWidth and
        // screenHeight.
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        screenWidth = defaultDisplay.getWidth();
        screenHeight = defaultDisplay.getHeight();
        AppUtils.init(this.context);
        // Created before the load task runs, so its onPreExecute can show it.
        loadingDialog = new ProgressDialog(this);
        density = getResources().getDisplayMetrics().density;
        // 92 dp header and 140 dp footer converted to pixels. A density of 3 gives 276 and 420.
        canvasTop = 92.0f * density;
        bottomBarHeight = 140.0f * density;
        Bundle extras = getIntent().getExtras();
        // Views can be looked up only after setContentView, and readIntentSource depends on that.
        setContentView(R.layout.activity_collage_art);

        readIntentSource();
        FrameLayout frameLayout = findViewById(R.id.fml_collage_sponsor);
        AdConfigManager adManager = AdConfigManager.getInstance();
        AdUtils.showAd(this, frameLayout, 1, adManager.getNativeAdId(this));
        frameLayout.bringToFront();
        collageBinding = new CollageBinding(this);
        // Used here only to pick the first layout list. PhotoLoadTask replaces the list if some
        // photos fail to load.
        int photoCount = getPhotoCount(extras);

        cornerSeekBar = findViewById(R.id.seekbar_round);
        this.cornerSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        AppUtils.styleSeekBar(this, this.cornerSeekBar);

        this.paddingSeekBar = findViewById(R.id.seekbar_padding);
        this.paddingSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        AppUtils.styleSeekBar(this, this.paddingSeekBar);

        this.sizeSeekBar = findViewById(R.id.seekbar_size);
        this.sizeSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        AppUtils.styleSeekBar(this, this.sizeSeekBar);

        this.blurSeekBar = findViewById(R.id.seekbar_collage_blur);
        this.blurSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        AppUtils.styleSeekBar(this, this.blurSeekBar);

        this.collageBorderSeekBar = findViewById(R.id.seekbar_collage_border);
        this.collageBorderSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        AppUtils.styleSeekBar(this, this.collageBorderSeekBar);

        // blurBar and blurSeekBar refer to the same bar.
        this.blurBar = this.blurSeekBar;
        this.blurCascadeBar = findViewById(R.id.seekbar_collage_blur_cascade);
        this.blurCascadeBar.setOnSeekBarChangeListener(this.seekBarListener);
        AppUtils.styleSeekBar(this, this.blurCascadeBar);

        this.cascadeNumberSeekBar = findViewById(R.id.seekbar_cascade_number);
        this.cascadeNumberSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        AppUtils.styleSeekBar(this, this.cascadeNumberSeekBar);

        this.recyclerView = findViewById(R.id.recyclerView_grid);
        this.itemNormalColor = getResources().getColor(R.color.bg_main4);
        itemSelectedColor = getResources().getColor(R.color.red_main);
        LinearLayoutManager layoutListManager = new LinearLayoutManager(this.context);
        layoutListManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.recyclerView.setLayoutManager(layoutListManager);
        // countLayouts is indexed by photo count minus one, and each entry lists the layouts for
        // that count.
        this.layoutAdapter = new ToolPanel(LayoutBuilder.countLayouts[photoCount - 1], new ToolPanel.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                CollageArtActivity.this.collageView.selectGroup(position);
            }
        }, this.itemNormalColor, this.itemSelectedColor, false, true);
        this.recyclerView.setAdapter(this.layoutAdapter);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        viewFlipper = findViewById(R.id.collage_view_flipper);
        // Child 9 is the starting panel, and setToolVisible(10) returns to it.
        viewFlipper.setDisplayedChild(9);

        RecyclerView patternList = findViewById(R.id.recyclerView_pattern);
        LinearLayoutManager patternListManager = new LinearLayoutManager(this.context);
        patternListManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.colorContainer = findViewById(R.id.color_container);
        patternList.setLayoutManager(patternListManager);
        // backgroundChooser is not assigned earlier in onCreate, so this call has to stay before the
        // next line reads backgroundChooser.adapter.
        this.initImagePicker();
        // initImagePicker has just assigned backgroundChooser, so its adapter is available here.
        patternList.setAdapter(this.backgroundChooser.adapter);
        patternList.setItemAnimator(new DefaultItemAnimator());

        this.colorRecycler = findViewById(R.id.recyclerView_color);
        LinearLayoutManager colorListManager = new LinearLayoutManager(this.context);
        colorListManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.colorRecycler.setLayoutManager(colorListManager);
        // When the hint applies, the footer scrolls to its far end after 350 ms and back to the
        // start after 1500 ms. fullScroll(17) passes the value of View.FOCUS_LEFT.
        if (PremiumUtils.shouldShowToolHint(this)) {
            final HorizontalScrollView footerScroll = (HorizontalScrollView) findViewById(R.id.collage_footer_scrollview);
            footerScroll.bringToFront();
            footerScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footerScroll.scrollTo(footerScroll.getChildAt(0).getMeasuredWidth(), 0);
                }
            }, 350);

            footerScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footerScroll.fullScroll(17);
                }
            }, 1500);
        }
        PhotoLoadTask loadTask = new PhotoLoadTask();
        loadTask.setClickListener(this);
        // The saved bundle goes to the task, so onPostExecute knows whether to restore text and
        // sticker fragments.
        loadTask.execute(extras, bundle);
        this.deleteButton = findViewById(R.id.button_collage_context_delete);
        this.centerButton = findViewById(R.id.button_collage_context_center);
        this.moveButton = findViewById(R.id.button_collage_move);
        this.lockButton = findViewById(R.id.button_collage_grid_lock);
        // Sets up the pen controls, including opacitySeekBar, which is read when drawing layers
        // start.
        initPenControls();

        this.bottomContainer = findViewById(R.id.fl_sticker_edit);

        this.eraserContainer = findViewById(R.id.fl_eraser_sticker);
        this.editPanel = findViewById(R.id.ll_sticker_edit_option);
        this.eraserPanel = findViewById(R.id.ll_sticker_edit_eraser);
        this.transparencyBar = findViewById(R.id.ll_sticker_edit_transparent);
        this.sizeCountText = findViewById(R.id.tvSizeCount);
        this.hardnessCountText = findViewById(R.id.tvHardnessCount);
        this.eraserSizeSeekBar = findViewById(R.id.seekbar_size_cut);
        this.hardnessSeekBar = findViewById(R.id.seekbar_hardness_cut);
        // Initial eraser values. openStickerEraser overrides them from stored settings.
        this.eraserSizeSeekBar.setProgress(25);
        this.hardnessSeekBar.setProgress(75);
        this.stickerOpacitySeekBar = findViewById(R.id.seekbar_sticker_opacity);
        this.stickerBlurSeekBar = findViewById(R.id.seekbar_sticker_blur);
        this.circlePaint = findViewById(R.id.circleSize);
        this.circlePaint.setShow(false);
        this.backButton = findViewById(R.id.btnBackEraser);
        this.eraserLayout = findViewById(R.id.layout_eraser);
        this.redrawLayout = findViewById(R.id.layout_redraw);
        this.zoomLayout = findViewById(R.id.layout_zoom);

        this.zoomCutButton = findViewById(R.id.btn_zoom_cut);
        this.eraserCutButton = findViewById(R.id.btn_eraser_cut);
        eraserCutButton.setSelected(true);
        this.redrawCutButton = findViewById(R.id.btn_redraw_cut);
        // Several fields alias the same views. restoreButton is redrawCutButton, redrawModeButton
        // and zoomModeButton are the redraw and zoom rows, transparentLayout is transparencyBar,
        // alphaSeekBar is the opacity bar, editorFrame is bottomContainer and bottomLayout is the
        // context menu.
        this.restoreButton = this.redrawCutButton;
        this.redrawModeButton = this.redrawLayout;
        this.zoomModeButton = this.zoomLayout;
        this.transparentLayout = this.transparencyBar;
        this.alphaSeekBar = this.stickerOpacitySeekBar;
        this.editorFrame = this.bottomContainer;
        this.contextMenu = findViewById(R.id.collage_context_menu);
        this.bottomLayout = (RelativeLayout) this.contextMenu;
        // Has to follow the lookups above, because the listeners use these fields.
        this.setupEraserSeekBars();
        this.setupModeButtons();


        // Looked up again and given the shared listener, so sticker opacity changes go through
        // SeekBarListener.
        this.stickerOpacitySeekBar = findViewById(R.id.seekbar_sticker_opacity);
        AppUtils.styleSeekBar(this, this.stickerOpacitySeekBar);
        this.stickerOpacitySeekBar.setOnSeekBarChangeListener(this.seekBarListener);


        this.motionBlurLayout = findViewById(R.id.ll_sticker_edit_motion_blur);
        this.blurLayout = findViewById(R.id.ll_sticker_edit_blur);
        this.focalZoomLayout = findViewById(R.id.ll_sticker_edit_focal_zoom);

        this.motionBlurDistanceSeekBar = findViewById(R.id.seekbar_sticker_motion_blur_distance);
        this.motionBlurDistanceSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.motionBlurAngleSeekBar = findViewById(R.id.seekbar_sticker_motion_blur_angle);
        this.motionBlurAngleSeekBar.setOnSeekBarChangeListener(this.seekBarListener);

        this.focalZoomHorizontalSeekBar = findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        this.focalZoomHorizontalSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.focalZoomVerticalSeekBar = findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
        this.focalZoomVerticalSeekBar.setOnSeekBarChangeListener(this.seekBarListener);

        this.stickerBlurSeekBar = findViewById(R.id.seekbar_sticker_blur);
        this.stickerBlurSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
    }
	public LinearLayout transparentLayout;
	public SeekBar alphaSeekBar;
	public int drawingCount;

	public static boolean isGridLocked = false;
	public ImageView imageHolderView;
	public ViewGroup contextMenu;
	/**
	 * Shown by both background tasks in onPreExecute. The load task hides it and the save task
	 * dismisses it.
	 */
	public ProgressDialog loadingDialog;
	public StateSaver stateSaver;
	public View selectFilterView;
	public View selectSwapView;
	public LinearLayout opacityLayout;

	@Override
	public void onPause() {
		super.onPause();
		// Persist the grid lock flag
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// The key must match wherever the flag is read back. gridLocked is static, so all
		// instances share one value.
		editor.putBoolean("is_grid_locked2", gridLocked);
		// commit writes synchronously, so the value is stored before onPause returns.
		editor.commit();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Recreate StateSaver and CollageEditor
		if (stateSaver == null) {
			stateSaver = new StateSaver();
		}
		if (collageEditor == null) {
			collageEditor = new CollageEditor();
		}
		// Find the sticker container, listen for added decorate views and bring the layers to front
		if (stickerContainer == null) {
			stickerContainer = findViewById(R.id.sticker_view_container);
			stickerContainer.bringToFront();
			// Newly added decorate views get the clip-matrix touch-up hook.
			stickerContainer.setOnHierarchyChangeListener(new DecorateHierarchyListener());
			findViewById(R.id.collage_footer_container).bringToFront();
			// Bring the view flipper to front the same way as footer container
			if (viewFlipper == null) {
				viewFlipper = findViewById(R.id.collage_view_flipper);
			}
			if (viewFlipper != null) viewFlipper.bringToFront();

			View headerLayout = findViewById(R.id.collage_header);
			if (headerLayout != null) headerLayout.bringToFront();
			findViewById(R.id.rlt_collage_decoration).bringToFront();
			// Bring context menu to front
			if (contextMenu == null) {
				contextMenu = findViewById(R.id.collage_context_menu);
			}
			if (contextMenu != null) contextMenu.bringToFront();
			// Bring select image overlays to front (initially invisible)
			selectSwapView = findViewById(R.id.select_image_swap);
			if (selectSwapView != null) {
				selectSwapView.bringToFront();
				selectSwapView.setVisibility(View.INVISIBLE);
			}
			selectFilterView = findViewById(R.id.select_image_filter);
			if (selectFilterView != null) {
				selectFilterView.bringToFront();
				selectFilterView.setVisibility(View.INVISIBLE);
			}
		}

		// Restore the saved stickers into the container
		if (stateSaver != null) {
			stateSaver.restoreState(activityContext, savedInstanceState, stickerContainer, fragmentContainerId, null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Backup states and sticker information
		if (stateSaver != null) {
			stateSaver.saveState(outState, stickerContainer, null);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Finds or creates the sticker shop fragment under the "ShopFragmentTab" tag. Once
	 * shopFragment is set, later calls do nothing.
	 */
	public void addShopFragment() {
		if (shopFragment == null) {
			shopFragment = (StickerFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab");
			if (shopFragment == null) {
				shopFragment = StickerFragment.newInstance(getIntent().getExtras(), true);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.fml_collage_sticker_shop_container, shopFragment, "ShopFragmentTab");
				transaction.commit();
			}
		}
	}

	/**
	 * Asks whether to discard unsaved changes. On confirm, an interstitial is shown and the
	 * activity finishes when it completes.
	 */
	public final void cancelCollage() {

		DialogUtils.showConfirmDialog(this, null, getString(R.string.discard_unsave_change), getString(R.string.discard), true, true, (dialog, which) -> {
			AdUtils.showInterstitial(this, () -> finish());
		});
	}

	/**
	 * Dispatches the sticker edit buttons. The eraser buttons open, undo, redo or commit. Each
	 * effect button swaps the edit panel for its own panel and loads the sticker's current values
	 * into its bars, and the matching done button swaps back.
	 */
	public void onEditStickerBtnClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_sticker_eraser) {
			// Switch to eraser mode
			this.openStickerEraser();
		} else if (id == R.id.btn_eraser_undo) {
			// eraserView is non-null only between openStickerEraser and finishEditing.
			this.eraserView.undo();
		} else if (id == R.id.btn_eraser_redo) {
			this.eraserView.redo();
		} else if (id == R.id.btn_eraser_sticker_done) {
			this.finishEditing(true);
		} else if (id == R.id.btn_sticker_transparent) {
			this.editPanel.setVisibility(View.GONE);
			this.transparentLayout.setVisibility(View.VISIBLE);
			// The opacity bar shows the sticker's alpha directly as progress.
			this.alphaSeekBar.setProgress(this.stickerView.getBitmapAlpha());
		} else if (id == R.id.btn_transparent_sticker_done) {
			this.editPanel.setVisibility(View.VISIBLE);
			this.transparentLayout.setVisibility(View.GONE);
		} else if (id == R.id.btn_sticker_motion_blur) {
			this.editPanel.setVisibility(View.GONE);
			this.motionBlurLayout.setVisibility(View.VISIBLE);
			// The distance is scaled by 10 for the bar, so a distance of 2.5 shows as 25. The angle
			// bar is set the way onStopTrackingTouch reads it: progress * 0.45 degrees.
			this.motionBlurDistanceSeekBar.setProgress((int) (this.stickerView.getMotionBlurDistance() * 10.0F));
			this.motionBlurDistanceSeekBar.setMax(50);
			this.motionBlurAngleSeekBar.setProgress(Math.round(this.stickerView.getMotionBlurAngle() / 0.45F));
		} else if (id == R.id.btn_motion_blur_sticker_done) {
			this.editPanel.setVisibility(View.VISIBLE);
			this.motionBlurLayout.setVisibility(View.GONE);
		} else if (id == R.id.btn_sticker_blur) {
			this.editPanel.setVisibility(View.GONE);
			this.blurLayout.setVisibility(View.VISIBLE);
			this.stickerBlurSeekBar.setProgress(AppUtils.blurToProgress(this.stickerView.getBlurSticker()));
		} else if (id == R.id.btn_blur_sticker_done) {
			this.editPanel.setVisibility(View.VISIBLE);
			this.blurLayout.setVisibility(View.GONE);
		} else if (id == R.id.btn_sticker_focal_zoom) {
			this.editPanel.setVisibility(View.GONE);
			this.focalZoomLayout.setVisibility(View.VISIBLE);
			this.focalZoomHorizontalSeekBar.setProgress(this.stickerView.getFocalZoomHorizontal());
			this.focalZoomVerticalSeekBar.setProgress(this.stickerView.getFocalZoomVertical());
		} else if (id == R.id.btn_focal_zoom_sticker_done) {
			this.editPanel.setVisibility(View.VISIBLE);
			this.focalZoomLayout.setVisibility(View.GONE);
		}

	}

    /** Number of blur layers of the collage background. */
    public static void setMaxLayers(CollageArtActivity activity, int layers) {
        activity.blurLayerCount = layers;
    }

    /** Free mode: the action handle of a photo opens its menu. */
    public void showPieceMenu() {
        contextMenu.setVisibility(View.VISIBLE);
        setMode(10, -1);
    }

	/**
	 * Closes the panels with tool 10, forces child 9 and clears the highlight. The text button
	 * calls it and then highlights itself.
	 */
	public void hideMirrorControls() {
		this.setMode(10, -1);
		this.viewFlipper.setDisplayedChild(9);
		this.setMirrorTool(-1);
	}

	/**
	 * Refuses to delete the last remaining photo and shows a toast instead. Otherwise it asks for
	 * confirmation, and DeleteConfirmListener removes the selected cell.
	 */
	public void confirmDeleteImage() {
		if (this.collageView.cellGroups.get(0).cells.length == 1) {
			Toast toast = Toast.makeText(this.context, R.string.collage_lib_delete_last_image_error_message, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
			builder.setMessage(R.string.delete_image_message);
			builder.setCancelable(true);
			builder.setPositiveButton(this.getString(R.string.positive_dialog_button), new DeleteConfirmListener());
			builder.setNegativeButton(this.getString(R.string.negative_dialog_button), new NoOpClickListener());
			this.alertDialog = builder.create();
			this.alertDialog.show();
		}
	}

	public class DeleteConfirmListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			// The selected cell is removed using screenWidth for both width and height.
			collageView.removePiece(collageView.selectedCellIndex, screenWidth, screenWidth);
			// Clears the highlight set when the delete button was tapped.
			CollageArtActivity.this.deleteButton.setSelected(false);
		}
	}

	public class NoOpClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	/**
	 * Renders and saves the collage off the main thread, then acts on the action code. Code 0
	 * toasts and scans, 4 does the same and finishes, 1 opens a share intent, and 3 shows an
	 * interstitial and then opens the save-and-share screen. A null path means saving failed, and
	 * the toast and scans are skipped.
	 */
	public class SaveCollageTask extends BaseAsyncTask<Object, Object, Object> {
		public int action = 0;
		public String path = null;

		public SaveCollageTask() {
		}

		@Override
		public Object doInBackground(Object... params) {
			if (params != null) {
				// The first parameter is the action code, and myClickHandler passes 3.
				this.action = (int) params[0];
			}

			this.path = collageView.exportBitmap(screenWidth, screenHeight);
			return null;
		}

		@Override
		public void onPreExecute() {
			CollageArtActivity.this.loadingDialog.show();
		}

		@Override
		public void onPostExecute(Object result) {
			CollageArtActivity.this.loadingDialog.dismiss();
			// Actions 0 and 4 report success only when a file was written.
			if ((this.action == 0 || this.action == 4) && this.path != null) {
				super.onPostExecute(result);
				Toast toast = Toast.makeText(CollageArtActivity.this.context, String.format(CollageArtActivity.this.getString(R.string.save_image_message), CollageArtActivity.this.getString(R.string.directory)), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
				new MediaScanner(CollageArtActivity.this.getApplicationContext(), new File(this.path), null);
				if (this.action == 4) {
					CollageArtActivity.this.finish();
				}
			} else if (this.action == 1) {
				super.onPostExecute(result);
				try {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setType("image/jpeg");
					if (this.path != null) {
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(this.path)));
						CollageArtActivity.this.startActivity(intent);
					}
				} catch (Exception e) {
					Toast notFoundToast = Toast.makeText(CollageArtActivity.this.context, R.string.save_image_lib_no_email_app, Toast.LENGTH_LONG);
					notFoundToast.setGravity(Gravity.CENTER, notFoundToast.getXOffset() / 2, notFoundToast.getYOffset() / 2);
					notFoundToast.show();
				}
			} else if (this.action == 3) {
				AdUtils.showInterstitial(CollageArtActivity.this, new AdCallback() {
					@Override
					public void onComplete() {
						Intent intent = new Intent(CollageArtActivity.this.context, SaveAndShareActivity.class);
						// The save-and-share screen opens only with a path, under request code
						// 1543.
						if (SaveCollageTask.this.path != null) {
							Bundle bundle = new Bundle();
							bundle.putString("KEY_CHOOSE", SaveCollageTask.this.path);
							intent.putExtras(bundle);
							CollageArtActivity.this.startActivityForResult(intent, 1543);
						}
					}
				});
			}

			// This scan runs for every saved action, so actions 0 and 4 scan the file twice.
			if (this.path != null) {
				new MediaScanner(CollageArtActivity.this.getApplicationContext(), new File(this.path), null);
			}
		}
	}

	// Keeps the drawings up to the current count and appends the active layer
	public final ArrayList<DrawingView> snapshotDrawings() {
		// shownDrawingCount can be larger than drawingViews, so it is clamped first to keep get(i) in
		// range. With 3 views and a count of 5, the loop copies 3, activeDrawing is appended, and
		// the count becomes 4.
		if (this.shownDrawingCount > this.drawingViews.size()) {
			this.shownDrawingCount = this.drawingViews.size();
		}

		ArrayList<DrawingView> drawings = new ArrayList<>();
		for (int i = 0; i < this.shownDrawingCount; ++i) {
			drawings.add(this.drawingViews.get(i));
		}
		// activeDrawing goes last, so it becomes the newest layer.
		drawings.add(drawings.size(), this.activeDrawing);
		this.shownDrawingCount++;
		return drawings;
	}

	/**
	 * One pen layer. Committed strokes are baked into a cache bitmap the size of the view, the
	 * stroke in progress is drawn from currentPath with the shared penPaint, and a blue circle of
	 * radius 30 follows the finger.
	 */
	public class DrawingView extends View {
		public Bitmap cacheBitmap;
		public float lastX;
		public float lastY;
		public Path currentPath;
		public Paint bitmapPaint;
		public Paint outlinePaint;
		public Canvas cacheCanvas;
		public Path circlePath;
		/**
		 * Horizontal offset used when exportBitmap draws this layer's drawing cache. It starts at
		 * 0 and changes only through setxLeft.
		 */
		public int xLeft;

		public int getxLeft() {
			return xLeft;
		}

		public void setxLeft(int xLeft) {
			this.xLeft = xLeft;
		}

		public DrawingView(Context context) {
			super(context);
			this.currentPath = new Path();
			this.bitmapPaint = new Paint(Paint.DITHER_FLAG);
			this.outlinePaint = new Paint();
			this.circlePath = new Path();
			this.outlinePaint.setAntiAlias(true);
			this.outlinePaint.setColor(Color.BLUE);
			this.outlinePaint.setStyle(Paint.Style.STROKE);
			this.outlinePaint.setStrokeJoin(Paint.Join.MITER);
			this.outlinePaint.setStrokeWidth(4.0F);
		}

		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// A new, empty cache is created whenever the size changes.
			this.cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			this.cacheCanvas = new Canvas(this.cacheBitmap);
		}

		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// The cache is drawn first, then the live stroke and the cursor circle on top.
			canvas.drawBitmap(this.cacheBitmap, 0.0F, 0.0F, this.bitmapPaint);
			canvas.drawPath(this.currentPath, CollageArtActivity.this.penPaint);
			canvas.drawPath(this.circlePath, this.outlinePaint);
		}

		public void startStroke(float x, float y) {
			this.beginPath(x, y);
			this.invalidate();
		}

		public void continueStroke(float touchX, float touchY) {
			this.extendPath(touchX, touchY);
			this.invalidate();
		}

		public void endStroke(float x, float y) {
			this.commitPath();
			this.invalidate();
		}


		/**
		 * Moves under 4 pixels on both axes are ignored, which smooths the line. Otherwise a
		 * quadratic curve is added with the last point as control and the midpoint as end, so a
		 * move from (100,100) to (110,104) ends the curve at (105,102).
		 */
		public final void extendPath(float touchX, float touchY) {
			float dx = Math.abs(touchX - lastX);
			float dy = Math.abs(touchY - lastY);
				if (dx >= 4.0F || dy >= 4.0F) {
					currentPath.quadTo(lastX, lastY, (touchX + lastX) / 2.0F, (touchY + lastY) / 2.0F);
					lastX = touchX;
					lastY = touchY;
					circlePath.reset();
					circlePath.addCircle(lastX, lastY, 30.0F, Path.Direction.CW);
				}

		}

		/**
		 * Starts a fresh path at the touch point and makes it the reference for extendPath.
		 */
		public final void beginPath(float x, float y) {
			currentPath.reset();
			currentPath.moveTo(x, y);
			lastX = x;
			lastY = y;
		}

		/**
		 * Finishes the stroke at the last accepted point, bakes it into the cache with the current
		 * pen paint, then clears the path and cursor. Without a cache, before the first size
		 * change, the stroke is dropped.
		 */
		public final void commitPath() {
			currentPath.lineTo(lastX, lastY);
			circlePath.reset();
			if (cacheCanvas != null) {
				cacheCanvas.drawPath(currentPath, CollageArtActivity.this.penPaint);
			}
			currentPath.reset();
		}
	}

	/**
	 * Starts a new layer after discarding layers that were undone. The new view is attached,
	 * snapshotDrawings keeps the first shownDrawingCount layers plus the new one, and drawingViews
	 * is replaced with that list.
	 */
	public final void resetDrawingViews() {
		this.activeDrawing = new DrawingView(this);
		this.penPaint.setAntiAlias(true);
		this.penPaint.setDither(true);
		this.penPaint.setColor(this.penColor);
		this.penPaint.setStyle(Paint.Style.STROKE);
		this.penPaint.setStrokeJoin(Paint.Join.ROUND);
		this.penPaint.setStrokeCap(Paint.Cap.ROUND);
		this.penPaint.setStrokeWidth(12.0F);
		// Opacity 100 gives alpha 200 through getScaleFactor, and 40 gives 80.
		this.penPaint.setAlpha((int) (this.opacitySeekBar.getProgress() * this.getScaleFactor()));
		Log.e("pentouch", " int " + (int) (this.opacitySeekBar.getProgress() * this.getScaleFactor()));
		this.canvasLayout.addView(this.activeDrawing);
		ArrayList<DrawingView> drawingViewList = this.snapshotDrawings();
		// drawingViews is cleared and refilled from the snapshot, so views past the old shownDrawingCount
		// leave the list and activeDrawing becomes its last entry.
		this.drawingViews.clear();
		this.drawingViews.addAll(drawingViewList);
	}

	/**
	 * Appends a new layer at the end of drawingViews, with the same pen settings as
	 * resetDrawingViews, and sets shownDrawingCount to the list size.
	 */
	public final void addDrawingView() {
		this.activeDrawing = new DrawingView(this);
		this.penPaint.setAntiAlias(true);
		this.penPaint.setDither(true);
		this.penPaint.setColor(this.penColor);
		this.penPaint.setStyle(Paint.Style.STROKE);
		this.penPaint.setStrokeJoin(Paint.Join.ROUND);
		this.penPaint.setStrokeCap(Paint.Cap.ROUND);
		this.penPaint.setStrokeWidth(12.0F);
		this.penPaint.setAlpha((int) (this.opacitySeekBar.getProgress() * this.getScaleFactor()));
		Log.e("pentouch", " int " + (int) (this.opacitySeekBar.getProgress() * this.getScaleFactor()));
		this.canvasLayout.addView(this.activeDrawing);
		drawingViews.add(this.activeDrawing);
		this.shownDrawingCount = drawingViews.size();
	}
    public CollageEditor stickerManager;
    public StateSaver textManager;
    public CollageTemplateItem[] photoStates;
    public EraserView stickerPanel;
    public StickerView stickerSelector;
    /**
     * Set together with freeMode from the "is_scrap_book" extra. It selects the scrapbook icons
     * and border drawable and hides the grid buttons after loading.
     */
    public boolean isScrapBook = false;
    public boolean isShape = false;

    public class ResetClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // The selected cell is removed using screenWidth for both width and height, then the
            // delete button is deselected.
            collageView.removePiece(collageView.selectedCellIndex, screenWidth, screenWidth);
            CollageArtActivity.this.deleteButton.setSelected(false);
        }
    }

    /**
     * Loads the photos in the background and builds the editor on the main thread afterwards.
     * doInBackground reads the mode flags and decodes either the listed media ids or one image
     * path, dropping failures. onPostExecute either finishes with an error or creates the
     * CollageView and canvas layer, loads animations, raises overlay views and restores text and
     * sticker fragments after a state restore.
     */
    public class PhotoLoadTask extends BaseAsyncTask<Bundle, Void, Void> {
        public View.OnClickListener clickListener;
        public int photoCount;
        public Bundle params;
        public Bundle savedState;

        @Override
        public Void doInBackground(Bundle... bundles) {
            int index = 0;
            // onCreate passes the intent extras and then the saved-state bundle, which may be
            // null.
            this.params = bundles[0];
            this.savedState = bundles[1];
            // freeMode and isScrapBook receive the same value.
            CollageArtActivity.this.freeMode = CollageArtActivity.this.isScrapBook = this.params.getBoolean("is_scrap_book", false);
            CollageArtActivity.this.isShape = this.params.getBoolean("is_shape", false);
            long[] photoIds = this.params.getLongArray("photo_id_list");
            // Orientations are read by index alongside the photo ids, so the two arrays have to be
            // the same length.
            int[] orientations = this.params.getIntArray("photo_orientation_list");
            this.photoCount = 0;
            if (photoIds != null) {
                this.photoCount = photoIds.length;
                int count = this.photoCount;
                CollageArtActivity.this.bitmaps = new Bitmap[count];
                // sampling assumes at least three photos
                int sampleSize = AppUtils.calculateSampleSize(CollageArtActivity.this.context, count < 3 ? 3 : count, 1500.0f);
                int failed = 0;
                for (int i = 0; i < this.photoCount; i++) {
                    // A failed load leaves a null slot and is counted in failed.
                    Bitmap photo = AppUtils.loadPhoto(CollageArtActivity.this.context, photoIds[i], orientations[i], sampleSize, CollageArtActivity.this.isScrapBook);
                    if (photo != null) {
                        CollageArtActivity.this.bitmaps[i] = photo;
                    } else {
                        failed++;
                    }
                }
                // drop the photos that could not be loaded
                if (failed > 0) {
                    int total = this.photoCount;
                    int remaining = total - failed;
                    Bitmap[] loaded = new Bitmap[remaining];
                    int next = 0;
                    for (int i = 0; i < this.photoCount; i++) {
                        Bitmap[] current = CollageArtActivity.this.bitmaps;
                        if (current[i] != null) {
                            loaded[next] = current[i];
                            next++;
                        }
                    }
                    // photoCount is lowered to the number actually loaded, so the photoItems array
                    // below and the layout lookup in onPostExecute both match the compacted
                    // bitmaps.
                    this.photoCount = remaining;
                    CollageArtActivity.this.bitmaps = loaded;
                }
            } else {
                // Without an id list a single image path is used instead.
                String imagePath = this.params.getString("selected_image_path");
                if (imagePath != null) {
                    this.photoCount = 1;
                    CollageArtActivity.this.bitmaps = new Bitmap[this.photoCount];
                    int count = this.photoCount;
                    if (count < 3) {
                        count = 3;
                    }
                    CollageArtActivity.this.bitmaps[0] = AppUtils.loadPhotoFromPath(imagePath, AppUtils.calculateSampleSize(CollageArtActivity.this.context, count, 1500.0f), CollageArtActivity.this.isScrapBook);
                    // The single image is rotated using the first orientation when that array
                    // exists.
                    if (orientations != null) {
                        CollageArtActivity.this.bitmaps[0] = AppUtils.rotateBitmap(CollageArtActivity.this.bitmaps[0], imagePath, orientations[0]);
                    }
                    // A failed single image leaves photoCount at 0, and onPostExecute then reports
                    // the error and finishes.
                    if (CollageArtActivity.this.bitmaps[0] == null) {
                        this.photoCount = 0;
                    }
                }
            }
            // Built after compaction so each photoItems index lines up with the bitmap at the same
            // index.
            CollageArtActivity.this.photoItems = new CollageTemplateItem[this.photoCount];
            while (true) {
                if (index < CollageArtActivity.this.photoItems.length) {
                    CollageArtActivity.this.photoItems[index] = new CollageTemplateItem();
                    index++;
                } else {
                    return null;
                }
            }
        }

        @Override
        public void onPostExecute(Void result) {
            CollageArtActivity.this.loadingDialog.hide();
            // With nothing loaded, an error toast is shown and the activity finishes before any
            // view is built.
            if (this.photoCount <= 0) {
                Toast toast = Toast.makeText(CollageArtActivity.this.context, R.string.collage_loading_error_message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                CollageArtActivity.this.finish();
                return;
            }
            if (!CollageArtActivity.this.isScrapBook) {
                // The lock state is only read for the grid mode. The stored preference wins, and
                // the current static value is the default. Because gridLocked is static, the value
                // carries over to later instances.
                CollageArtActivity.gridLocked = PreferenceManager.getDefaultSharedPreferences(CollageArtActivity.this.context).getBoolean("is_grid_locked2", CollageArtActivity.gridLocked);
                CollageArtActivity.this.updateLockIcon();
            }
            int[][] layouts = LayoutBuilder.countLayouts;
            // The layout list is switched when the loaded count differs from the count used in
            // onCreate. With 4 ids and one failure, entry 2 is used.
            int[] layout = layouts[CollageArtActivity.this.bitmaps.length - 1];
            if (layout != CollageArtActivity.this.layoutAdapter.layouts) {
                CollageArtActivity.this.layoutAdapter.setLayouts(layouts[CollageArtActivity.this.bitmaps.length - 1]);
                CollageArtActivity.this.layoutAdapter.refresh();
            }
            // Scrapbook cells get delete and zoom handle icons and a shadow border.
            if (CollageArtActivity.this.isScrapBook) {
                CollageArtActivity.this.deleteIcon = BitmapFactory.decodeResource(CollageArtActivity.this.getResources(), R.drawable.ic_delete);
                CollageArtActivity.this.zoomIcon = BitmapFactory.decodeResource(CollageArtActivity.this.getResources(), R.drawable.ic_zoom);
            }
            if (CollageArtActivity.this.isScrapBook) {
                CollageArtActivity.this.borderDrawable = (NinePatchDrawable) ContextCompat.getDrawable(CollageArtActivity.this.context, R.drawable.shadow_7);
            }
            // screenWidth and screenHeight are the same pair used as width and height for the
            // overlay layout below.
            CollageArtActivity.this.collageView = CollageArtActivity.this.new CollageView(CollageArtActivity.this.context, CollageArtActivity.this.screenWidth, CollageArtActivity.this.screenHeight);
            CollageArtActivity.this.rootLayout = CollageArtActivity.this.findViewById(R.id.collage_main_layout);
            // canvasLayout holds the pen layers. It is added after collageView, so it draws above
            // it, at the same size.
            CollageArtActivity.this.canvasLayout = new FrameLayout(CollageArtActivity.this.context);
            CollageArtActivity.this.canvasLayout.setLayoutParams(new FrameLayout.LayoutParams(CollageArtActivity.this.screenWidth, CollageArtActivity.this.screenHeight));
            CollageArtActivity.this.canvasLayout.setDrawingCacheEnabled(true);
            CollageArtActivity.this.canvasLayout.bringToFront();
            CollageArtActivity.this.rootLayout.addView(CollageArtActivity.this.collageView);
            CollageArtActivity.this.rootLayout.addView(CollageArtActivity.this.canvasLayout);
            // setToolVisible reads these four animations, and they stay null until this runs.
            CollageArtActivity.this.slideDownIn = AnimationUtils.loadAnimation(CollageArtActivity.this.activity, R.anim.slide_top_bottom_for_start);
            CollageArtActivity.this.slideDownOut = AnimationUtils.loadAnimation(CollageArtActivity.this.activity, R.anim.slide_top_bottom_for_exit);
            CollageArtActivity.this.slideUpIn = AnimationUtils.loadAnimation(CollageArtActivity.this.activity, R.anim.slide_bottom_top_for_start);
            CollageArtActivity.this.slideUpOut = AnimationUtils.loadAnimation(CollageArtActivity.this.activity, R.anim.slide_bottom_top_for_exit);
            // The activity is the listener, and its onClick is empty.
            CollageArtActivity.this.collageView.setOnClickListener(this.clickListener);
            // A single photo goes through showBlurControls. With several photos, setMaxLayers is
            // called with 0 instead.
            if (this.photoCount == 1) {
                CollageArtActivity.this.showBlurControls();
            } else {
                CollageArtActivity.setMaxLayers(CollageArtActivity.this, 0);
            }

            if (CollageArtActivity.this.isScrapBook) {
                CollageArtActivity.this.hideContextButtons();
            }
            FrameLayout frameLayout = CollageArtActivity.this.findViewById(R.id.fml_collage_sticker_shop_container);
            ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
            // The sticker shop container is sized to the full screen height and the parent's width.
            layoutParams.height = ScreenUtils.getScreenHeight();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            frameLayout.setLayoutParams(layoutParams);
            // Starts with no cell selected and the context menu hidden.
            CollageArtActivity.this.collageView.clearSelection();
            CollageArtActivity.this.stickerContainer = CollageArtActivity.this.findViewById(R.id.sticker_view_container);
            CollageArtActivity.this.stickerContainer.bringToFront();
            CollageArtActivity.this.findViewById(R.id.collage_footer_container).bringToFront();
            if (CollageArtActivity.this.viewFlipper == null) {
                CollageArtActivity.this.viewFlipper = CollageArtActivity.this.findViewById(R.id.collage_view_flipper);
            }
            CollageArtActivity.this.viewFlipper.bringToFront();
            CollageArtActivity.this.findViewById(R.id.collage_header).bringToFront();
            CollageArtActivity.this.findViewById(R.id.rlt_collage_decoration).bringToFront();
            CollageArtActivity.this.contextMenu = CollageArtActivity.this.findViewById(R.id.collage_context_menu);
            CollageArtActivity.this.contextMenu.bringToFront();
            CollageArtActivity.this.swapHint = CollageArtActivity.this.findViewById(R.id.select_image_swap);
            CollageArtActivity.this.swapHint.bringToFront();
            CollageArtActivity.this.swapHint.setVisibility(View.INVISIBLE);
            CollageArtActivity.this.filterHint = CollageArtActivity.this.findViewById(R.id.select_image_filter);
            CollageArtActivity.this.filterHint.bringToFront();
            CollageArtActivity.this.filterHint.setVisibility(View.INVISIBLE);
            // Every decorate view added from now on gets the clip-matrix touch-up hook.
            CollageArtActivity.this.stickerContainer.setOnHierarchyChangeListener(new StickerContainerListener());
            CollageArtActivity.this.colorPicker = CollageArtActivity.this.findViewById(R.id.line_color_picker);
            // The line colour picker starts at white, and ColorChangeListener handles changes.
            CollageArtActivity.this.colorPicker.setColors(ColorPalette.colors);
            CollageArtActivity.this.colorPicker.setSelectedColor(Color.WHITE);
            CollageArtActivity.this.colorPicker.setOnColorChangedListener(new ColorChangeListener());
            CollageArtActivity.this.findViewById(CollageArtActivity.this.fragmentContainerId).bringToFront();
            CollageArtActivity.this.textTool = new StateSaver();
            CollageArtActivity.this.findViewById(CollageArtActivity.this.stickerContainerId).bringToFront();
            // textTool and collageEditor must exist before the restore below uses them.
            CollageArtActivity.this.collageEditor = new CollageEditor();

            // restore the text and sticker fragments after a state restore
            if (this.savedState != null) {
                CollageArtActivity.this.textTool.restore(CollageArtActivity.this.activityContext, CollageArtActivity.this.stickerContainer, CollageArtActivity.this.fragmentContainerId);
                CollageArtActivity.this.collageEditor.restore(CollageArtActivity.this.activityContext, CollageArtActivity.this.stickerContainer);
            }
        }

        @Override
        public void onPreExecute() {
            CollageArtActivity.this.loadingDialog.show();
        }

        public PhotoLoadTask setClickListener(View.OnClickListener onClickListener) {
            this.clickListener = onClickListener;
            return this;
        }

        /**
         * Same hook as DecorateHierarchyListener, installed after loading. Each added DecorateView
         * gets the current clip matrix applied when it is released.
         */
        public class StickerContainerListener implements ViewGroup.OnHierarchyChangeListener {
            @Override
            public void onChildViewAdded(View view, View child) {
                if (child instanceof DecorateView) {
                    ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                        @Override
                        public void onTouchUp(DecorateItem item) {
                            Matrix matrix = getClipMatrix();
                            if (matrix != null) {
                                item.applyMatrix(matrix);
                            }
                        }
                    });
                }
            }

            @Override
            public void onChildViewRemoved(View view, View child) {
            }
        }

        /**
         * Writes the picked colour into the static LineSettings.color, so every reader sees it,
         * and redraws the collage.
         */
        public class ColorChangeListener implements OnColorChangedListener {
            @Override
            public void onColorChanged(int color) {
                LineSettings.color = color;
                View view = CollageArtActivity.this.collageView;
                if (view != null) {
                    view.invalidate();
                }
            }
        }
    }

    /**
     * backgroundMode is set to 0 when the background is cleared and to 1 after a background bitmap is
     * applied.
     */
    public class BackgroundChangeListener implements BackgroundFragment.BackgroundListener {

        @Override
        public void onBackgroundCleared() {
            CollageArtActivity.this.collageView.backgroundMode = 0;
        }

        @Override
        public void onBackgroundColor(int color) {
            // Shows only while backgroundMode is 0, where onDraw fills the collage rectangle with
            // fillPaint.
            collageView.setFillColor(color);
        }

        @Override
        public void onBackgroundPattern(int index, Bitmap bitmap) {
            // Index -1 clears the pattern back to white.
            collageView.setBackgroundShader(index, bitmap);
        }

        @Override
        public void onBackgroundBitmap(Bitmap bitmap) {
            // A null bitmap is ignored.
            if (bitmap != null) {
                if (collageView == null) {
                    flipEnabled = true;
                } else {
                    flipEnabled = false;
                }
                if (collageView != null) {
                    // The previous collageBitmap is recycled. renderLayer then reads the
                    // background from backgroundChooser.
                    Bitmap oldBitmap = collageView.collageBitmap;
                    if (oldBitmap != null) {
                        oldBitmap.recycle();
                    }
                }
                if (collageView != null) {
                    collageView.renderLayer(CollageArtActivity.this.defaultBlurRadius, false);
                    collageView.backgroundMode = 1;
                    collageView.invalidate();
                }
            }
        }
    }

    /**
     * Draws and edits the collage. cellGroups holds one CollageGroup per layout, cellIndex picks
     * the shown group and selectedCellIndex the touched cell. The collage area is scaleX by scaleY
     * times the view width, placed at originX, originY and zoomed by animMatrix. The background is
     * a fill, a rendered bitmap or cascade copies, and outside free mode dividers between cells
     * can be dragged.
     */
    public class CollageView extends View {

        public Bitmap maskBitmap;
        public RectF maskRect;
        public int borderSize;
        public CanvasBuffer canvasBuffer;
        public boolean rotating;
        public float oldDistance;
        public float[] pieceCenter;
        public float touchStartX;
        public float touchStartY;
        public float lastTouchX;
        public float lastTouchY;
        public Bitmap[] cellBitmaps;
        public int viewWidth;
        public int viewHeight;
        public boolean layoutReady;
        public Bitmap overlayBitmap;
        public Bitmap collageBitmap;
        public int shapeIndex;
        public PhotoHolder photoHolder;
        public float[] matrixValues;
        public ShapeGroup shapeGroup;
        /**
         * Zoom applied to cells in grid mode, rebuilt by applyZoom as a uniform scale about the
         * collage centre.
         */
        public Matrix animMatrix;
        public int defaultSpacing = 5;
        public float minScale = 0.1F;
        public RectF tempRect = new RectF();
        public int cellWidth;
        public int cellHeight;
        public int originX;
        public int originY;
        public int cornerSize;
        public Runnable longPressRunnable;
        /**
         * 0 draws the fill colour, 1 the rendered background bitmap and 2 the bitmap plus inset
         * cascade copies. onDraw and exportBitmap both branch on it.
         */
        public int backgroundMode;
        public RectF outerRect;
        public Rect srcRect;
        public Paint bitmapPaint;
        public RectF innerRect;
        public int touchMode;
        public float startScale;
        public float focusX;
        public RectF[] cellRects;
        public float currentScale;
        /**
         * Pointer that drives moves. It is -1 when no touch is active and passes to the remaining
         * pointer when the active one lifts.
         */
        public int activePointerId;
        public RectF swapRect;
        public float rotationAngle;
        public int selectedIndex;
        public Matrix inverseMatrix;
        public boolean isSwapping;
        public boolean isDragging;
        public RectF deleteRect;
        public Paint borderPaint;
        public ArrayList<ShapeItem> shapeItems;
        public int shapeCount;
        public float lineWidth;
        public Matrix shapeMatrix;
        public float[] pointBuffer;
        public int fillColor;
        public boolean showBorder;
        public float cornerRadius;
        public Paint shadowPaint;
        public Paint linePaint;
        public Paint fillPaint;
        public Paint selectionPaint;
        public float shadowRadius;
        public Rect dstRect;
        public RectF zoomRect;
        public OptionDialog.Listener dialogListener;
        /**
         * Selected cell in the current group, or -1. The context menu is shown while a cell is
         * selected.
         */
        public int selectedCellIndex;
        public List<ShapeLine> shapeLines;
        public Matrix tempMatrix;
        public float startDistance;
        public ArrayList<Float> ratios;
        public float startAngle;
        public long touchDownTime;
        public PointF startPoint;
        public float[] lastPoint;
        public int secondPointerId;
        public float midX;
        public float midY;
        public PointF midPoint;
        public int swapTargetIndex;
        public float aspectRatio;
        public int canvasWidth;
        public int canvasHeight;
        public Paint patternPaint;
        public RectF bitmapRect;
        public RectF clipRect;
        public RectF selectionRect;

        public RectF canvasRect;
        public int rotation;
        public boolean isAnimating;
        public Bitmap shaderBitmap;
        /**
         * Selection at the last touch-down, so a second tap on the same cell can deselect it.
         */
        public int previousCell;
        public EffectProcessor effectProcessor;
        public int animFrame;
        public int animFrameCount;
        public int fixedWidth;
        public int fixedHeight;
        public RectF previewRect;
        public Rect backgroundSrcRect;
        /**
         * Number of cascade copies, equal to the cascade bar's progress + 1. It starts at 1.
         */
        public int gridCount;
        /**
         * Index of the displayed group in cellGroups, which is also the selected layout.
         */
        public int cellIndex;
        public float scaleFactor;
        public float dragDistance;
        public Rect dirtyRect;
        public List<CollageGroup> cellGroups;
        /**
         * Current zoom factor from zoomProcessor.
         */
        public float layerScale;
        /**
         * Smallest cell width per group, used to scale spacing in applyGroupScale.
         */
        public ArrayList<Float> pieceWidths;
        public long lastFrameTime;
        /**
         * 0, 1 or 2, advanced by cycleMode. applyState sets the ratio, layout and zoom for each
         * value.
         */
        public int screenMode;
        public float scaleX;
        public float scaleY;
        public PointF lastTouch;
        public Paint overlayPaint;
        public RectF topRightRect;
        public ScaleGestureDetector scaleDetector;

        /**
         * Double tap selects the cell under the finger and applies operation 1 to it, as the
         * center button does. Single tap up selects, and a second tap on the same cell deselects.
         * Both skip selection while the action handle is pressed.
         */
        public class CollageGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                if (!actionHandlePressed) {
                    CollageArtActivity.this.collageView.selectCellAt(motionEvent.getX(), motionEvent.getY(), false);
                }
                CollageView current = CollageArtActivity.this.collageView;
                if (current.cellIndex < 0) {
                    return false;
                }
                current.applyToSelected(1);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                if (!actionHandlePressed) {
                    CollageArtActivity.this.collageView.selectCellAt(motionEvent.getX(), motionEvent.getY(), true);
                }
                return true;
            }
        }

        public void crop(int left, int top, int right, int bottom) {
            // Works on the selected cell of group 0 and the photo at the same index in bitmaps.
            int selected = this.selectedCellIndex;
            if (selected >= 0) {
                Bitmap bitmap = CollageArtActivity.this.bitmaps[selected];
                boolean replaced;
                if (bitmap != cellGroups.get(0).cells[this.selectedCellIndex].getBitmap()) {
                    replaced = true;
                } else {
                    replaced = false;
                }
                // The cell already holds its own copy: crop the original too, then the cell's bitmap
                if (replaced) {
                    cropBitmap(left, top, right, bottom, bitmap, false, false);
                    bitmap = cellGroups.get(0).cells[this.selectedCellIndex].getBitmap();
                }
                cropBitmap(left, top, right, bottom, bitmap, replaced, true);
                if (replaced) {
                    CollageTemplateItem[] items = CollageArtActivity.this.photoItems;
                    if (items != null && items[this.selectedCellIndex] != null) {
                        // A new version from the shared counter marks the item's image as changed.
                        items[this.selectedCellIndex].setVersion(CollageTemplateItem.idCounter.getAndIncrement());
                    }
                }
                invalidate();
            }
        }

        /**
         * Cuts left, top to right, bottom out of the bitmap, clamping right and bottom to its
         * size, and does nothing when the width or height is not positive. The source is recycled
         * when a new bitmap was made. keepSource false stores the result in the activity's photo
         * array, and applyToCells puts it into the selected cell of every group.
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
                    // whole bitmap, so recycling happens only when a new object came back.
                    if (bitmap != cropped) {
                        bitmap.recycle();
                    }
                    if (!keepSource) {
                        CollageArtActivity.this.bitmaps[selectedCellIndex] = cropped;
                    }
                    if (applyToCells) {
                        for (int i = 0; i < cellGroups.size(); i++) {
                            cellGroups.get(i).cells[selectedCellIndex].setBitmap(cropped, false, gridLocked);
                            if (CollageArtActivity.this.freeMode) {
                                cellGroups.get(i).cells[selectedCellIndex].refresh();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Sets the repeating pattern of the background paint. -1 clears the shader back to white,
         * and otherwise a live bitmap is tiled in both directions. A null or recycled pattern
         * bitmap leaves the paint unchanged. The constructor makes patternPaint and fillPaint the
         * same object, so a later setFillColor removes this shader.
         */
        public void setBackgroundShader(int backgroundIndex, Bitmap bitmap) {
            if (patternPaint == null) {
                patternPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                patternPaint.setColor(Color.WHITE);
            }
            if (backgroundIndex == -1) {
                patternPaint.setShader(null);
                patternPaint.setColor(Color.WHITE);
            } else {
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                shaderBitmap = bitmap;
                patternPaint.setShader(new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            }
            postInvalidate();
        }

        public final void applyZoom(int index, Matrix matrix, int zoom, boolean animate) {
            // sizeSetting keeps the last zoom value, so selectGroup can reapply it.
            this.sizeSetting = zoom;
            matrix.reset();
            this.layerScale = zoomProcessor(index, zoom, animate);
            // The pivot is the center of the canvas area. For example, originX 20, screenWidth 1000
            // and scaleX 0.8 give a pivot of (20 + 20 + 800) / 2 = 420.
            float pivotX = (originX + originX + screenWidth * scaleX) / 2.0F;
            // The y pivot uses screenWidth times scaleY, because the collage height is measured in
            // view widths too.
            matrix.postScale(layerScale, layerScale, pivotX, (originY + originY + screenWidth * scaleY) / 2.0F);
            invalidate();
            applyMatrixToStickers(getClipMatrix());
        }

        /**
         * Renders the background used by the blur modes. It picks the source, runs the effect
         * processor and sets the crop rectangle that keeps the collage's proportions. cascade
         * chooses backgroundMode 2 and otherwise 1, while screen mode 2 forces plain blur.
         */
        public void renderLayer(int blurRadius, boolean cascade) {
            if (CollageArtActivity.this.collageView.screenMode == 2) {
                cascade = false;
            }
            if (effectProcessor == null) {
                effectProcessor = new EffectProcessor();
            }
            if (cascade) {
                if (!freeMode && screenMode != 2) {
                    blurSeekBar.setProgress(blurSeekBar.getMax());
                }
                // Set after the bar, whose listener renders plain blur and sets backgroundMode to 1.
                backgroundMode = 2;
            } else {
                backgroundMode = 1;
            }
            CollageImageHolder backgroundHolder = CollageArtActivity.this.backgroundChooser;
            // An existing background with blur radius 0 is used as it is, with no layers. Otherwise the
            // blur runs on the background, or on the first photo when there is no usable
            // background.
            if (backgroundHolder != null && backgroundHolder.bitmap != null && !backgroundHolder.bitmap.isRecycled() && blurRadius == 0) {
                overlayBitmap = backgroundChooser.bitmap;
                CollageArtActivity.setMaxLayers(CollageArtActivity.this, 0);
            } else {
                Bitmap source;
                if (backgroundHolder != null && backgroundHolder.bitmap != null && !backgroundHolder.bitmap.isRecycled()) {
                    source = CollageArtActivity.this.backgroundChooser.bitmap;
                } else {
                    source = CollageArtActivity.this.bitmaps[0];
                }
                overlayBitmap = effectProcessor.applyEffect(CollageArtActivity.this, source, blurRadius);
                CollageArtActivity.setMaxLayers(CollageArtActivity.this, effectProcessor.getLayerCount());
            }
            if (overlayBitmap != null) {
                // backgroundSrcRect is recomputed for the new bitmap size.
                setBackgroundSize(overlayBitmap.getWidth(), overlayBitmap.getHeight());
            }
            postInvalidate();
        }

        // Renders the collage with its stickers, texts and drawings into a JPEG file and returns its path
        public final String exportBitmap(int baseWidth, int baseHeight) {
            float baseSize = baseWidth;
            // The output is first sized like the collage, baseWidth times scaleX by baseWidth
            // times scaleY, then rescaled so the longer side is 1500 dp in pixels. With a
            // 1080-pixel screen, 1:1 ratio and density 3, 1080 by 1080 becomes 4500 by 4500 at a
            // ratio of about 4.17.
            int outWidth = (int) (collageView.scaleX * baseSize);
            int outHeight = (int) (collageView.scaleY * baseSize);
            float ratio = (float) AppUtils.dpToPx(CollageArtActivity.this.context, 1500.0F) / Math.max(outWidth, outHeight);
            float width = outWidth;
            int scaledWidth = (int) (width * ratio);
            float height = outHeight;
            int scaledHeight = (int) (height * ratio);
            // When scaling gives 0, the unscaled size is kept.
            if (scaledWidth > 0) {
                outWidth = scaledWidth;
            }
            if (scaledHeight > 0) {
                outHeight = scaledHeight;
            }

            Bitmap output = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            CollageGroup cellGroup = cellGroups.get(cellIndex);

            Matrix matrix = new Matrix();
            matrix.reset();
            // The background is drawn in unscaled collage units, width by height, through the
            // ratio scale on the canvas.
            matrix.preScale(ratio, ratio);
            canvas.setMatrix(matrix);
            if (backgroundMode == 0) {
                canvas.drawRect(0.0F, 0.0F, width, height, patternPaint);
            }
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                if (backgroundMode == 1 || backgroundMode == 2) {
                    // Layered background: each extra layer is inset a bit further
                    if (backgroundMode == 2) {
                        // Same cascade insets as onDraw but in export units: a quarter of the size
                        // split into gridCount + 1 steps.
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
                        canvas.drawBitmap(overlayBitmap, backgroundSrcRect, destRect, fillPaint);
                    }
                    if (backgroundMode == 2) {
                        for (int i = 0; i < gridCount; i++) {
                            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                                canvas.drawBitmap(overlayBitmap, backgroundSrcRect, cellRects[i], fillPaint);
                            }
                        }
                    }
                }
            }
            // Cells are then drawn with the collage zoom about the output centre, shifted so
            // originX, originY lands at the top-left corner.
            matrix.postScale(layerScale, layerScale, outWidth / 2.0F, outHeight / 2.0F);
            matrix.preTranslate(-originX, -originY);
            canvas.setMatrix(matrix);
            // This layer must be closed by the matching restoreToCount after all cells, stickers
            // and drawings are drawn.
            int saveLayer = canvas.saveLayer(-baseWidth / layerScale, -baseHeight / layerScale, originX + baseSize / layerScale, originY + baseHeight / layerScale, null, Canvas.ALL_SAVE_FLAG);

            for (int i = 0; i < cellGroup.cells.length; i++) {
                boolean selected = i == cellGroup.getSelectedIndex();
                // With freeMode set, cells draw without the saved layer or the selection
                // highlight.
                if (CollageArtActivity.this.freeMode) {
                    cellGroup.cells[i].draw(canvas, outWidth, outHeight, false, false);
                } else {
                    CollageCell[] cells = cellGroup.cells;
                    cells[i].draw(canvas, outWidth, outHeight, saveLayer, selected, true, cells.length == 1);
                }
            }
            if (CollageArtActivity.this.stickerContainer != null) {
                // Stickers are drawn in view order without the zoom. Each is mapped by its own
                // matrix, shifted by the origin and scaled by ratio.
                for (int i = 0; i < CollageArtActivity.this.stickerContainer.getChildCount(); i++) {
                    Matrix childMatrix = new Matrix();
                    View child = CollageArtActivity.this.stickerContainer.getChildAt(i);
                    if (child instanceof StickerView) {
                        StickerView stickerView = (StickerView) child;
                        StickerData stickerData = stickerView.getStickerData();
                        childMatrix.set(stickerData.getMatrix());
                        childMatrix.postTranslate(-originX, -originY);
                        childMatrix.postScale(ratio, ratio);
                        canvas.setMatrix(childMatrix);
                        Bitmap savedStickerBitmap = stickerView.getSavedStickerBitmap();
                        if (savedStickerBitmap != null && !savedStickerBitmap.isRecycled()) {
                            canvas.drawBitmap(savedStickerBitmap, stickerData.xOffset, stickerData.yOffset, stickerView.stickerPaint);
                        }
                    } else if (child instanceof DrawingView) {
                        DrawingView drawingView = (DrawingView) child;
                        drawingView.setDrawingCacheEnabled(true);
                        childMatrix.postTranslate(-originX, -originY);
                        childMatrix.postScale(ratio, ratio);
                        canvas.setMatrix(childMatrix);
                        canvas.drawBitmap(drawingView.getDrawingCache(), drawingView.getxLeft(), 0.0F, drawingView.bitmapPaint);
                        Log.e("position", "left " + drawingView.getxLeft() + " top " + drawingView.getLeft());
                    } else if (child instanceof TextStickerView) {
                        TextData textData = ((TextStickerView) child).getTextData();
                        if (!textData.isUntransformed()) {
                            childMatrix.set(textData.getMatrix());
                        }
                        childMatrix.postTranslate(-originX, -originY);
                        childMatrix.postScale(ratio, ratio);
                        canvas.setMatrix(childMatrix);
                        // StateSaver draws the text, using the view width.
                        StateSaver.drawText(canvas, textData, viewWidth);
                    }
                }
            }
            // Pen layers from canvasLayout are drawn last, above stickers and text.
            if (CollageArtActivity.this.canvasLayout != null) {
                for (int i = 0; i < CollageArtActivity.this.canvasLayout.getChildCount(); i++) {
                    Matrix overlayMatrix = new Matrix();
                    View child = CollageArtActivity.this.canvasLayout.getChildAt(i);
                    if (child instanceof DrawingView) {
                        DrawingView drawingView = (DrawingView) child;
                        drawingView.setDrawingCacheEnabled(true);
                        overlayMatrix.postTranslate(-originX, -originY);
                        overlayMatrix.postScale(ratio, ratio);
                        canvas.setMatrix(overlayMatrix);
                        canvas.drawBitmap(drawingView.getDrawingCache(), drawingView.getxLeft(), 0.0F, drawingView.bitmapPaint);
                        Log.e("position", "left " + drawingView.getxLeft() + " top " + drawingView.getLeft());
                    }
                }
            }
            canvas.restoreToCount(saveLayer);
            // Named by the current time in milliseconds, and parent folders are created first so
            // the stream can open. When writing fails the error is printed and null is returned.
            String path = BrushBitmapLoader.getSavePath(CollageArtActivity.this) + String.valueOf(System.currentTimeMillis()) + ".jpg";
            new File(path).getParentFile().mkdirs();
            try (OutputStream fileOutputStream = new FileOutputStream(path)) {
                if (!output.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)) {
                    path = null;
                }
                fileOutputStream.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                path = null;
            } catch (IOException e) {
                e.printStackTrace();
                path = null;
            }
            // The output bitmap is recycled whether or not the write succeeded.
            output.recycle();
            return path;
        }

        // Steps through modes 0 -> 1 -> 2 -> 0
        public void cycleMode() {
            int mode = this.screenMode;
            if (mode == 0) {
                setCurrentMode(1);
            } else if (mode == 1) {
                setCurrentMode(2);
                // Entering mode 2 also recentres the collage after setCurrentMode.
                prepareLayout();
            } else {
                setCurrentMode(0);
            }
        }

        /**
         * Finds the last cell whose bounds contain the point, so later cells win where cells
         * overlap. It then completes a pending swap, deselects on a second tap of the same cell,
         * or shows the context menu. The chosen cell's x scale is cached in scaleFactor.
         */
        public final void selectCellAt(float x, float y, boolean fromTap) {
            int cellBefore = this.selectedCellIndex;
            for (int i = 0; i < cellGroups.get(cellIndex).cells.length; i++) {
                // Bounds are integer rectangles, so the coordinates are truncated.
                if (cellGroups.get(cellIndex).cells[i].bounds.contains((int) x, (int) y)) {
                    this.selectedCellIndex = i;
                }
            }
            // While a swap is pending, a tap on a different cell swaps the two cells and ends the
            // swap after one.
            if (CollageArtActivity.this.swapPending) {
                int currentCell = this.selectedCellIndex;
                if (cellBefore != currentCell && cellBefore > -1 && currentCell > -1) {
                    swapCells(currentCell, cellBefore);
                    CollageArtActivity.this.swapPending = false;
                }
            } else if (this.previousCell == this.selectedCellIndex && fromTap) {
                clearSelection();
            } else if (this.selectedCellIndex >= 0 && cellGroups.get(0).cells.length > 0) {
                CollageArtActivity.this.contextMenu.setVisibility(View.VISIBLE);
                CollageArtActivity.this.setMode(10, -1);
            }

            if (this.selectedCellIndex >= 0) {
                cellGroups.get(cellIndex).cells[this.selectedCellIndex].getMatrixValues(this.matrixValues);
                scaleFactor = this.matrixValues[0];
            }
            postInvalidate();
        }

        /**
         * Stores the mode, applies its settings and refits decorate views.
         */
        public final void setCurrentMode(int mode) {
            this.screenMode = mode;
            applyState();
            applyMatrixToStickers(getClipMatrix());
        }

        public final void applyGroupScale(int groupIndex, float distance, boolean enabled) {
            // Stored so later rebuilds and group switches reuse this spacing.
            this.dragDistance = distance;
            for (int i = 0; i < cellGroups.get(groupIndex).cells.length; i++) {
                // The spacing is the group's piece width over 500, times distance. For example,
                // width 250 and distance 10 give 5. viewWidth is passed for both dimensions.
                cellGroups.get(groupIndex).cells[i].setSpacing(pieceWidths.get(groupIndex) / 500.0F * distance, this.viewWidth, this.viewWidth);
                // Interactivity and visibility change only while freeMode is false.
                if (!CollageArtActivity.this.freeMode) {
                    cellGroups.get(groupIndex).cells[i].setInteractive(enabled, gridLocked);
                    cellGroups.get(groupIndex).cells[i].setVisible(enabled, gridLocked);
                }
            }
            postInvalidate();
        }
        public int sizeSetting;
        public int cellOffsetX;
        public int cellOffsetY;
        public Bitmap sourceBitmap;
        public Matrix startMatrix;
        public int centerIndex;
        /**
         * Size bar value at the start of an animation.
         */
        public int offsetBase;
        public Runnable invalidateTask;
        public float lastDistance;
        /**
         * Last corner radius, reapplied after layout rebuilds and group switches.
         */
        public float appliedCornerRadius;
        public boolean hasSelection;
        public int savedProgress;
        /**
         * Set on touch-down when the action handle of the selected free-mode cell is hit. On
         * release it opens the piece menu.
         */
        public boolean actionHandlePressed;
        public Paint redPaint;
        public int savedGroupIndex;
        public float savedLayoutValue;
        public GestureDetectorCompat gestureDetector;

        // Removes the photo at the given index and rebuilds every layout for the remaining photos
        public final void removePiece(int index, int size, int height) {
            CollageCell[] oldCells = this.cellGroups.get(0).cells;
            // An out-of-range index, including -1 for no selection, does nothing.
            if ((index < 0) || (index >= this.cellGroups.get(0).cells.length)) {
                return;
            }
            int k;

            Bitmap[] remainingCellBitmaps = new Bitmap[this.cellGroups.get(0).cells.length - 1];
            Bitmap[] remainingBitmaps = new Bitmap[this.cellGroups.get(0).cells.length - 1];

            int j = 0;
            // Copies the other cells' bitmaps and photos in order. Removing index 1 of 4 moves
            // slots 0, 2 and 3 to 0, 1 and 2.
            for (int i = 0; i < remainingCellBitmaps.length + 1; i++) {
                if (i != index) {
                    remainingCellBitmaps[j] = this.cellGroups.get(0).cells[i].getBitmap();
                    remainingBitmaps[j] = CollageArtActivity.this.bitmaps[i];
                    j++;
                }
            }
            // Both the photo and the cell bitmap of the removed slot are recycled.
            CollageArtActivity.this.bitmaps[index].recycle();
            this.cellGroups.get(0).cells[index].getBitmap().recycle();
            this.cellGroups.clear();
            this.pieceWidths.clear();

            // Layouts are rebuilt for one photo fewer, at size by size.
            LayoutBuilder layoutBuilder =
                LayoutBuilder.create(CollageArtActivity.this, remainingCellBitmaps.length, size,
                            size, CollageArtActivity.this.freeMode);

            // k is the number of cells per layout, taken from the first layout's points.
            k = layoutBuilder.layouts.get(0).points.size();
            CollageArtActivity.this.bitmaps = remainingBitmaps;
            for (int i = 0; i < layoutBuilder.layouts.size(); i++) {
                CollageCell[] newCells = new CollageCell[k];
                for (j = 0; j < remainingCellBitmaps.length; j++) {
                    boolean inRemovedList = false;
                    int borderWidth = -1;
                    // Cells named in the layout's removed list get a border width and the photo
                    // bitmap. The others get flags and a touch mode: 4 for the layout's special
                    // index and 1 otherwise.
                    if ((layoutBuilder.layouts.get(i).removedCells != null) && (!layoutBuilder.layouts.get(i).removedCells.isEmpty())) {
                        Iterator iterator = layoutBuilder.layouts.get(i).removedCells.iterator();

                        while (iterator.hasNext()) {
                            RemovedCell removedCell = (RemovedCell)iterator.next();
                            if (j == removedCell.index) {
                                borderWidth = removedCell.borderWidth;
                                inRemovedList = true;
                            }
                        }
                    }

                    if (inRemovedList) {
                        newCells[j] = new CollageCell(layoutBuilder.layouts.get(i).points.get(j), CollageArtActivity.this.bitmaps[j], null, this.cellOffsetX, this.cellOffsetY, CollageArtActivity.this.freeMode, j, false, CollageArtActivity.this.deleteIcon, CollageArtActivity.this.zoomIcon, this.viewWidth, layoutBuilder.layouts.get(i).isShaped(), borderWidth, size, size, CollageArtActivity.gridLocked);
                        if (CollageArtActivity.this.freeMode) newCells[j].setBorderDrawable(CollageArtActivity.this.borderDrawable);
                    }
                    else {
                        int cellTouchMode;
                        if (j == layoutBuilder.layouts.get(i).getSpecialIndex())
                            cellTouchMode = 4;
                        else {
                            cellTouchMode = 1;
                        }
                        newCells[j] = new CollageCell(layoutBuilder.layouts.get(i).points.get(j), remainingCellBitmaps[j], layoutBuilder.layouts.get(i).getCellFlags(j), this.cellOffsetX, this.cellOffsetY, CollageArtActivity.this.freeMode, j, true, CollageArtActivity.this.deleteIcon, CollageArtActivity.this.zoomIcon, this.viewWidth, cellTouchMode, layoutBuilder.layouts.get(i).isShaped(), size, size, CollageArtActivity.gridLocked);

                        if (CollageArtActivity.this.freeMode) newCells[j].setBorderDrawable(CollageArtActivity.this.borderDrawable);
                    }

                }

                // Free mode keeps the transforms of the cells that stay
                if (CollageArtActivity.this.freeMode) {
                    // Old cells before index keep their slot, and those after it shift down by
                    // one.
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
                this.pieceWidths.add(minWidthOf(newCells));
            }
            // Resets to the first layout and syncs the adapter's selection and list.
            this.cellIndex = (k = 0);
            CollageArtActivity.this.layoutAdapter.selectedIndex = k;
            CollageArtActivity.this.layoutAdapter.setLayouts(LayoutBuilder.countLayouts[
                    (remainingCellBitmaps.length - 1)]);
            CollageArtActivity.this.layoutAdapter.refresh();

            if (!CollageArtActivity.this.freeMode) {
                rebuildLayout(size, height);
            }
            clearSelection();
            invalidate();

            // With one photo left, the single-photo controls appear, spacing is removed and, when
            // unzoomed in grid mode, the view zooms to the default size.
            if (remainingCellBitmaps.length == 1) {
                CollageArtActivity.this.showBlurControls();
            }
            if (remainingCellBitmaps.length == 1) {
                applyGroupScale(0, 0.0F, false);
                if ((this.layerScale == 1.0F) && (!CollageArtActivity.this.freeMode))
                    applyZoom(0, this.animMatrix,
                            getResources().getInteger(beautyroom.beauty.body.photoeditor.R.integer.default_ssize_value), true);
            }
            // Dividers are rebuilt from the new cells at the scaled collage size.
            if (!CollageArtActivity.this.freeMode)
                buildPieceGroups((int) (this.scaleX * size),
                        (int) (this.scaleY * size));
        }

        /**
         * Turns the ratio aspectY / aspectX into scale factors, capped at 1.25 outside free mode
         * while keeping the ratio. A ratio of 2 gives scaleX 0.625 and scaleY 1.25. A ratio below
         * 1, such as 0.667, gives scaleX 1 and scaleY 0.667.
         */
        public PointF computeScale() {
            this.scaleX = (this.scaleY = 1.0F);
            this.scaleY = (CollageArtActivity.this.aspectY / CollageArtActivity.this.aspectX);
            if ((!CollageArtActivity.this.freeMode) && (this.scaleY > 1.25F)) {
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

            boolean hit = false;
            // The search runs from the end, so the topmost drawn cell wins.
            for (int i = count - 1; i >= 0; i--) {
                if (this.cellGroups.get(this.cellIndex).cells[i].contains(x, y)) {
                    this.selectedCellIndex = i;
                    hit = true;
                    break;
                }
            }

            // A miss, or a repeated tap on the selected cell when checkSame is set, deselects.
            if ((this.previousCell == this.selectedCellIndex) && (checkSame) || (!hit))
                clearSelection();
            else if ((this.selectedCellIndex >= 0) && (this.selectedCellIndex < count)) {
                CollageCell selectedCell = this.cellGroups.get(this.cellIndex).cells[this.selectedCellIndex];

                Bitmap selectedBitmap = CollageArtActivity.this.bitmaps[this.selectedCellIndex];
                CollageTemplateItem selectedItem = CollageArtActivity.this.photoItems[this.selectedCellIndex];
                // Rotates the current group's cells and the activity's bitmaps and photoItems
                // the same way so their indices stay aligned. With count 4 and selection 1, the
                // order becomes 0, 2, 3, 1.
                for (int i = 0; i < count; i++) {

                    if (i >= this.selectedCellIndex) {
                        CollageCell[] cells = this.cellGroups.get(this.cellIndex).cells;
                        if (i < count - 1) {
                            cells[i] = this.cellGroups.get(this.cellIndex).cells[(i + 1)];
                            CollageArtActivity.this.bitmaps[i] = CollageArtActivity.this.bitmaps[(i + 1)];
                            CollageArtActivity.this.photoItems[i] = CollageArtActivity.this.photoItems[(i + 1)];
                        }
                        else {
                            cells[i] = selectedCell;
                            CollageArtActivity.this.bitmaps[i] = selectedBitmap;
                            CollageArtActivity.this.photoItems[i] = selectedItem;
                        }
                    }
                }

                k = count - 1;

                // previousCell follows its cell through the rotation: the moved cell goes to the
                // end and later cells shift down.
                if (this.previousCell == this.selectedCellIndex)
                    this.previousCell = (count - 1);
                else if (this.previousCell > this.selectedCellIndex) {
                    this.previousCell = this.previousCell - 1;
                }
                this.selectedCellIndex = k;
                if ((this.selectedCellIndex >= 0) && (this.cellGroups.get(0).cells.length > 0)) {
                    CollageArtActivity.this.contextMenu.setVisibility(View.VISIBLE);
                    CollageArtActivity.this.setMode(10, -1);
                }
            }

            if (this.selectedCellIndex >= 0) {
                this.cellGroups.get(this.cellIndex).cells[this.selectedCellIndex].getMatrixValues(this.matrixValues);
                this.scaleFactor = this.matrixValues[0];
            }

            postInvalidate();
        }

        /**
         * Shows layout groupIndex, wrapping an index past the end to 0 and a negative one to the
         * last group. Corner radius, spacing and zoom are then reapplied to it, and the zoom
         * animates only when the size setting equals the default.
         */
        public void selectGroup(int groupIndex) {

            this.cellIndex = groupIndex;
            if (this.cellIndex >= this.cellGroups.size()) {
                this.cellIndex = 0;
            }
            if (this.cellIndex < 0) {
                this.cellIndex = (this.cellGroups.size() - 1);
            }

            applyCornerRadius(this.appliedCornerRadius);
            applyGroupScale(this.cellIndex, this.dragDistance, false);
            applyZoom(this.cellIndex, this.animMatrix, this.sizeSetting, this.sizeSetting == getResources().getInteger(beautyroom.beauty.body.photoeditor.R.integer.default_ssize_value));
            CollageArtActivity.this.applyMatrixToStickers(CollageArtActivity.this.getClipMatrix());
        }

        /**
         * Exchanges the bitmaps of two cells in every group and refits both with scale type 1. It
         * also swaps the matching photos and items, hides the swap hint and clears the selection.
         */
        public final void swapCells(int first, int second) {
            // Both bitmaps are read from group 0 before any cell changes, because the loop
            // overwrites them.
            Bitmap firstBitmap = this.cellGroups.get(0).cells[first].getBitmap();
            Bitmap secondBitmap = this.cellGroups.get(0).cells[second].getBitmap();

            for (int i = 0; i < this.cellGroups.size(); i++) {
                this.cellGroups.get(i).cells[first].setBitmap(secondBitmap, false, CollageArtActivity.gridLocked);
                this.cellGroups.get(i).cells[first].applyScaleType(1, CollageArtActivity.gridLocked);
                this.cellGroups.get(i).cells[second].setBitmap(firstBitmap, false, CollageArtActivity.gridLocked);
                this.cellGroups.get(i).cells[second].applyScaleType(1, CollageArtActivity.gridLocked);
            }
            // The activity arrays are swapped too, so bitmaps and photoItems stay parallel with
            // the cells.
            Bitmap firstPhoto = bitmaps[first];
            bitmaps[first] = bitmaps[second];
            bitmaps[second] = firstPhoto;

            CollageTemplateItem firstItem = photoItems[first];
            photoItems[first] = photoItems[second];
            photoItems[second] = firstItem;
            CollageArtActivity.this.swapHint.setVisibility(View.INVISIBLE);
            clearSelection();
        }

        /**
         * Applies scale type 0 to the current group's first cell. rebuildLayout uses it in screen
         * mode 2.
         */
        public final void resetFirstCell() {
            this.cellGroups.get(this.cellIndex).cells[0].applyScaleType(0, CollageArtActivity.gridLocked);
            invalidate();
            CollageArtActivity.this.applyMatrixToStickers(CollageArtActivity.this.getClipMatrix());
        }

        /**
         * Clears any pattern shader and fills with color. After construction fillPaint and
         * patternPaint are one object, so this also removes a pattern.
         */
        public void setFillColor(int color)
        {
            if (this.fillPaint == null) {
                this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            this.fillPaint.setShader(null);
            this.fillPaint.setColor(color);

            postInvalidate();
        }

        /**
         * Relays out the current cells for a new aspect. Scale and origin are recomputed, a fresh
         * LayoutBuilder supplies points per layout, and every cell of every group is rebuilt in
         * place while keeping its bitmap. Spacing, fit, corner radius, background crop and
         * dividers are then redone.
         */
        public final void rebuildLayout(int size, int height)
        {
            int count = this.cellGroups.get(0).cells.length;
            PointF scale = computeScale();
            prepareLayout();
            LayoutBuilder layoutBuilder =
                    LayoutBuilder.create(CollageArtActivity.this, count, (int)(scale.x * size),
                        (int)(scale.y * size), CollageArtActivity.this.freeMode);

            this.pieceWidths.clear();

            for (int i = 0; i < this.cellGroups.size(); i++) {
                // One-cell layouts rebuild cell 0 only.
                if (count == 1) {
                    this.cellGroups.get(i).cells[0].rebuild(
                            layoutBuilder.layouts.get(i).points.get(0), null, this.cellOffsetX,
                            this.cellOffsetY, CollageArtActivity.this.freeMode, 0,
                            (int)(scale.x * size), (int)(scale.y * size),
                            CollageArtActivity.gridLocked);
                }
                else {
                    for (int j = 0; j < count; j++) {
                        this.cellGroups.get(i).cells[j].rebuild(
                                layoutBuilder.layouts.get(i).points.get(j), null, this.cellOffsetX,
                                this.cellOffsetY, CollageArtActivity.this.freeMode, j,
                                (int)(scale.x * size), (int)(scale.y * size),
                                CollageArtActivity.gridLocked);
                    }
                }

                this.pieceWidths.add(minWidthOf(this.cellGroups.get(i).cells));
                applyGroupScale(i, this.dragDistance, false);
                if (!CollageArtActivity.this.freeMode)
                {
                    for (CollageCell cell : this.cellGroups.get(i).cells) {
                        // Scale type 1 is applied to each cell, as swapCells does.
                        cell.applyScaleType(1, CollageArtActivity.gridLocked);
                    }
                }
            }

            applyCornerRadius(this.appliedCornerRadius);
            if (this.sourceBitmap != null) {
                setBackgroundSize(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight());
            }

            if (!CollageArtActivity.this.freeMode) {
                buildPieceGroups((int)(scale.x * size), (int)(size * scale.y));
            }

            // Mode 2 refits the first cell, which also updates decorate views. Other modes redraw
            // and update them directly.
            if (this.screenMode == 2)
                resetFirstCell();
            else {
                postInvalidate();
                CollageArtActivity.this.applyMatrixToStickers(CollageArtActivity.this.getClipMatrix());
            }
        }

        /**
         * Applies an operation code to the selected cell of the current group and returns the
         * cell's result, which myClickHandler passes to showLimitMessage. Without a selection it
         * returns -1.
         */
        public final int applyToSelected(int mode)
        {
            if (this.selectedCellIndex < 0) {
                return -1;
            }
            int result = cellGroups.get(cellIndex).cells[selectedCellIndex].applyScaleType(mode, CollageArtActivity.gridLocked);

            invalidate();
            CollageArtActivity.this.applyMatrixToStickers(CollageArtActivity.this.getClipMatrix());
            return result;
        }

        /**
         * Refreshes every cell with the current lock flag, so a change from toggleGridLock takes
         * effect.
         */
        public final void refreshAllCells()
        {
            for (int i = 0; i < this.cellGroups.size(); i++)
                for (CollageCell cell : this.cellGroups.get(i).cells) {
                    cell.refresh(CollageArtActivity.gridLocked);
                }
        }

        // Switches the layout mode and restores or saves the settings of the previous mode
        public void applyState()
        {
            switch (screenMode) {
                case 0:
                    // Mode 0 restores the layout value, group and size saved when mode 1 was
                    // entered, back at 1:1.
                    CollageSettings.layoutValue = savedLayoutValue;
                    CollageArtActivity.this.aspectX = 1.0F;
                    CollageArtActivity.this.aspectY = 1.0F;
                    rebuildLayout(screenWidth, screenHeight);
                    selectGroup(savedGroupIndex);
                    // The saved size is restored only when the bar is at 0.
                    if (blurSeekBar.getProgress() == 0) {
                        applyZoom(0, animMatrix, savedProgress, true);
                        blurSeekBar.setProgress(savedProgress);
                    }
                    break;
                case 1:
                    // The first photo's aspect sets aspectX. A 1200x800 photo gives 1.5, and
                    // computeScale then yields scaleX 1 and scaleY 0.667.
                    CollageArtActivity.this.aspectX = ((float) bitmaps[0].getWidth() / bitmaps[0].getHeight());
                    CollageArtActivity.this.aspectY = 1.0F;
                    // Entering mode 1 saves the layout value, group and bar, so mode 0 can restore
                    // them.
                    savedLayoutValue = CollageSettings.layoutValue;
                    savedGroupIndex = cellIndex;
                    rebuildLayout(screenWidth, screenHeight);
                    savedProgress = blurSeekBar.getProgress();
                    applyZoom(
                            0, animMatrix, getResources()
                                    .getInteger(beautyroom.beauty.body.photoeditor.R.integer.default_ssize_value), true);
                    blurSeekBar.setProgress(0);
                    break;
                case 2:
                    // Mode 2 zeroes the layout value, re-renders the blur and shows the first
                    // group at 1:1.
                    CollageSettings.layoutValue = 0.0F;
                    renderLayer(CollageArtActivity.this.defaultBlurRadius, false);
                    CollageArtActivity.this.aspectX = 1.0F;
                    CollageArtActivity.this.aspectY = 1.0F;
                    rebuildLayout(screenWidth, screenHeight);
                    applyZoom(
                            0, animMatrix, getResources()
                                    .getInteger(beautyroom.beauty.body.photoeditor.R.integer.default_ssize_value), true);
                    blurSeekBar.setProgress(0);
                    selectGroup(0);
            }

            invalidate();
        }

        /**
         * Starts a zoom animation from the current size bar value, or 0 when there is no bar. The
         * matrix is saved, the frame counter reset and invalidateTask posted after 150 ms,
         * replacing any pending post.
         */
        public void scheduleAnim()
        {
            SeekBar seekBar = CollageArtActivity.this.sizeSeekBar;
            if (seekBar != null) {
                this.offsetBase = seekBar.getProgress();
            } else {
                this.offsetBase = 0;
            }
            this.startMatrix = new Matrix(this.animMatrix);

            this.animFrame = 0;
            removeCallbacks(this.invalidateTask);
            postDelayed(this.invalidateTask, 150L);
        }

        /**
         * Hides the context menu and clears the selection. contextMenu has to be assigned.
         */
        public void clearSelection()
        {
            CollageArtActivity.this.contextMenu.setVisibility(View.INVISIBLE);
            this.selectedCellIndex = -1;
            postInvalidate();
        }

        public Bitmap frameBitmap;
        public RectF frameRect;
        public float lastX;
        public float dividerLastX;
        public float lastY;
        public float dividerLastY;
        public boolean ready;
        /**
         * onDraw draws only while this is 5, its starting value.
         */
        public int drawMode = 5;
        public RectF topRect = new RectF();
        public int columnCount;
        public int rowCount;
        public int spaceSize;
        public RectF backgroundRect;
        public RectF bottomRect;
        public float insetWidth;
        public float insetHeight;
        public RectF collageRect;
        public Matrix screenMatrix;
        public RectF leftRect;
        public Paint handleStrokePaint;
        /**
         * One DividerGroup per cell group, built from cell pivots and used only outside free mode.
         */
        public ArrayList<DividerGroup> dividerGroups;
        public Matrix handleMatrix;
        public boolean snapped;
        public Paint backgroundPaint;
        public Paint handleFillPaint;
        public float handleRadius;
        public RectF rightRect;
        public Bitmap arrowBitmap;

        @Override
        public void onDraw(Canvas canvas) {
            if (drawMode == 5) {
                int width = getWidth();
                int height = getHeight();
                float widthF = width;
                // Insets are a quarter of the collage size. Height is scaleY times the view
                // width, so both sides scale with width.
                this.insetWidth = scaleX * widthF / 4.0F;
                insetHeight = scaleY * widthF / 4.0F;
                canvas.save();
                if (this.backgroundMode == 2) {
                    // Each repeated rectangle shrinks by one more step on every side. For example,
                    // an inset of 250 and gridCount 4 give a step of 50, so the rectangles
                    // shrink by 50, 100, 150 and 200.
                    float stepX = insetWidth / (gridCount + 1);
                    float stepY = insetHeight / (gridCount + 1);
                    int next;
                    for (int index = 0; index < this.gridCount; index = next) {
                        next = index + 1;
                        RectF rect = cellRects[index];
                        int startX = this.originX;
                        float step = next;
                        float dx = step * stepX;
                        int startY = this.originY;
                        float dy = step * stepY;
                        rect.set(startX + dx, startY + dy, startX + scaleX * widthF - dx, startY + scaleY * widthF - dy);
                    }
                }
                collageRect.set(originX, originY, originX + scaleX * widthF, originY + scaleY * widthF);
                // The whole view is first painted in the outside colour, then the background is
                // drawn inside collageRect.
                canvas.drawPaint(backgroundPaint);
                if (this.backgroundMode == 0) {
                    canvas.drawRect(collageRect, fillPaint);
                }
                if (this.overlayBitmap != null && !this.overlayBitmap.isRecycled()) {
                    if (this.backgroundMode == 1 || this.backgroundMode == 2) {
                        backgroundRect.set(collageRect);
                        canvas.drawBitmap(this.overlayBitmap, backgroundSrcRect, backgroundRect, bitmapPaint);
                        if (this.backgroundMode == 2) {
                            for (int index = 0; index < this.gridCount; index++) {
                                canvas.drawBitmap(this.overlayBitmap, backgroundSrcRect, cellRects[index], bitmapPaint);
                            }
                        }
                    }
                }
                if (!CollageArtActivity.this.freeMode) {
                    // Grid mode draws the cells through the zoom matrix.
                    canvas.setMatrix(animMatrix);
                }
                int saveLayer;
                if (!CollageArtActivity.this.freeMode) {
                    float margin = CollageSettings.layerMargin;
                    // The layer extends layerMargin past each horizontal edge and saves all
                    // canvas state. In free mode no layer is made and cells receive 0.
                    saveLayer = canvas.saveLayer(-margin, 0.0F, margin + widthF, height, null, Canvas.ALL_SAVE_FLAG);
                } else {
                    saveLayer = 0;
                }
                for (int index = 0; index < this.cellGroups.get(cellIndex).cells.length; index++) {
                    boolean selected = index == this.cellGroups.get(cellIndex).getSelectedIndex();
                    if (CollageArtActivity.this.freeMode) {
                        // Free-mode cells highlight by selectedCellIndex, while grid cells use the
                        // group's own selected index.
                        this.cellGroups.get(cellIndex).cells[index].draw(canvas, width, height, index == selectedCellIndex, snapped);
                    } else {
                        this.cellGroups.get(cellIndex).cells[index].draw(canvas, width, height, saveLayer, selected, false, this.cellGroups.get(cellIndex).cells.length == 1);
                    }
                }
                int handleIndex;
                if (!CollageArtActivity.this.freeMode && selectedCellIndex >= 0) {
                    handleIndex = 0;
                    // A selection frame is drawn only when the layout has more than one cell.
                    if (cellGroups.get(0).cells.length > 1) {
                        canvas.drawRect(this.cellGroups.get(cellIndex).cells[selectedCellIndex].bounds, selectionPaint);
                    }
                } else {
                    handleIndex = 0;
                }
                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                    canvas.drawBitmap(frameBitmap, null, frameRect, bitmapPaint);
                }
                if (CollageArtActivity.this.freeMode) {
                    // Cover everything outside the collage area
                    canvas.restore();
                    topRect.set(0.0F, 0.0F, canvas.getWidth(), collageRect.top);
                    leftRect.set(0.0F, collageRect.top, collageRect.left, collageRect.bottom);
                    this.rightRect.set(collageRect.right, collageRect.top, canvas.getWidth(), collageRect.bottom);
                    bottomRect.set(0.0F, collageRect.bottom, canvas.getWidth(), canvas.getHeight());
                    canvas.drawRect(topRect, backgroundPaint);
                    canvas.drawRect(leftRect, backgroundPaint);
                    canvas.drawRect(this.rightRect, backgroundPaint);
                    canvas.drawRect(bottomRect, backgroundPaint);
                } else {
                    float left;
                    float top;
                    // With originX 0 the collage spans the full width, so bands above and below
                    // are filled. With originY 0 it spans the full height, so bands left and right
                    // are filled. If both are non-zero the canvas is only restored.
                    if (this.originX == 0) {
                        canvas.restore();
                        canvas.setMatrix(screenMatrix);
                        canvas.drawRect(0.0F, 0.0F, viewWidth, this.originY, backgroundPaint);
                        left = this.originX;
                        top = this.originY + widthF * scaleY;
                        canvas.drawRect(left, top, viewWidth, viewHeight, backgroundPaint);
                    } else {
                        canvas.restore();
                        if (this.originY == 0) {
                            canvas.setMatrix(screenMatrix);
                            canvas.drawRect(0.0F, 0.0F, this.originX, viewHeight, backgroundPaint);
                            left = this.originX + widthF * scaleX;
                            top = this.originY;
                            canvas.drawRect(left, top, viewWidth, viewHeight, backgroundPaint);
                        }
                    }
                }
                if (!CollageArtActivity.this.freeMode) {
                    ArrayList<DividerGroup> groups = dividerGroups;
                    // Divider handles are drawn only outside free mode, in collage coordinates
                    // shifted by the offset.
                    if (groups != null && groups.get(cellIndex).showHandles) {
                        canvas.setMatrix(animMatrix);
                        canvas.translate(this.originX, this.originY);
                        ArrayList<Divider> dividers = dividerGroups.get(cellIndex).dividers;
                        if (dividers != null && !dividers.isEmpty()) {
                            for (; handleIndex < dividers.size(); handleIndex++) {
                                if (!dividers.get(handleIndex).locked) {
                                    // White, then the selected handle is recoloured.
                                    handleFillPaint.setColor(Color.WHITE);
                                    if (dividerGroups.get(cellIndex).selectedIndex == handleIndex) {
                                        handleFillPaint.setColor(ContextCompat.getColor(CollageArtActivity.this.context,
                                                beautyroom.beauty.body.photoeditor.R.color.collage_double_arrow_selected));
                                    }
                                    canvas.drawCircle(dividers.get(handleIndex).center.x, dividers.get(handleIndex).center.y, handleRadius, handleFillPaint);
                                    canvas.drawCircle(dividers.get(handleIndex).center.x, dividers.get(handleIndex).center.y, handleRadius, handleStrokePaint);
                                    // Place the arrow on the handle, turned along the divider
                                    handleMatrix.reset();
                                    handleMatrix.postTranslate(dividers.get(handleIndex).center.x - arrowBitmap.getWidth() / 2,
                                            dividers.get(handleIndex).center.y - arrowBitmap.getHeight() / 2);
                                    // The arrow is turned by -atan(1/slope), converted to degrees
                                    // with 180/pi. A slope of 1 gives -45.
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
            // Both detectors see every event before the manual handling, so pinch scaling and taps
            // run alongside moves.
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            // In free mode the rotation gesture detector also receives the event.
            if (freeMode) {
                collageLayout.onTouchEvent(event);
            }
            int action = event.getAction();
            // Each branch below handles one masked action (down, up, move, cancel, a secondary
            // pointer going up); other actions fall through to the matrix callback at the end.
            int actionMasked = action & MotionEvent.ACTION_MASK;
            int index = 0;
            if (actionMasked != MotionEvent.ACTION_DOWN) {
                if (actionMasked != MotionEvent.ACTION_UP) {
                    if (actionMasked != MotionEvent.ACTION_MOVE) {
                        if (actionMasked != MotionEvent.ACTION_CANCEL) {
                            if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
                                oldDistance = 0.0F;
                                // When the active pointer lifts, pointer 1 takes over if pointer 0
                                // lifted and pointer 0 otherwise. The last position moves to that
                                // pointer, which avoids a jump.
                                int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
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
                            activePointerId = -1;
                            rotating = false;
                            actionHandlePressed = false;
                        }
                    } else if (!actionHandlePressed) {
                        int pointerIndex = event.findPointerIndex(activePointerId);
                        float x = event.getX(pointerIndex);
                        float y = event.getY(pointerIndex);
                        if (!CollageArtActivity.this.freeMode) {
                            ArrayList<DividerGroup> groups = dividerGroups;
                            if (groups != null && !groups.isEmpty() && dividerGroups.get(cellIndex).showHandles && dividerGroups.get(cellIndex).selectedIndex >= 0) {
                                ArrayList<DividerGroup> currentGroups = dividerGroups;
                                if (currentGroups != null && !currentGroups.isEmpty()) {
                                    if (dividerGroups.get(cellIndex).selectedIndex >= 0) {
                                        animMatrix.getValues(matrixValues);
                                        // The divider moves by the change in collage-local
                                        // position since the last event, and that position becomes
                                        // the new reference.
                                        dividerGroups.get(cellIndex).moveBy(x - dividerLastX - this.originX, y - dividerLastY - this.originY);
                                        dividerLastX = x - this.originX;
                                        dividerLastY = y - this.originY;
                                        dividerGroups.get(cellIndex).commitMove();
                                        // Each cell is updated from its pivots, with spacing
                                        // reapplied and interaction enabled.
                                        for (; index < cellGroups.get(cellIndex).cells.length; index++) {
                                            cellGroups.get(cellIndex).cells[index].update(cellGroups.get(cellIndex).cells[index].pivot, CollageArtActivity.gridLocked);
                                            applyGroupScale(cellIndex, dragDistance, true);
                                        }
                                        invalidate();
                                    }
                                    // A divider drag consumes the move, so cells are not panned at
                                    // the same time.
                                    return true;
                                }
                            }
                        }
                        // A move with no selection tries to select the cell under the finger.
                        if (selectedCellIndex < 0) {
                            selectCellAt(x, y, false);
                        }
                        if (selectedCellIndex >= 0) {
                            if (CollageArtActivity.this.freeMode && rotating) {
                                this.pieceCenter = cellGroups.get(cellIndex).cells[selectedCellIndex].getCenter();
                                float[] center = this.pieceCenter;
                                float angle = -AppUtils.angleBetween(x, y, center[0], center[1]);
                                float rotation = rotationOf(cellGroups.get(cellIndex).cells[selectedCellIndex].matrix);
                                // The rotation step is skipped when the cell sits at a right angle
                                // and the finger has turned less than 4 degrees, which holds the
                                // snap.
                                if (rotation != 0.0F && rotation != 90.0F && rotation != 180.0F && rotation != -180.0F && rotation != -90.0F
                                        || !(Math.abs(startAngle - angle) < 4.0F)) {
                                    // Snap the rotation to a right angle when it comes within 4 degrees of one
                                    float target;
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
                                    cellGroups.get(cellIndex).cells[selectedCellIndex].rotate(startAngle - angle);
                                    startAngle = angle;
                                } else {
                                    snapped = true;
                                }
                                // Scales by the ratio of the finger's distance from the cell
                                // centre now to its distance at the last step. Below minScale only
                                // growth is allowed.
                                float distance = (float) Math.sqrt((x - pieceCenter[0]) * (x - pieceCenter[0]) + (y - pieceCenter[1]) * (y - pieceCenter[1]));
                                float startX = startPoint.x;
                                float dxSquared = (startX - pieceCenter[0]) * (startX - pieceCenter[0]);
                                float startY = startPoint.y;
                                float ratio = distance / (float) Math.sqrt(dxSquared + (startY - pieceCenter[1]) * (startY - pieceCenter[1]));
                                float scale = cellGroups.get(cellIndex).cells[selectedCellIndex].getScale();
                                float min = minScale;
                                if (scale >= min || scale < min && ratio > 1.0F) {
                                    cellGroups.get(cellIndex).cells[selectedCellIndex].scale(ratio, ratio);
                                    startPoint.set(x, y);
                                }
                            } else {
                                // Grid moves, and free moves that do not rotate, pan the cell by
                                // the finger delta.
                                cellGroups.get(cellIndex).cells[selectedCellIndex].translate(x - lastX, y - lastY, CollageArtActivity.gridLocked);
                                lastX = x;
                                lastY = y;
                            }
                            invalidate();
                        }
                    }
                } else {
                    // On up, the divider move is committed once more, cells are refitted, and the
                    // divider selection is cleared.
                    if (!CollageArtActivity.this.freeMode) {
                        ArrayList<DividerGroup> groups = dividerGroups;
                        if (groups != null && !groups.isEmpty() && dividerGroups.get(cellIndex).showHandles && dividerGroups.get(cellIndex).selectedIndex >= 0) {
                            dividerGroups.get(cellIndex).commitMove();
                            for (int pieceIndex = 0; pieceIndex < cellGroups.get(cellIndex).cells.length; pieceIndex++) {
                                cellGroups.get(cellIndex).cells[pieceIndex].update(cellGroups.get(cellIndex).cells[pieceIndex].pivot, CollageArtActivity.gridLocked);
                                applyGroupScale(cellIndex, dragDistance, true);
                            }
                            dividerGroups.get(cellIndex).selectedIndex = -1;
                        }
                    }
                    snapped = false;
                    activePointerId = -1;
                    if (actionHandlePressed) {
                        CollageArtActivity.this.showPieceMenu();
                    }
                    rotating = false;
                    actionHandlePressed = false;
                    invalidate();
                }
            } else {
                // Remembers the selection from before this touch, before selectCellAt may change
                // it.
                previousCell = selectedCellIndex;
                float x = event.getX();
                float y = event.getY();
                lastX = x;
                lastY = y;
                snapped = false;
                activePointerId = event.getPointerId(0);
                if (CollageArtActivity.this.freeMode && selectedCellIndex >= 0) {
                    startPoint.set(x, y);
                    this.pieceCenter = cellGroups.get(cellIndex).cells[selectedCellIndex].getCenter();
                    float[] center = this.pieceCenter;
                    if (center != null) {
                        startAngle = -AppUtils.angleBetween(x, y, center[0], center[1]);
                    }
                    // These hit tests decide whether the touch rotates and scales the cell or
                    // opens its menu on release.
                    rotating = cellGroups.get(cellIndex).cells[selectedCellIndex].hitsRotateHandle(x, y);
                    actionHandlePressed = cellGroups.get(cellIndex).cells[selectedCellIndex].hitsActionHandle(x, y);
                } else {
                    selectCellAt(x, y, false);
                }
                if (!CollageArtActivity.this.freeMode) {
                    ArrayList<DividerGroup> groups = dividerGroups;
                    if (groups != null && !groups.isEmpty() && dividerGroups.get(cellIndex).showHandles) {
                        // Map the touch point into collage coordinates to find the touched divider handle
                        animMatrix.getValues(matrixValues);
                        float scale = matrixValues[0];
                        float translateX = matrixValues[2];
                        float translateY = matrixValues[5];
                        dividerLastX = x - originX;
                        dividerLastY = y - originY;
                        // Inverts animMatrix by reading only scale (matrixValues[0]) and translation
                        // (matrixValues[2], matrixValues[5]), so it holds only while that matrix has no
                        // rotation or skew. For example, scale 2, translateX 100, x 300 and
                        // originX 20 give localX = (300 - 100) / 2 - 20 = 80.
                        float localX = (x - translateX) / scale - originX;
                        float localY = (y - translateY) / scale - originY;
                        dividerGroups.get(cellIndex).selectedIndex = -1;
                        for (; index < dividerGroups.get(cellIndex).dividers.size(); index++) {
                            Divider divider = dividerGroups.get(cellIndex).dividers.get(index);
                            // The hit radius is twice the handle radius in collage units. When
                            // several dividers match, the later one wins.
                            if (divider.isHit(localX, localY, handleRadius * 2.0F / scale) && !divider.locked) {
                                dividerGroups.get(cellIndex).selectedIndex = index;
                            }
                        }
                        if (dividerGroups.get(cellIndex).selectedIndex >= 0) {
                            invalidate();
                        }
                        // Grid touch-downs with handles visible stop here and skip the decorate
                        // update below.
                        return true;
                    }
                }
            }
            // Other events end by refitting decorate views to the clip matrix.
            applyMatrixToStickers(getClipMatrix());
            return true;
        }

        public float cellRatio;
        public CollageCell selectedCell;
        public float scaleStep = 0.1f;
        public int gridType;
        /**
         * Milliseconds per animation frame for AnimationTask.
         */
        public int frameDivisor;
        public float currentAngle;
        public int frameDelay;
        public long lastTime;

        protected CollageView(Context context) {
            super(context);
        }

        /** Builds one cell group per layout for the loaded photos, at width x height of the screen. */
        public CollageView(Context context, int width, int height) {
            super(context);
            viewWidth = width;
            viewHeight = height;
            animMatrix = new Matrix();
            screenMatrix = new Matrix();
            handleMatrix = new Matrix();
            matrixValues = new float[9];
            startPoint = new PointF();
            dirtyRect = new Rect();
            backgroundSrcRect = new Rect();
            collageRect = new RectF();
            backgroundRect = new RectF();
            leftRect = new RectF();
            rightRect = new RectF();
            bottomRect = new RectF();
            // One rectangle per possible cascade copy, sized by the cascade bar's max, so that bar
            // has to be assigned before the view is built.
            cellRects = new RectF[cascadeNumberSeekBar.getMax() + 1];
            for (int i = 0; i < cellRects.length; i++) {
                cellRects[i] = new RectF();
            }
            gridCount = 1;
            bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // patternPaint and fillPaint are the same paint.
            patternPaint = fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setColor(Color.WHITE);
            backgroundPaint = new Paint();
            backgroundPaint.setColor(ContextCompat.getColor(context, R.color.collage_outside));
            selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            selectionPaint.setStyle(Paint.Style.STROKE);
            selectionPaint.setStrokeWidth(4);
            selectionPaint.setColor(ContextCompat.getColor(context, R.color.collage_double_arrow_selected));
            handleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            handleStrokePaint = new Paint(selectionPaint);
            handleRadius = 12 * density;
            arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.collage_double_arrow);
            selectedCellIndex = -1;
            previousCell = -1;
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            gestureDetector = new GestureDetectorCompat(context, new CollageGestureListener());
            collageLayout = new CollageLayout(new RotationListener());
            cellGroups = new ArrayList<>();
            pieceWidths = new ArrayList<>();
            // The scale has to be known before prepareLayout centres the collage and before the
            // layouts are built at the scaled size.
            computeScale();
            prepareLayout();
            int collageWidth = (int) (scaleX * width), collageHeight = (int) (scaleY * width);
            // bitmaps must be loaded, and each layout gets one cell per photo.
            LayoutBuilder layoutBuilder = LayoutBuilder.create(CollageArtActivity.this, bitmaps.length, collageWidth, collageHeight, freeMode);
            for (LayoutBuilder.Layout layout : layoutBuilder.layouts) {
                CollageCell[] cells = new CollageCell[bitmaps.length];
                for (int j = 0; j < cells.length; j++) {
                    cells[j] = new CollageCell(layout.points.get(j), bitmaps[j], layout.getCellFlags(j), cellOffsetX, cellOffsetY,
                            freeMode, j, true, deleteIcon, zoomIcon, viewWidth, 1, layout.isShaped(),
                            collageWidth, collageHeight, gridLocked);
                    if (freeMode) {
                        cells[j].setBorderDrawable(borderDrawable);
                    }
                }
                CollageGroup group = new CollageGroup(cells);
                group.layoutData = layout.layoutData;
                cellGroups.add(group);
                pieceWidths.add(minWidthOf(cells));
            }
            if (!freeMode) {
                buildPieceGroups(collageWidth, collageHeight);
            }
            // Starts at size 0, the largest fit.
            applyZoom(0, animMatrix, 0, false);
        }

        /** Centres the collage (scaleX x scaleY of the width) between the header and the tool bar. */
        public void prepareLayout() {
            float available = viewHeight - canvasTop - bottomBarHeight;
            originX = (int) ((viewWidth - scaleX * viewWidth) / 2);
            // With a 1080 by 1920 view, density 3 and a 1:1 ratio, the available height is 1224,
            // originX is 0 and originY is 276 + 72 = 348.
            originY = (int) (canvasTop + (available - scaleY * viewWidth) / 2);
            cellOffsetX = originX;
            cellOffsetY = originY;
        }

        /** Size bar: 0 shows the collage as large as fits, 100 at half that size. */
        public float zoomProcessor(int index, int zoom, boolean animate) {
            float available = viewHeight - canvasTop - bottomBarHeight;
            // With 1224 pixels available and a collage height of 1080, the fit is 1. Zoom 45 then
            // gives 0.775 and zoom 100 gives 0.5.
            return Math.min(1.0f, available / (scaleY * viewWidth)) * (1.0f - zoom / 200.0f);
        }

        /** The part of the background picture shown: centred, in the collage's proportions. */
        public void setBackgroundSize(float width, float height) {
            float aspect = scaleX / scaleY;
            // A 2000 by 1000 picture for a square collage gives a 1000 by 1000 crop starting at x
            // 500.
            float cropWidth = Math.min(width, height * aspect);
            float cropHeight = cropWidth / aspect;
            backgroundSrcRect.set((int) ((width - cropWidth) / 2), (int) ((height - cropHeight) / 2), (int) ((width + cropWidth) / 2),
                    (int) ((height + cropHeight) / 2));
        }

        /**
         * Smallest horizontal distance between the first two pivots across the cells. An empty
         * array gives Float.MAX_VALUE.
         */
        public float minWidthOf(CollageCell[] cells) {
            float min = Float.MAX_VALUE;
            for (CollageCell cell : cells) {
                min = Math.min(min, Math.abs(cell.pivot[1].x - cell.pivot[0].x));
            }
            return min;
        }

        /**
         * Replaces dividerGroups with one DividerGroup per cell group, built from each cell's
         * pivot points at the given size.
         */
        public void buildPieceGroups(int width, int height) {
            dividerGroups = new ArrayList<>();
            for (CollageGroup group : cellGroups) {
                PointF[][] corners = new PointF[group.cells.length][];
                for (int i = 0; i < corners.length; i++) {
                    corners[i] = group.cells[i].pivot;
                }
                dividerGroups.add(new DividerGroup(corners, width, height));
            }
        }

        /**
         * Stores radius so later rebuilds reuse it, and sets it on every cell of every group.
         */
        public void applyCornerRadius(float radius) {
            appliedCornerRadius = radius;
            for (CollageGroup group : cellGroups) {
                for (CollageCell cell : group.cells) {
                    cell.setCornerRadius(radius);
                }
            }
            invalidate();
        }

        /** Rotation of a matrix in whole degrees. */
        public float rotationOf(Matrix matrix) {
            matrix.getValues(matrixValues);
            // Reads the angle from the skew-y and scale-x entries. A 90-degree turn gives 90.
            return Math.round(Math.toDegrees(Math.atan2(matrixValues[Matrix.MSKEW_Y], matrixValues[Matrix.MSCALE_X])));
        }

        /** The same angle in (-180, 180]. */
        public float normalizeAngle(float angle) {
            angle %= 360;
            // For example, 270 becomes -90 and -180 becomes 180.
            return angle > 180 ? angle - 360 : angle <= -180 ? angle + 360 : angle;
        }

        /** Size bar value at an animation frame: from the starting value back to 0. */
        public int spacingForIndex(int frame) {
            // With offsetBase 40 and 10 frames, frame 5 gives 20 and frames past the end give 0.
            // Math.max(1, ...) keeps the divisor above zero.
            return offsetBase - offsetBase * Math.min(frame, animFrameCount) / Math.max(1, animFrameCount);
        }

        /**
         * Pinch-scales the selected cell by the detector's factor for each event, clamped to 0.1
         * to 5.
         */
        public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

            public ScaleListener() {
            }

            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                CollageCell cell;
                if (selectedCellIndex >= 0) {
                    scaleFactor = scaleGestureDetector.getScaleFactor();
                    if (scaleGestureDetector.isInProgress()) {
                        scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                        cell = cellGroups.get(cellIndex).cells[selectedCellIndex];
                    } else {
                        scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                        cell = cellGroups.get(cellIndex).cells[selectedCellIndex];
                    }
                    selectedCell = cell;
                    // When freeMode is set, the cell scales without a pivot. Otherwise it scales
                    // around its own centre.
                    if (CollageArtActivity.this.freeMode) {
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

        /**
         * Applies two-finger rotation to the selected cell and snaps to right angles within 4
         * degrees, like the single-finger handle in onTouchEvent.
         */
        public class RotationListener implements CollageLayout.CollageLayoutListener {

            public void onRotate(CollageLayout collageLayout) {
                if (selectedCellIndex >= 0) {
                    float newAngle = collageLayout.getRotation();
                    selectedCell = cellGroups.get(cellIndex).cells[selectedCellIndex];
                    // Counter-clockwise, as the gesture reports its turn; rotate() turns clockwise.
                    float selectedAngle = normalizeAngle(-selectedCell.rotation);
                    // Already at a right angle with less than 4 degrees of turn, the cell stays
                    // put, so the snap holds.
                    if ((selectedAngle == 0f || selectedAngle == 90f || selectedAngle == 180f || selectedAngle == -180f || selectedAngle == -90f) && Math.abs(currentAngle - newAngle) < 4.0f) {
                        snapped = true;
                        return;
                    }
                    if (Math.abs((selectedAngle - currentAngle) + newAngle) < 4.0f) {
                        newAngle = currentAngle - selectedAngle;
                        snapped = true;
                    }
                    else if (Math.abs(90f - ((selectedAngle - currentAngle) + newAngle)) < 4.0f) {
                        newAngle = (currentAngle + 90f) - selectedAngle;
                        snapped = true;
                    }
                    else if (Math.abs(180f - ((selectedAngle - currentAngle) + newAngle)) < 4.0f) {
                        newAngle = (currentAngle + 180f) - selectedAngle;
                        snapped = true;
                    }
                    else if (Math.abs(-180f - ((selectedAngle - currentAngle) + newAngle)) < 4.0f) {
                        newAngle = (currentAngle - 180f) - selectedAngle;
                        snapped = true;
                    }
                    else if (Math.abs(-90f - ((selectedAngle - currentAngle) + newAngle)) < 4.0f) {
                        newAngle = (currentAngle - 90f) - selectedAngle;
                        snapped = true;
                    } else {
                        snapped = false;
                    }
                    // Turns by the change since the last callback and stores the new reference
                    // angle.
                    selectedCell.rotate(currentAngle - newAngle);
                    currentAngle = newAngle;
                    invalidate();
                    requestLayout();
                }
            }
        }

        /**
         * Steps the size animation. The frame advances by the elapsed frame count, at least 1, and
         * the view zooms to spacingForIndex for that frame. It reposts itself after frameDelay
         * until animFrameCount is reached, then restores the matrix saved by scheduleAnim and
         * redraws the first cell's area.
         */
        public class AnimationTask implements Runnable {

            public void run() {
                long nanoTime = System.nanoTime();
                // frames elapsed since the last step, measured in milliseconds per frame
                int elapsedFrames = (int) ((nanoTime - lastTime) / 1E06F) / frameDivisor;
                boolean running = true;
                int step = elapsedFrames <= 0 ? 1 : elapsedFrames;
                animFrame = animFrame == 0 ? animFrame + 1 : animFrame + step;
                CollageView.this.applyZoom(0, animMatrix, spacingForIndex(animFrame), false);
                if (animFrame >= animFrameCount) {
                    isAnimating = false;
                    running = false;
                }
                if (running) {
                    postDelayed(this, frameDelay);
                } else {
                    animMatrix.set(startMatrix);
                }
                cellGroups.get(cellIndex).cells[0].bounds.roundOut(dirtyRect);
                invalidate(dirtyRect);
                lastTime = System.nanoTime();
            }
        }
    }

    public CollageBinding binding;
    public float lastTouchX;
    public float lastTouchY;
    public CollageConfig collageConfig;
    public SeekBar brushSizeSeekBar;
    public RelativeLayout mainLayout;
    public TextView brushSizeText;
    public CircleSizePaint circleSizePaint;
    public CollageImageHolder backgroundHolder;
    public SeekBar borderSeekBar;
    public LinearLayout optionsLayout;
    public View containerView;
    public View overlayView;
    public ImageView imageView;
    public DrawingView drawingView;
    public int currentMode = 11;
    public DialogInterface.OnClickListener dialogClickListener = new ConfirmClickListener();
    public SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBarListener();
    public float ratioWidth = 1.0F;
    public float ratioHeight = 1.0F;
    public boolean isProcessing = false;
    public int stickerFragmentContainerId = beautyroom.beauty.body.photoeditor.R.id.sticker_grid_fragment_container;

    /**
     * Same scanner client as MediaScanClient. SaveCollageTask creates one per saved file, with a
     * null type.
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

    /**
     * Every child added to a container using this listener has to be a DecorateView, because it
     * casts without a check.
     */
    public class StickerHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem item) {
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
    public ViewGroup toolContainer;
    public DialogInterface.OnClickListener onAlertClick = new ConfirmClickListener();
    public float ratioValue;
    public int resetValue;
    public LinearLayout toolbarLayout;
    public int layoutWidth;
    public int layoutHeight;
    public ToolPanel toolPanel;
    public int currentTab;
    public CollageLayout collageLayout;
    public TextView sizeText;
    public NinePatchDrawable shadowDrawable;
    public ImageButton menuButton;
    public Button[] tabButtons;
    public SeekBar spaceSeekBar;
    public FrameLayout container;
    public View footerView;
    public View headerView;
    public SeekBar ratioSeekBar;
    public Animation slideInAnimation;
    public TextView titleText;
    public Animation slideOutAnimation;
    public SeekBar shadowSeekBar;
    public SeekBar rotateSeekBar;
    public boolean changed = false;
    public int requestCode = 11;
    public FragmentActivity fragmentActivity = this;
    public int defaultSize = 14;
    public Bitmap backgroundBitmap = null;
    public Bitmap frameBitmap = null;
    public float scaleValue = 1.0F;
    public float zoomValue = 1.0F;
    public boolean loaded = false;
    public int textFragmentContainerId = beautyroom.beauty.body.photoeditor.R.id.collage_text_view_fragment_container;
    public ViewGroup containerGroup;

    /**
     * One listener for most collage and sticker bars, dispatching on the bar's id. Corner,
     * spacing, size, opacity, sticker blur, cascade count and border apply at once. The two
     * background blur bars re-render while dragging after more than 350 ms have passed and once
     * more on release, while motion blur and focal zoom apply on release.
     */
    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        public void onStartTrackingTouch(SeekBar seekBar) {
            // Starting a drag resets the clock, so no blur renders until more than 350 ms of
            // dragging have passed.
            CollageArtActivity.this.lastBlurTime = System.currentTimeMillis();
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getId() == R.id.seekbar_round) {
                if (collageView != null) {
                    collageView.applyCornerRadius(progress);
                }
            } else if (seekBar.getId() == R.id.seekbar_padding) {
                if (collageView != null) {
                    collageView.applyGroupScale(collageView.cellIndex, progress, false);
                }
            } else if (seekBar.getId() == R.id.seekbar_size) {
                if (collageView != null) {
                    collageView.applyZoom(collageView.cellIndex, collageView.animMatrix, progress, false);
                }
            } else if (seekBar.getId() != R.id.seekbar_collage_blur) {
                if (seekBar.getId() == R.id.seekbar_sticker_opacity) {
                    if (CollageArtActivity.this.stickerView != null) {
                        CollageArtActivity.this.stickerView.setBitmapAlpha(progress);
                    }
                } else if (seekBar.getId() == R.id.seekbar_sticker_blur) {
                    if (CollageArtActivity.this.stickerView != null) {
                        CollageArtActivity.this.stickerView.setBlurSticker((int) AppUtils.toBlurRadius(progress));
                    }
                } else if (seekBar.getId() == R.id.seekbar_cascade_number) {
                    if (collageView != null) {
                        // Progress 0 gives one cascade copy.
                        collageView.gridCount = (progress + 1);
                        collageView.invalidate();
                    }
                } else if (seekBar.getId() == R.id.seekbar_collage_border) {
                    if (density <= 0.0f) {
                        density = 1.0f;
                    }
                    // Progress 1 gives a width of 0, and progress 11 at density 2 gives 8.
                    CollageSettings.borderWidth = ((float) (progress - 1)) * density * 0.4f;
                    if (collageView != null) {
                        collageView.invalidate();
                    }
                }
            }
            if (seekBar.getId() == R.id.seekbar_collage_blur || seekBar.getId() == R.id.seekbar_collage_blur_cascade) {
                if (System.currentTimeMillis() - CollageArtActivity.this.lastBlurTime > 350) {
                    CollageArtActivity.this.lastBlurTime = System.currentTimeMillis();
                    // Progress 60 gives radius 15, and values above 100 are capped at 25.
                    float blurRadius = ((float) progress) / 4.0f;
                    if (blurRadius > 25.0f) {
                        blurRadius = 25.0f;
                    }
                    if (blurRadius < 0.0f) {
                        blurRadius = 0.0f;
                    }
                    boolean isCascade = seekBar.getId() == R.id.seekbar_collage_blur_cascade;
                    if (isCascade) {
                        if (blurCascadeBar != null) {
                            blurCascadeBar.setProgress(progress);
                        }
                    } else if (blurBar != null) {
                        blurBar.setProgress(progress);
                    }
                    if (collageView != null) {
                        collageView.renderLayer((int) blurRadius, isCascade);
                    }
                }
            }
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress;
            if (seekBar.getId() != R.id.seekbar_collage_blur && seekBar.getId() != R.id.seekbar_collage_blur_cascade) {
                if (seekBar.getId() == R.id.seekbar_sticker_motion_blur_distance || seekBar.getId() == R.id.seekbar_sticker_motion_blur_angle) {
                    if (CollageArtActivity.this.stickerView != null) {
                        // Distance is progress / 10 and angle is progress * 0.45 degrees, so 200
                        // gives 90 degrees.
                        float distance = ((float) CollageArtActivity.this.motionBlurDistanceSeekBar.getProgress()) / 10.0f;
                        float angle = ((float) CollageArtActivity.this.motionBlurAngleSeekBar.getProgress()) * 0.45f;
                        CollageArtActivity.this.stickerView.setMotionBlur(distance, angle);
                    }
                } else if (seekBar.getId() == R.id.seekbar_sticker_focal_zoom_vertical || seekBar.getId() == R.id.seekbar_sticker_focal_zoom_horizontal) {
                    if (CollageArtActivity.this.stickerView != null) {
                        CollageArtActivity.this.stickerView.setFocalZoom(CollageArtActivity.this.focalZoomHorizontalSeekBar.getProgress(), CollageArtActivity.this.focalZoomVerticalSeekBar.getProgress());
                    }
                }
            } else {
                // Release renders once with the final value, without the time check.
                progress = seekBar.getProgress();
                float blurRadius = ((float) progress) / 4.0f;
                if (blurRadius > 25.0f) {
                    blurRadius = 25.0f;
                }
                if (blurRadius < 0.0f) {
                    blurRadius = 0.0f;
                }
                boolean isCascade = seekBar.getId() == R.id.seekbar_collage_blur_cascade;
                if (isCascade) {
                    if (blurCascadeBar != null) {
                        blurCascadeBar.setProgress(progress);
                    }
                } else if (blurBar != null) {
                    blurBar.setProgress(progress);
                }
                if (collageView != null) {
                    collageView.renderLayer((int) blurRadius, isCascade);
                }
            }
        }
    }
}
