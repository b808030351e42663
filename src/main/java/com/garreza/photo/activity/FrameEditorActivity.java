/*
 * Runs a one-photo editor screen: it loads a picture, shows it in the inner BlurEraserView with an
 * optional frame overlay and black mask, and lets the user stack stickers, text, overlays and a
 * watermark above it. onCreate wires the views in a fixed order, and applyIntentExtras then opens
 * whichever tool the launch extras ask for. Most tool fragments start from filteredBitmap when it
 * is live and bitmapSource is 0 or 2, otherwise from sourceBitmap. Most of them hand their result
 * to setBlurEraserBitmap, which makes it the new photo. sourceBitmap, filteredBitmap, frameBitmap,
 * frameMask and imageMatrix are shared between the activity and the view and are read on every
 * draw; saving renders photo, stickers and watermark into a larger bitmap on a background task and
 * writes it to external storage.
 */
package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.BitmapFactory.Options;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PatternAdapter;
import app.editor.core.view.sticker.CollageEditor;
import app.ui.editor.BlurEffectFragment;
import app.ui.editor.BlurFragment;
import app.ui.editor.BrushFragment;
import app.ui.editor.CropFragment;
import app.ui.editor.CutEraserStubFragment;
import app.ui.editor.EditorToolFragment;
import app.ui.editor.FilterFragment;
import app.ui.editor.FullFragment;
import app.ui.editor.GlitchFragment;
import app.ui.editor.MotionFragment;
import app.ui.editor.StickerFragment;
import app.ui.util.MatrixUtils;
import app.ui.editor.util.ScreenUtils;
import beautyroom.beauty.body.photoeditor.R;
import com.garreza.photo.activity.PipFragment;
import com.garreza.photo.custom.CircleSizePaint;
import com.garreza.photo.widgets.canvas.WaterMarkView;
import com.garreza.photo.widgets.textsticker.DecorateView;
import com.garreza.photo.widgets.textview.TextViewMainFont;
import com.google.android.gms.ads.AdSize;
import photo.editor.app.common.EventTracker;
import app.ui.editor.helper.AppConfig;
import app.data.AppData;
import app.editor.core.view.sticker.SkewController;
import app.collage.core.base.task.AutoSaver;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import editor.collage.core.view.layout.CollageLayout;
import base.collage.app.view.sticker.StickerData;
import app.ui.editor.model.text.TextData;
import base.collage.app.view.text.TextStickerView;
import permissions.dispatcher.PermissionRequest;
import app.ads.core.nativead.loader.AdUtils;
import app.collage.base.common.model.decorate.DecorateItem;
import app.collage.core.base.model.params.CollageTemplateItem;
import photo.editor.app.common.ItemLoader;
import photo.editor.app.data.AssetCache;
import app.editor.core.permission.PermissionHelper;
import photo.editor.core.adapter.BrushAdapter;
import photo.editor.core.adapter.ColorAdapter;
import photo.editor.core.adapter.WatermarkAdapter;
import photo.editor.core.data.StickerRepository;
import app.common.DialogUtils;
import app.util.PremiumUtils;
import photo.editor.core.fragment.FrameImageFragment;
import photo.editor.core.util.AdsConfig;
import app.ui.editor.util.AppUtils;
import lib.editor.core.util.CollageBinding;
import photo.editor.core.util.PathUtils;
import photo.editor.core.util.SessionUtils;
import app.editor.core.view.state.StateSaver;
import photo.editor.core.view.overlay.OverlayItemView;
import app.ui.editor.view.material.BrushAsset;
import photo.editor.core.view.sticker.EraserView;
import app.ui.editor.view.material.StickerCallback;
import photo.editor.core.view.sticker.StickerRestoreView;
import photo.editor.core.view.sticker.StickerView;
import lib.common.core.media.image.util.picker.ImagePicker;
import lib.decor.core.sticker.kit.item.DecorateMatrix;
import base.editor.lib.core.photo.utils.io.BrushBitmapLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is also the StickerCallback for the sticker picker. onItemSelected turns each
 * picked BrushAsset into a StickerView inside stickerContainer, while the inner BlurEraserView
 * draws the photo and frame beneath that container and FrameEditorSaveTask exports both layers
 * together.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends FragmentActivity implements StickerCallback {


    /**
     * Boolean launch extras. applyIntentExtras reads all seven but acts only on the first one that
     * is true, checked in the order motion, PIP, glitch, splash, brush, crop, blur. When none is
     * set it falls back to the frame, overlay or sticker selection extras instead.
     */
    private static final String EXTRA_OPEN_MOTION = "openMotion";
    private static final String EXTRA_OPEN_PIP = "openPIP";
    private static final String EXTRA_OPEN_GLITCH = "openGlitch";
    private static final String EXTRA_OPEN_SPLASH = "openSplash";
    private static final String EXTRA_OPEN_BRUSH = "openBrush";
    private static final String EXTRA_OPEN_CROP = "openCrop";
    private static final String EXTRA_OPEN_BLUR = "openBlur";

    /**
     * Boolean launch extras checked only after the launch tool has been opened. A flag here
     * therefore hides its button even when the same launch just made that button visible, as when
     * openGlitch and hideGlitch are both set.
     */
    private static final String EXTRA_HIDE_BLUR = "hideBlur";
    private static final String EXTRA_HIDE_GLITCH = "hideGlitch";
    private static final String EXTRA_HIDE_EFFECT = "hideEffect";

    /**
     * Tag for the single FrameImageFragment. showFrameFragment adds it under this tag, and
     * applyIntentExtras and the 2312 branch of onActivityResult look it up again by tag rather
     * than trusting whatever the frameImageFragment field holds.
     */
    private static final String IMAGE_HELPER_TAG = "frameImageFragment";

    /**
     * Action codes passed to onSaveOption and on into FrameEditorSaveTask. actionSave finishes the
     * activity after a successful save, actionShare sends the file with ACTION_SEND, and
     * actionOpen opens the save-and-share screen. The constructor assigns the same values again.
     */
    public int actionSave = 4;
    public int actionShare = 5;
    public int actionOpen = 3;

    /**
     * Sticker list fragment shown in the shop container. setupShopFragment creates it once under
     * the tag ShopFragmentTab; selectSticker and the 2311 shop result call into it only while it
     * is non-null, so an early call simply does nothing.
     */
    public StickerFragment pipTool;

    /**
     * Both fields refer to this activity; inner classes and lambdas use them as the host activity
     * and as the Context.
     */
    public FragmentActivity hostActivity = this;
    public Context appContext = this;

    /**
     * Tab buttons, filled lazily by initToolButtons. Index i is the tab of tool page i that
     * showToolPage shows and also the entry i of normalIconResIds and selectedIconResIds, so the
     * three must keep the same order and the same length of nine.
     */
    public Button[] toolButtons;

    public RelativeLayout blendOptionsLayout;
    public LinearLayout focalZoomPanel;
    public LinearLayout blurLayout;
    public LinearLayout blenderLayout;
    public LinearLayout alphaLayout;

    public SeekBar transparencySeekBar;
    public SeekBar blurLevelBar;
    public SeekBar toleranceSeekBar;

    /**
     * Values 0 and 2 let a live filteredBitmap be used. Any other value always uses
     * sourceBitmap.
     */
    public int bitmapSource = 2;

    /**
     * Maps the displayed photo bitmap to view coordinates. Pan, pinch and rotate gestures
     * post-concatenate onto it, initMatrices rebuilds it from scratch, and both export paths draw
     * through it, so a change here moves the photo on screen and in saved files alike.
     */
    public Matrix imageMatrix = new Matrix();
    /**
     * Processed copy of the photo that is drawn instead of sourceBitmap while it is live.
     * FilterFragment results, the background blur bar and setEditBitmaps write it;
     * setBlurEraserBitmap and the overlay none item set it back to null.
     */
    public Bitmap filteredBitmap;
    /**
     * getPipTransform resets this to identity before concatenating it, so the transform it returns
     * equals imageMatrix.
     */
    public Matrix savedMatrix = new Matrix();

    public CollageTemplateItem frameData;

    public WaterMarkView watermarkView;

    /**
     * Screen size in pixels, filled by setupLayoutAndAds before any view is built. canvasHeight is
     * later replaced by the laid-out height of canvasContainer when that differs, and both values
     * feed every fit and export computation in BlurEraserView.
     */
    public int canvasWidth = 0;
    public int canvasHeight = 0;
    /**
     * The view that draws the photo, frame and mask. applyBlendBitmap swaps in a new instance, so
     * code should read this field each time instead of keeping an old reference.
     */
    public BlurEraserView canvasView;

    /**
     * Progress of the photo opacity bar, applied as the alpha of canvasView.imagePaint. It is kept
     * here so applyBlendBitmap and cropImage can put the same alpha back on a rebuilt or refitted
     * view.
     */
    public int opacityValue = 255;

    /**
     * True while the sticker blur panel is open. showBlurPanel sets it, hideBlurPanel clears it,
     * and onBackPressed checks it to close that panel before anything larger.
     */
    public boolean blurActive = false;

    public RelativeLayout motionBlurLayout;

    /**
     * True unless loadInitialImage starts from a cutout background. While true, the header switch
     * methods act, applyIntentExtras zeroes the panel margins and onBackPressed skips its
     * sub-panel branch; while false, save, cancel and back treat hasStickerAdded as cleared.
     */
    public boolean autoSave = true;

    /**
     * Folder-level background entries from loadBackgroundFolders. Entry i belongs to the folder
     * named by fileNames.get(i), which selectFrameByName and setupFrameButtons rely on when they
     * drill into a folder.
     */
    public List<BrushAsset> backgroundFolders = new ArrayList<>();

    /**
     * Position last chosen in the adjustment fragment, handed to overlayFragment.applyEffect
     * whenever the picture changes; the adjustment onApply callback sets it back to -1.
     */
    public int lastSelectedIndex = -1;

    public RecyclerView watermarkRecycler;
    public List<BrushAsset> watermarkItems;
    public HorizontalScrollView toolScrollView;

    /**
     * File path of the photo to edit, from the selectedImagePath extra. loadInitialImage decodes
     * it unless the launch is a cutout start.
     */
    public String imagePath;

    /**
     * Set when the shop launch is for a sticker, so applyIntentExtras does not open the default
     * frame page over the sticker selection.
     */
    public boolean isStickerPending = false;
    /**
     * When true and the launch is not a frame shop launch, applyIntentExtras opens the sticker
     * page first.
     */
    public boolean isDefaultTab = true;

    /**
     * Set together with hasFrameSelection by setupOverlayButton when a bundled frame folder or a
     * downloaded frame file exists; applyIntentExtras applies the first frame only when it is set.
     */
    public boolean hasOverlayFrames = false;
    /**
     * Marks a sticker that has been added but not yet confirmed. The save, cancel and back paths
     * use it to merge or discard that sticker before they do anything else.
     */
    public boolean hasStickerAdded = false;
    /**
     * Chooses which tool bar child the scroll hint in applyIntentExtras scrolls by: child 1 when
     * false, child 0 when true.
     */
    public boolean hasPendingChange;
    public boolean hasFrameSelection;

    /**
     * Holds the tool pages 0 to 9. Page 9 is the empty page shown when no tool is open, which
     * highlightTab marks with -1.
     */
    public ViewFlipper toolFlipper;

    /**
     * View id of the tab whose page is open, or -1 for none. myClickHandler compares the tapped id
     * against it so that tapping the open tab again closes its page.
     */
    public int lastClickedId;

    /**
     * Launch mode. The value -3 makes loadInitialImage start from a cutout background and makes
     * applyIntentExtras open page 1 after a delay.
     */
    public int launchAction;

    public int activeFragmentId;

    /**
     * Overlay list adapter built by initOverlayPanel from StickerRepository.stickers, with a none
     * item at position 0.
     */
    public BrushAdapter overlayAdapter;
    /**
     * Adjustment fragment created hidden by showFullFragment and shown by showAdjustment. While it
     * is visible, myClickHandler forwards it any click id it does not handle itself.
     */
    public FullFragment adjustmentController;
    public GlitchFragment glitchEditor;
    public FrameImageFragment frameImageFragment;
    /**
     * Filter fragment built once by showFilterFragment; overlay selection, crop and new
     * backgrounds ask it to refilter, and its results land in filteredBitmap.
     */
    public FilterFragment overlayFragment;

    /**
     * Adapter of the frame list built by setupOverlayList. selectFrameAt and loadWatermark index
     * into it, so frameIndex counts its positions.
     */
    public BrushAdapter frameAdapter;

    /**
     * Watermark none button; initWatermarkPanel makes it deselect the list and clear the
     * watermark.
     */
    public View noneView;

    public FrameLayout canvasFrameLayout;
    public FrameLayout watermarkContainer;
    /**
     * stickerContainer holds sticker, text and overlay item children drawn above the canvas;
     * watermarkContainer holds only the current WaterMarkView, which addWatermark replaces.
     */
    public FrameLayout stickerContainer;

    /**
     * Shared by the overlay list and the frame list: initOverlayPanel assigns it and
     * setupOverlayList replaces it, so scrollToPosition in applyIntentExtras acts on whichever
     * list was set up last.
     */
    public LinearLayoutManager overlayLayoutManager;

    /**
     * Sticker the edit panel acts on, set by stickerEditListener. Most sticker tools here
     * dereference it, so they are meant to run only while a sticker is selected.
     */
    public StickerView stickerView;
    public ColorAdapter colorAdapter;
    public EraserView eraserView;

    /**
     * Added to canvasHeight before halving when saveBitmapToFile centres the no-frame export
     * vertically.
     */
    public float adHeight;

    /**
     * Launch intent extras read once by readIntentExtras. applyIntentExtras and loadInitialImage
     * call methods on it directly, so the activity needs a launch intent carrying extras.
     */
    public Bundle extras;
    /**
     * Overlay item views taken out of stickerContainer by removeOverlayItemViews before a render,
     * then put back by BitmapLoadTask after it empties the container.
     */
    public ArrayList<View> pendingViews = new ArrayList<>();

    public Bitmap frameAsset;
    public Bitmap frameMask;
    public Bitmap overlayAsset;
    public Bitmap sourceBitmap;

    public int lastEffectPos;

    /**
     * -1 means loadWatermark uses sourceBitmap. Values from 0 up index frameAdapter.
     */
    public int frameIndex = -1;

    public LinearLayout blendLayout;
    public RelativeLayout toolOptionsLayout;
    public RelativeLayout effectOptionsLayout;

    /**
     * backgroundMatrix maps frameMask to the screen and frameMatrix maps frameBitmap. initMatrices
     * creates new instances each time, so anything holding an older instance sees stale values.
     */
    public Matrix backgroundMatrix;
    /**
     * Output buffer reused by every getPipTransform call.
     */
    public Matrix transformMatrix;
    public Matrix frameMatrix;

    /**
     * GPUImage that setupFrameRecycler loads with sourceBitmap on a worker thread.
     */
    public GPUImage effectRenderer;

    /**
     * Static accessors that let the inner view and the tasks read fields of the outer instance.
     */
    public static GPUImage getEffectRenderer(FrameEditorActivity activity) {
        return activity.effectRenderer;
    }

    public static boolean isAutoSave(FrameEditorActivity activity) {
        return activity.autoSave;
    }

    public static int getOverlayOpacity(FrameEditorActivity activity) {
        return activity.opacityValue;
    }

    public static CollageTemplateItem getBlurParams(FrameEditorActivity activity) {
        return activity.blurParams;
    }

    public static FilterFragment getOverlayFragment(FrameEditorActivity activity) {
        return activity.overlayFragment;
    }

    public static int getLastSelectedIndex(FrameEditorActivity activity) {
        return activity.lastSelectedIndex;
    }

    public static WaterMarkView getWatermarkView(FrameEditorActivity activity) {
        return activity.watermarkView;
    }

    public static int getLastEffectPos(FrameEditorActivity activity) {
        return activity.lastEffectPos;
    }

    public static float getAdHeight(FrameEditorActivity activity) {
        return activity.adHeight;
    }

    public static SeekBar getTransparencySeekBar(FrameEditorActivity activity) {
        return activity.transparencySeekBar;
    }

    /**
     * Single progress dialog shared by the render, save and picker paths; getProgressDialog
     * creates it on first use.
     */
    public ProgressDialog progressDialog;
    /**
     * Height of the tool scroll bar, measured on its first global layout. Until then it is 0 and
     * initMatrices uses header_height in its place when working out the room left for the photo.
     */
    public float bottomMenuHeight;
    /**
     * When both are true, BlurEraserView scales freely about the two-finger midpoint and skips
     * panning and rotation.
     */
    public boolean twoFingerMode;
    public boolean freeScaleEnabled;
    /**
     * Cleared when the eraser-sticker blur result is applied.
     */
    public boolean nightMode;
    /**
     * Keeps the eraser undo and redo buttons enabled only while EraserView reports history to step
     * through.
     */
    public EraserView.UndoRedoListener undoRedoListener = new EraserView.UndoRedoListener() {
        public void onUndoAvailable() {
            findViewById(R.id.btn_eraser_undo).setEnabled(true);
        }

        public void onUndoUnavailable() {
            findViewById(R.id.btn_eraser_undo).setEnabled(false);
        }

        public void onRedoAvailable() {
            findViewById(R.id.btn_eraser_redo).setEnabled(true);
        }

        public void onRedoUnavailable() {
            findViewById(R.id.btn_eraser_redo).setEnabled(false);
        }
    };
    /** The sticker the user selects becomes stickerView, the one the edit panel acts on. */
    public StickerView.StickerState stickerEditListener = new StickerView.StickerState() {
        public void showEditPanel(StickerView selected) {
            stickerView = selected;
            decorateContainer.setVisibility(View.VISIBLE);
            blendPanel.setVisibility(View.VISIBLE);
            decorateContainer.bringToFront();
        }

        // A duplicate is added like any type 3 asset, so onItemSelected makes it currentSticker.
        // The given matrix is then shifted 100 px right and applied to it, placing the copy beside
        // the original; the caller's matrix object itself is changed.
        public void onDuplicateListener(Bitmap bitmap, Matrix matrix) {
            BrushAsset copy = new BrushAsset();
            copy.setBitmap(bitmap);
            copy.setType(3);
            onItemSelected(copy, 0);
            matrix.postTranslate(100.0f, 0.0f);
            currentSticker.setMatrix(matrix);
        }

        // Clearing stickerView hides the edit panel and leaves the sticker tools with no target
        // until another sticker is selected.
        public void hideEditBar(StickerView removed) {
            stickerView = null;
            decorateContainer.setVisibility(View.GONE);
        }
    };
    /** Blender bars (photo and frame opacity, background blur) and the sticker panel's bars. */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The three canvas bars are matched first and act even with no sticker selected. Every
            // later branch needs stickerView, so they all stop at the null check.
            int id = seekBar.getId();
            if (id == R.id.skb_pip_foreground) {
                opacityValue = progress;
                canvasView.imagePaint.setAlpha(progress);
                canvasView.invalidate();
            } else if (id == R.id.skb_pip_background) {
                canvasView.maskPaint.setAlpha(progress);
                canvasView.invalidate();
            } else if (id == R.id.pip_blur_seek_bar) {
                ((TextView) findViewById(R.id.pip_blur_text_view)).setText(String.valueOf(progress));
                // setBlurBitmap re-blurs sourceBitmap into filteredBitmap only when the radius
                // differs from the last one.
                canvasView.setBlurBitmap(progress);
            } else if (stickerView == null) {
                return;
            } else if (id == R.id.seekbar_sticker_opacity) {
                stickerView.setBitmapAlpha(progress);
            } else if (id == R.id.seekbar_sticker_blur) {
                stickerView.setBlurSticker(progress);
            } else if (id == R.id.seekbar_sticker_motion_blur_distance || id == R.id.seekbar_sticker_motion_blur_angle) {
                // Either motion bar sends both current values, so the sticker always gets a
                // matching distance and angle pair; the two focal zoom bars work the same way.
                stickerView.setMotionBlur(motionBlurDistanceBar.getProgress(), motionBlurAngleBar.getProgress());
            } else if (id == R.id.seekbar_sticker_focal_zoom_horizontal || id == R.id.seekbar_sticker_focal_zoom_vertical) {
                stickerView.setFocalZoom(focalZoomHorizontalBar.getProgress(), focalZoomVerticalBar.getProgress());
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /** Blur and colour splash: the result goes back on the canvas. */
    public BlurFragment.BlurListener blurStickerListener = new BlurFragment.BlurListener() {
        // The blur fragment result becomes the new photo. When the fragment ran in effect mode,
        // the effect fragment is removed as well before the tool bar slides back.
        public void onBitmapSelected(Bitmap bitmap) {
            canvasView.setBlurEraserBitmap(bitmap);
            // commitAllowingStateLoss lets the removal go through even if this callback arrives
            // after the activity's state was saved.
            getSupportFragmentManager().beginTransaction().remove(blurFragment).commitAllowingStateLoss();
            if ("effect".equals(blurFragment.getMode()) && effectFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(effectFragment).commitAllowingStateLoss();
            }
            refreshEditor(false);
        }

        // Leaving without a result only removes the fragment; the photo stays as it was.
        public void onExitRequested(boolean hasChange) {
            getSupportFragmentManager().beginTransaction().remove(blurFragment).commitAllowingStateLoss();
        }
    };
    public MotionFragment.MotionCallback motionListener = new MotionFragment.MotionCallback() {
        // Same pattern as the blur listener: the motion result replaces the photo through
        // setBlurEraserBitmap, which drops filteredBitmap and refits the view, then the fragment
        // is removed and the tool bar slides back.
        public void onMotionApplied(Bitmap bitmap) {
            canvasView.setBlurEraserBitmap(bitmap);
            getSupportFragmentManager().beginTransaction().remove(motionFragment).commitAllowingStateLoss();
            refreshEditor(false);
        }

        public void onMotionDismissed(boolean isPanel) {
            getSupportFragmentManager().beginTransaction().remove(motionFragment).commitAllowingStateLoss();
        }
    };
    public EditorToolFragment.OnEditListener effectListener = new EditorToolFragment.OnEditListener() {
        public void onClose(boolean changed) {
            getSupportFragmentManager().beginTransaction().remove(effectFragment).commitAllowingStateLoss();
        }

        public void onSave(Bitmap bitmap) {
            canvasView.setBlurEraserBitmap(bitmap);
            getSupportFragmentManager().beginTransaction().remove(effectFragment).commitAllowingStateLoss();
            refreshEditor(false);
        }
    };
    /**
     * The crop rectangle arrives in bitmap pixels; cropImage clamps its right and bottom edges to
     * the image and ignores an empty or inverted rectangle. Unlike the other tool results, no
     * refreshEditor runs here.
     */
    public CropFragment.CropCallback cropListener = new CropFragment.CropCallback() {
        public void onCrop(int left, int top, int right, int bottom) {
            canvasView.cropImage(left, top, right, bottom);
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commitAllowingStateLoss();
        }

        public void onCancel() {
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commitAllowingStateLoss();
        }
    };

    /**
     * Creates the dialog on first use and returns the same instance after that.
     */
    public static ProgressDialog getProgressDialog(FrameEditorActivity activity) {
        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(activity);
        }
        return activity.progressDialog;
    }

    /**
     * Looking up by tag first keeps a fragment restored after recreation from being added a second
     * time.
     */
    public void setupShopFragment() {
        if (pipTool == null) {
            pipTool = (StickerFragment) getSupportFragmentManager()
                    .findFragmentByTag("ShopFragmentTab");
            if (pipTool == null) {
                pipTool = StickerFragment.newInstance(getIntent().getExtras(), false);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fml_sticker_shop_container, pipTool, "ShopFragmentTab");
                transaction.commit();
            }
        }
    }

    /**
     * Opens the blur fragment in colorSplash mode on the current photo.
     */
    public final void applyColorSplash() {
        // filteredBitmap is used only while it is non-null, not recycled and bitmapSource is 0 or
        // 2. Any other case falls back to sourceBitmap. With the default bitmapSource of 2, a
        // live filteredBitmap wins. This selection is repeated in showFrameFragment and must stay
        // in step with it.
        Bitmap bitmap = filteredBitmap != null &&
                !filteredBitmap.isRecycled() ?
                (bitmapSource == 0 ||
                        bitmapSource == 2 ?
                        filteredBitmap :
                        sourceBitmap) :
                sourceBitmap;
        // If a blur fragment is already attached under its tag, showBlurFragment keeps it and its
        // mode and only resets its listener and bitmap, so the colorSplash tag applies only to a
        // freshly built fragment.
        showBlurFragment("colorSplash", bitmap, null);
    }

    /**
     * Asks before discarding. On confirm an interstitial is shown, and only in its completion
     * callback is the session reset and the activity finished.
     */
    public final void confirmDiscard() {
        DialogUtils.showConfirmDialog(this,
                null, getString(R.string.discard_unsave_change),
                getString(R.string.discard), true, true,
                (dialog, which) -> AdUtils.showInterstitial(this,
                        () -> {
                            SessionUtils.reset(this);
                            finish();
                        }));
    }

    // Opens the tool or panel requested by the launch extras.
    public final void applyIntentExtras() {
        // A frame shop launch opens the frame fragment, so it suppresses the default sticker page
        // further down.
        boolean isFrameLaunch = false;
        // A shop launch must carry typeItem, since equals is called on it directly.
        if (extras.getBoolean("shop", false)) {
            String typeItem = extras.getString("typeItem");
            if (typeItem.equals("background")) {
                // A zero delay still runs after onCreate returns. selectFrameByName loads the
                // matching folder into backgroundItems, then applyFrameAt(0) applies its first
                // item, or the first item of the current list when nothing matched.
                new Handler().postDelayed(() -> {
                    String packageName = extras.getString("package");
                    selectFrameByName(packageName);
                    applyFrameAt(0);
                }, 0);
            } else if (typeItem.equals("frame")) {
                isFrameLaunch = true;
                frameImageFragment = (FrameImageFragment) getSupportFragmentManager().findFragmentByTag(IMAGE_HELPER_TAG);
                if (frameImageFragment == null || !frameImageFragment.isVisible()) {
                    showFrameFragment();
                }

                // The fragment is looked up again by tag when the delay ends rather than reusing
                // the reference above. Package selection happens only if a fragment is found then
                // and isVisible() is true.
                new Handler().postDelayed(() -> {
                    String packageName = extras.getString("package");
                    frameImageFragment = (FrameImageFragment) getSupportFragmentManager().findFragmentByTag(IMAGE_HELPER_TAG);
                    if (frameImageFragment != null && frameImageFragment.isVisible()) {
                        frameImageFragment.selectPackage(packageName);
                        frameImageFragment.selectItem(0);
                    }
                }, 100);
            } else if (typeItem.equals("sticker")) {
                isStickerPending = true;
                // The package is selected after 50 ms through pipTool; selectSticker skips the
                // fragment calls when pipTool is still null and only opens the sticker page.
                new Handler().postDelayed(() -> {
                    String packageName = extras.getString("package");
                    selectSticker(packageName);
                }, 50);
            }
        }

        // Cutout start: page 1 opens after 100 ms with its tab recorded as the open one.
        if (launchAction == -3) {
            new Handler().postDelayed(() -> {
                showToolPage(1);
                lastClickedId = R.id.button_pip;
            }, 100);
        }

        if (isDefaultTab && !isFrameLaunch) {
            showStickerPanel();
        }

        boolean isMotionLaunch = extras.getBoolean(EXTRA_OPEN_MOTION, false);
        boolean isPipLaunch = extras.getBoolean(EXTRA_OPEN_PIP, false);
        boolean isGlitchLaunch = extras.getBoolean(EXTRA_OPEN_GLITCH, false);
        boolean isSplashLaunch = extras.getBoolean(EXTRA_OPEN_SPLASH, false);
        boolean isBrushLaunch = extras.getBoolean(EXTRA_OPEN_BRUSH, false);
        boolean isCropLaunch = extras.getBoolean(EXTRA_OPEN_CROP, false);
        boolean isBlurLaunch = extras.getBoolean(EXTRA_OPEN_BLUR, false);
        String selectedSticker = extras.getString("selectedSticker", null);

        // Only the first true flag is acted on; each tool branch also makes its own tab button
        // visible before opening the tool.
        if (isMotionLaunch) {
            hideOverlayPanel();
        } else if (isPipLaunch) {
            findViewById(R.id.button_pip_pip).setVisibility(View.VISIBLE);
            showPipFragment();
        } else if (isGlitchLaunch) {
            findViewById(R.id.button_pip_glitch).setVisibility(View.VISIBLE);
            showGlitchFragment();
        } else if (isSplashLaunch) {
            findViewById(R.id.button_pip_color).setVisibility(View.VISIBLE);
            applyColorSplash();
        } else if (isBrushLaunch) {
            findViewById(R.id.button_pip_brush).setVisibility(View.VISIBLE);
            showBrushFragment();
        } else if (isCropLaunch) {
            // The crop launch also opens the sticker page beneath the crop fragment.
            showCropFragment();
            showStickerPanel();
        } else if (isBlurLaunch) {
            applyBlurEffect();
        } else {
            // No tool flag: when frames exist and no sticker is pending, the first frame is
            // applied and the frame page opened.
            if (hasFrameSelection) {
                if (!isStickerPending && hasOverlayFrames) {
                    showToolPage(0);
                    selectFrameAt(0);
                    selectFrameOverlay();
                }
            } else if (selectedSticker != null && !selectedSticker.equals("")) {
                // The default overlay marker opens the overlay page and starts filtering with the
                // repository item at selectedStickerPos, but only when that position is inside the
                // list.
                if (selectedSticker.equals("_default_overlay")) {
                    if (overlayAdapter != null) {
                        showToolPage(8);
                        int selectedStickerPos = extras.getInt("selectedStickerPos", -1);
                        if (selectedStickerPos >= 0 && StickerRepository.stickers != null && StickerRepository.stickers.size() > selectedStickerPos) {
                            BrushAsset stickerInfo = StickerRepository.stickers.get(selectedStickerPos);
                            overlayFragment.setFrame(true, stickerInfo.resourceId);
                            overlayFragment.startFilterTask();
                            overlayAdapter.setSelectedPosition(selectedStickerPos);
                            if (overlayLayoutManager != null) {
                                overlayLayoutManager.scrollToPosition(selectedStickerPos);
                            }
                        }
                    }
                } else {
                    showStickerPanel();
                }
            } else {
                // selectedFrameType 0 applies the frame at the list position given by
                // selectedFrameRes and opens the frame page, ending with activeFragmentId -2; type
                // 2 opens the frame page only; -2 shows the empty page.
                int selectedFrameType = extras.getInt("selectedFrameType", -1);
                extras.getString("selectedPackFrame", null);
                if (selectedFrameType == 0) {
                    selectFrameAt(extras.getInt("selectedFrameRes", 0));
                    selectFrameOverlay();
                    if (selectedFrameType == 1) {
                        activeFragmentId = -1;
                    } else if (selectedFrameType == 0) {
                        activeFragmentId = -2;
                    }
                } else if (selectedFrameType == 2) {
                    selectFrameOverlay();
                } else if (selectedFrameType == -2) {
                    showToolPage(9);
                }
            }
        }

        // These run after the launch tool, so a hide flag wins over the visibility the branch
        // above may just have set.
        final boolean isHideEffect = extras.getBoolean(EXTRA_HIDE_EFFECT, false);
        final boolean isHideBlur = extras.getBoolean(EXTRA_HIDE_BLUR, false);
        final boolean isHideGlitch = extras.getBoolean(EXTRA_HIDE_GLITCH, false);

        if (isHideEffect) {
            findViewById(R.id.button_pip_blur_effect).setVisibility(View.GONE);
        }
        if (isHideBlur) {
            findViewById(R.id.button_pip_blur).setVisibility(View.GONE);
        }
        if (isHideGlitch) {
            findViewById(R.id.button_pip_glitch).setVisibility(View.GONE);
        }

        // With autoSave on, the five sticker sub-panels sit flush with no margins.
        if (autoSave) {
            setBottomViewMargins(0, 0, 0, 0);
        }

        // Scrolls the tool bar forward and back to hint that it can be scrolled.
        if (PremiumUtils.shouldShowToolHint(this)) {
            LinearLayout toolContainer = findViewById(R.id.square_footer_inner_container);
            // Example: a 240 px wide child scrolls the bar 240 px to the right at 500 ms, and
            // fullScroll brings it back to the start at 1500 ms.
            toolScrollView.postDelayed(() ->
                            toolScrollView.scrollTo(toolContainer
                                    .getChildAt(!hasPendingChange ? 1
                                            : 0)
                                    .getMeasuredWidth(), 0), 500);

            toolScrollView.postDelayed(() ->
                            toolScrollView.fullScroll(View.FOCUS_LEFT),
                    1500);
        }
    }

    /**
     * Discards pending stickers: every StickerView leaves stickerContainer, the tool bar slides
     * back, and the empty page shows. While the hair colour panel is shown, stickerView is
     * deselected too.
     */
    public final void resetSelection() {
        removeStickerViews();
        refreshEditor(false);
        hasStickerAdded = false;
        if (toolFlipper.getDisplayedChild() != 9) {
            showToolPage(9);
            lastClickedId = -1;
        }
        if (blenderLayout.isShown() && stickerView != null) {
            stickerView.setViewSelected(false);
        }
    }

    /**
     * Hands the adjustment fragment the current photo and blurParams before showing it, so it
     * always starts from the latest picture.
     */
    public void showAdjustment() {
        adjustmentController.setImage(sourceBitmap, blurParams);
        setEffectFragmentVisible(true);
    }

    /**
     * Renders the result off the UI thread while the progress dialog is shown. On
     * completion the sticker container is emptied before the rendered bitmap replaces the canvas
     * content. Pending views are refreshed only when any exist.
     */
    public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(Void... params) {
            // The render reads the view's matrices and stickerContainer from this worker thread,
            // so they should not change while the dialog is up.
            return canvasView.renderResultBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            getProgressDialog(FrameEditorActivity.this).hide();

            // The render drew every StickerView into the bitmap, so all children are removed; only
            // the overlay items saved in pendingViews come back.
            stickerContainer.removeAllViews();

            if (!pendingViews.isEmpty()) {
                addPendingViews();
            }

            // currentSticker pointed at a view just removed, so it is cleared before the rendered
            // bitmap becomes the new photo through setBlurEraserBitmap.
            currentSticker = null;
            canvasView.setBlurEraserBitmap(bitmap);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getProgressDialog(FrameEditorActivity.this).show();
        }
    }

    /**
     * Gives every child added to stickerContainer a touch-up hook that stores the current photo
     * transform in its DecorateItem, for applyMatrixToStickers to build on later. The cast
     * requires every child added to be a DecorateView.
     */
    public class DecorateChildListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem decorateItem) {
                    decorateItem.applyMatrix(getPipTransform());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    /**
     * True when the cut asset folder has any entry; an unreadable asset list counts as none.
     */
    public final boolean hasCutAssets() {
        try {
            return getAssets().list("cut").length > 0;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Scans one file into the media store. Connecting starts in the constructor, the scan is
     * requested once connected, and the connection closes when the scan completes, so creating an
     * instance is all a caller does.
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        public MediaScanClient(Context context, File file, String mimeType) {
            this.filePath = file.getAbsolutePath();
            this.mimeType = mimeType;
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            this.scanner.disconnect();
        }
    }

    /**
     * The hierarchy listener must be in place before any sticker is added, so this runs in
     * onCreate ahead of the first addView into stickerContainer.
     */
    public final void initContainers() {
        stickerContainer = findViewById(R.id.sticker_view_container);
        stickerContainer.bringToFront();

        stickerContainer.setOnHierarchyChangeListener(new DecorateChildListener());

        watermarkContainer = findViewById(R.id.watermark_view_container);
        watermarkContainer.bringToFront();
    }

    /**
     * Matches are collected first and removed afterwards, because removing inside the index loop
     * would shift later children down and skip some of them.
     */
    public final void removeStickerViews() {
        int childCount = stickerContainer.getChildCount();
        final List<View> selectedChildren = new ArrayList<>();

        for (int i = 0; i < childCount; i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                selectedChildren.add(child);
            }
        }

        for (int i = 0; i < selectedChildren.size(); i++) {
            View child = selectedChildren.get(i);
            stickerContainer.removeView(child);
        }
    }

    /**
     * Builds the overlay picker. The none item at position 0 removes the overlay, any other item
     * starts the filter fragment with its resource, and the opacity bar sets the fragment's light
     * alpha.
     */
    public final void initOverlayPanel() {

        final Button overlayPanelButton =
                findViewById(R.id.button_overlay);
        overlayPanelButton.setVisibility(View.VISIBLE);

        final LinearLayout overlayControlLayout =
                findViewById(R.id.ll_editor_overlay_transparent);

        overlayAdapter = new BrushAdapter(
                StickerRepository.stickers,
                this,
                R.layout.item_overlay_pattern);

        overlayAdapter.setSelectable(false);
        overlayAdapter.setIncludeNone(true);

        overlayAdapter.setOnItemSelectedListener(
                (item, position) -> {
                    // Tapping the item that is already selected does nothing.
                    if (overlayAdapter.getSelectedPosition() != position) {
                        int visibility;
                        // The first item removes the overlay.
                        if (position == 0) {
                            // Clearing filteredBitmap makes every later bitmap selection in this
                            // class fall back to sourceBitmap until an overlay is set again.
                            filteredBitmap = null;
                            if (canvasView != null) {
                                canvasView.postInvalidate();
                            }
                            visibility = View.GONE;
                        } else {
                            // Results reported through the bitmap callback set in
                            // showFilterFragment land in filteredBitmap and redraw the canvas.
                            overlayFragment.setFrame(
                                    true,
                                    item.resourceId);
                            overlayFragment.startFilterTask();
                            visibility = View.VISIBLE;
                        }
                        overlayControlLayout.setVisibility(visibility);
                        overlayAdapter.setSelectedPosition(position);
                    }
                });

        overlayLayoutManager = new LinearLayoutManager(
                this,
                LinearLayoutManager.HORIZONTAL,
                false);

        RecyclerView overlayRecyclerView =
                findViewById(R.id.rcv_overlay_list);

        overlayRecyclerView.setLayoutManager(
                overlayLayoutManager);

        overlayRecyclerView
                .setAdapter(overlayAdapter);

        SeekBar opacitySeekBar = findViewById(R.id.skb_overlay_transparent);

        AppUtils.styleSeekBar(this, opacitySeekBar);

        opacitySeekBar
                .setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress,
                                                          boolean fromUser) {
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                // The alpha is applied only when the thumb is released. A progress
                                // of 40 gives 40 * 255 / 100 = 102.
                                int progress = seekBar.getProgress();
                                getOverlayFragment(FrameEditorActivity.this)
                                        .setLightAlpha(progress * 255 / 100);
                            }
                        }
                );
    }

    /**
     * With frameIndex -1 the watermark is built from sourceBitmap. Otherwise the frameAdapter
     * item at frameIndex is decoded. A missing adapter or an index below -1 returns without adding a
     * watermark.
     */
    public final void loadWatermark() {
        Bitmap bitmap;
        if (frameIndex == -1) {
            bitmap = sourceBitmap;
        } else {

            if (frameAdapter != null && frameIndex >= 0) {
                BrushAsset item = frameAdapter.getItem(frameIndex);
                bitmap = BitmapFactory.decodeResource(getResources(), item.resourceId);
            } else {
                return;
            }
        }
        addWatermark(bitmap);
    }

    /**
     * Builds the watermark list with item 0 selected, then adds the watermark view itself through
     * loadWatermark.
     */
    public final void initWatermarkPanel() {
        WatermarkAdapter watermarkAdapter = new WatermarkAdapter(watermarkItems, this, R.layout.item_watermark);

        watermarkAdapter.setSelectable(true);
        watermarkAdapter.setShowLabels(false);
        watermarkAdapter.setShowBadges(false);
        watermarkAdapter.setSelectedPosition(0);

        watermarkAdapter.setOnItemSelectedListener(new BrushAdapter.SelectionListener() {
            @Override
            public void onItemSelected(BrushAsset item, int position) {
                // Picking an item only moves the selection and turns off edit mode on the
                // watermark view.
                watermarkAdapter.setSelectedPosition(position);
                getWatermarkView(FrameEditorActivity.this).setEditMode(false);
            }
        });

        watermarkRecycler.setAdapter(watermarkAdapter);
        watermarkRecycler.setItemAnimator(new DefaultItemAnimator());
        // loadWatermark reaches addWatermark, which reads canvasView's offsets and height, so
        // setupEditorViews must already have run.
        loadWatermark();

        noneView.setOnClickListener(view -> {
            watermarkAdapter.setSelectedPosition(-1);
            watermarkView.clearWatermark();
        });
    }

    /**
     * Moves every OverlayItemView out of stickerContainer into pendingViews, so the render started
     * by the save button leaves them out and BitmapLoadTask can put them back. pendingViews is
     * cleared first so an earlier list is not restored twice.
     */
    public final void removeOverlayItemViews() {
        pendingViews.clear();
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View v = stickerContainer.getChildAt(i);
            if (v instanceof OverlayItemView) {
                pendingViews.add(v);
            }
        }

        for (int i = 0; i < pendingViews.size(); i++) {
            View v = pendingViews.get(i);
            for (int j = 0; j < stickerContainer.getChildCount(); j++) {
                View child = stickerContainer.getChildAt(j);
                if (v == child) stickerContainer.removeView(v);
            }
        }
    }

    /**
     * Switches the header into sticker-confirm mode: the tool bar slides away, save turns into a
     * done icon, the title reads Sticker, and the watermark is shown if it was hidden.
     */
    public final void showStickerHeader() {
        if (autoSave) {
            hideBottomPanels();
            ((ImageButton) findViewById(R.id.button_save_pip_image))
                    .setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_done_white));
            ((TextViewMainFont) findViewById(R.id.textView_header))
                    .setText("Sticker");
            refreshWatermarkVisibility();
        }
    }

    public final void selectFrameOverlay() {
        lastClickedId = R.id.button_frame_overlay;
        showToolPage(0);
    }

    /**
     * Reverses showStickerHeader: the save icon and Editor title return, and a watermark that
     * showStickerHeader had to show is deselected.
     */
    public final void showEditorHeader() {
        if (autoSave) {
            ((ImageButton) findViewById(R.id.button_save_pip_image))
                    .setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_save));
            ((TextViewMainFont) findViewById(R.id.textView_header))
                    .setText("Editor");
            deselectWatermark();
        }
    }

    /**
     * Opens the motion tool over the empty tool page.
     */
    public final void hideOverlayPanel() {
        showToolPage(9);
        lastClickedId = -1;
        showMotionFragment();
    }

    /**
     * Without sourceBitmap the editor has nothing to work on, so it shows the error and
     * finishes. The toast offsets are halved from their defaults.
     */
    public final void checkBitmapLoaded() {
        if (sourceBitmap == null) {
            Toast toast = Toast.makeText(appContext, getString(R.string.save_image_lib_loading_error_message),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            // finish only asks for the activity to close; the caller keeps running after this
            // returns.
            finish();
        }
    }

    /**
     * initMatrices first refits the photo, which also moves existing stickers with it, before the
     * sticker page opens.
     */
    public final void showStickerPanel() {
        canvasView.initMatrices();
        showToolPage(3);
        lastClickedId = R.id.button_pip_sticker;
    }

    public final void noOp() {
    }

    public final void showFrameFragment() {

        // Both callbacks run a transaction on the fragment in frameImageFragment. onFrameApplied
        // first puts the new bitmap on the canvas and afterwards refreshes the editor.
        final FrameImageFragment.Callback callback = new FrameImageFragment.Callback() {
            @Override
            public void onFrameApplied(Bitmap bitmap) {
                canvasView.setBlurEraserBitmap(bitmap);

                FragmentTransaction transaction =
                        getSupportFragmentManager().beginTransaction();
                transaction.remove(frameImageFragment);
                transaction.commitAllowingStateLoss();
                refreshEditor(false);
            }

            @Override
            public void onDismiss(boolean changed) {
                FragmentTransaction transaction =
                        getSupportFragmentManager().beginTransaction();
                transaction.remove(frameImageFragment);
                transaction.commitAllowingStateLoss();
            }
        };

        FrameLayout frameLayout = findViewById(R.id.frame_image_fragment_container);

        // Bringing the container to the front puts the fragment above the canvas and sticker
        // layers.
        frameLayout.bringToFront();

        frameImageFragment = (FrameImageFragment) getSupportFragmentManager()
                .findFragmentByTag(IMAGE_HELPER_TAG);
        // A fresh fragment also gets the launch extras as arguments; an existing one is only given
        // the new callback and the current photo.
        if (frameImageFragment == null) {
            frameImageFragment = new FrameImageFragment();
            frameImageFragment.setBitmap(filteredBitmap != null &&
                    !filteredBitmap.isRecycled() ?
                    (bitmapSource == 0 || bitmapSource == 2 ?
                            filteredBitmap :
                            sourceBitmap) :
                    sourceBitmap);

            frameImageFragment.setCallback(callback);

            frameImageFragment.setArguments(getIntent().getExtras());

            FragmentTransaction transaction
                    = getSupportFragmentManager().beginTransaction();
            transaction.add(
                    R.id.frame_image_fragment_container,
                    frameImageFragment,
                    IMAGE_HELPER_TAG);
            transaction.commit();
        } else {
            frameImageFragment.setCallback(callback);
            frameImageFragment.setBitmap(filteredBitmap != null &&
                    !filteredBitmap.isRecycled() ?
                    (bitmapSource == 0 || bitmapSource == 2 ?
                            filteredBitmap :
                            sourceBitmap) :
                    sourceBitmap);
        }
    }

    public LinearLayout blendPanel;
    public LinearLayout restoreLayout;
    public ImageButton eraseModeButton;
    public RelativeLayout eraserPanel;
    public ImageButton restoreModeButton;
    public ImageButton zoomModeButton;
    public RelativeLayout canvasContainer;
    public int imageOrientation;
    public SeekBar opacitySeekBar;
    public RelativeLayout focalZoomLayout;
        public Animation fadeInAnimation;
    public SeekBar eraserSizeBar;
    public Animation fadeOutAnimation;
    public SeekBar blurSeekBar;
    public boolean hideFrame;
    public Animation slideOutAnimation;
    public SeekBar motionBlurDistanceBar;
    public Animation slideInAnimation;
    public SeekBar motionBlurAngleBar;
    public SeekBar intensitySeekBar;
    public Bitmap blendColorBitmap;
    public StateSaver historyManager;
    public float headerOffset;
    public ImageView backOriginalButton;
    public GPUImage gpuFilter;
    public StickerFragment stickerFragment;
    public StickerRestoreView restoreView;
    public PipFragment pipFragment;
    public boolean hasChanges;
    public CollageBinding filterHelper;
    public float headerAdHeight;
    public int containerId;
    public SeekBar sizeEraserBar;
    public SeekBar hardnessEraserBar;
    public FrameLayout eraserContainer;
    public int activeIndex = -1;
    public int textFragmentContainerId = R.id.pip_text_view_fragment_container;
    public List<String> fileNames = new ArrayList<>();
    public boolean restoreActive = false;
    public boolean skewActive = false;
    public boolean blenderActive = false;
    public boolean alphaActive = false;
    public List<BrushAsset> backgroundItems = new ArrayList<>();
    public boolean hideBackButton = false;

    /**
     * Opens the glitch editor in the shared motion container under tag glitch_fragment. Its result
     * handling matches the other tools: the edited bitmap replaces the photo and the fragment is
     * removed.
     */
    public final void showGlitchFragment() {

        MotionFragment.EditListener listener = new MotionFragment.EditListener() {

            @Override
            public void onEdited(Bitmap editedBitmap) {
                canvasView.setBlurEraserBitmap(editedBitmap);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(glitchEditor);
                transaction.commitAllowingStateLoss();
                refreshEditor(false);
            }

            @Override
            public void onCancel(boolean canceled) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(glitchEditor);
                transaction.commitAllowingStateLoss();
            }
        };

        findViewById(R.id.motion_fragment_container).bringToFront();

        glitchEditor = (GlitchFragment) getSupportFragmentManager().findFragmentByTag("glitch_fragment");
        if (glitchEditor == null) {

            glitchEditor = new GlitchFragment();
            // The first bitmap is used only while it is loaded, not recycled, and bitmapSource is
            // 0 or 2; any other state falls back to sourceBitmap. The same rule is repeated in
            // the reuse branch below and in showPipFragment, so change all four together.
            if (filteredBitmap == null || filteredBitmap.isRecycled() ||
                    (bitmapSource != 0 && bitmapSource != 2))
                glitchEditor.setSourceBitmap(sourceBitmap);
            else glitchEditor.setSourceBitmap(filteredBitmap);

            glitchEditor.setEditListener(listener);
            glitchEditor.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.motion_fragment_container, glitchEditor, "glitch_fragment");
            transaction.commit();
        } else {
            glitchEditor.setEditListener(listener);
            if (filteredBitmap == null || filteredBitmap.isRecycled() ||
                    (bitmapSource != 0 && bitmapSource != 2))
                glitchEditor.setSourceBitmap(sourceBitmap);
            else glitchEditor.setSourceBitmap(filteredBitmap);
        }
    }

    /**
     * Shows the sticker tab only when some sticker source exists. The first non-empty source
     * decides, in the order bundled stickers, default stickers, downloaded packs in the s storage
     * folder; downloaded folders that all fail the check leave the tab hidden.
     */
    public final void updateStickerButtonVisibility() {
        try {
            String[] stickerAssets = getAssets().list("stickers");
            String[] defaultStickerAssets = getAssets().list("stickerDefault");
            File folder = AppUtils.getStorageDir(this,
                    "/s/", "");
            File[] folders = folder.listFiles();
            boolean hasStickers = false;
            if (stickerAssets != null && stickerAssets.length > 0) {
                hasStickers = true;
            } else if (defaultStickerAssets != null && defaultStickerAssets.length > 0)
                hasStickers = true;
            else if (folders != null && folders.length > 0) {
                // a downloaded sticker pack counts only if it holds more than one file
                for (int i = 0; i < folders.length; i++) {
                    String name = folders[i].getName();
                    if (folders[i].isDirectory()) {

                        if (AppUtils.isValidFolderName(name) && folders[i].listFiles().length > 1) {
                            hasStickers = true;
                            break;
                        }
                    }
                }
            } else hasStickers = false;
            View stickerTab = findViewById(R.id.button_pip_sticker);
            if (hasStickers) {
                stickerTab.setVisibility(View.VISIBLE);
            } else {
                stickerTab.setVisibility(View.GONE);
            }
        } catch (IOException e) {
            // An unreadable asset list leaves the tab as it was.
            e.printStackTrace();
        }
    }

    /**
     * Opens the PIP tool. The empty tool page is shown first so no tool page stays open beneath
     * it.
     */
    public final void showPipFragment() {
        showToolPage(9);
        lastClickedId = -1;
        MotionFragment.MotionCallback listener = new MotionFragment.MotionCallback() {

            @Override
            public void onMotionApplied(Bitmap editedBitmap) {
                canvasView.setBlurEraserBitmap(editedBitmap);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(pipFragment);
                transaction.commitAllowingStateLoss();
                refreshEditor(false);
            }

            @Override
            public void onMotionDismissed(boolean canceled) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(pipFragment);
                transaction.commitAllowingStateLoss();
            }
        };

        findViewById(R.id.motion_fragment_container).bringToFront();

        pipFragment = (PipFragment) getSupportFragmentManager().findFragmentByTag("pip_fragment");
        if (pipFragment == null ) {

            pipFragment = new PipFragment();
            if (filteredBitmap == null || filteredBitmap.isRecycled() ||
                    (bitmapSource != 0 && bitmapSource != 2))
                pipFragment.setSourceBitmap(sourceBitmap);
            else pipFragment.setSourceBitmap(filteredBitmap);

            pipFragment.setEditListener(listener);
            pipFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.motion_fragment_container, pipFragment, "pip_fragment");
            transaction.commit();
        } else {
            pipFragment.setEditListener(listener);
            if (filteredBitmap == null || filteredBitmap.isRecycled() ||
                    (bitmapSource != 0 && bitmapSource != 2))
                pipFragment.setSourceBitmap(sourceBitmap);
            else pipFragment.setSourceBitmap(filteredBitmap);
        }
    }

    /**
     * Measures the screen, watches the canvas area's height and sets up the ad slot. It must run
     * before BlurEraserView is built, since its constructor reads canvasWidth and canvasHeight.
     */
    public final void setupLayoutAndAds() {
        filterHelper = new CollageBinding(this);
        // 140 dp in pixels; at density 3 this is 420 px.
        headerOffset = getResources().getDisplayMetrics().density * 140;
        WindowManager wm = getWindowManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            canvasWidth = size.x;
            canvasHeight = size.y;
        } else {
            Display display = wm.getDefaultDisplay();
            canvasWidth = display.getWidth();
            canvasHeight = display.getHeight();
        }

        canvasContainer = findViewById(R.id.layout_pip_main);
        // The picture is fitted to the room the layout leaves it above the tool pages.
        canvasContainer.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Runs only when the laid-out height differs. Example: a 2200 px display with the
            // container laid out at 1760 px sets canvasHeight to 1760, refits the photo and
            // rebuilds the watermark at the new offsets.
            if (bottom - top != canvasHeight && canvasView != null) {
                canvasHeight = bottom - top;
                canvasView.initMatrices();
                canvasView.invalidate();
                loadWatermark();
            }
        });

        // headerAdHeight enters the vertical centring in initMatrices and renderResultBitmap. With
        // ads off it is 0 and the sponsored slot collapses to no height.
        if (AdsConfig.isAdsEnabled()){
            headerAdHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        }
        else {
            headerAdHeight = 0;
            findViewById(R.id.fml_frame_sponsored).getLayoutParams().height = 0;
        }

        // Premium users get no native ad; the slot is hidden.
        if (PremiumUtils.isPremium(appContext)) {
            ((FrameLayout) findViewById(R.id.fml_frame_sponsored)).setVisibility(View.GONE);
        }

        else if (AdsConfig.isAdsEnabled()) {
            AdUtils.showAd(FrameEditorActivity.this,
                    (FrameLayout) findViewById(R.id.fml_frame_sponsored),
                    1, getString(R.string.native_ad_unit_id));
        }
    }

    /**
     * Shows the selected sticker's stored colour index in the colour list; nothing happens without
     * both a sticker and the adapter.
     */
    public final void applyColorToSticker() {
        if (stickerView != null && colorAdapter != null)
            colorAdapter.selectColor(stickerView.getColorStickerIndex());
    }

    /**
     * Order matters: entry i must be the tab of tool page i, matching the icon arrays.
     */
    public final void initToolButtons() {
        toolButtons = new Button[9];
        toolButtons[0] = findViewById(R.id.button_frame_overlay);
        toolButtons[1] = findViewById(R.id.button_pip);
        toolButtons[2] = findViewById(R.id.button_pip_layout);
        toolButtons[3] = findViewById(R.id.button_pip_sticker);
        toolButtons[4] = findViewById(R.id.button_pip_blender);
        toolButtons[5] = findViewById(R.id.button_pip_blur);
        toolButtons[6] = findViewById(R.id.button_pip_watermark);
        toolButtons[7] = findViewById(R.id.button_pip_cartoon);
        toolButtons[8] = findViewById(R.id.button_overlay);

    }

    /**
     * Resumes every StickerView in the container.
     */
    public final void refreshStickerViews() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View childView = stickerContainer.getChildAt(i);
            if (childView instanceof StickerView) {
                ((StickerView) childView).resume();
            }
        }
    }

    /**
     * hideBlurPanel, hideBlenderPanel and hideAlphaPanel each clear their flag and swap their
     * panel back for blendPanel; the matching show methods do the reverse.
     */
    public final void hideBlurPanel() {
        blurActive = false;
        blendPanel.setVisibility(View.VISIBLE);
        blurLayout.setVisibility(View.GONE);
    }

    /**
     * Snaps the tool bar below its own height with a zero-length animation, then slides both the
     * bar and the pages back to 0 over 200 ms.
     */
    public final void animateToolsPanel() {
        toolScrollView.animate().translationY(toolScrollView.getHeight()).setDuration(0).start();
        toolScrollView.animate().translationY(0).setDuration(200).start();
        toolFlipper.animate().translationY(0).setDuration(200).start();
    }

    public final void hideBlenderPanel() {
        blenderActive = false;
        blendPanel.setVisibility(View.VISIBLE);
        blenderLayout.setVisibility(View.GONE);
    }

    /**
     * Acts only when hasChanges is set, which refreshWatermarkVisibility does when it had to show
     * a hidden watermark.
     */
    public final void deselectWatermark() {
        if (hasChanges)
            if (watermarkView != null) {
                watermarkView.setActive(false);
            }
    }

    public final void hideAlphaPanel() {
        alphaActive = false;
        blendPanel.setVisibility(View.VISIBLE);
        alphaLayout.setVisibility(View.GONE);
    }

    public final void deselectAllStickers() {
        if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < stickerContainer.getChildCount(); ++i) {
                View childView = stickerContainer.getChildAt(i);
                if (childView != null && childView instanceof StickerView) {
                    StickerView sticker = (StickerView) childView;
                    sticker.setViewSelected(false);
                }
            }
        }
    }

    public final void showBlurPanel() {
        blurActive = true;
        blendPanel.setVisibility(View.GONE);
        blurLayout.setVisibility(View.VISIBLE);
        // Syncs the bar to the sticker's current blur; stickerView must be set.
        blurSeekBar.setProgress(stickerView.getBlurSticker());
    }

    public final void showBlenderPanel() {
        blenderActive = true;
        blendPanel.setVisibility(View.GONE);
        blenderLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Puts an EraserView over the selected sticker. The eraser copies the sticker's alpha, reports
     * undo and redo through undoRedoListener, and draws against imageMatrix and the canvas view.
     */
    public final void showEraser() {
        eraserActive = true;
        eraserView = null;
        eraserView = new EraserView(this, stickerView);
        eraserView.setBitmapAlpha(stickerView.getBitmapAlpha());
        eraserView.setUndoRedoStageChangeListener(undoRedoListener);
        eraserView.setPipMatrix(imageMatrix);
        eraserView.setPipView(canvasView);
        // restore the saved eraser settings once the view has been laid out
        eraserView.postDelayed(() -> {
            eraserModeButton.setSelected(true);
            zoomModeButton.setSelected(false);
            redrawButton.setSelected(false);
            int size = DialogUtils.getInt(this, "sizeEraserSticker", 50);
            int hardness = DialogUtils.getInt(this, "hardnessEraser", 50);
            eraserSizeBar.setProgress(size);
            hardnessEraserBar.setProgress(hardness);
            // Size maps 0..100 onto 0..a fifth of the sticker width. Example: size 50 on a 1000 px
            // wide sticker gives interpolate(50, 0, 200) = 100.
            eraserView.setSizeEraser((int) interpolate(size, 0.0F, stickerView.sourceBitmap.getWidth() / 5));
            eraserView.setHardnessEraser(hardness);
        }, 50L);
        blendContainer.addView(eraserView);
        blendContainer.bringToFront();
        hideBottomPanels();
        blendOptionsLayout.setVisibility(View.VISIBLE);
        blendOptionsLayout.bringToFront();
        blendPanel.setVisibility(View.INVISIBLE);
        // The watermark is deselected only when autoSave is off, which loadInitialImage sets when it
        // starts from a cutout background.
        if (!autoSave) {
            deselectWatermark();
        }
    }

    /** The skew editor over the selected sticker: the mirror of closeSkewEditor. */
    public final void showSkewEditor() {
        skewActive = true;
        skewController = new SkewController(this, stickerView);
        blendContainer.addView(skewController);
        blendContainer.bringToFront();
        skewLayout.setVisibility(View.VISIBLE);
        blendPanel.setVisibility(View.GONE);
    }

    /**
     * The restore view works on the sticker's saved bitmap while the sticker itself is made fully
     * transparent, so only the restore view is seen.
     */
    public final void showRestoreView() {
        restoreActive = true;
        restoreView = new StickerRestoreView(this, stickerView, stickerView.getSavedStickerBitmap());
        stickerView.setBitmapAlpha(0);
        eraserContainer.addView(restoreView);
        restoreLayout.setVisibility(View.VISIBLE);
        blendPanel.setVisibility(View.INVISIBLE);
    }

    public final void showAlphaPanel() {
        alphaActive = true;
        blendPanel.setVisibility(View.GONE);
        alphaLayout.setVisibility(View.VISIBLE);
        opacitySeekBar.setProgress(stickerView.getBitmapAlpha());
    }

    /**
     * Lists background folders: one type 3 entry per cut asset folder, then one type 0 entry per
     * subfolder of files/bg. fileNames is cleared and refilled in the same order, so the returned
     * items and fileNames share indices.
     */
    public final List<BrushAsset> loadBackgroundFolders() {
        backFrameButton.setVisibility(View.GONE);
        fileNames.clear();
        List<BrushAsset> items = new ArrayList<>();
        //cut
        try {
            String[] asset = getAssets().list("cut");

            if (asset != null && asset.length > 0) {
                for (int i = 0; i < asset.length; i++) {
                    // Hidden names are skipped for both the item list and fileNames, keeping their
                    // indices aligned.
                    if (AppUtils.isHiddenName(asset[i])) continue;
                    try {
                        if (getAssets().list("cut/"
                                + asset[i]) != null) {
                            // findCutAsset returns the first cut entry whose name contains this
                            // folder name, and that entry becomes the item's asset path.
                            String tileName = findCutAsset(asset[i]);
                            BrushAsset item = new BrushAsset(-1, "cut/"
                                    + tileName);
                            item.setType(3);
                            items.add(item);

                            fileNames.add(asset[i]);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {

        }

        //background
        File directory = new File(getFilesDir(), "bg");
        String[] asset = directory.list();
        if (asset != null && asset.length > 0) {
            BrushAsset item;
            for (int i = 0; i < asset.length; i++) {
                File folder = new File(directory, asset[i]);
                String[] files = folder.list();
                if (files != null) {
                    // A bg entry counts when list() returns non-null, which File does only for
                    // directories; its path is the folder path with .dat appended.
                    item = new BrushAsset(-1, directory.getAbsolutePath() +
                            "/" + asset[i] + ".dat");
                    item.setType(0);
                    items.add(item);

                    fileNames.add(asset[i]);
                }
            }
        }
        return items;
    }

    /**
     * Picks the starting photo. A cutout start (launchAction -3) uses a blank or bundled cut
     * background and adds the cut-out image from the tmp191119 file as a sticker; any other launch
     * decodes imagePath. Either way checkBitmapLoaded closes the screen when no photo resulted.
     */
    public final void loadInitialImage() {
        hasCutout = hasCutAssets();
        boolean isBackgroundLaunch = extras.getBoolean("shop", false)
                && extras.getString("typeItem").equals("background");

        if (launchAction == -3) {
            if (hasCutout) {
                Bitmap backgroundBitmap = null;
                if (isBackgroundLaunch) {
                    // A background shop launch starts from a blank, fully transparent 500x500
                    // bitmap.
                    backgroundBitmap = Bitmap.createBitmap(500, 500,
                            Bitmap.Config.ARGB_8888);
                } else {
                    backgroundBitmap = loadDefaultCutoutBitmap();
                }
                // The same bitmap seeds both sourceBitmap and filteredBitmap.
                setEditBitmaps(backgroundBitmap);
                autoSave = false;

                findViewById(R.id.button_pip).setVisibility(View.VISIBLE);
                findViewById(R.id.button_pip_cut).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.button_pip).setVisibility(View.GONE);
            }

            // A cutout start hides the frame tab: setupOverlayButton, called later in onCreate,
            // reads hideFrame.
            hideFrame = true;
            try (FileInputStream fis = openFileInput("tmp191119")) {
                final Bitmap cutBitmap = BitmapFactory.decodeStream(fis);

                // Posting defers the sticker until onCreate has returned, by which time
                // initContainers has created stickerContainer.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        addStickerFromBitmap(cutBitmap, true);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Options opts = new Options();
                opts.inMutable = true;
                // decodeFile returns null when the file cannot be decoded; the getWidth call then
                // throws into the catch below.
                Bitmap bm = BitmapFactory.decodeFile(imagePath, opts);
                // Decoded images narrower than 500 px are enlarged and wider than 1500 px are
                // reduced, then rotated by imageOrientation. On any exception sourceBitmap
                // keeps its previous value.
                if (bm.getWidth() < 500) {
                    bm = AppUtils.upscale(bm);
                }

                if (bm.getWidth() > 1500) {
                    bm = AppUtils.downscale(bm);
                }

                bm = AppUtils.rotateBitmap(bm, imagePath, imageOrientation);
                sourceBitmap = bm;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        checkBitmapLoaded();
    }

    /**
     * Returns the shared transformMatrix set to imageMatrix, since savedMatrix is reset to
     * identity first. Every call returns the same object, so callers must use it before the next
     * call.
     */
    public Matrix getPipTransform() {
        transformMatrix.reset();
        savedMatrix.reset();
        transformMatrix.set(imageMatrix);
        transformMatrix.postConcat(savedMatrix);
        return transformMatrix;
    }

    /**
     * Decodes the first file in the first cut folder. loadInitialImage calls it only after
     * hasCutAssets found the cut folder non-empty. An asset read error returns null.
     */
    public final Bitmap loadDefaultCutoutBitmap() {
        try {
            String[] asset = getAssets().list("cut");
            String[] files = getAssets().list("cut/" +
                    asset[0]);

            String path = "cut/" +
                    asset[0] + "/" + files[0];

            try (InputStream imageReader = getAssets().open(path)) {
                return BitmapFactory.decodeStream(imageReader);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }

    // maps a 0..100 progress value linearly onto the range [start, end]
    public float interpolate(int progress, float start, float end) {
        // For example, progress = 25, start = 0 and end = 200 gives 50.
        return (end - start) * progress / 100f + start;
    }

    /**
     * Returns 0 for a null uri or when the EXIF data cannot be read.
     */
    public final int readExifOrientation(Uri uri) {
        if (uri != null) {
            String path = PathUtils.getRealPath(this, uri);
            try {
                return AppUtils.getExifOrientation(path);
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * Opaque black bitmap the size of src, used as the frame mask. Since every pixel is opaque,
     * the SRC_IN draw in drawEditor keeps the photo across the mask's whole rectangle.
     */
    public Bitmap createBlackBitmap(Bitmap src) {
        Bitmap black = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(black);
        canvas.drawColor(Color.BLACK);
        return black;
    }

    /**
     * Tints bmp with color through a GPU colour blend against a bitmap filled with that colour,
     * then runs a brightness sub-filter of 50 over a mutable copy of the blend result.
     */
    public Bitmap applyColorFilter(Bitmap bmp, int color) {
        gpuFilter.setImage(bmp);
        blendColorBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas colorCanvas = new Canvas(blendColorBitmap);
        GPUImageTwoInputFilter blendFilter = new GPUImageColorBlendFilter();
        blendFilter.setBitmap(blendColorBitmap);
        gpuFilter.setFilter(blendFilter);

        // blendColorBitmap stays in a field filled with the given color. The returned bitmap is a
        // separate mutable copy.
        colorCanvas.drawColor(color); //draw color

        Bitmap blended = gpuFilter.getBitmapWithFilterApplied();
        blended = blended.copy(Bitmap.Config.ARGB_8888, true);
        blended = blended.copy(Bitmap.Config.ARGB_8888, true);

        Filter filter = new Filter();
        filter.addSubFilter(new BrightnessSubFilter(50));
        return filter.processFilter(blended.copy(Bitmap.Config.ARGB_8888, true));
    }

    /**
     * Lists one background folder: type 3 reads cut/folder from assets, type 0 reads
     * files/bg/folder and skips names containing .io, and any other type yields an empty list. The
     * back button shows unless hideBackButton is set.
     */
    public final List<BrushAsset> loadBackgroundsFrom(String folder, int type) {
        if (!hideBackButton)
            backFrameButton.setVisibility(View.VISIBLE);
        List<BrushAsset> stickers = new ArrayList<>();
        if (type == 3) {
            try {
                String[] names = getAssets().list("cut/"+folder);
                for (String name : names) {
                    BrushAsset item = new BrushAsset(-1, "cut/"+folder+"/"+name);
                    item.setType(type);
                    stickers.add(item);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (type == 0) {
            File dir = new File(getFilesDir(), "bg/"+folder);
            String[] names = dir.list();
            for (String name : names) {
                if (name.contains(".io")) continue;
                BrushAsset item = new BrushAsset(-1,
                        dir.getAbsolutePath()+"/"+name);
                item.setType(type);
                stickers.add(item);
            }
        }
        return stickers;
    }

	/**
	 * Last sticker built by onItemSelected. setScaleMatrix turns and flips it with the photo, and
	 * BitmapLoadTask clears it after a render.
	 */
	public StickerView currentSticker;

	public LinearLayout skewLayout;

	public boolean hasCutout;

	public LinearLayout bottomBar;

	public TextView transparencyLabel;

	public TextView sizeCountText;

	public CollageEditor colorPicker;

	/**
	 * Type 2 stickers are selected on add unless this is -1 or -2; they are added either way.
	 */
	public int canvasWidth2;

	/**
	 * Current frame overlay; setCurrentBitmaps replaces it together with frameMask and recycles
	 * the old pair.
	 */
	public Bitmap frameBitmap;

	public ImageView backFrameOverlayButton;

	/**
	 * Delete and zoom handle icons, decoded once on the first sticker and shared by every sticker
	 * after it.
	 */
	public Bitmap deleteIcon;

	public Bitmap overlayBitmap;

	public FrameLayout blendContainer;

	public RecyclerView frameRecyclerView;

	public RecyclerView patternRecycler;

	public PatternAdapter layerAdapter;

	/**
	 * Frame folder names from loadFrameAssets; index i is the folder of frame list item i.
	 */
	public String[] frameFolderNames;

	public SeekBar focalZoomHorizontalBar;

	public SeekBar focalZoomVerticalBar;

	public List<BrushAsset> assetFrames = new ArrayList<>();

	public BlurFragment blurFragment;

	/**
	 * Adjustment parameters passed to the overlay and adjustment fragments. initViews creates it
	 * and applyEditState replaces it with a copy.
	 */
	public CollageTemplateItem blurParams;

	/**
	 * Applies the same margins to all five sticker panels.
	 */
	public final void setBottomViewMargins(int left, int top, int right, int bottom) {
		setViewMargins(skewLayout, left, top, right, bottom);
		setViewMargins(blendPanel, left, top, right, bottom);
		setViewMargins(alphaLayout, left, top, right, bottom);
		setViewMargins(blurLayout, left, top, right, bottom);
		setViewMargins(blenderLayout, left, top, right, bottom);
	}

	/**
	 * A negative index is stored as 0. The previous bitmaps are recycled and replaced only when
	 * both new bitmaps are non-null. Recycled bitmaps can no longer be drawn, so nothing else may
	 * still hold them. If either new bitmap is null, both fields are cleared without recycling and
	 * frameIndex returns to -1.
	 */
	public final void setCurrentBitmaps(int index, Bitmap newFrame, Bitmap newMask) {
		if (index < 0) {
			index = 0;
		}
		if (newFrame != null && newMask != null) {
			frameIndex = index;
			if (frameBitmap != null) {
				frameBitmap.recycle();
			}
			frameBitmap = newFrame;
			if (frameMask != null) {
				frameMask.recycle();
			}
			frameMask = newMask;
			if (canvasView != null) {
				canvasView.initMatrices();
				canvasView.invalidate();
			}
			// Counted only when a frame is actually set.
			AppUtils.countAction(appContext);
		} else {
			frameBitmap = null;
			frameMask = null;
			frameIndex = -1;
			if (canvasView != null) {
				canvasView.initMatrices();
				canvasView.invalidate();
			}
		}
	}

	/**
	 * Wraps bitmap as a type 3 asset, which onItemSelected treats as carrying its own bitmap. When
	 * hasCutout is set, every sticker ends up deselected.
	 */
	public final void addStickerFromBitmap(Bitmap bitmap, boolean reset) {
		BrushAsset asset = new BrushAsset();
		asset.setBitmap(bitmap);
		asset.setType(3);
		onItemSelected(asset, 0);
		if (reset) {
			// With reset, the newly added sticker is asked to reset its state.
			currentSticker.resetState();
			noOp();
		}
		if (hasCutout) {
			deselectAllStickers();
		}
	}

	/**
	 * Moves stickers with the photo. Each child with a saved matrix gets that matrix, then its
	 * item matrix post-multiplied by transformMatrix. Callers pass getPipTransform(), which is
	 * transformMatrix itself; a null matrix or empty container does nothing. Every child must be a
	 * DecorateView.
	 */
	public void applyMatrixToStickers(Matrix matrix) {
		if (matrix != null && stickerContainer != null && stickerContainer.getChildCount() > 0) {
			int childCount = stickerContainer.getChildCount();
			for (int i = 0; i < childCount; i++) {
				DecorateView child = (DecorateView) stickerContainer.getChildAt(i);
				DecorateItem item = child.getData();
				DecorateMatrix savedPipMatrix = item.getSavedMatrix();
				if (savedPipMatrix != null) {
					child.setMatrix(savedPipMatrix);
					DecorateMatrix pipMatrix = new DecorateMatrix(item.getMatrix());
					pipMatrix.postConcat(transformMatrix);
					child.setMatrix(pipMatrix);
					child.postInvalidate();
				}
			}
		}
	}

	/**
	 * Sizes the shop container, sets the z-order of footer, header and decoration layers, restores
	 * text and sticker state after recreation, and wires the opacity and background blur bars.
	 * bringToFront calls run in order, so the last one ends on top.
	 */
	public final void initViews(Bundle bundle) {
		FrameLayout shopContainer = findViewById(R.id.fml_sticker_shop_container);
		ViewGroup.LayoutParams layoutParams = shopContainer.getLayoutParams();
		layoutParams.height = ScreenUtils.getHeaderHeight() + ScreenUtils.getPagerHeight();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		shopContainer.setLayoutParams(layoutParams);
		toolFlipper.bringToFront();
		findViewById(R.id.rlt_pip_decoration_line).bringToFront();
		toolScrollView = findViewById(R.id.pip_footer);
		// The listener removes itself on its first call, so bottomMenuHeight is measured once.
		toolScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    toolScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    toolScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                bottomMenuHeight = toolScrollView.getHeight();
            }
        });
		toolScrollView.bringToFront();
		findViewById(R.id.pip_header).bringToFront();
		findViewById(R.id.rlt_collage_decoration).bringToFront();
		// Text tool fragment container
		findViewById(containerId).bringToFront();
		historyManager = new StateSaver();
		colorPicker = new CollageEditor();
		// Only after recreation: the text and sticker helpers rebuild their views into
		// stickerContainer.
		if (bundle != null) {
			if (historyManager != null) {
				historyManager.restore(hostActivity, stickerContainer, containerId);
			}
			if (colorPicker != null) {
				colorPicker.restore(hostActivity, stickerContainer);
			}
		}

		bottomBar = findViewById(R.id.ll_frame_transparent_photo);
		transparencyLabel = findViewById(R.id.txt_frame_transparent_frame);
		SeekBar foregroundSeekBar = findViewById(R.id.skb_pip_foreground);
		foregroundSeekBar.setOnSeekBarChangeListener(seekBarListener);
		AppUtils.styleSeekBar(this, foregroundSeekBar);
		SeekBar backgroundSeekBar = findViewById(R.id.skb_pip_background);
		backgroundSeekBar.setOnSeekBarChangeListener(seekBarListener);
		AppUtils.styleSeekBar(this, backgroundSeekBar);
		// Blur
		SeekBar pipBlurSeekBar = findViewById(R.id.pip_blur_seek_bar);
		pipBlurSeekBar.setOnSeekBarChangeListener(seekBarListener);
		AppUtils.styleSeekBar(this, pipBlurSeekBar);
		TextView pipBlurText = findViewById(R.id.pip_blur_text_view);
		// blurParams must exist before the adjustment fragment, applyBlendBitmap or cropImage read
		// its fields.
		blurParams = new CollageTemplateItem();
		// Called on the UI thread, runOnUiThread runs the action at once, so both fragments exist
		// when initViews returns.
		runOnUiThread(() -> {
			setupShopFragment();
			showFullFragment();
		});

		setupFrameRecycler();
		updateStickerButtonVisibility();
	}

	/**
	 * Margins apply only to views whose layout params support them; other views are left alone.
	 */
	public final void setViewMargins(View view, int left, int top, int right, int bottom) {
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			marginLayoutParams.setMargins(left, top, right, bottom);
			view.requestLayout();
		}
	}

	public final void setFlipperAnimations(Animation inAnimation, Animation outAnimation) {
		toolFlipper.setInAnimation(inAnimation);
		toolFlipper.setOutAnimation(outAnimation);
	}

	/**
	 * Adds the picked asset as a new StickerView, makes it the only selected sticker in most
	 * cases, and fits it to 40% of the container. hasStickerAdded and the sticker header follow
	 * even when loading failed and only a toast was shown.
	 */
	@Override
	public void onItemSelected(BrushAsset brushAsset, int dragDrop) {
		if (deleteIcon == null) {
			deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
		}
		if (overlayBitmap == null) {
			overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom);
		}
		// Type 0 is loaded from assets, type 2 from a file, any other type carries its own bitmap
		if (brushAsset.getType() == 0) {
			Bitmap assetBitmap = BrushBitmapLoader.loadFromAssets(this, brushAsset.assetPath, -1);
			if (assetBitmap == null) {
				Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
			} else {
				currentSticker = new StickerView(this, assetBitmap, null, deleteIcon, overlayBitmap, brushAsset.tag, null);
				currentSticker.setTextAndStickerSelectedListner(CollageEditor.createSelectionListener(stickerContainer));
				currentSticker.setStickerViewEditModeListener(stickerEditListener);
				selectSticker(currentSticker);
				stickerContainer.addView(currentSticker);
				fitStickerMatrix(currentSticker);
			}
		} else if (brushAsset.getType() == 2) {
			Bitmap fileBitmap = BrushBitmapLoader.loadFromFile(brushAsset.filePath, -1);
			if (fileBitmap != null) {
				currentSticker = new StickerView(this, fileBitmap, null, deleteIcon, overlayBitmap, brushAsset.tag, brushAsset.filePath);
				currentSticker.setTextAndStickerSelectedListner(CollageEditor.createSelectionListener(stickerContainer));
				currentSticker.setStickerViewEditModeListener(stickerEditListener);
				if (canvasWidth2 != -1 && canvasWidth2 != -2) {
					selectSticker(currentSticker);
				}
				stickerContainer.addView(currentSticker);
				fitStickerMatrix(currentSticker);
			} else {
				Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
			}
		} else {
			Bitmap ownBitmap = brushAsset.getBitmap();
			if (ownBitmap == null) {
				Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
			} else {
				currentSticker = new StickerView(this, ownBitmap, null, deleteIcon, overlayBitmap, brushAsset.tag, null);
				currentSticker.setTextAndStickerSelectedListner(CollageEditor.createSelectionListener(stickerContainer));
				currentSticker.setStickerViewEditModeListener(stickerEditListener);
				selectSticker(currentSticker);
				stickerContainer.addView(currentSticker);
				fitStickerMatrix(currentSticker);
			}
		}
		hasStickerAdded = true;
		showStickerHeader();
	}

	/**
	 * Deselects every StickerView, then selects view, so at most one sticker is selected at a
	 * time.
	 */
	public void selectSticker(StickerView view) {
		if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
			for (int i = 0; i < stickerContainer.getChildCount(); i++) {
				View child = stickerContainer.getChildAt(i);
				if (child != null && (child instanceof StickerView)) {
					StickerView sticker = (StickerView) child;
					sticker.setViewSelected(false);
				}
			}
		}
		view.setViewSelected(true);
	}

	@Override
	public void onItemDownloaded(BrushAsset brushAsset, int dragDrop) {
	}

	/**
	 * Rationale dialog for the storage permission. It cannot be cancelled without a choice, so the
	 * request always ends in proceed or cancel.
	 */
	public void showPermissionDialog(final PermissionRequest permissionRequest) {
		new AlertDialog.Builder(this).setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionRequest.proceed();
            }
        }).setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionRequest.cancel();
            }
        }).setTitle(R.string.permission_education_title).setCancelable(false).setMessage(R.string.permission_write_storage_rationale).show();
    }

	/**
	 * Opens the blur fragment in the shared blur container under tag blur_fragment. A new fragment
	 * is built for mode tag; eraser_sticker mode works on stickerView and returns its result to
	 * currentSticker instead of the photo.
	 */
	public void showBlurFragment(String tag, Bitmap bitmap, Bitmap afterBitmap) {
		findViewById(R.id.blur_fragment_container).bringToFront();
		blurFragment = (BlurFragment) getSupportFragmentManager().findFragmentByTag("blur_fragment");
		if (blurFragment == null) {
			blurFragment = BlurFragment.newInstance(tag);
			blurFragment.setListener(blurStickerListener);
			if (tag.equalsIgnoreCase("eraser_sticker")) {
				blurFragment.setSticker(stickerView);
				blurFragment.setOffset(canvasView.getOffsetX(), canvasView.getOffsetY());
				blurFragment.setListener(new BlurFragment.BlurListener() {
					@Override
					public void onBitmapSelected(Bitmap bitmap) {
						nightMode = false;
						currentSticker.setStickerSource(bitmap);
						blurFragment.setBitmap(null);
						FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
						fragmentTransaction.remove(blurFragment);
						fragmentTransaction.commitAllowingStateLoss();
					}

					@Override
					public void onExitRequested(boolean hasChange) {
						blurFragment.setBitmap(null);
						FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
						fragmentTransaction.remove(blurFragment);
						fragmentTransaction.commitAllowingStateLoss();
					}
				});
			}
			// afterBitmap is only set on a newly built fragment.
			if (afterBitmap != null) {
				blurFragment.setAfterBitmap(afterBitmap);
			}
			blurFragment.setBitmap(bitmap);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.blur_fragment_container, blurFragment, "blur_fragment");
			ft.commit();
		} else {
			blurFragment.setListener(blurStickerListener);
			// The existing fragment gets filteredBitmap only when it is present, not recycled, and
			// bitmapSource is 0 or 2. In every other case it falls back to sourceBitmap.
			if (filteredBitmap == null || filteredBitmap.isRecycled() || (bitmapSource != 0 && bitmapSource != 2)) {
				blurFragment.setBitmap(sourceBitmap);
			} else {
				blurFragment.setBitmap(filteredBitmap);
			}
		}
	}

	/**
	 * Two-level list. With addIconEnabled the items are folders, and clicking one loads its
	 * contents and calls this again without it; without it, clicking applies the item as the
	 * background photo.
	 */
	public final void setupPatternList(List<BrushAsset> list, boolean addIconEnabled) {
		LinearLayout patternLayout = findViewById(R.id.pattern_container);
		int itemLayout = addIconEnabled ? R.layout.item_frame_03 : R.layout.item_frame_02;
		this.layerAdapter = new PatternAdapter(list, this.hostActivity, addIconEnabled, itemLayout);
		if (addIconEnabled) {
			this.layerAdapter.setFolderNames(this.fileNames);
		}
		this.layerAdapter.setOnItemClickListener((asset, position) -> {
            if (addIconEnabled) {
                // fileNames.get(position) lines up because folder lists come from
                // loadBackgroundFolders, which fills fileNames in the same order.
                backgroundItems = loadBackgroundsFrom(fileNames.get(position), asset.getType());
                setupPatternList(backgroundItems, false);
            } else {
                applyFrameItem(asset, position);
            }

        });
		// Moves the selection marker between holders that are currently bound; a null holder is
		// skipped.
		this.layerAdapter.setOnSelectionChangeListener((oldPosition, newPosition) -> {
            PatternAdapter.ViewHolder holder = (PatternAdapter.ViewHolder) patternRecycler.findViewHolderForAdapterPosition(oldPosition);

            if (holder != null) {
                holder.selectedIndicator.setVisibility(View.INVISIBLE);
            }

            holder = (PatternAdapter.ViewHolder) patternRecycler.findViewHolderForAdapterPosition(newPosition);
            if (holder != null) {
                holder.selectedIndicator.setVisibility(View.VISIBLE);
            }

        });
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.appContext);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		LayoutAnimationController fallDown = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
		if (!addIconEnabled) {
			// The add button stays visible only at folder level.
			findViewById(R.id.btnAddBackground).setVisibility(View.GONE);
		} else {
			findViewById(R.id.btnAddBackground).setVisibility(View.VISIBLE);
		}
		this.patternRecycler = findViewById(R.id.recyclerView_pattern);
		this.patternRecycler.setLayoutManager(linearLayoutManager);
		this.patternRecycler.setLayoutAnimation(fallDown);
		this.patternRecycler.setAdapter(this.layerAdapter);
		this.patternRecycler.setItemAnimator(new DefaultItemAnimator());
	}

	/**
	 * Transparent mode, used when no frame is set, hides the frame transparency bar and the
	 * blender tab and relabels the bar; frame mode shows the bar again.
	 */
	public final void setTransparentMode(boolean transparent) {
		TextView textView;
		int textId;
		if (transparent) {
			// The blender button is hidden in transparent mode and is not shown again here when
			// leaving it.
			findViewById(R.id.button_pip_blender).setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
			textView = transparencyLabel;
			textId = R.string.transparent_photo;
		} else {
			bottomBar.setVisibility(View.VISIBLE);
			textView = transparencyLabel;
			textId = R.string.transparent_frame;
		}
		textView.setText(getString(textId));
	}

	/**
	 * One thumbnail per frame folder, taken from the folder's first file. frameFolderNames is set
	 * as a side effect, and setupOverlayList indexes it by list position.
	 */
	public final List<BrushAsset> loadFrameAssets() {
		backFrameOverlayButton.setVisibility(View.GONE);
		List<BrushAsset> frameList = new ArrayList<>();
		try {
			frameFolderNames = getAssets().list("frames");
			if (frameFolderNames != null && frameFolderNames.length > 0) {
				for (int i = 0; i < frameFolderNames.length; i++) {
					String[] imageNames;
					try {
						imageNames = getAssets().list("frames/" + frameFolderNames[i]);
						BrushAsset thumb = new BrushAsset(-1, "frames/" + frameFolderNames[i] + "/" + imageNames[0]);
						thumb.setType(3);
						frameList.add(thumb);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
		}
		return frameList;
	}

	/**
	 * Returns the first valid cut entry whose name contains name, or null.
	 */
	public final String findCutAsset(String name) {
		try {
			String[] names = getAssets().list("cut");
			for (int i = 0; i < names.length; i++) {
				if (AppUtils.isValidAsset(names[i]) && names[i].contains(name)) {
					return names[i];
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public final void setFrameBitmapFromResource(int position, int inBitmapResId) {
		if (frameAdapter != null) {
			frameAdapter.setSelectedPosition(position);
		}
		setBackgroundBitmap(BitmapFactory.decodeResource(getResources(), inBitmapResId), position);
	}

	/**
	 * Makes bitmap the new photo: source and filtered bitmaps are set, the overlay fragment
	 * refilters with the last parameters, and a fresh BlurEraserView is built, since its
	 * constructor reads the photo's size.
	 */
	public final void applyBlendBitmap(Bitmap bitmap) {
		setEditBitmaps(bitmap);
		if (overlayFragment != null) {
			overlayFragment.setSourceBitmap(sourceBitmap);
			if (blurParams.overlayIndex != 0 || blurParams.textureIndex != 0) {
				overlayFragment.applyEffectParams(blurParams);
			}
			overlayFragment.applyEffect(lastSelectedIndex, blurParams);
		}
		// The new canvas view goes in at child index 0 so it stays under every other child of
		// canvasContainer, centred in its parent.
		canvasContainer.removeView(canvasView);
		canvasView = new BlurEraserView(hostActivity);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		canvasView.imagePaint.setAlpha(opacityValue);
		canvasContainer.addView(canvasView, 0, layoutParams);
		loadWatermark();
	}

	/**
	 * A null bitmap means no frame: frame and mask are cleared, transparent mode is on, and the
	 * watermark is built from the photo. Otherwise the bitmap becomes the frame with an all-black
	 * mask and the watermark is built from the frame.
	 */
	public final void setBackgroundBitmap(Bitmap bitmap, int position) {
		if (bitmap == null) {
			setCurrentBitmaps(position, null, null);
			setTransparentMode(true);
			loadWatermark();
		} else {
			setCurrentBitmaps(position, bitmap, createBlackBitmap(bitmap));
			setTransparentMode(false);
			addWatermark(bitmap);
		}
	}

	/**
	 * Fits the sticker's bitmap into stickerContainer, then scales it to 40% about its mapped
	 * centre, so the sticker starts centred at 0.4 of its fitted size. The container's width and
	 * height are read, so it must be laid out.
	 */
	public final void fitStickerMatrix(StickerView sticker) {
		Matrix matrix = MatrixUtils.fitCenter(sticker.getSavedStickerBitmap(), stickerContainer.getWidth(), stickerContainer.getHeight());
		float[] mappedPoint = {sticker.getSavedStickerBitmap().getWidth() / 2.0f, sticker.getSavedStickerBitmap().getHeight() / 2.0f};
		matrix.mapPoints(mappedPoint);
		matrix.postScale(0.4f, 0.4f, mappedPoint[0], mappedPoint[1]);
		sticker.setMatrix(matrix);
	}

	/**
	 * Frame list with the same two levels as setupPatternList: folder items open their folder's
	 * frames, frame items are applied as the frame.
	 */
	public final void setupOverlayList(List<BrushAsset> overlaysList, boolean addIconEnabled) {
		LinearLayout patternContainer = findViewById(R.id.pattern_container);
		frameAdapter = new BrushAdapter(overlaysList, this, R.layout.item_overlay_pattern);
		frameAdapter.setShowSelection(true);
		frameAdapter.setShowDownloadIcon(false);
		frameAdapter.setShowBorder(true);
		frameAdapter.setShowLockIcon(false);
		frameAdapter.setOnItemClickListener((asset, position) -> {
            if (addIconEnabled) {
                // frameFolderNames[position] assumes one list item per frame folder, in the order
                // loadFrameAssets built them.
                backFrameOverlayButton.setVisibility(View.VISIBLE);
                assetFrames = loadFramesFromAssets(frameFolderNames[position]);
                setupOverlayList(assetFrames, false);
            } else {
                applyAssetFrame(asset, position);
            }
        });
		LayoutAnimationController fallDown = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
		overlayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		frameRecyclerView = findViewById(R.id.rcv_frame_overlay_list);
		frameRecyclerView.setLayoutAnimation(fallDown);
		frameRecyclerView.setLayoutManager(overlayLayoutManager);
		frameRecyclerView.setAdapter(frameAdapter);
	}

	/**
	 * Closes the eraser. With keepChanges the erased bitmap becomes the sticker's source and its
	 * transform resets; either way the sticker takes the eraser's alpha back. Nothing happens
	 * without an eraser.
	 */
	public final void dismissBlender(boolean keepChanges) {
		if (eraserView != null) {
			if (keepChanges) {
				stickerView.setStickerSource(eraserView.getSourceBitmap());
				stickerView.resetTransform(0.0f, 0.0f, 0, 0, 0);
			}

			eraserView.release();
			refreshStickerViews();
			stickerView.setBitmapAlpha(eraserView.getBitmapAlpha());
			blendContainer.removeView(eraserView);
			eraserView = null;
			eraserActive = false;
			blendOptionsLayout.setVisibility(View.GONE);
			blendPanel.setVisibility(View.VISIBLE);

			if (!autoSave) {
				deselectWatermark();
			}
		}
	}
    /**
     * Entry i is the normal icon of tab i; selectedIconResIds holds the selected ones in the same
     * order.
     */
    public static final int[] normalIconResIds = {
            R.drawable.home_toolbar_tools_normal,
            R.drawable.toolbar_morph_normal,
            R.drawable.toolbar_frame_normal,
            R.drawable.toolbar_brush_normal,
            R.drawable.toolbar_adjust_normal,
            R.drawable.toolbar_effect_normal_v_2,
            R.drawable.toolbar_image_normal,
            R.drawable.toolbar_text_normal,
            R.drawable.home_toolbar_tools_normal

    };
    public static final int[] selectedIconResIds = {
            R.drawable.home_toolbar_tools_selected,
            R.drawable.toolbar_morph_selected,
            R.drawable.toolbar_frame_selected,
            R.drawable.toolbar_brush_selected,
            R.drawable.toolbar_adjust_selected,
            R.drawable.toolbar_effect_selected_v_2,
            R.drawable.toolbar_image_selected,
            R.drawable.toolbar_text_selected
            ,R.drawable.home_toolbar_tools_selected
    };
    /**
     * Written by the worker thread in applyFrameItem and read on the main thread in the runnable
     * it posts.
     */
    public Bitmap blurSourceBitmap;

    public AutoSaver autoSaver;
    public boolean isFirstLaunch = true;
    public GPUImage frameImageCache;
    public ImageView backFrameButton;
    public List<BrushAsset> frameFolderItems = new ArrayList<>();
    public boolean isBackgroundLocked = false;
    public SkewController skewController;
    public int fromFrame;
    public View addBackgroundButton;
    public float canvasScale;
    public View addTextWatermarkView;
    public View bottomPanelView;
    public List<BrushAsset> patternItems;


    /**
     * Reads the launch extras, which must be non-null; autoSave is forced back on here.
     */
    public final void readIntentExtras() {
        this.extras = getIntent().getExtras();
        this.fromFrame = this.extras.getInt("fromFrame", 0);
        this.imagePath = this.extras.getString("selectedImagePath");
        this.extras.getInt("MAX_SIZE");
        this.imageOrientation = this.extras.getInt("orientationImage");
        this.hideFrame = this.extras.getBoolean("hideFrame", false);
        this.autoSave = true;
    }

    /**
     * Returns null when the asset cannot be opened or decoded.
     */
    public final Bitmap loadAssetBitmap(String assetPath) {
        AssetManager assets = this.appContext.getAssets();
        Bitmap bitmap = null;
        try (InputStream in = assets.open(assetPath)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * No-op when no sticker is being edited. True copies the edited source back to stickerView and
     * resets its transform. Either way the alpha returns to 255, the edit view is removed, and the
     * blend panel shows again.
     */
    public final void closeSkewEditor(boolean keepChanges) {
        if (this.skewController==null) {
            return;
        }
        if (keepChanges) {
            stickerView.setStickerSource(skewController.getSourceBitmap());
            stickerView.resetTransform(0.0F, 0.0F, 0, 0, 0);

        }
        this.stickerView.setBitmapAlpha(255);
        blendContainer.removeView(skewController);
        this.skewController = null;
        this.skewLayout.setVisibility(View.GONE);
        this.blendPanel.setVisibility(View.VISIBLE);
        this.skewActive = false;
    }

    /**
     * True when any child is a StickerView.
     */
    public final boolean hasStickerView() {
        for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
            if (this.stickerContainer.getChildAt(i) instanceof StickerView) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every file in frames/folderName as a type 3 asset; an unreadable folder gives an empty list.
     */
    public final List<BrushAsset> loadFramesFromAssets(String folderName) {
        List<BrushAsset> frames = new ArrayList<>();
        AssetManager assetManager = getAssets();
        try {
            String[] list = assetManager.list("frames/" + folderName);
            for (String fileName : list) {
                BrushAsset asset = new BrushAsset(-1, "frames/" + folderName + "/" + fileName);
                asset.setType(3);
                frames.add(asset);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return frames;
    }

    /**
     * position counts the listed frames from zero, as the adapter does; the frame is read from its asset
     * path. The list only scrolls for positions above 4, which keeps early items in place.
     */
    public final void selectFrameAt(int position) {
        if (this.frameAdapter != null) {
            BrushAsset asset = this.frameAdapter.getItem(position);
            applyAssetFrame(asset, position);
            if (position > 4) {
                this.frameRecyclerView.getLayoutManager().scrollToPosition(position);
            }
        }
    }

    /**
     * Replaces the watermark view, keeping whether the old one was displayed. Its tap callback
     * toggles the watermark page and panel, except while the text watermark editor is open.
     * canvasView must exist, since its offsets and height place the watermark.
     */
    public final void addWatermark(Bitmap bitmap) {
        boolean displayed = watermarkView == null ? false : watermarkView.isDisplayed();
        watermarkContainer.removeView(watermarkView);
        watermarkView = null;
        watermarkView = new WaterMarkView(hostActivity, bitmap, this.canvasView.offsetX, this.canvasView.offsetY, canvasView.containerHeight, displayed, () -> {
            if (addTextWatermarkView != null && this.addTextWatermarkView.getVisibility() == View.VISIBLE) {
                return;
            }

            if (this.bottomPanelView.getVisibility() == View.VISIBLE) {
                this.bottomPanelView.setVisibility(View.INVISIBLE);
                showToolPage(9);
                lastClickedId = -1;

            } else {
                this.bottomPanelView.setVisibility(View.VISIBLE);
                showToolPage(6);
                lastClickedId = R.id.button_pip_watermark;
            }
        });
        watermarkContainer.addView(watermarkView);
        watermarkView.invalidate();
    }

    /**
     * Decodes the chosen background on a worker thread and applies it on the main thread. Applying
     * clears any frame and switches to transparent mode. Types other than 3 and 0 reuse whatever
     * blurSourceBitmap last held.
     */
    public final void applyFrameItem(final BrushAsset item, final int index) {

        layerAdapter.setSelectedPosition(index);
        new Thread() {
            @Override
            public void run() {
                if (item.getType() == 3) {
                    blurSourceBitmap = loadAssetBitmap(item.getPath());
                } else if (item.getType() == 0) {
                    blurSourceBitmap = BitmapFactory.decodeFile(item.getPath());
                }

                new Handler(Looper.getMainLooper()).post(() -> {
                    applyBlendBitmap(blurSourceBitmap);
                    setCurrentBitmaps(index, null, null);
                    setTransparentMode(true);
                });
            }
        }.start();

    }


    /**
     * Slides the tool bar back and restores the editor header; with renderResult it first merges
     * the stickers into the photo through BitmapLoadTask.
     */
    public final void refreshEditor(boolean renderResult) {
        animateToolsPanel();
        if (renderResult) {
            new BitmapLoadTask().execute();
        }
        showEditorHeader();
    }

    public final void refreshStickerViews2() {
        for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
            View childAt = this.stickerContainer.getChildAt(i);
            if (childAt instanceof StickerView) {
                ((StickerView) childAt).resume();
            }
        }
    }

    /**
     * Both fields get the result of Bitmap.createBitmap on the same input.
     */
    public final void setEditBitmaps(Bitmap bitmap) {
        this.sourceBitmap = Bitmap.createBitmap(bitmap);
        this.filteredBitmap = Bitmap.createBitmap(bitmap);
    }

    public final void applyAssetFrame(BrushAsset brushAsset, int position) {
        this.frameAdapter.setSelectedPosition(position);
        this.setBackgroundBitmap(this.loadAssetBitmap(brushAsset.getPath()), position);
    }

    /**
     * Commits a show or hide only when the fragment's state differs, then brings its container to
     * the front.
     */
    public void setEffectFragmentVisible(boolean visible) {
        if (visible && this.adjustmentController.isHidden()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.show(adjustmentController);
            transaction.commit();
        }
        if (!visible && adjustmentController.isVisible()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(adjustmentController);
            transaction.commit();
        }
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    /**
     * Shows the watermark if hidden and records that in hasChanges, so deselectWatermark later
     * knows to deselect it.
     */
    public final void refreshWatermarkVisibility() {
        if (this.watermarkView != null) {
            this.hasChanges = !this.watermarkView.isDisplayed();
            if (this.hasChanges) {
                this.watermarkView.show();
            }
        }
    }

    /**
     * The picked image arrives in onActivityResult with this requestCode. Without a gallery app, a
     * toast is shown instead.
     */
    public void pickImageFromGallery(int requestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Takes the first file name that contains name as a substring, not an exact match. fileNames
     * and backgroundFolders must share indices. With no match, nothing changes.
     */
    public final void selectFrameByName(String name) {
        int match = -1;
        int i = 0;
        while (true) {
            if (i >= this.fileNames.size()) {
                i = -1;
                break;
            } else if (this.fileNames.get(i).contains(name)) {
                match = i;
                break;
            } else {
                i++;
            }
        }

        if (match != -1) {
            BrushAsset asset = backgroundFolders.get(match);
            // The category's contents replace backgroundItems and are shown without the category back
            // button.
            this.backgroundItems = this.loadBackgroundsFrom(fileNames.get(match), asset.getType());
            this.setupPatternList(this.backgroundItems, false);
        }
    }

    /**
     * Slides the tool bar down by its own height and the pages down by both heights over 200 ms;
     * animateToolsPanel brings them back.
     */
    public final void hideBottomPanels() {
        toolScrollView.animate().translationY(toolScrollView.getHeight())
                .setDuration(200).start();

        toolFlipper.animate().translationY(toolScrollView.getHeight() + toolFlipper.getHeight())
                .setDuration(200).start();

    }


    /**
     * Request codes in use: 2311 for stickers, 2312 for the frame fragment, 2313 for backgrounds;
     * onActivityResult handles each.
     */
    public void openShop(int requestCode) {
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("request", requestCode);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Reloads pipTool's stickers for the package, selects the position it returns, selects again
     * by name, then opens the sticker page.
     */
    public final void selectSticker(String stickerPath) {
        if (this.pipTool != null) {
            int loadStickers = this.pipTool.loadStickers(stickerPath);
            this.pipTool.releaseAdapters();
            this.pipTool.selectPosition(loadStickers);
        }
        if (this.pipTool != null) {
            this.pipTool.selectStickerByName(stickerPath);
        }
        showToolPage(3);
        lastClickedId = R.id.button_pip_sticker;
        EventTracker.track(this, "Frame-Sticker");
    }

    /**
     * With a single background folder its items are listed directly and the back button stays
     * hidden; otherwise the folder list is shown.
     */
    public final void setupFrameButtons() {
        addBackgroundButton = findViewById(R.id.btnAddBackground);
        addBackgroundButton.setVisibility(View.GONE);
        addBackgroundButton.setOnClickListener(v -> openShop(2313));
        backFrameButton = findViewById(R.id.back_frame);
        backFrameButton.setOnClickListener(v -> setupPatternList(loadBackgroundFolders(), true));
        backgroundFolders = loadBackgroundFolders();
        if (backgroundFolders.size() == 1) {
            isBackgroundLocked = true;
            backFrameButton.setVisibility(View.GONE);
            backgroundItems = loadBackgroundsFrom(fileNames.get(0), backgroundFolders.get(0).getType());
            setupPatternList(backgroundItems, false);
        } else {
            setupPatternList(backgroundFolders, true);
        }

    }

    /**
     * Starts the save task with action; the tracked event depends on the action.
     */
    public void onSaveOption(int action) {
        new FrameEditorSaveTask().execute(action);
        if (action == actionOpen) {
            EventTracker.track(this, "Frame-SaveNormal");
        } else if (action == actionSave) {
            EventTracker.track(this, "Frame-SaveQuit");
        }
    }

    /**
     * After the ad step, the share screen opens only when path is non-null. A null path does
     * nothing.
     */
    public void openSaveAndShare(String path) {
        AdUtils.showInterstitial(this, () -> {
            Intent intent = new Intent(appContext, SaveAndShareActivity.class);
            if (path != null) {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_CHOOSE", path);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


    }

    /**
     * The warm-up thread runs only while isFirstLaunch is set. The flag is cleared only once
     * sourceBitmap exists, so a later call retries.
     */
    public final void setupFrameRecycler() {
        // gpuFilter serves applyColorFilter; effectRenderer gets sourceBitmap on a worker thread
        // below.
        this.gpuFilter = new GPUImage(this);
        this.effectRenderer = new GPUImage(this);
        if (this.isFirstLaunch) {
            new Thread() {
                @Override
                public void run() {
                    if (sourceBitmap != null) {
                        getEffectRenderer(FrameEditorActivity.this).setImage(sourceBitmap);
                        isFirstLaunch = false;
                    }
                }
            }.start();
        }

        RecyclerView recyclerView = this.findViewById(R.id.rcv_frame_hair_color);

        // Colour picks tint stickerView's source bitmap, so a sticker must be selected when a
        // colour is chosen.
        this.colorAdapter = new ColorAdapter(this, recyclerView, AppData.hairColors);
        this.colorAdapter.setOnColorSelectedListener(new ColorAdapter.OnColorSelectListener() {
            @Override
            public void onColorSelected(int color) {
                stickerView.setColorBitmap(applyColorFilter(stickerView.sourceBitmap, color));
            }

            @Override
            public void onColorSelectedAt(int selectedPosition, int color) {
                stickerView.setColorStickerIndex(selectedPosition);
                stickerView.setColorBitmap(applyColorFilter(stickerView.sourceBitmap, color));
            }
        });
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(this.colorAdapter);

    }

    /**
     * Indices at or past the end fall back to 0. An empty backgroundItems list still throws
     * IndexOutOfBoundsException.
     */
    public final void applyFrameAt(int position) {
        if (position >= this.backgroundItems.size()) {
            position = 0;
        }
        this.applyFrameItem(this.backgroundItems.get(position), position);
    }

    /**
     * Builds canvasView, whose constructor reads sourceBitmap, so loadInitialImage must run first;
     * then loads the four tool page animations.
     */
    public final void setupEditorViews() {
        this.canvasView = new BlurEraserView(this);
        // WRAP_CONTENT in both directions, centered in the parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.canvasContainer.addView(this.canvasView, params);
        this.toolFlipper = findViewById(R.id.pip_view_flipper);
        this.slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_top_bottom_for_start);
        this.slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_top_bottom_for_exit);
        this.fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_top_for_start);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_top_for_exit);
    }

    /**
     * Shows page 0..9 with animations chosen by the page it leaves. Pages 2 to 7 slide in from the
     * empty page 9 and fade in otherwise; pages 0 and 8 always slide in; page 1 fades in only from
     * page 0; page 9 always fades in. Asking for the page already shown only updates the tab
     * highlight.
     */
    public void showToolPage(int page) {
        if (this.toolFlipper != null) {
            int displayedChild = this.toolFlipper.getDisplayedChild();
            if (page == 0) {
                highlightTab(0);
                if (displayedChild == 0) {
                    return;
                }

                this.setFlipperAnimations(slideInAnimation, fadeOutAnimation);
                toolFlipper.setDisplayedChild(0);
            } else if (page == 1) {
                highlightTab(1);
                if (displayedChild == 1) {
                    return;
                }
                if (displayedChild == 0) {
                    setFlipperAnimations(fadeInAnimation, slideOutAnimation);
                } else {
                    setFlipperAnimations(slideInAnimation, fadeOutAnimation);
                }

                this.toolFlipper.setDisplayedChild(1);
            } else if (page == 2) {
                highlightTab(2);
                if (displayedChild == 2) {
                    return;
                }
                if (displayedChild == 9) {
                    setFlipperAnimations(slideInAnimation, fadeOutAnimation);
                } else {
                    setFlipperAnimations(fadeInAnimation, slideOutAnimation);
                }

                this.toolFlipper.setDisplayedChild(2);
            } else if (page == 3) {
                highlightTab(3);
                if (displayedChild == 3) {
                    return;
                }
                if (displayedChild == 9) {
                    setFlipperAnimations(slideInAnimation, fadeOutAnimation);
                } else {
                    setFlipperAnimations(fadeInAnimation, slideOutAnimation);
                }

                this.toolFlipper.setDisplayedChild(3);
            } else if (page == 4) {
                highlightTab(4);
                if (displayedChild == 4) {
                    return;
                }
                if (displayedChild == 9) {
                    setFlipperAnimations(slideInAnimation, fadeOutAnimation);
                } else {
                    setFlipperAnimations(fadeInAnimation, slideOutAnimation);
                }

                this.toolFlipper.setDisplayedChild(4);
            } else if (page != 5) {
                if (page != 6) {
                    if (page != 7) {
                        if (page != 8) {
                            if (page == 9) {
                                highlightTab(-1);
                                if (displayedChild != 9) {
                                    setFlipperAnimations(fadeInAnimation, slideOutAnimation);
                                    this.toolFlipper.setDisplayedChild(9);
                                }
                            }
                        } else {
                            highlightTab(8);
                            if (displayedChild == 8) {
                                return;
                            }
                            setFlipperAnimations(slideInAnimation, fadeOutAnimation);

                            this.toolFlipper.setDisplayedChild(8);
                        }
                    } else {
                        highlightTab(7);
                        if (displayedChild == 7) {
                            return;
                        }
                        if (displayedChild == 9) {
                            setFlipperAnimations(slideInAnimation, fadeOutAnimation);
                        } else {
                            setFlipperAnimations(fadeInAnimation, slideOutAnimation);
                        }

                        this.toolFlipper.setDisplayedChild(7);
                    }
                } else {
                    highlightTab(6);
                    if (displayedChild == 6) {
                        return;
                    }
                    if (displayedChild == 9) {
                        setFlipperAnimations(slideInAnimation, fadeOutAnimation);
                    } else {
                        setFlipperAnimations(fadeInAnimation, slideOutAnimation);
                    }

                    this.toolFlipper.setDisplayedChild(6);
                }
            } else {
                this.highlightTab(5);
                if (displayedChild == 5) {
                    return;
                }
                if (displayedChild == 9) {
                    setFlipperAnimations(slideInAnimation, fadeOutAnimation);
                } else {
                    setFlipperAnimations(fadeInAnimation, slideOutAnimation);
                }

                this.toolFlipper.setDisplayedChild(5);
            }

        }
    }

    /**
     * Decides whether the frame tab shows. Frames count from bundled frame folders or any file in
     * the f storage folder; when present, the blender tab is hidden and the frame list is built.
     */
    public final void setupOverlayButton() {
        backFrameOverlayButton = findViewById(R.id.back_frame1);
        Button button = findViewById(R.id.button_frame_overlay);
        if (this.hideFrame) {
            button.setVisibility(View.GONE);
        } else {
            frameFolderItems = loadFrameAssets();
            File dir = AppUtils.getStorageDir(this, "/f/", "");
            boolean hasFileFrames = false;
            if (dir != null) {
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    hasFileFrames = true;
                }
            }

            hasFrameSelection = frameFolderItems.size() > 0
                    || hasFileFrames;
            if (hasFrameSelection) {
                hasOverlayFrames = true;
                button.setVisibility(View.VISIBLE);
                findViewById(R.id.button_pip_blender).setVisibility(View.GONE);
                backFrameOverlayButton.setOnClickListener(v -> setupOverlayList(loadFrameAssets(), true));
                // With a single asset category, its frames are listed directly. frameFolderNames[0] must
                // name that folder.
                if (frameFolderItems.size() == 1) {
                    backFrameOverlayButton.setVisibility(View.GONE);
                    assetFrames = loadFramesFromAssets(frameFolderNames[0]);
                    setupOverlayList(assetFrames, false);
                } else {
                    setupOverlayList(frameFolderItems, true);
                }
            }
        }

    }

    /**
     * Restores the previous tab's normal icon and white text, then gives the tab at index its
     * selected icon; only the icon changes on selection. -1, or any index past the icon list,
     * selects nothing.
     */
    public final void highlightTab(int index) {
        if (toolButtons == null) {
            initToolButtons();
        }
        if (activeIndex >= 0) {
            toolButtons[activeIndex].setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(this, normalIconResIds[activeIndex]),
                    null,
                    null
            );
            toolButtons[activeIndex].setTextColor(ContextCompat.getColor(this, R.color.white));
        }
        if (index >= 0 && index < selectedIconResIds.length) {
            toolButtons[index].setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(this, selectedIconResIds[index]),
                    null,
                    null
            );
        }

        activeIndex = index;

    }

    public final void bindBlurSeekBars() {
        this.motionBlurLayout = findViewById(R.id.ll_sticker_edit_motion_blur);
        this.focalZoomLayout = findViewById(R.id.ll_sticker_edit_focal_zoom);
        this.motionBlurDistanceBar = findViewById(R.id.seekbar_sticker_motion_blur_distance);
        this.motionBlurDistanceBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.motionBlurAngleBar = findViewById(R.id.seekbar_sticker_motion_blur_angle);
        this.motionBlurAngleBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.focalZoomHorizontalBar = findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        this.focalZoomHorizontalBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.focalZoomVerticalBar = findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
        this.focalZoomVerticalBar.setOnSeekBarChangeListener(this.seekBarListener);
    }
    public LinearLayout eraseLayout;
    public ImageButton eraserModeButton;
    public ImageButton redrawButton;
        public RelativeLayout mainLayout;
    public LinearLayoutManager horizontalLayoutManager;
    public boolean hasCachedAssets;
    public RelativeLayout overlayLayout;
    public ImagePicker imagePicker;
    public CutEraserStubFragment eraserController;
    public StickerView stickerControl;
    public BlurEffectFragment effectFragment;
    public BrushFragment brushFragment;
    public MotionFragment blurEraserController;
    public CropFragment cropFragment;
    public TextView hardnessCountText;
    public CircleSizePaint circlePaint;
    public ImageButton backButton;
    public FrameLayout decorateContainer;
    public LinearLayout toolbarLayout;
    public LinearLayout redrawLayout;
    public int bToolMode = 2;
    public boolean eraserActive = false;

    /**
     * Finds the sticker edit panels and eraser controls and wires their listeners. Eraser size and
     * hardness start at 25 and 75 until showEraser loads saved values.
     */
    public final void initStickerViews() {

        decorateContainer = findViewById(R.id.fl_sticker_edit);
        blendContainer = findViewById(R.id.fl_eraser_sticker);

        blendPanel = findViewById(R.id.ll_sticker_edit_option);
        blendOptionsLayout = findViewById(R.id.ll_sticker_edit_eraser);
        alphaLayout = findViewById(R.id.ll_sticker_edit_transparent);
        skewLayout = findViewById(R.id.ll_sticker_skew);
        blurLayout = findViewById(R.id.ll_sticker_edit_blur);
        blenderLayout = findViewById(R.id.ll_sticker_hair_color);
        sizeCountText = findViewById(R.id.tvSizeCount);
        hardnessCountText = findViewById(R.id.tvHardnessCount);
        eraserSizeBar = findViewById(R.id.seekbar_size_cut);
        hardnessEraserBar = findViewById(R.id.seekbar_hardness_cut);
        eraserSizeBar.setProgress(25);
        hardnessEraserBar.setProgress(75);
        opacitySeekBar = findViewById(R.id.seekbar_sticker_opacity);
        blurSeekBar = findViewById(R.id.seekbar_sticker_blur);


        circlePaint = findViewById(R.id.circleSize);
        circlePaint.setShow(false);
        backButton = findViewById(R.id.btnBackEraser);
        toolbarLayout = findViewById(R.id.layout_eraser);
        redrawLayout = findViewById(R.id.layout_redraw);
        eraseLayout = findViewById(R.id.layout_eraser);
        zoomLayout = findViewById(R.id.layout_zoom);
        zoomModeButton = findViewById(R.id.btn_zoom_cut);
        eraserModeButton = findViewById(R.id.btn_eraser_cut);
        eraserModeButton.setSelected(true);
        redrawButton = findViewById(R.id.btn_redraw_cut);
        zoomButton = zoomModeButton;

        setupSeekBarListeners();
        setupOperationButtons();
        AppUtils.styleSeekBar(this, opacitySeekBar);
    }

  /**
   * Finds the watermark views and builds the watermark list; watermarkContainer and canvasView
   * must exist first.
   */
  public final void initWatermarkViews() {
    /* WaterMark */
    this.addTextWatermarkView = this.findViewById(R.id.addTextWaterMarkView);
    this.horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    this.noneView = this.findViewById(R.id.imvNone);
    this.bottomPanelView = this.findViewById(R.id.watermarkView);
    this.watermarkRecycler = this.findViewById(R.id.recyclerView_Watermark);
    this.watermarkRecycler.setLayoutManager(horizontalLayoutManager);

    this.watermarkItems = ItemLoader.load(this.hostActivity);
    this.initWatermarkPanel();
  }

  /**
   * Central tab handler. It first closes the eraser and deselects the sticker. Tapping the tab
   * whose page is open falls through to the bottom and closes it; any other id opens its tool, and
   * ids not listed go to the adjustment fragment while it is visible.
   */
  public void myClickHandler(View view) {
    this.dismissBlender(false);
    if (stickerView != null) {
        stickerView.setViewSelected(false);
    }
    int id = view.getId();
    if (lastClickedId != id) {
        if (id == R.id.button_frame_overlay) {
            showToolPage(0);
            lastClickedId = id;
      } else if (id == R.id.button_overlay) {
            showToolPage(8);
            lastClickedId = id;
      } else if (id == R.id.button_pip_sticker) {
            // Opening stickers removes any frame, back to the plain photo.
            setCurrentBitmaps(0,null,null);
            showToolPage(3);
            lastClickedId = id;
            EventTracker.track(this, "Frame-Sticker");
            canvasView.invalidate();

      } else if (id == R.id.button_pip_text) {
            showToolPage(9);
            if (historyManager != null) {
                historyManager.addTextFragment(hostActivity, stickerContainer, containerId);
            }
            lastClickedId = -1;
            EventTracker.track(this, "Frame-Text");
      } else if (id == R.id.button_pip_adj) {
            showToolPage(9);
            showAdjustment();
            lastClickedId = -1;
            EventTracker.track(this, "Frame-Adjustment");
      } else if (id == R.id.button_pip) {
            showToolPage(1);
            lastClickedId = id;
            EventTracker.track(this, "Frame-FrameBtn");
      } else if (id == R.id.button_save_pip_image) {
            // With a pending sticker, the canvas returns to its initial matrix, overlay items are
            // set aside, and BitmapLoadTask merges the stickers into the photo. Otherwise the
            // permission helper runs the actionOpen save.
            if (!autoSave) {
                hasStickerAdded = false;
            }
            if (hasStickerAdded) {
                canvasView.resetToInitial();
                hasStickerAdded = false;
                removeOverlayItemViews();
                refreshEditor(true);
            } else {
                PermissionHelper.request(this, actionOpen);
            }
      } else if (id == R.id.button_cancel_pip_image) {
            if (!autoSave) {
                hasStickerAdded = false;
            }
            // With a pending sticker the stickers are dropped; otherwise the user is asked whether
            // to discard.
            if (hasStickerAdded) {
                canvasView.resetToInitial();
                resetSelection();
            } else {
                confirmDiscard();
            }

      } else if (id == R.id.button_pip_layout) {
            showToolPage(2);
            lastClickedId = id;
            EventTracker.track(this, "Frame-Tool");
      } else if (id == R.id.button_straighten_rotate_left) {
            // Codes follow setScaleMatrix: 3 rotates left, 2 rotates right, 4 flips horizontally,
            // 5 flips vertically.
            canvasView.setScaleMatrix(3);

      } else if (id == R.id.button_straighten_rotate_right) {
            canvasView.setScaleMatrix(2);
      } else if (id == R.id.button_straighten_flip_horizontal) {
            canvasView.setScaleMatrix(4);
      } else if (id == R.id.button_straighten_flip_vertical) {
            canvasView.setScaleMatrix(5);
      } else if (id == R.id.button_pip_crop) {
            showToolPage(9);
            showCropFragment();
            lastClickedId = -1;
            EventTracker.track(this, "Frame-Crop");
      } else if (id == R.id.button_pip_blur) {
            applyBlurEffect();

      } else if (id == R.id.button_pip_brush) {
            showBrushFragment();

      } else if (id == R.id.button_pip_blender) {
            showToolPage(4);
            lastClickedId = id;
      } else if (id== R.id.btn_sticker_shop) {
            openShop(2311);
      } else if (id == R.id.button_pip_cut) {
            showToolPage(9);
            lastClickedId = -1;
            pickImageFromGallery(9);
      } else if (id == R.id.button_pip_dispersion) {
            showToolPage(9);
            lastClickedId = -1;

      } else if (id == R.id.button_pip_motion) {
            showMotionFragment();

      } else if (id == R.id.button_pip_watermark) {
            showToolPage(6);
            lastClickedId = id;
      } else if (id == R.id.button_pip_pip) {
            showPipFragment();

      } else if (id == R.id.button_pip_glitch) {
            showGlitchFragment();

      } else if (id == R.id.button_pip_color) {
            applyColorSplash();

      } else if (id == R.id.button_pip_blur_effect) {
            showEffectFragment();

      } else if (adjustmentController != null && adjustmentController.isVisible()) {
            adjustmentController.myClickHandler(view);
      }
      return;
    }
    // Reached only when the tapped tab's page was already open, so it closes.
    showToolPage(9);
    lastClickedId = -1;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    // Sticker shop result. Depending on what happened in the store we either
    // reload and select a freshly downloaded sticker, or highlight an
    // already-installed one by name.
    if (requestCode == 2311 && resultCode == RESULT_OK) {
      if (intent != null) {
        String selectedSticker = intent.getStringExtra("is_use_sticker");
        if (intent.getBooleanExtra("is_download_completed", false)) {
          if (pipTool != null) {
            int stickerIndex = this.pipTool.loadStickers(selectedSticker);
            this.pipTool.releaseAdapters();
            this.pipTool.selectPosition(stickerIndex);
          }
        } else if (selectedSticker != null && !selectedSticker.equals("")) {
          if (this.pipTool != null) {
            this.pipTool.selectStickerByName(selectedSticker);
          }
        }
      }
    }

    // Gallery pick for the cut tool: once the picked image is ready it is
    // handed to CutActivity.
    else if (requestCode == 9 && resultCode == RESULT_OK) {
      // The orientation is read from the picked uri before the picker runs, and passed on to
      // CutActivity.
      int orientation = readExifOrientation(intent.getData());
      ImagePicker picker = new ImagePicker(this);
      picker.setCallback(new ImagePicker.PickerCallback() {
        @Override
        public void onLoadStart() {
          getProgressDialog(FrameEditorActivity.this).show();
        }

        @Override
        public void onLoadEnd() {
          getProgressDialog(FrameEditorActivity.this).dismiss();
        }

        @Override
        public void onSourceChosen() {
          Intent cutIntent = new Intent(getApplicationContext(), CutActivity.class);
          cutIntent.putExtra("path", picker.imagePath);
          cutIntent.putExtra("orientationImage", orientation);
          cutIntent.putExtra("from", -2);
          startActivityForResult(cutIntent, 10);
        }
      });
      picker.handleResult(intent, 9);
    }

    // Cut activity result: read the stored bitmap back out of the temp file and
    // place it as a new sticker on the canvas.
    else if (requestCode == 10 && resultCode == RESULT_OK) {
      // CutActivity leaves its result in the tmp191119 private file.
      try (FileInputStream in = openFileInput("tmp191119")) {
        this.addStickerFromBitmap(BitmapFactory.decodeStream(in), true);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    // Image picked for the canvas; the picker reports through its listener.
    else if (requestCode == 1 && resultCode == RESULT_OK) {
      if (imagePicker != null) {
        imagePicker.handleResult(intent, 1);
      }
    }

    // Picker cancelled: the current state is kept.
    else if (requestCode == 1 && resultCode == RESULT_CANCELED) {
    }

    // Replacement photo picked from the gallery: load it rotated upright and
    // reset the canvas to it.
    else if (requestCode == 216 && resultCode == RESULT_OK) {
      // The orientation stays 0 when the EXIF data cannot be read.
      int rotation = 0;
      String path = PathUtils.getRealPath(this, intent.getData());
      try {
        rotation = AppUtils.getExifOrientation(path);
      } catch (IOException e) {
        e.printStackTrace();
      }
      Bitmap imageBitmap = AppUtils.rotateBitmap(BitmapFactory.decodeFile(path), path, rotation);
      // The picked photo seeds both sourceBitmap and filteredBitmap before the view refits to it.
      setEditBitmaps(imageBitmap);

      if (this.stickerControl != null) {
        this.fitStickerMatrix(this.stickerControl);
      }
      if (this.layerAdapter != null) {
        this.layerAdapter.setSelectedPosition(-1);
      }
      if (this.canvasView != null) {
        this.canvasView.initMatrices();
        this.canvasView.invalidate();
      }
      // A new photo drops the background selection and rebuilds the watermark from it.
      this.setTransparentMode(true);
      addWatermark(imageBitmap);
    }

    // Shop result for the FrameImageFragment shown under "frameImageFragment".
    else if (requestCode == 2312 && resultCode == RESULT_OK) {
      if (intent != null) {
        // The fragment is looked up by its tag on every result, and the result applies only while
        // frameImageFragment.isVisible() is true.
        frameImageFragment = (FrameImageFragment) getSupportFragmentManager().findFragmentByTag(IMAGE_HELPER_TAG);
        if (frameImageFragment != null && frameImageFragment.isVisible()) {
          if (intent.getBooleanExtra("is_download_completed", false)) {
            frameImageFragment.refreshFrames();
          }
          String selectedSticker = intent.getStringExtra("is_use_sticker");
          if (selectedSticker != null && !selectedSticker.equals("")) {
            frameImageFragment.selectFrame(selectedSticker);
          }
        }
      }
    }

    // Shop result for the frame list: reload it after a download and select
    // the chosen frame by name.
    else if (requestCode == 2313 && resultCode == RESULT_OK && intent != null) {
      boolean isDownloadCompleted = intent.getBooleanExtra("is_download_completed", false);
      if (isDownloadCompleted) {
        this.backgroundFolders = this.loadBackgroundFolders();
      }
      String name = intent.getStringExtra("is_use_sticker");
      if (name != null && !name.equals("")) {
        this.selectFrameByName(name);
      }
    }
  }

  @Override
  public void onBackPressed() {
	    // With auto-save off, each press closes at most one open sub-panel, checked in the order
	    // skew editor, eraser, blender, alpha, blur.
	    if(!autoSave) {
	      hasStickerAdded = false;
        if (skewActive) {
          if (skewController != null) closeSkewEditor(false);
          return;
        }else if(eraserActive) {
          eraserActive = false;
          if (eraserView != null) {
            this.dismissBlender(false);
          }
          return;
        }else if(blenderActive) {
          blenderActive = false;
          hideBlenderPanel();
          return;
        }else if(alphaActive) {
          alphaActive = false;
          hideAlphaPanel();
          return;
        }else if(blurActive) {
          blurActive = false;
          hideBlurPanel();
          return;
        }
	    }

      // With a pending sticker, the canvas is reset before the open panel closes; here
      // eraserActive is checked before skewActive, the reverse of the branch above.
      if(hasStickerAdded) {
        canvasView.resetToInitial();
        if(eraserActive) {
          eraserActive = false;
          dismissBlender(false);
        }else if(skewActive) {
          closeSkewEditor(false);
        }else if(blenderActive) {
          blenderActive = false;
          hideBlenderPanel();
        }else if(alphaActive) {
          alphaActive = false;
          hideAlphaPanel();
        }else if(blurActive) {
          blurActive = false;
          hideBlurPanel();
        }else resetSelection();
		return;
		}
      // The helpers are recreated if missing so the checks below can call them.
      if (colorPicker == null) {
        colorPicker = new CollageEditor();
      }
      if (historyManager == null) {
        historyManager = new StateSaver();
      }
      // The back button unwinds the editor one layer at a time: first close any
      // open tool fragment, and only when we reach the plain menu do we fall
      // through to confirmDiscard() at the bottom of this method.
      if (this.cropFragment != null && this.cropFragment.isVisible()) {
          this.cropFragment.cancelCropUnchecked();
          return;
      }
      if (this.motionFragment != null && this.motionFragment.isVisible()) {
          this.motionFragment.handleBack();
          return;
      }
      if (this.pipFragment != null && this.pipFragment.isVisible()) {
          this.pipFragment.closePip();
          return;
      }
      if (this.glitchEditor != null && this.glitchEditor.isVisible()) {
          this.glitchEditor.finishEditing();
          return;
      }
     if (this.frameImageFragment != null && this.frameImageFragment.isVisible()) {
      this.frameImageFragment.finishFrame();
      return;
     }
      if (this.blurFragment != null && this.blurFragment.isVisible()) {
          this.blurFragment.requestExit();
          return;
      }
      // The text helper gets the press before the effect, brush and eraser fragments.
      if (historyManager != null && historyManager.handleBackPress(hostActivity)) {
          return;
      }
      if (this.effectFragment != null && this.effectFragment.isVisible()) {
          this.effectFragment.commitEdit();
          return;
      }
      if (this.brushFragment != null && this.brushFragment.isVisible()) {
          this.brushFragment.notifyBack();
          return;
      }
      if(eraserController != null && eraserController.isVisible()) {
        eraserController.resetState();
        return;
      }
      // The adjustment fragment closes without change when nothing can be applied, and applies
      // otherwise.
      if (this.adjustmentController != null && this.adjustmentController.isVisible()) {
          if(!this.adjustmentController.canApplyChanges()) {
              setEffectFragmentVisible(false);
          } else if (this.adjustmentController != null && this.adjustmentController.isVisible()) {
              this.adjustmentController.applyChanges();
          }

          return;
      }
      // An open tool page closes before the remaining checks run.
      if(toolFlipper.getDisplayedChild() != 9) {
        showToolPage(9);
        lastClickedId = -1;
        return;
      }
      if (historyManager != null && historyManager.removeTextFragment(hostActivity)) {
        return;
      }
    if (colorPicker != null && colorPicker.handleBackPress()) {
      return;
    }

    // Deselects stickers and text; the edit panel hides with them.
    if (historyManager != null &&
            stickerContainer != null && StateSaver.deselectAll(stickerContainer)) {
      if(blendPanel.getVisibility() == View.VISIBLE) blendPanel.setVisibility(View.GONE);
        return;
      }
    // Nothing left to close, so the user is asked whether to discard.
    confirmDiscard();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before setContentView adds content.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_frame);
    // The order below matters: screen size first, extras before the image load, the photo before
    // the canvas view that reads it, the filter fragment before the overlay list uses it,
    // containers before the watermark views, and intent extras last, once every view exists.
    setupLayoutAndAds();
    initStickerViews();
    readIntentExtras();
    bindBlurSeekBars();
    setupFrameButtons();
    loadInitialImage();
    setupEditorViews();
    showFilterFragment();
    initContainers();
    List<BrushAsset> cachedItems = AssetCache.items;
    // setupOverlayButton decides from the frames it lists, whatever the asset cache holds.
    hasCachedAssets = cachedItems != null && cachedItems.size() > 0;
    setupOverlayButton();
    initOverlayPanel();
    initWatermarkViews();
    this.initViews(savedInstanceState);
    this.applyIntentExtras();
  }

  @Override
  public void onDestroy() {
    // Releases the frame, mask, photo and colour blend bitmaps before the activity goes.
    if (this.frameMask != null) {
        this.frameMask.recycle();
    }
    this.frameMask = null;
    if (this.frameBitmap != null) {
        this.frameBitmap.recycle();
    }
    this.frameBitmap = null;
    if (this.sourceBitmap != null) {
        this.sourceBitmap.recycle();
    }
    this.sourceBitmap  = null;
    if (this.blendColorBitmap != null) {
        this.blendColorBitmap.recycle();
    }
    super.onDestroy();
  }
    public LinearLayout zoomLayout;
    public ImageButton zoomButton;
    public MotionFragment motionFragment;
    public Animation enterAnimation, exitAnimation;

    /**
     * Runs before onCreate and sets the same defaults the field initializers set.
     */
    public FrameEditorActivity() {
        this.actionSave = 4;
        this.actionOpen = 3;
        this.hostActivity = this;
        this.appContext = this;
        this.bitmapSource = 2;
        this.transformMatrix = new Matrix();
        this.activeFragmentId = 0;
        this.containerId = R.id.pip_text_view_fragment_container;
        this.alphaActive = false;
        this.autoSave = true;
    }

    /**
     * Handles the sticker edit panel buttons. The eraser, blur, colour, motion, focal zoom and
     * skew actions need stickerView, and undo, redo and reset need their view to exist.
     */
    public void onEditStickerBtnClick(View view) {
        switch (view.getId()) {
            case R.id.apply_skew:
                closeSkewEditor(true);
                return;
            case R.id.btn_blur_sticker_done:
                hideBlurPanel();
                return;
            case R.id.btn_eraser_redo:
                eraserView.redo();
                return;
            case R.id.btn_eraser_undo:
                eraserView.undo();
                return;
            case R.id.btn_eraser_sticker_done:
                dismissBlender(true);
                return;
            case R.id.btn_focal_zoom_sticker_done:
                // The blend panel and a detail panel are shown one at a time.
                blendPanel.setVisibility(View.VISIBLE);
                focalZoomLayout.setVisibility(View.GONE);
                return;
            case R.id.btn_frame_hair_color:
                showBlenderPanel();
                return;
            case R.id.btn_frame_hair_color_back:
                hideBlenderPanel();
                return;
            case R.id.btn_frame_hair_color_none:
                // The sticker's colour is reset to its untinted source.
                stickerView.setColorBitmap(stickerView.sourceBitmap);
                return;
            case R.id.btn_motion_blur_sticker_done:
                blendPanel.setVisibility(View.VISIBLE);
                motionBlurLayout.setVisibility(View.GONE);
                return;
            case R.id.btn_sticker_blur:
                showBlurPanel();
                return;
            case R.id.btn_sticker_eraser:
                showEraser();
                return;
            case R.id.btn_sticker_focal_zoom:
                blendPanel.setVisibility(View.GONE);
                focalZoomLayout.setVisibility(View.VISIBLE);
                focalZoomHorizontalBar.setProgress(stickerView.getFocalZoomHorizontal());
                focalZoomVerticalBar.setProgress(stickerView.getFocalZoomVertical());
                return;
            case R.id.btn_sticker_motion_blur:
                blendPanel.setVisibility(View.GONE);
                motionBlurLayout.setVisibility(View.VISIBLE);
                // The sticker's current values, truncated to int, are shown on the bars.
                int motionBlurDistance = (int) stickerView.getMotionBlurDistance();
                motionBlurDistanceBar.setProgress(motionBlurDistance);
                motionBlurDistanceBar.setMax(100);
                int motionBlurAngle = (int) stickerView.getMotionBlurAngle();
                motionBlurAngleBar.setProgress(motionBlurAngle);
                motionBlurAngleBar.setMax(100);
                return;
            case R.id.btn_sticker_skew:
                showSkewEditor();
                return;
            case R.id.btn_sticker_transparent:
                showAlphaPanel();
                return;
            case R.id.btn_transparent_sticker_done:
                hideAlphaPanel();
                return;
            case R.id.resetSkew:
                skewController.reset();
                return;
            default:
                return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handleResult(this, requestCode, grantResults);
    }

    /**
     * Recreates the helpers and containers if needed, then restores text and sticker state into
     * stickerContainer.
     */
    @Override
    public void onRestoreInstanceState(Bundle saved) {
        super.onRestoreInstanceState(saved);
        if (this.historyManager == null) {
            this.historyManager = new StateSaver();
        }
        if (this.colorPicker == null) {
            this.colorPicker = new CollageEditor();
        }
        if (this.stickerContainer == null) {
            this.stickerContainer = findViewById(R.id.sticker_view_container);
            this.stickerContainer.bringToFront();
        }
        if (this.watermarkContainer == null) {
            this.watermarkContainer = findViewById(R.id.watermark_view_container);
            this.watermarkContainer.bringToFront();
        }
        if (this.historyManager != null)
            this.historyManager.restoreState(this.hostActivity, saved, this.stickerContainer, this.containerId, null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is saved before super, so it goes into outState along with the rest.
        if (this.historyManager != null)
            this.historyManager.saveState(outState, this.stickerContainer, null);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.autoSaver != null) {
            this.autoSaver.cancel(true);
        }
    }

    public final void addPendingViews() {
        for (int i = 0; i < this.pendingViews.size(); i++) {
            this.stickerContainer.addView(this.pendingViews.get(i));
        }
    }

    /**
     * Opens the brush tool in the motion container under tag brushFragment, with a new callback on
     * each call.
     */
    public final void showBrushFragment() {
        findViewById(R.id.motion_fragment_container).bringToFront();
        this.brushFragment = (BrushFragment) getSupportFragmentManager().findFragmentByTag("brushFragment");
        if (this.brushFragment == null) {
            this.brushFragment = BrushFragment.newInstance();
        }
        this.brushFragment.setCallback(new BrushFragment.BrushCallback() {
            public void onCancel() {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(brushFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }

            public void onSave(Bitmap bitmap) {
                canvasView.setBlurEraserBitmap(bitmap);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(brushFragment);
                fragmentTransaction.commitAllowingStateLoss();
                refreshEditor(false);
            }
        });
        // The edited bitmap is used when it is still usable and the source mode allows it.
        if (this.filteredBitmap != null && !this.filteredBitmap.isRecycled()
                && (bitmapSource == 0 || bitmapSource == 2)) {
            this.brushFragment.setSourceBitmap(this.filteredBitmap);
        } else {
            this.brushFragment.setSourceBitmap(this.sourceBitmap);
        }
        if (this.filteredBitmap != null && !this.filteredBitmap.isRecycled()
                && (bitmapSource == 0 || bitmapSource == 2)) {
            this.brushFragment.setSourceBitmap(this.filteredBitmap);
        } else {
            this.brushFragment.setSourceBitmap(this.sourceBitmap);
        }
        this.brushFragment.setArguments(getIntent().getExtras());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.motion_fragment_container, this.brushFragment, "brushFragment");
        fragmentTransaction.commit();
    }

    /**
     * Opens the crop tool under tag crop_fragment; an existing fragment only gets the callback and
     * the current photo.
     */
    public void showCropFragment() {
        findViewById(R.id.crop_fragment_container).bringToFront();
        this.cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
        if (this.cropFragment == null) {
            this.cropFragment = new CropFragment();
            this.cropFragment.setCropCallback(this.cropListener);
            // Same source rule as elsewhere: filteredBitmap only when it is non-null, not
            // recycled, and bitmapSource is 0 or 2. Otherwise sourceBitmap.
            if (this.filteredBitmap != null && !this.filteredBitmap.isRecycled()
                    && (bitmapSource == 0 || bitmapSource == 2)) {
                this.cropFragment.setSourceBitmap(this.filteredBitmap);
            } else {
                this.cropFragment.setSourceBitmap(this.sourceBitmap);
            }
            this.cropFragment.setArguments(getIntent().getExtras());
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.crop_fragment_container, this.cropFragment, "crop_fragment");
            fragmentTransaction.commit();
            return;
        }
        this.cropFragment.setCropCallback(this.cropListener);
        if (this.filteredBitmap != null && !this.filteredBitmap.isRecycled()
                && (bitmapSource == 0 || bitmapSource == 2)) {
            this.cropFragment.setSourceBitmap(this.filteredBitmap);
        } else {
            this.cropFragment.setSourceBitmap(this.sourceBitmap);
        }
    }

    /**
     * Opens the effect tool under tag effect_fragment, following the same pattern as crop.
     */
    public final void showEffectFragment() {
        findViewById(R.id.motion_fragment_container).bringToFront();
        this.effectFragment = (BlurEffectFragment) getSupportFragmentManager().findFragmentByTag("effect_fragment");
        if (this.effectFragment == null) {
            this.effectFragment = BlurEffectFragment.newInstance();
            this.effectFragment.setEditListener(this.effectListener);
            if (this.filteredBitmap != null && !this.filteredBitmap.isRecycled()
                    && (bitmapSource == 0 || bitmapSource == 2)) {
                this.effectFragment.setSourceBitmap(this.filteredBitmap);
            } else {
                this.effectFragment.setSourceBitmap(this.sourceBitmap);
            }
            this.effectFragment.setArguments(getIntent().getExtras());
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.motion_fragment_container, this.effectFragment, "effect_fragment");
            fragmentTransaction.commit();
            return;
        }
        this.effectFragment.setEditListener(this.effectListener);
        if (this.filteredBitmap != null && !this.filteredBitmap.isRecycled()
                && (bitmapSource == 0 || bitmapSource == 2)) {
            this.effectFragment.setSourceBitmap(this.filteredBitmap);
        } else {
            this.effectFragment.setSourceBitmap(this.sourceBitmap);
        }
    }

    public final void showFilterFragment() {
        // The fragment is built once per activity. Later calls change nothing, and the filter
        // source stays the sourceBitmap given at creation.
        if (this.overlayFragment == null) {
            this.overlayFragment = FilterFragment.newInstance();
            this.overlayFragment.setSourceBitmap(this.sourceBitmap);
            this.overlayFragment.setNeedsRedraw(true);
            this.overlayFragment.attachActivity(this);
            this.overlayFragment.setBitmapCallback(new FilterFragment.BitmapCallback() {
                public void onResult(Bitmap bitmap) {
                    // Both final and preview results replace filteredBitmap. The canvas therefore
                    // shows the latest preview even before it is applied.
                    filteredBitmap = bitmap;
                    canvasView.postInvalidate();
                }

                public void onPreview(Bitmap bitmap) {
                    filteredBitmap = bitmap;
                    canvasView.postInvalidate();
                }
            });
        }
    }

    /**
     * Eraser mode buttons: 2 erases, 3 redraws, 4 zooms. The button selection changes even when no
     * eraser view exists.
     */
    public final void setupOperationButtons() {
        this.backButton.setOnClickListener(view -> onBackPressed());

        this.eraseLayout.setOnClickListener(view -> {
            if (eraserView != null) {
                eraserView.setMode(2);
            }
            eraserModeButton.setSelected(true);
            redrawButton.setSelected(false);
            zoomButton.setSelected(false);
        });
        redrawLayout.setOnClickListener(view -> {
            if (eraserView != null) {
                eraserView.setMode(3);
            }
            eraserModeButton.setSelected(false);
            zoomButton.setSelected(false);
            redrawButton.setSelected(true);
        });
        this.zoomLayout.setOnClickListener(view -> {
            eraserModeButton.setSelected(false);
            zoomButton.setSelected(true);
            redrawButton.setSelected(false);
            if (eraserView != null) {
                eraserView.setMode(4);
            }
        });

    }

    /**
     * Creates the adjustment fragment once, hidden, with the current photo, and routes its close,
     * select and apply events. Transaction errors are swallowed.
     */
    public void showFullFragment() {
        if (this.adjustmentController == null) {
            this.adjustmentController = (FullFragment) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
            if (this.adjustmentController == null) {
                this.adjustmentController = new FullFragment();
                this.adjustmentController.setArguments(getIntent().getExtras());
                this.adjustmentController.setSourceBitmap(this.sourceBitmap);
                try {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.pip_effect_fragment_container, this.adjustmentController, "FULL_FRAGMENT");
                    fragmentTransaction.commit();
                } catch (Exception e) {
                }
            } else {
                this.adjustmentController.updateSourceBitmap(this.sourceBitmap, this.blurParams);
            }
            try {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.hide(this.adjustmentController);
                fragmentTransaction.commit();
            } catch (Exception e) {
            }
            this.adjustmentController.setListener(new FullFragment.FullFragmentListener() {
                public void onClose() {
                    setEffectFragmentVisible(false);
                    canvasView.postInvalidate();
                }

                public void onSelected(int position) {
                    lastSelectedIndex = position;
                }

                public void onApply(Bitmap bitmap, CollageTemplateItem blurParams) {
                    // The applied bitmap becomes the photo the other tools start from, as their
                    // results do, so a crop or a new background has nothing left to apply again.
                    canvasView.setBlurEraserBitmap(bitmap);
                    lastSelectedIndex = -1;
                    canvasView.postInvalidate();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.hide(adjustmentController);
                    fragmentTransaction.commit();
                    canvasView.postInvalidate();
                }
            });
            runOnUiThread(() -> findViewById(R.id.pip_effect_fragment_container).bringToFront());
        }
    }

    /**
     * Size and hardness changes go to the eraser, the counter labels and the size preview, and are
     * stored under the keys showEraser reads back. The preview circle shows only while a bar is
     * dragged.
     */
    public final void setupSeekBarListeners() {
        this.eraserSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (eraserView != null) {
                    eraserView.setSizeEraser((int) interpolate(progress, 0.0f, stickerView.sourceBitmap.getWidth() / 5));
                    sizeCountText.setText(progress + "");
                    circlePaint.setSize(progress);
                    DialogUtils.putInt(FrameEditorActivity.this, "sizeEraserSticker", progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                if (eraserView != null) {
                    circlePaint.setShow(true);
                    circlePaint.setHardness(eraserView.getHardness());
                    circlePaint.setSize(eraserView.getSizeEraser());
                }
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                circlePaint.setShow(false);
            }
        });
        this.hardnessEraserBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (eraserView != null) {
                    eraserView.setHardnessEraser(progress);
                    hardnessCountText.setText(progress + "");
                    circlePaint.setHardness(progress);
                    DialogUtils.putInt(FrameEditorActivity.this, "hardnessEraser", progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                if (eraserView != null) {
                    circlePaint.setShow(true);
                    circlePaint.setHardness(eraserView.getHardness());
                    circlePaint.setSize(eraserView.getSizeEraser());
                }
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                circlePaint.setShow(false);
            }
        });
        this.opacitySeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.blurSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
    }

    /**
     * Opens the motion tool under tag motion_fragment, following the same pattern.
     */
    public final void showMotionFragment() {
        findViewById(R.id.motion_fragment_container).bringToFront();
        this.motionFragment = (MotionFragment) getSupportFragmentManager().findFragmentByTag("motion_fragment");
        if (this.motionFragment == null) {
            this.motionFragment = MotionFragment.newInstance();
            this.motionFragment.setCallback(this.motionListener);
            if (this.filteredBitmap != null && !this.filteredBitmap.isRecycled()
                    && (bitmapSource == 0 || bitmapSource == 2)) {
                this.motionFragment.setSourceBitmap(this.filteredBitmap);
            } else {
                this.motionFragment.setSourceBitmap(this.sourceBitmap);
            }
            this.motionFragment.setArguments(getIntent().getExtras());
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.motion_fragment_container, this.motionFragment, "motion_fragment");
            fragmentTransaction.commit();
            return;
        }
        this.motionFragment.setCallback(this.motionListener);
        if (this.filteredBitmap != null && !this.filteredBitmap.isRecycled()
                && (bitmapSource == 0 || bitmapSource == 2)) {
            this.motionFragment.setSourceBitmap(this.filteredBitmap);
        } else {
            this.motionFragment.setSourceBitmap(this.sourceBitmap);
        }
    }

    /**
     * Opens the blur fragment in blur mode on the current photo, over the empty tool page.
     */
    public final void applyBlurEffect() {
        Bitmap bitmap;
        showToolPage(9);
        if (this.filteredBitmap != null && !this.filteredBitmap.isRecycled()
                && (this.bitmapSource == 0 || this.bitmapSource == 2)) {
            bitmap = this.filteredBitmap;
        } else {
            bitmap = this.sourceBitmap;
        }
        showBlurFragment("blur", bitmap, null);
        this.lastClickedId = -1;
    }
    public RelativeLayout rootLayout;
    public FrameLayout overlayContainer;
    public String currentPath;
    public int selectedIndex;
    public CircleSizePaint circleSizePaint;
    public FragmentActivity fragmentActivity = this;
    public int editMode = 2;
    public Matrix originalMatrix = new Matrix();
    public Matrix previousMatrix = new Matrix();
    public int selectedFrameIndex = -1;
    public int selectedItemIndex = -1;

    /**
     * Draws the photo, clipped by frameMask with frameBitmap on top when a frame is set, and
     * handles pan, pinch and rotate on it. initMatrices works out the fit from screen and bitmap
     * sizes; saveBitmapToFile and renderResultBitmap repeat that geometry to render at a larger
     * fixed size.
     */
    public class BlurEraserView extends View {

        public RectF imageBounds = new RectF();
        public RectF originalBounds = new RectF();
        public int activePointerId = -1;
        public RectF cropRect = new RectF();
        /**
         * imagePaint draws the plain photo and the frame with opacityValue as alpha; maskPaint
         * draws the mask with the background bar's alpha; bitmapPaint's SRC_IN mode keeps the
         * photo only where the mask has been drawn.
         */
        public Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        public float[] centerPoints = new float[2];
        public RectF clipRect = new RectF();
        public boolean snapEnabled = true;
        public Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        public float[] maskCenter = new float[2];
        public PointF imageCenter = new PointF();
        /**
         * Guide lines through the image centre in bitmap coordinates, mapped through imageMatrix
         * while isScrolling is set.
         */
        public Path horizontalGuide = new Path();
        public Path verticalGuide = new Path();
        public Path horizontalLineScreen = new Path();
        public Path verticalLineScreen = new Path();
        /**
         * True while the rotation is near a right angle; drawEditor then draws the guides.
         */
        public boolean isScrolling = false;
        public RectF viewBounds = new RectF();
        /**
         * Angle of the last applied rotation event, so each event rotates only by the change.
         */
        public float currentRotation = 0;
        /**
         * Degrees within which a right angle counts as reached.
         */
        public float snapTolerance = 4.0f;

        // Helper method to get rotation from matrix
        public float getRotationFromMatrix(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);

            // Extract rotation angle from the matrix
            double rotationDegrees = Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180.0 / Math.PI);

            // Rounding lets onRotate compare with exact right angles: 89.6 becomes 90.
            return Math.round(rotationDegrees);
        }

        public CollageLayout.CollageLayoutListener rotationGuideListener = new CollageLayout.CollageLayoutListener() {
            @Override
            public void onRotate(CollageLayout viewRotation) {
                float angle = viewRotation.getRotation();
                float imageAngle = getRotationFromMatrix(imageMatrix);
                if (imageAngle == 0 || imageAngle == 90 || imageAngle == 180 || imageAngle == -180 || imageAngle == -90) {
                    // When the image already sits at a right angle, gesture moves smaller than
                    // snapTolerance degrees are swallowed and currentRotation is not updated, so the
                    // difference builds up. Example: at 90 degrees with currentRotation 10, angle
                    // 13 gives 3 and returns; angle 14 gives 4 and the rotation goes through.
                    if (Math.abs(currentRotation - angle) < snapTolerance) {
                        isScrolling = true;
                        return; // snap to 0 degrees
                    }
                }
                // This value is the angle the image will have after this event; each check below
                // compares it with one right angle, within snapTolerance degrees.
                isScrolling = false;
                float rotateSnap0 = Math.abs((imageAngle - currentRotation) + angle);
                if (rotateSnap0 < snapTolerance) {
                    isScrolling = true;
                }
                float rotateSnap90 = Math.abs(90f - ((imageAngle - currentRotation) + angle));
                if (rotateSnap90 < snapTolerance) {
                    isScrolling = true;
                }

                float rotateSnap180 = Math.abs(180f - ((imageAngle - currentRotation) + angle));
                if (rotateSnap180 < snapTolerance) {
                    isScrolling = true;
                }

                float rotateSnapNeg180 = Math.abs(-180f - ((imageAngle - currentRotation) + angle));
                if (rotateSnapNeg180 < snapTolerance) {
                    isScrolling = true;
                }

                float rotateSnapNeg90 = Math.abs(-90f - ((imageAngle - currentRotation) + angle));
                if (rotateSnapNeg90 < snapTolerance) {
                    isScrolling = true;
                }

                PointF point = getCenterOfImage();
                imageMatrix.postRotate(currentRotation - angle, point.x, point.y);
                // to revert difference amount rotate by subtract with the currentRotation
                currentRotation = angle;
                invalidate();
            }
        };
        /**
         * Dashed guide stroke; the constructor sets its dash and width from canvasWidth.
         */
        public Paint guidePaint = new Paint();
        public int touchMode = 0;
        public int touchCount = 0;
        public float pinchCenterX = 0f, pinchCenterY = 0f;
        public Matrix initialMatrix = new Matrix(); // To store the initial image matrix
        public CollageLayout rotationHelper;
        /**
         * Height left for the image after padding, ad, header and menu; set by initMatrices.
         */
        public float availableHeight;
        public float heightOffset;
        public float lastTouchX;
        public float lastTouchY;
        public float downX;
        public float downY;
        public float availableWidth;
        /**
         * Scale from bitmap to screen chosen by initMatrices, from the frame when one is set, else
         * from the photo.
         */
        public float fitScale;
        public float containerHeight;
        public float containerWidth;
        /**
         * Screen position of the fitted content's top-left corner.
         */
        public float offsetY;
        public float offsetX;
        public float imageWidth;
        public float imageHeight;
        /**
         * Longest side of rendered output, in dp.
         */
        public int maxOutputSize = 1280;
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
                // The drag itself is panned by onTouchEvent's ACTION_MOVE, only inside the frame.
                updateBounds();
                invalidate();
                return true;
            }
        }

        public BlurEraserView(Context context) {

            super(context);
            bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            availableWidth = canvasWidth;
            updateContainerSize();
            scaleDetector = new ScaleGestureDetector(context, new ImageScaleListener());
            gestureDetector = new GestureDetector(context, new FrameEditorGestureListener());
            // The constructor reads sourceBitmap, so it must be set before this view is
            // created.
            imageWidth = sourceBitmap.getWidth();
            imageHeight = sourceBitmap.getHeight();
            rotationHelper = new CollageLayout(rotationGuideListener);
            viewBounds.set(0, 0, imageWidth, imageHeight);
            // Example: canvasWidth 1080 gives a 27 px dash and a 4.5 px stroke; a canvasWidth of 0
            // falls back to a dash of 5 and a stroke of 5/6 px.
            float dashLength = canvasWidth / 40.0f;
            if (dashLength <= 0) {
                dashLength = 5;
            }
            float strokeWidth = dashLength / 6;
            if (strokeWidth <= 0) {
                strokeWidth = 5;
            }
            guidePaint.setStrokeWidth(strokeWidth);
            DashPathEffect dashPath = new DashPathEffect(
                    new float[]{dashLength, dashLength}, 0);
            guidePaint.setPathEffect(dashPath);
            guidePaint.setStyle(Paint.Style.STROKE);

            initMatrices();

        }

        /**
         * imageBounds becomes the photo's on-screen rectangle and originalBounds its bitmap
         * rectangle; stickers then follow the new transform.
         */
        public final void updateBounds() {
            imageBounds.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            imageMatrix.mapRect(imageBounds);
            originalBounds.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            applyMatrixToStickers(getPipTransform());
        }

        /**
         * Crops the photo to a rectangle in bitmap pixels. Right and bottom are clamped to the
         * image, and an empty or inverted result does nothing. Example: a 1000x800 image with
         * (100, 50, 1200, 900) becomes 900x750. The crop becomes both sourceBitmap and
         * filteredBitmap, the overlay refilters, the old bitmap is recycled, and the view refits.
         */
        public void cropImage(int left, int top, int right, int bottom) {
            Bitmap bitmap = sourceBitmap;
            if (right > imageWidth)
                right = (int) imageWidth;
            if (bottom > imageHeight)
                bottom = (int) imageHeight;
            int newWidth = right - left;
            int newHeight = bottom - top;
            if (newWidth > 0 && newHeight > 0) {
                sourceBitmap = Bitmap.createBitmap(bitmap, left, top, newWidth, newHeight);
                filteredBitmap = sourceBitmap;
                getOverlayFragment(FrameEditorActivity.this).setSourceBitmap(sourceBitmap);

                if (getBlurParams(FrameEditorActivity.this).overlayIndex != 0 || getBlurParams(FrameEditorActivity.this).textureIndex != 0) {
                    getOverlayFragment(FrameEditorActivity.this).applyEffectParams(getBlurParams(FrameEditorActivity.this));
                }
                getOverlayFragment(FrameEditorActivity.this).applyEffect(getLastSelectedIndex(FrameEditorActivity.this), getBlurParams(FrameEditorActivity.this));

                canvasView.imagePaint.setAlpha(getOverlayOpacity(FrameEditorActivity.this));
                if (bitmap != sourceBitmap) {
                    bitmap.recycle();
                }
                imageHeight = sourceBitmap.getHeight();
                imageWidth = sourceBitmap.getWidth();
                viewBounds.set(0, 0, imageWidth, imageHeight);
                updateContainerSize();
                initMatrices();
                setScaleMatrix(0);
            }
        }

        /**
         * Without a frame, draws the photo with imagePaint. With one, draws the mask into an
         * offscreen layer, the photo into it with SRC_IN so it survives only on mask pixels, then
         * the frame on top; guides are added while isScrolling.
         */
        public final void drawEditor(Canvas canvas) {

            if (frameIndex == -1) {
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    // filteredBitmap is preferred in bitmapSource 0 or 2 while it is still alive;
                    // otherwise sourceBitmap is drawn.
                    Bitmap image = (filteredBitmap == null || filteredBitmap.isRecycled()) ? sourceBitmap : ((bitmapSource == 0 || bitmapSource == 2) ? filteredBitmap : sourceBitmap);
                    canvas.drawBitmap(image, imageMatrix, imagePaint);
                }
            } else {
                clipRect.set(0, 0, canvasWidth, canvasHeight);
                if (frameMask != null && !frameMask.isRecycled()) {
                    // The layer makes SRC_IN composite against the mask alone rather than against
                    // what the canvas already holds.
                    int restoreState = canvas.saveLayer(clipRect, null, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(frameMask, backgroundMatrix, maskPaint);
                    if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                        Bitmap image = (filteredBitmap == null || filteredBitmap.isRecycled()) ? sourceBitmap : ((bitmapSource == 0 || bitmapSource == 2) ? filteredBitmap : sourceBitmap);
                        canvas.drawBitmap(image, imageMatrix, bitmapPaint);
                    }
                    canvas.restoreToCount(restoreState);
                }

                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                    canvas.drawBitmap(frameBitmap, frameMatrix, imagePaint);
                }
            }

            if (isScrolling) {
                horizontalGuide.transform(imageMatrix, horizontalLineScreen);
                verticalGuide.transform(imageMatrix, verticalLineScreen);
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
            // The larger ratio covers the container in both directions. Example: container
            // 1000x800 and image 500x500 give ratios 2 and 1.6, so scale 2, and the 1000x1000
            // image moves 100 px up to centre it.
            float useScale = Math.max(containerRatio, containerHeightScale);
            float offsetX = this.offsetX + (containerWidth - (width * useScale)) / 2;
            float offsetY = this.offsetY + (containerHeight - (height * useScale)) / 2;
            m.postScale(useScale, useScale);
            m.postTranslate(offsetX, offsetY);

        }

        /**
         * A copy becomes blurParams, so later edits to updateData do not reach the activity.
         */
        public void applyEditState(CollageTemplateItem updateData) {
            CollageTemplateItem clone = new CollageTemplateItem();
            clone.copyFrom(updateData);
            blurParams = clone;
        }

        // True when the bitmap, scaled to the fit width, is not taller than the fit height
        public boolean fitsWidth(Bitmap bitmap) {
            // Example: availableWidth 1000 and availableHeight 1200 with a 2000x3000 bitmap give ratio 0.5 and
            // height 1500, so the result is false.
            float containerRatio = availableWidth / bitmap.getWidth();
            return availableHeight >= bitmap.getHeight() * containerRatio;
        }

        /**
         * Undoes pan, pinch and rotation by returning to the matrix initMatrices last built.
         */
        public void resetToInitial() {
            imageMatrix.set(initialMatrix);
            updateBounds();
            invalidate();
        }

        /**
         * Bakes m into a new bitmap and makes it the photo through setBrushesBitmap, which refits
         * the view.
         */
        public void applyMatrixToImage(Matrix m) {
            // Apply the Matrix to the bitmap
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            Bitmap result = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, m, true);
            setBrushesBitmap(result);
        }

        /**
         * Renders the image, its stickers and the watermark to a file.
         *
         * @return path of the saved file, or null when it could not be written
         */
        public final String saveBitmapToFile() {
            // maxOutputSize is in dp; this is the longest export side in pixels.
            int dimens = AppUtils.dpToPx(appContext, maxOutputSize);
            float translateX, translateY, ratio;
            Bitmap exportedImage;
            Canvas canvas;
            if (frameIndex == -1) {
                float width = sourceBitmap.getWidth();
                float height = sourceBitmap.getHeight();
                float ratioX;
                // Same geometry as initMatrices without a frame. Example: availableWidth 1080 and
                // a 2160x1440 photo give ratioX 0.5 and a 1080x720 on-screen size; with dimens
                // 2560 the output is 2560x1706.
                if (fitsWidth(sourceBitmap)) {
                    ratioX = availableWidth / sourceBitmap.getWidth();
                    translateX = (int) ((canvasWidth - containerWidth) / 2);
                } else {
                    ratioX = availableHeight / sourceBitmap.getHeight();
                    translateX = (canvasWidth / 2.0f) - (sourceBitmap.getWidth() * ratioX) / 2;
                }
                translateY = ((canvasHeight + getAdHeight(FrameEditorActivity.this)) / 2) - (sourceBitmap.getHeight() * ratioX) / 2;
                int screenWidth = (int) (width * ratioX);
                int screenHeight = (int) (height * ratioX);

                ratio = (float) dimens / Math.max(screenHeight, screenWidth);
                int scaledWidth = (int) (screenWidth * ratio);
                int scaledHeight = (int) (screenHeight * ratio);
                exportedImage = Bitmap.createBitmap(scaledWidth > 0 ? scaledWidth : screenWidth,
                        scaledHeight > 0 ? scaledHeight : screenHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(exportedImage);
            } else {
                translateX = this.offsetX;
                translateY = this.offsetY;
                float width = frameBitmap.getWidth();
                float height = frameBitmap.getHeight();
                float scale;
                if (fitsWidth(frameBitmap)) {
                    float ratioX = containerWidth / width;
                    float ratioY = containerHeight / height;
                    scale = Math.min(ratioX, ratioY);
                } else {
                    scale = fitScale;
                }

                int screenWidth = (int) (width * scale);
                int screenHeight = (int) (height * scale);
                ratio = (float) dimens / Math.max(screenHeight, screenWidth);
                int scaledWidth = (int) (screenWidth * ratio);
                int scaledHeight = (int) (screenHeight * ratio);
                // The zero checks keep rounding to 0 from asking for an empty bitmap.
                exportedImage = Bitmap.createBitmap(scaledWidth > 0 ? scaledWidth : screenWidth,
                        scaledHeight > 0 ? scaledHeight : screenHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(exportedImage);
            }
            Matrix m = new Matrix();
            m.reset();
            // Screen point (translateX, translateY) becomes the output origin, then everything
            // scales by ratio, so the output holds what the screen shows at higher resolution.
            m.postTranslate(-translateX, -translateY);
            m.postScale(ratio, ratio);
            canvas.setMatrix(m);
            drawEditor(canvas);
            // save here and restore after the loop bring back this export matrix for the watermark
            // once each sticker has set its own.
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
                    matrix.set(stickerData.getMatrix());
                    // The sticker's own matrix is followed by the same screen-to-output mapping as
                    // the photo.
                    matrix.postTranslate(-translateX, -translateY);
                    matrix.postScale(ratio, ratio);
                    canvas.setMatrix(matrix);
                    Bitmap image = stickerView.getSavedStickerBitmap();
                    if (image != null && !image.isRecycled()) {
                        canvas.drawBitmap(image, stickerData.xOffset, stickerData.yOffset, stickerView.stickerPaint);
                    }
                } else {
                    if (view instanceof TextStickerView) {
                        TextData textData = ((TextStickerView) view).getTextData();
                        // Text that was never transformed keeps the identity matrix before the
                        // mapping.
                        if (!textData.isUntransformed()) {
                            matrix.set(textData.getMatrix());
                        }


                        matrix.postTranslate(-translateX, -translateY); // translate canvas
                        matrix.postScale(ratio, ratio);  // scale canvas
                        canvas.setMatrix(matrix);
                        StateSaver.drawText(canvas, textData, canvasWidth);
                    }
                }

            }
            canvas.restore();
            // draw watermark
            if (getWatermarkView(FrameEditorActivity.this) != null && !getWatermarkView(FrameEditorActivity.this).isRemoved()) {
                canvas.drawText(getWatermarkView(FrameEditorActivity.this).getWaterMarkText(), getWatermarkView(FrameEditorActivity.this).getWaterMarkPositionX(),
                        getWatermarkView(FrameEditorActivity.this).getWaterMarkPositionY(), getWatermarkView(FrameEditorActivity.this).getWaterMarkTextPaint());
            }
            // Any alpha below 255 on the photo or mask paint saves PNG to keep transparency;
            // otherwise JPEG at quality 90.
            boolean hasAlpha = canvasView.imagePaint.getAlpha() < 255 || canvasView.maskPaint.getAlpha() < 255;
            String path = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory) + String
                    .valueOf(System.currentTimeMillis())
                    + (hasAlpha ? ".png" : ".jpg");

            File file = new File(path);
            // Creates the output folder if it is missing.
            file.getParentFile().mkdirs();

            try (OutputStream fOut = new FileOutputStream(path)) {

                if (hasAlpha) {
                    if (!exportedImage.compress(Bitmap.CompressFormat.PNG, 100, fOut)) path = null;
                } else {
                    if (!exportedImage.compress(Bitmap.CompressFormat.JPEG, 90, fOut)) path = null;
                }

                fOut.flush();
                fOut.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                path = null;
            } catch (IOException e) {
                e.printStackTrace();
                path = null;
            }
            // path is null when writing failed.
            exportedImage.recycle();
            return path;
        }
        public float baseScale;
        public float baseOffsetY;
        public float baseOffsetX;
        public RectF frameRect = new RectF();
        public RectF maskRect = new RectF();
        /**
         * True when the current gesture began outside the mask's screen rectangle; moves are
         * ignored then.
         */
        public boolean touchOutsideMask = true;
        public boolean pinching = false;
        public float pinchDistance = 0.0f;
        public int blurRadius = 0;
        public int rotationDegrees = 0;
        public float focusX = 0.0f;
        public float focusY = 0.0f;

        public class ImageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            public ImageScaleListener() {
            }

            @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener, android.view.ScaleGestureDetector.OnScaleGestureListener
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                float factor;
                Matrix matrix;
                float pivotX;
                float scaleFactor = scaleGestureDetector.getScaleFactor();
                // In two-finger free-scale mode the unclamped factor is applied around
                // focusX/focusY. Otherwise the factor is clamped and the pivot is the
                // on-screen centre of the mask.
                if (twoFingerMode && freeScaleEnabled) {
                    imageMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
                } else {
                    if (scaleGestureDetector.isInProgress()) {
                        float[] centerOfMask = getCenterOfMask();
                        // Example: a factor of 6 becomes 5, and 0.05 becomes 0.1.
                        factor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                        matrix = imageMatrix;
                        pivotX = centerOfMask[0];
                        // scaleFactor is reused here to hold the pivot y. The clamped factor has
                        // already been copied into factor.
                        scaleFactor = centerOfMask[1];
                    } else {
                        float[] centerOfMask = getCenterOfMask();
                        factor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                        matrix = imageMatrix;
                        pivotX = centerOfMask[0];
                        scaleFactor = centerOfMask[1];
                    }
                    matrix.postScale(factor, factor, pivotX, scaleFactor);
                }
                updateBounds();
                invalidate();
                return true;
            }
        }

        /**
         * Renders the photo and StickerView children into a new bitmap at the export size, with
         * the geometry of saveBitmapToFile but headerAdHeight for the vertical centre. Text and
         * the watermark are not drawn here.
         */
        public Bitmap renderResultBitmap() {
            int maxSize = AppUtils.dpToPx(context, this.maxOutputSize);
            float translateX;
            float translateY;
            float scale;
            Bitmap exportedImage;
            Canvas canvas;
            Matrix matrix;
            if (frameIndex == -1) {
                float width = sourceBitmap.getWidth();
                float height = sourceBitmap.getHeight();
                float imageScale;
                if (fitsWidth(sourceBitmap)) {
                    imageScale = this.availableWidth / sourceBitmap.getWidth();
                    translateX = (int) ((canvasWidth - this.containerWidth) / 2.0f);
                } else {
                    imageScale = this.availableHeight / sourceBitmap.getHeight();
                    translateX = canvasWidth / 2.0f - sourceBitmap.getWidth() * imageScale / 2.0f;
                }
                translateY = (canvasHeight + headerAdHeight) / 2.0f
                        - sourceBitmap.getHeight() * imageScale / 2.0f;
                int screenWidth = (int) (width * imageScale);
                int screenHeight = (int) (height * imageScale);
                scale = (float) maxSize / Math.max(screenHeight, screenWidth);
                int scaledWidth = (int) (screenWidth * scale);
                int scaledHeight = (int) (screenHeight * scale);
                exportedImage = Bitmap.createBitmap(scaledWidth > 0 ? scaledWidth : screenWidth, scaledHeight > 0 ? scaledHeight : screenHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(exportedImage);
                matrix = new Matrix();
            } else {
                translateX = this.offsetX;
                translateY = this.offsetY;
                float width = frameBitmap.getWidth();
                float height = frameBitmap.getHeight();
                float imageScale;
                if (fitsWidth(frameBitmap)) {
                    imageScale = Math.min(this.containerWidth / width, this.containerHeight / height);
                } else {
                    imageScale = this.fitScale;
                }
                int screenWidth = (int) (width * imageScale);
                int screenHeight = (int) (height * imageScale);
                scale = (float) maxSize / Math.max(screenHeight, screenWidth);
                int scaledWidth = (int) (screenWidth * scale);
                int scaledHeight = (int) (screenHeight * scale);
                exportedImage = Bitmap.createBitmap(scaledWidth > 0 ? scaledWidth : screenWidth, scaledHeight > 0 ? scaledHeight : screenHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(exportedImage);
                matrix = new Matrix();
            }
            matrix.reset();
            matrix.postTranslate(-translateX, -translateY);
            matrix.postScale(scale, scale);
            canvas.setMatrix(matrix);
            drawEditor(canvas);
            canvas.save();
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                Matrix stickerMatrix = new Matrix();
                View child = stickerContainer.getChildAt(i);
                if (child instanceof StickerView) {
                    StickerView stickerView = (StickerView) child;
                    StickerData stickerData = stickerView.getStickerData();
                    stickerMatrix.set(stickerData.getMatrix());
                    stickerMatrix.postTranslate(-translateX, -translateY);
                    stickerMatrix.postScale(scale, scale);
                    canvas.setMatrix(stickerMatrix);
                    Bitmap savedStickerBitmap = stickerView.getSavedStickerBitmap();
                    if (savedStickerBitmap != null && !savedStickerBitmap.isRecycled()) {
                        canvas.drawBitmap(savedStickerBitmap, stickerData.xOffset, stickerData.yOffset, stickerView.stickerPaint);
                    }
                }
            }
            canvas.restore();
            return exportedImage;
        }

        /**
         * Recomputes fit scale, offsets and all three matrices from the current view and bitmap
         * sizes. It does nothing while sourceBitmap is null. It also sets rotationDegrees back
         * to 0.
         */
        public void initMatrices() {
            if (sourceBitmap == null) {
                return;
            }
            // The container size must be current before the fit below reads it.
            updateContainerSize();
            this.rotationDegrees = 0;
            this.availableWidth = canvasWidth;
            float maskWidth;
            Bitmap heightSource;
            if (frameMask == null) {
                maskWidth = sourceBitmap.getWidth();
                heightSource = sourceBitmap;
            } else {
                maskWidth = frameMask.getWidth();
                heightSource = frameMask;
            }
            float maskHeight = heightSource.getHeight();
            float sourceWidth = sourceBitmap.getWidth();
            float sourceHeight = sourceBitmap.getHeight();
            // This is a cover ratio: the larger one makes the original fill the mask in both
            // directions. Example: mask 800x600 and original 400x400 give 2, so coverOffsetX is 0 and coverOffsetY
            // is -100, centring the 800x800 result on the mask.
            float coverScale = Math.max(maskWidth / sourceWidth, maskHeight / sourceHeight);
            // When bottomMenuHeight is 0, header_height stands in for the bottom menu.
            float menuHeight = bottomMenuHeight == 0
                    ? getResources().getDimension(R.dimen.header_height)
                    : bottomMenuHeight;
            // Example: canvasHeight 2000, padding 40, headerAdHeight 150, header 120 and menu 200
            // leave 1490 px.
            this.availableHeight = canvasHeight - getResources().getDimension(R.dimen.frame_editor_padding_bitmap)
                    - headerAdHeight
                    - getResources().getDimension(R.dimen.header_height) - menuHeight;
            boolean isTallImage;
            int fitWidth;
            Bitmap sizeSource;
            // When frameBitmap exists it decides fitScale and the offsets instead of
            // sourceBitmap.
            if (frameBitmap == null) {
                isTallImage = fitsWidth(sourceBitmap);
                fitWidth = sourceBitmap.getWidth();
                sizeSource = sourceBitmap;
            } else {
                isTallImage = fitsWidth(frameBitmap);
                fitWidth = frameBitmap.getWidth();
                sizeSource = frameBitmap;
            }
            int fitHeight = sizeSource.getHeight();
            if (isTallImage) {
                this.fitScale = this.availableWidth / fitWidth;
                this.offsetX = (int) ((canvasWidth - this.containerWidth) / 2.0f);
            } else {
                // Example: 1490 px of height and a 1000x2000 bitmap that fails fitsWidth give
                // fitScale 0.745, centred horizontally.
                this.fitScale = this.availableHeight / fitHeight;
                this.offsetX = canvasWidth / 2.0f - fitWidth * this.fitScale / 2.0f;
            }
            this.offsetY = (canvasHeight + headerAdHeight) / 2.0f - fitHeight * this.fitScale / 2.0f;
            // This branch must mirror the offsets renderResultBitmap computes for frameIndex -1.
            if (frameIndex == -1) {
                if (imageMatrix == null) {
                    imageMatrix = new Matrix();
                }
                imageMatrix.reset();
                if (fitsWidth(sourceBitmap)) {
                    this.baseScale = this.availableWidth / sourceBitmap.getWidth();
                    this.baseOffsetX = (int) ((canvasWidth - this.containerWidth) / 2.0f);
                } else {
                    this.baseScale = this.availableHeight / sourceBitmap.getHeight();
                    this.baseOffsetX = canvasWidth / 2.0f - sourceBitmap.getWidth() * this.baseScale / 2.0f;
                }
                float centerY = (canvasHeight + headerAdHeight) / 2.0f;
                float bitmapHeight = sourceBitmap.getHeight();
                float scale = this.baseScale;
                this.baseOffsetY = centerY - bitmapHeight * scale / 2.0f;
                imageMatrix.postScale(scale, scale);
                imageMatrix.postTranslate(this.baseOffsetX, this.baseOffsetY);
            } else {
                if (imageMatrix == null) {
                    imageMatrix = new Matrix();
                }
                // With a frame, imageMatrix starts with the cover scale in bitmap space; below it
                // is scaled by fitScale and shifted by the frame offset plus the cover offsets, so
                // the photo covers the mask on screen.
                this.baseScale = this.fitScale;
                imageMatrix.reset();
                imageMatrix.postScale(coverScale, coverScale);
            }
            float coverOffsetX = -(sourceWidth * coverScale - maskWidth) / 2.0f;
            float coverOffsetY = -(coverScale * sourceHeight - maskHeight) / 2.0f;
            frameMatrix = new Matrix();
            frameMatrix.reset();
            frameMatrix.postScale(this.fitScale, this.fitScale);
            frameMatrix.postTranslate(this.offsetX, this.offsetY);
            backgroundMatrix = new Matrix();
            backgroundMatrix.reset();
            backgroundMatrix.postScale(this.fitScale, this.fitScale);
            if (frameIndex != -1) {
                imageMatrix.postScale(this.fitScale, this.fitScale);
            }
            backgroundMatrix.postTranslate(this.offsetX, this.offsetY);
            if (frameIndex != -1) {
                imageMatrix.postTranslate(this.offsetX + coverOffsetX, this.offsetY + coverOffsetY);
                // maskRect becomes the mask's bounds on screen, which ACTION_DOWN hit-tests
                // against. This path needs frameMask to be non-null.
                this.maskRect.set(0.0f, 0.0f, frameMask.getWidth(), frameMask.getHeight());
                backgroundMatrix.mapRect(this.maskRect);
            }
            applyMatrixToStickers(getPipTransform());
            // The result becomes the state resetToInitial returns to.
            backupMatrix();
        }

        /**
         * Each guide extends a fifth of the image beyond both edges. Example: a 1000 px wide image
         * gets a horizontal guide from -200 to 1200.
         */
        public final void resetGuides() {
            this.verticalGuide.reset();
            this.horizontalGuide.reset();
            this.verticalGuide.moveTo(this.imageWidth / 2.0f, (-this.imageHeight) / 5.0f);
            this.verticalGuide.lineTo(this.imageWidth / 2.0f, (this.imageHeight * 6.0f) / 5.0f);
            this.horizontalGuide.moveTo((-this.imageWidth) / 5.0f, this.imageHeight / 2.0f);
            this.horizontalGuide.lineTo((this.imageWidth * 6.0f) / 5.0f, this.imageHeight / 2.0f);
        }

        public void backupMatrix() {
            this.initialMatrix.set(imageMatrix);
        }

        /**
         * Returns the shared imageCenter, overwritten by the next call.
         */
        public PointF getCenterOfImage() {
            if (this.imageCenter == null) {
                this.imageCenter = new PointF();
            }
            if (this.centerPoints == null) {
                this.centerPoints = new float[2];
            }
            this.centerPoints[0] = this.imageWidth / 2.0f;
            this.centerPoints[1] = this.imageHeight / 2.0f;
            imageMatrix.mapPoints(this.centerPoints);
            this.imageCenter.set(this.centerPoints[0], this.centerPoints[1]);
            return this.imageCenter;
        }

        /**
         * Returns a shared array that the next call overwrites. It needs frameMask and
         * backgroundMatrix to be set, as initMatrices does.
         */
        public float[] getCenterOfMask() {
            this.maskCenter[0] = frameMask.getWidth() / 2.0f;
            this.maskCenter[1] = frameMask.getHeight() / 2.0f;
            backgroundMatrix.mapPoints(this.maskCenter);
            return this.maskCenter;
        }

        public float getOffsetX() {
            return this.offsetX;
        }

        public float getOffsetY() {
            return this.offsetY;
        }

        /**
         * Width is the full canvas; height loses reservedHeight. Guides are rebuilt for the
         * current image size.
         */
        public void updateContainerSize() {
            this.containerWidth = canvasWidth;
            this.containerHeight = canvasHeight - reservedHeight;
            resetGuides();
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawEditor(canvas);
        }

        /**
         * Both detectors see every event. In free-scale mode only the two-finger focus is tracked.
         * Otherwise the rotation helper sees the event, and panning happens only with a frame.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            this.scaleDetector.onTouchEvent(event);
            this.gestureDetector.onTouchEvent(event);
            int remainingIndex = 0;
            if (twoFingerMode && freeScaleEnabled) {
                if (event.getPointerCount() == 2) {
                    this.focusX = (event.getX(0) + event.getX(1)) / 2.0f;
                    this.focusY = (event.getY(0) + event.getY(1)) / 2.0f;
                }
                return true;
            }
            this.rotationHelper.onTouchEvent(event);
            int action = event.getAction();
            if (frameIndex == -1) {
                // Returning false for ACTION_DOWN tells the framework this view does not take the
                // gesture, so without a frame its later events are not delivered here.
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
                    if (this.touchOutsideMask) {
                        return false;
                    }
                    int pointerIndex = event.findPointerIndex(this.activePointerId);
                    float x = event.getX(pointerIndex);
                    float y = event.getY(pointerIndex);
                    imageMatrix.postTranslate(x - this.lastTouchX, y - this.lastTouchY);
                    updateBounds();
                    this.lastTouchX = x;
                    this.lastTouchY = y;
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    this.pinchDistance = 0.0f;
                    this.pinching = false;
                    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    // When the tracked finger lifts, the other one becomes tracked and the last
                    // position resets to it, so the image does not jump. Example: lifting index 0
                    // switches to index 1.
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
            applyMatrixToStickers(getPipTransform());
            postInvalidate();
            return true;
        }

        /**
         * Negative radii are clamped to 0. filteredBitmap is rebuilt from sourceBitmap only
         * when the radius changes, so a first call with 0 does nothing.
         */
        public void setBlurBitmap(int radius) {
            if (radius < 0) {
                radius = 0;
            }
            if (this.blurRadius != radius) {
                filteredBitmap = BlurFragment.blur(sourceBitmap, radius);
                this.blurRadius = radius;
                postInvalidate();
            }
        }

        /**
         * Makes a tool's result the photo: filteredBitmap is dropped, the filter fragment gets the
         * new source, and setScaleMatrix(0) refits everything.
         */
        public void setBlurEraserBitmap(Bitmap bitmap) {
            filteredBitmap = null;
            sourceBitmap = bitmap;
            getOverlayFragment(FrameEditorActivity.this).replaceSourceBitmap(sourceBitmap);
            this.imageHeight = sourceBitmap.getHeight();
            this.imageWidth = sourceBitmap.getWidth();
            setScaleMatrix(0);
        }

        /**
         * Like setBlurEraserBitmap but keeps filteredBitmap and asks the filter fragment to
         * refresh its preview.
         */
        public void setBrushesBitmap(Bitmap bitmap) {
            sourceBitmap = bitmap;
            getOverlayFragment(FrameEditorActivity.this).replaceSourceBitmap(sourceBitmap);
            getOverlayFragment(FrameEditorActivity.this).refreshPreview();
            this.imageHeight = sourceBitmap.getHeight();
            this.imageWidth = sourceBitmap.getWidth();
            setScaleMatrix(0);
        }

        /**
         * Same steps as setBrushesBitmap.
         */
        public void setDispersionBitmap(Bitmap bitmap) {
            sourceBitmap = bitmap;
            getOverlayFragment(FrameEditorActivity.this).replaceSourceBitmap(sourceBitmap);
            getOverlayFragment(FrameEditorActivity.this).refreshPreview();
            this.imageHeight = sourceBitmap.getHeight();
            this.imageWidth = sourceBitmap.getWidth();
            setScaleMatrix(0);
        }

        /**
         * Codes: 0 reset, 1 fit to mask, 2 rotate +90, 3 rotate -90, 4 flip horizontal, 5 flip
         * vertical. Rotations and flips pivot on sourceBitmap's centre. The pending sticker
         * turns the opposite way to the image, after the reset that the new bitmap runs has
         * turned it the image's way, so it keeps its angle. Any other value only re-syncs stickers.
         */
        public void setScaleMatrix(int code) {
            getCenterOfImage();
            Matrix matrix = new Matrix();
            if (code == 0) {
                if (currentSticker != null) {
                    // rotationDegrees is read before initMatrices sets it back to 0.
                    currentSticker.rotate(this.rotationDegrees);
                }
                initMatrices();
                // Needs watermarkView to exist.
                getWatermarkView(FrameEditorActivity.this).reset();
            } else if (code == 1) {
                // Needs frameMask to exist.
                fitMatrix(imageMatrix, frameMask.getWidth(), frameMask.getHeight());
            } else if (code == 3) {
                // rotationDegrees tracks the net turn since the last reset: -90 here, +90 for code
                // 2.
                this.rotationDegrees -= 90;
                matrix.postRotate(-90.0f, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
                applyMatrixToImage(matrix);
                if (currentSticker != null) {
                    currentSticker.rotate(90.0f);
                }
            } else if (code == 2) {
                this.rotationDegrees += 90;
                matrix.postRotate(90.0f, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
                applyMatrixToImage(matrix);
                if (currentSticker != null) {
                    currentSticker.rotate(-90.0f);
                }
            } else if (code == 4) {
                matrix.postScale(-1.0f, 1.0f, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
                applyMatrixToImage(matrix);
                if (currentSticker != null) {
                    currentSticker.flip();
                }
            } else if (code == 5) {
                matrix.postScale(1.0f, -1.0f, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
                applyMatrixToImage(matrix);
                if (currentSticker != null) {
                    currentSticker.flip();
                }
            }
            applyMatrixToStickers(getPipTransform());
            postInvalidate();
        }
    }

    /**
     * Renders and writes the export in the background, then acts on the action code with the saved
     * path.
     */
    public class FrameEditorSaveTask extends AutoSaver<Object, Object, Object> {
        public int action = 0;
        public String path = null;

        public FrameEditorSaveTask() {
        }

        @Override
        public void onPreExecute() {
            getProgressDialog(FrameEditorActivity.this).show();
        }

        @Override
        public Object doInBackground(Object... params) {
            if (params != null) {
                // params[0] must be an Integer action code. Without params, action stays 0, so only
                // the media scan below runs.
                action = (Integer) params[0];
            }
            path = canvasView.saveBitmapToFile();
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            getProgressDialog(FrameEditorActivity.this).dismiss();
            Toast toast;
            if (action == actionSave && path != null) {
                super.onPostExecute(result);
                toast = Toast.makeText(appContext,
                        String.format(getString(R.string.save_image_message), getString(R.string.directory)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                // Tell the media scanner about the new file so that it is
                // immediately available to the user.
                new MediaScanClient(FrameEditorActivity.this.getApplicationContext(), new File(path), null);
                finish();
            } else if (action == actionShare) {
                try {
                    // Create the new Intent using the 'Send' action.
                    Intent share = new Intent(Intent.ACTION_SEND);

                    // Set the MIME type
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_STREAM, AppUtils.getFileUri(FrameEditorActivity.this, new File(path), false));
                    share.putExtra(Intent.EXTRA_TEXT, getString(R.string.hashtag_twitter) + " ");
                    // From API 24 the receiving app needs read permission on the content URI.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // Set the instagram app package id
                    share.setPackage("com.instagram.android");

                    // Launch Instagram with the image
                    startActivity(share);

                } catch (Exception e) {
                    toast = Toast.makeText(appContext, getString(R.string.no_instagram_app_install), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    openSaveAndShare(path);
                }
            } else if (action == actionOpen) {
                openSaveAndShare(path);
            }

            // Runs for every action type so the file shows up in the gallery; a failed save (null) has none.
            if (path != null) new MediaScanClient(FrameEditorActivity.this.getApplicationContext(), new File(path), null);
        }
    }
    public static int[] menuIcons;
    public static int[] menuIconsSelected;
    public BlurEraserView editorView;
    public Animation toolBoxFadeIn;
    public Animation toolBoxFadeOut;
    public Animation menuFadeIn;
    public Animation menuFadeOut;
    public CollageEditor collageEditor;
    public Button[] menuButtons;
    public FrameLayout editorContainer;
    /**
     * Subtracted from canvasHeight in updateContainerSize; 0 by default.
     */
    public float reservedHeight;
    public GlitchFragment glitchFragment;
    public int currentMode;
    public TextView titleText;
    public CircleSizePaint brushSizePaint;
    public ImageButton actionButton;
    public LinearLayout toolsLayout;
    public int rowCount = 4;
    public int columnCount = 5;
    public int pageSize = 3;
    /**
     * Context used by renderResultBitmap for the dp conversion.
     */
    public Context context = this;
    public Matrix tempMatrix = new Matrix();
    public int height = 0;
}
