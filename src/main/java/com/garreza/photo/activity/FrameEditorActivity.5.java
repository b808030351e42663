package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beautyroom.beauty.body.photoeditor.R;

import com.garreza.photo.custom.CircleSizePaint;

import photo.editor.app.adapter.ColorAdapter;
import photo.editor.app.adapter.LayerAdapter;
import photo.editor.app.common.EventTracker;
import photo.editor.app.common.ItemLoader;
import photo.editor.app.data.AssetCache;
import photo.editor.app.dialog.PermissionHelper;
import app.ui.editor.BlurEffectFragment;
import photo.editor.app.fragment.BlurStubFragment;
import app.ui.editor.BrushFragment;
import app.ui.editor.CropFragment;
import app.ui.editor.CutEraserStubFragment;
import app.ui.editor.FilterFragment;
import photo.editor.app.fragment.FrameFragment;
import app.ui.editor.FullFragment;
import photo.editor.app.fragment.GlitchFragment;
import app.ui.editor.MotionFragment;
import com.garreza.photo.activity.PipFragment;
import app.ui.editor.StickerFragment;
import photo.editor.app.utils.AppUtils;
import photo.editor.app.utils.CollageBinding;
import photo.editor.app.utils.UriHelper;
import photo.editor.app.view.sticker.BrushAsset;
import photo.editor.app.view.sticker.CollageEditor;
import photo.editor.app.view.sticker.EraserView;
import photo.editor.app.view.sticker.SkewController;
import photo.editor.app.view.sticker.StickerCallback;
import photo.editor.app.view.sticker.StickerView;
import photo.editor.app.view.text.StateSaver;
import photo.media.core.image.cache.AutoSaver;
import photo.media.core.image.pick.gallery.picker.ImagePicker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor screen for frame compositions: stickers, text, watermark and the
 * image tools.
 */
@TargetApi(13)
public class FrameEditorActivity extends b.m.a.c_2
        implements StickerCallback {
    public LinearLayout blendPanel;
    public LinearLayout secondaryToolPanel;
    public Bitmap originalBitmap;
    public LinearLayout stickerToolsLayout;
    public ImageButton eraserModeButton;
    public RelativeLayout blendOptionsLayout;
    public ImageButton eraserButton;
    public LinearLayout alphaLayout;
    public ImageButton focalZoomLayout;
    public RelativeLayout mainLayout;
    public LinearLayout blenderLayout;
    public Matrix imageMatrix;
    public ColorAdapter colorAdapter;
    public SeekBar opacitySeekBar;
    public EraserView eraserView;
    public LinearLayoutManager horizontalLayoutManager;
    public StickerView stickerView;
    public RecyclerView stickerRecycler;
    public View noneView;
    public LinearLayout blurLayout;
    public boolean hasCachedAssets;
    public BlurEraserView canvasView;
    public RelativeLayout overlayLayout;
    public Animation fadeOutAnimation;
    public Animation fadeInAnimation;
    public SeekBar blurSeekBar;
    public Animation slideInAnimation;
    public CollageEditor colorPicker;
    public ImagePicker imagePicker;
    public FrameLayout stickerContainer;
    public Bitmap blurBitmap;
    public CutEraserStubFragment eraserController;
    public StateSaver historyManager;
    public float headerOffset;
    public ViewFlipper toolFlipper;
    public StickerView stickerControl;
    public int lastClickedId;
    public StickerFragment pipTool;
    public SkewController activeSticker;
    public FrameFragment filterManager;
    public FullFragment adjustmentController;
    public View addTextWatermarkView;
    public GlitchFragment brushController;
    public FilterFragment overlayFragment;
    public View bottomPanelView;
    public BlurEffectFragment effectFragment;
    public HorizontalScrollView toolScrollView;
    public PipFragment blurController;
    public BrushFragment blurFragment;
    public List<BrushAsset> stickerItems;
    public String currentStickerName;
    public MotionFragment blurEraserController;
    public AutoSaver autoSaver;
    public boolean hasChanges;
    public BlurStubFragment blurFragment2;
    public CollageBinding filterHelper;
    public CropFragment cropFragment;
    public SeekBar rotationSeekBar;
    public SeekBar hardnessEraserBar;
    public int canvasWidth;
    public TextView pipTextView;
    public LayerAdapter layerAdapter;
    public TextView hardnessCountText;
    public Bitmap previewBitmap;
    public CircleSizePaint circlePaint;
    public Bitmap resultBitmap;
    public RecyclerView effectRecyclerView;
    public ImageButton backButton;
    public Bitmap originalBitmap2;
    public FrameLayout decorateContainer;
    public LinearLayout toolbarLayout;
    public FrameLayout blendContainer;
    public LinearLayout redrawLayout;
    public int actionOpen = 3;
    public b.m.a.c_2 hostActivity = this;
    public int bToolMode = 2;
    public Matrix transformMatrix = new Matrix();
    public Matrix savedMatrix = new Matrix();
    public int containerId = R.id.pip_text_view_fragment_container;
    public boolean isFirstLaunch = true;
    public int opacityValue = 255;
    public boolean hasStickerAdded = false;
    public boolean isEraserMode = false;
    public boolean eraserActive = false;
    public boolean blenderActive = false;
    public boolean alphaActive = false;
    public boolean blurActive = false;
    public boolean autoSave = true;
    public List<BrushAsset> frameItemsMain = new ArrayList<>();

    public final void initStickerViews() {

        decorateContainer = findViewById(R.id.fl_sticker_edit);
        blendContainer = findViewById(R.id.fl_eraser_sticker);

        blendPanel = findViewById(R.id.ll_sticker_edit_option);
        blendOptionsLayout = findViewById(R.id.ll_sticker_edit_eraser);
        alphaLayout = findViewById(R.id.ll_sticker_edit_transparent);
        stickerToolsLayout = findViewById(R.id.ll_sticker_skew);
        blurLayout = findViewById(R.id.ll_sticker_edit_blur);
        blenderLayout = findViewById(R.id.ll_sticker_hair_color);
        pipTextView = findViewById(R.id.tvSizeCount);
        hardnessCountText = findViewById(R.id.tvHardnessCount);
        rotationSeekBar = findViewById(R.id.seekbar_size_cut);
        hardnessEraserBar = findViewById(R.id.seekbar_hardness_cut);
        // Starting values for the eraser size (25) and hardness (75) bars, set before the bars are
        // bound below.
        rotationSeekBar.setProgress(25);
        hardnessEraserBar.setProgress(75);
        opacitySeekBar = findViewById(R.id.seekbar_sticker_opacity);
        blurSeekBar = findViewById(R.id.seekbar_sticker_blur);


        circlePaint = findViewById(R.id.circleSize);
        // The brush-size circle starts hidden.
        circlePaint.setShow(false);
        backButton = findViewById(R.id.btnBackEraser);
        toolbarLayout = findViewById(R.id.layout_eraser);
        redrawLayout = findViewById(R.id.layout_redraw);
        secondaryToolPanel = findViewById(R.id.layout_zoom);
        focalZoomLayout = findViewById(R.id.btn_zoom_cut);
        eraserModeButton = findViewById(R.id.btn_eraser_cut);
        // Erase is the selected mode by default, not redraw.
        eraserModeButton.setSelected(true);
        eraserButton = findViewById(R.id.btn_redraw_cut);

        initEraserSeekBars();
        initEraserButtons();
        AppUtils.styleSeekBar(this, opacitySeekBar);
    }

  public final void initWatermarkViews() {
    /* WaterMark */
    this.addTextWatermarkView = this.findViewById(R.id.addTextWaterMarkView);
    // Horizontal and not reversed, so watermark items run left to right.
    this.horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    this.noneView = this.findViewById(R.id.imvNone);
    this.bottomPanelView = this.findViewById(R.id.watermarkView);
    this.stickerRecycler = this.findViewById(R.id.recyclerView_Watermark);
    this.stickerRecycler.setLayoutManager(horizontalLayoutManager);

    // Loaded before initWatermarkPanel() runs.
    this.stickerItems = ItemLoader.load(this.hostActivity);
    this.initWatermarkPanel();
  }

  public void myClickHandler(View view) {
    // Every click first closes the blender and deselects the sticker, whichever button was
    // pressed.
    this.dismissBlender(false);
    if (stickerView != null) {
        stickerView.setViewSelected(false);
    }
    int id = view.getId();
    // A second tap on the button that opened the current page fails this check and falls through
    // to the menu page (9), so each tool button toggles its page. Tools that record -1 below never
    // match a later tap, so the next tap on them is always handled as a new selection.
    if (lastClickedId != id) {
        if (id == R.id.button_frame_overlay) {
            showToolPage(0);
            lastClickedId = id;
      } else if (id == R.id.button_overlay) {
            showToolPage(8);
            lastClickedId = id;
      } else if (id == R.id.button_pip_sticker) {
            setCurrentBitmaps(0,null,null);
            showToolPage(3);
            lastClickedId = id;
            EventTracker.track(this, "Frame-Sticker");
            canvasView.refresh();

      } else if (id == R.id.button_pip_text) {
            showToolPage(9);
            if (historyManager != null) {
                historyManager.show(hostActivity, stickerContainer, containerId);
            }
            lastClickedId = -1;
            EventTracker.track(this, "Frame-Text");
      } else if (id == R.id.button_pip_adj) {
            showToolPage(9);
            applyFrame();
            lastClickedId = -1;
            EventTracker.track(this, "Frame-Adjustment");
      } else if (id == R.id.button_pip) {
            showToolPage(1);
            lastClickedId = id;
            EventTracker.track(this, "Frame-FrameBtn");
      } else if (id == R.id.button_save_pip_image) {
            // With auto-save off, hasStickerAdded is cleared, so Save always goes straight to the
            // permission request. With it on and a sticker just added, the first tap only commits
            // that sticker and refreshes the editor; a later tap saves.
            if (!autoSave) {
                hasStickerAdded = false;
            }
            if (hasStickerAdded) {
                canvasView.resetToInitial();
                hasStickerAdded = false;
                removeWatermarkViews();
                refreshEditor(true);
            } else {
                // actionOpen is 3 unless changed; the boxing round trip passes the same int.
                PermissionHelper.request(this, Integer.valueOf(actionOpen).intValue());
            }
      } else if (id == R.id.button_cancel_pip_image) {
            // Same rule as Save: with a pending sticker, Cancel only resets the canvas and
            // selection; otherwise it asks before discarding.
            if (!autoSave) {
                hasStickerAdded = false;
            }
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
            // Codes follow the button ids: 3 rotates left, 2 rotates right, 5 flips horizontally,
            // 4 flips vertically.
            canvasView.setScaleMatrix(3);

      } else if (id == R.id.button_straighten_rotate_right) {
            canvasView.setScaleMatrix(2);
      } else if (id == R.id.button_straighten_flip_horizontal) {
            canvasView.setScaleMatrix(5);
      } else if (id == R.id.button_straighten_flip_vertical) {
            canvasView.setScaleMatrix(4);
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
            // Request code 2311 is handled by the first branch of onActivityResult.
            openShop(2311);
      } else if (id == R.id.button_pip_cut) {
            showToolPage(9);
            lastClickedId = -1;
            // Starts a three-step flow: gallery pick (request 9), then CutActivity (request 10),
            // whose result is read back from the temp file "tmp191119".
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

      } else if (adjustmentController != null && adjustmentController.h0()) {
            adjustmentController.myClickHandler(view);
      }
      return;
    }
    showToolPage(9);
    lastClickedId = -1;
  }

  @Override
  public void onActivityResult(int myRequestCode, int resultCode, Intent intent) {
    super.onActivityResult(myRequestCode, resultCode, intent);

    // Sticker shop result. Depending on what happened in the store we either
    // reload and select a freshly downloaded sticker, or highlight an
    // already-installed one by name.
    if (myRequestCode == 2311 && resultCode == RESULT_OK) {
      // A completed download reloads the stickers and selects the index loadStickers returns.
      // Otherwise only a non-empty name selects an installed sticker; a null or empty name changes
      // nothing.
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
    else if (myRequestCode == 9 && resultCode == RESULT_OK) {
      // Read before the picker runs because the listener captures it and passes it to CutActivity
      // as "orientationImage".
      int orientation = readExifOrientation(intent.getData());
      ImagePicker picker = new ImagePicker(this);
      picker.setListener(new ImagePicker.Listener() {
        @Override
        public void onLoadStart() {
          getImageProcessor(FrameEditorActivity.this).showProgress();
        }

        @Override
        public void onLoadDone() {
          getImageProcessor(FrameEditorActivity.this).hideProgress();
        }

        @Override
        public void onImageReady() {
          Intent cutIntent = new Intent(FrameEditorActivity.this.getApplicationContext(), CutActivity.class);
          cutIntent.putExtra("path", picker.outputPath);
          cutIntent.putExtra("orientationImage", orientation);
          cutIntent.putExtra("from", -2);
          // Request code 10 brings the cut result back to the branch that reads the temp file.
          FrameEditorActivity.this.startActivityForResult(cutIntent, 10);
        }
      });
      picker.handleResult(intent, 9);
    }

    // Cut activity result: read the stored bitmap back out of the temp file and
    // place it as a new sticker on the canvas.
    else if (myRequestCode == 10 && resultCode == RESULT_OK) {
      try {
        // If the temp file is missing the exception is only logged and no sticker is added.
        this.addStickerFromBitmap(BitmapFactory.decodeStream(openFileInput("tmp191119")), true);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
    }

    // Image picked for the canvas; the picker reports through its listener.
    else if (myRequestCode == 1 && resultCode == RESULT_OK) {
      if (imagePicker != null) {
        imagePicker.handleResult(intent, 1);
      }
    }

    // Picker cancelled: the current state is kept.
    else if (myRequestCode == 1 && resultCode == 0) {
    }

    // Replacement photo picked from the gallery: load it rotated upright and
    // reset the canvas to it.
    else if (myRequestCode == 216 && resultCode == RESULT_OK) {
      // Stays 0 when the EXIF read fails, so the photo is used as decoded.
      int rotation = 0;
      String path = UriHelper.getRealPath(this, intent.getData());
      try {
        rotation = AppUtils.readRotation(path);
      } catch (IOException e) {
        e.printStackTrace();
      }
      Bitmap imageBitmap = AppUtils.rotateBitmap(BitmapFactory.decodeFile(path), path, rotation);
      // New bitmaps are set first; the sticker matrix, layer selection and canvas state are then
      // reset against them.
      setEditBitmaps(imageBitmap);

      if (this.stickerControl != null) {
        this.fitStickerMatrix(this.stickerControl);
      }
      if (this.layerAdapter != null) {
        this.layerAdapter.select(-1);
      }
      if (this.canvasView != null) {
        this.canvasView.resetEditState();
        this.canvasView.invalidate();
      }
      this.setTransparentMode(true);
      addWatermark(imageBitmap);
    }

    // Shop result for the FrameFragment shown under "frameImageFragment".
    else if (myRequestCode == 2312 && resultCode == RESULT_OK) {
      if (intent != null) {
        // The fragment is looked up by its tag on every result, and the result applies only while
        // filterManager.h0() is true.
        filterManager = (FrameFragment) p().a("frameImageFragment");
        if (filterManager != null && filterManager.h0()) {
          if (intent.getBooleanExtra("is_download_completed", false)) {
            filterManager.refreshFrames();
          }
          String selectedSticker = intent.getStringExtra("is_use_sticker");
          if (selectedSticker != null && !selectedSticker.equals("")) {
            filterManager.selectFrame(selectedSticker);
          }
        }
      }
    }

    // Shop result for the frame list: reload it after a download and select
    // the chosen frame by name.
    else if (myRequestCode == 2313 && resultCode == RESULT_OK && intent != null) {
      // The list is reloaded only after a download; selecting by name runs either way, and only
      // for a non-empty name.
      boolean isDownloadCompleted = intent.getBooleanExtra("is_download_completed", false);
      if (isDownloadCompleted) {
        this.frameItemsMain = this.loadStickerItems();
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
	    // eraser mode, eraser, blender, alpha, blur.
	    if(!autoSave) {
	      hasStickerAdded = false;
        if (isEraserMode) {
          if (activeSticker != null) closeStickerEditor(false);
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
      // eraserActive is checked before isEraserMode, the reverse of the branch above.
      if(hasStickerAdded) {
        canvasView.resetToInitial();
        if(eraserActive) {
          eraserActive = false;
          dismissBlender(false);
        }else if(isEraserMode) {
          closeStickerEditor(false);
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
      // Created on demand so the back handlers below always have an instance to ask.
      if (colorPicker == null) {
        colorPicker = new CollageEditor();
      }
      if (historyManager == null) {
        historyManager = new StateSaver();
      }
      // The back button unwinds the editor one layer at a time: first close any
      // open tool fragment, and only when we reach the plain menu do we fall
      // through to confirmDiscard() at the bottom of this method.
      if (this.cropFragment != null && this.cropFragment.h0()) {
          this.cropFragment.cancelCropUnchecked();
          return;
      }
      if (this.blurEraserController != null && this.blurEraserController.h0()) {
          this.blurEraserController.finishMotion();
          return;
      }
      if (this.blurController != null && this.blurController.h0()) {
          this.blurController.closePip();
          return;
      }
      if (this.brushController != null && this.brushController.h0()) {
          this.brushController.finishEditing();
          return;
      }
     if (this.filterManager != null && this.filterManager.h0()) {
      this.filterManager.finishFrame();
      return;
     }
      if (this.blurFragment2 != null && this.blurFragment2.h0()) {
          this.blurFragment2.confirmEdit();
          return;
      }
      // Text history is consulted after the fragments above and before the effect and brush
      // fragments; reordering changes which layer one press closes.
      if (historyManager != null && historyManager.consumeBack(hostActivity)) {
          return;
      }
      if (this.effectFragment != null && this.effectFragment.h0()) {
          this.effectFragment.commitEdit();
          return;
      }
      if (this.blurFragment != null && this.blurFragment.h0()) {
          this.blurFragment.notifyBack();
          return;
      }
      if(eraserController != null && eraserController.h0()) {
        eraserController.resetState();
        throw null;
      }
      // Changes are applied when canApplyChanges() allows; otherwise the effect panel is just
      // hidden. The press is consumed either way.
      if (this.adjustmentController != null && this.adjustmentController.h0()) {
          if(!this.adjustmentController.canApplyChanges()) {
              setEffectFragmentVisible(false);
          } else if (this.adjustmentController != null && this.adjustmentController.h0()) {
              this.adjustmentController.applyChanges();
          }

          return;
      }
      // Page 9 is the plain tool menu; from any other page, Back returns to it first.
      if(toolFlipper.getDisplayedChild() != 9) {
        showToolPage(9);
        lastClickedId = -1;
        return;
      }
      if (historyManager != null && historyManager.closeIfOpen(hostActivity)) {
        return;
      }
    if (colorPicker != null && colorPicker.consumeBack()) {
      return;
    }

    // While the text layout is shown, Back is consumed even if blendPanel is already hidden.
    if (historyManager != null &&
            stickerContainer != null && StateSaver.isLayoutShown(stickerContainer)) {
      if(blendPanel.getVisibility() == View.VISIBLE) blendPanel.setVisibility(View.GONE);
        return;
      }
    // Reached only when no tool, panel or page remains open.
    confirmDiscard();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // FEATURE_NO_TITLE (1) and FLAG_FULLSCREEN (1024); window features must be requested before
    // setContentView adds content.
    requestWindowFeature(1);
    getWindow().addFlags(1024);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_frame);
    setupLayoutAndAds();
    // Sticker views are looked up right after the layout is inflated, before the steps below run.
    initStickerViews();
    readIntentExtras();
    bindBlurSeekBars();
    setupFrameButtons();
    loadInitialImage();
    setupEditorViews();
    showBlurFragment();
    initContainers();
    List<BrushAsset> cachedItems = AssetCache.items;
    // The overlay button is set up only when the asset cache holds at least one item; a null or
    // empty cache skips it.
    hasCachedAssets = cachedItems != null && cachedItems.size() > 0;
    if (hasCachedAssets) {
      setupOverlayButton();
    }
    initOverlayPanel();
    initWatermarkViews();
    this.initViews(savedInstanceState);
    this.applyIntentExtras();
  }

  @Override
  public void onDestroy() {
    // Recycling frees each bitmap's pixel memory when the screen is destroyed; fields set to null
    // can no longer reach the recycled bitmaps.
    if (this.previewBitmap != null) {
        this.previewBitmap.recycle();
    }
    this.previewBitmap = null;
    if (this.resultBitmap != null) {
        this.resultBitmap.recycle();
    }
    this.resultBitmap = null;
    if (this.originalBitmap2 != null) {
        this.originalBitmap2.recycle();
    }
    this.originalBitmap2  = null;
    if (this.blurBitmap != null) {
        this.blurBitmap.recycle();
    }
    super.onDestroy();
  }


  /**
   * Scans one file into the media store: it connects on construction, starts the scan of path when
   * the service connects, and disconnects once the scan completes, so each instance serves a
   * single file.
   */
  public final class ImageScanner implements MediaScannerConnection.MediaScannerConnectionClient{
            public MediaScannerConnection connection;
            public String path;
            public String mimeType;

            @Override
            public void onMediaScannerConnected() {
                this.connection.scanFile(this.path, this.mimeType);
            }

            @Override
            public void onScanCompleted(String str, Uri uri) {
                this.connection.disconnect();
            }

            /**
             * The connection is opened here; scanFile runs only after onMediaScannerConnected.
             */
            public ImageScanner(Context context, File file, String str) {
                this.path = file.getAbsolutePath();
                this.connection = new MediaScannerConnection(context, this);
                this.connection.connect();
            }
        }
}
