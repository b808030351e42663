package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.m.a.n;
import beautyroom.beauty.body.photoeditor.R;
import com.garreza.photo.widgets.canvas.WaterMarkView;
import com.garreza.photo.widgets.textsticker.DecorateView;
import d.c.a.c.BrushAdapter;
import d.c.a.c.ColorAdapter;
import d.c.a.c.LayerAdapter;
import app.ui.editor.FilterFragment;
import app.ui.editor.FullFragment;
import app.ui.editor.StickerFragment;
import d.c.a.j.EventTracker;
import d.c.a.o.AppConfig;
import d.c.a.o.AppData;
import d.c.a.o.AppUtils;
import d.c.a.o.CollageBinding;
import d.c.a.p.e.BrushAsset;
import d.c.a.p.e.SkewController;
import d.c.a.p.e.StickerCallback;
import d.c.a.p.e.StickerView;
import d.e.a.d.b.AdUtils;
import d.e.a.d.c.AutoSaver;
import d.e.a.d.d.h.DecorateItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Frame editor screen. It hosts the blur/eraser canvas, the sticker, frame and watermark panels,
 * and a ViewFlipper of tool pages chosen by an index from 0 to 9.
 */
@TargetApi(13)
public class FrameEditorActivity extends b.m.a.c_2
        implements StickerCallback {
    /**
     * Parallel to selectedIconResIds and to toolButtons: highlightTab uses the same index in all
     * three. The first and last entries share one icon.
     */
    public static final int[] normalIconResIds = {
            beautyroom.beauty.body.photoeditor.R.drawable.home_toolbar_tools_normal,
            beautyroom.beauty.body.photoeditor.R.drawable.toolbar_morph_normal,
            beautyroom.beauty.body.photoeditor.R.drawable.toolbar_frame_normal,
            beautyroom.beauty.body.photoeditor.R.drawable.toolbar_brush_normal,
            beautyroom.beauty.body.photoeditor.R.drawable.toolbar_adjust_normal,
            beautyroom.beauty.body.photoeditor.R.drawable.toolbar_effect_normal_v_2,
            beautyroom.beauty.body.photoeditor.R.drawable.toolbar_image_normal,
            beautyroom.beauty.body.photoeditor.R.drawable.toolbar_text_normal,
            beautyroom.beauty.body.photoeditor.R.drawable.home_toolbar_tools_normal

    };
    /**
     * Must keep the same order and length as normalIconResIds. highlightTab checks the new index
     * against this length.
     */
    public static final int[] selectedIconResIds = {
            beautyroom.beauty.body.photoeditor.R.drawable.home_toolbar_tools_selected,
            beautyroom.beauty.body.photoeditor.R.drawable.toolbar_morph_selected,
            beautyroom.beauty.body.photoeditor.R.drawable.toolbar_frame_selected,
            beautyroom.beauty.body.photoeditor.R.drawable.toolbar_brush_selected,
            beautyroom.beauty.body.photoeditor.R.drawable.toolbar_adjust_selected,
            beautyroom.beauty.body.photoeditor.R.drawable.toolbar_effect_selected_v_2,
            beautyroom.beauty.body.photoeditor.R.drawable.toolbar_image_selected,
            beautyroom.beauty.body.photoeditor.R.drawable.toolbar_text_selected
            ,beautyroom.beauty.body.photoeditor.R.drawable.home_toolbar_tools_selected
    };
    public Bitmap blurSourceBitmap;

    /**
     * -1 means no tab is highlighted. highlightTab restores this tab's normal icon before it
     * highlights another one.
     */
    public int activeIndex = -1;
    public Button[] toolButtons;

    public AutoSaver autoSaver;
    public boolean isFirstLaunch = true;
    public int opacityValue = 255;
    public List<String> fileNames = new ArrayList();
    public Bitmap originalBitmap;
    public Bitmap originalBitmap2;

    public RelativeLayout canvasContainer;
    public BrushAdapter historyManager2;

    public BrushAdapter frameAdapter;
    public g.a.a.a.a.a_2 frameImageCache;

    public boolean hasFrameSelection;

    public boolean isEraserMode = false;
    public ColorAdapter colorAdapter;

    public StickerView stickerView;
    public LinearLayout blendPanel;
    public LinearLayout stickerToolsLayout;
    public Animation fadeInAnimation;
    public Animation fadeOutAnimation;
    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    public FilterFragment overlayFragment;
    public FullFragment adjustmentController;
    public StickerFragment pipTool;
    public FrameLayout blendContainer;
    public ImageView backFrameButton;
    public ImageView backFrameOverlayButton;

    public FrameLayout stickerContainer;
    public FrameLayout watermarkContainer;
    public SeekBar blurSeekBar;
    public boolean autoSave = true;
    public BlurEraserView canvasView;
    public boolean hasChanges;
    public g.a.a.a.a.a_2 effectRenderer;
    public RecyclerView effectRecyclerView;
    public List<BrushAsset> frameItemsMain = new ArrayList();
    public List<BrushAsset> blurStickers = new ArrayList();
    public List<BrushAsset> eraserStickers = new ArrayList();
    public List<BrushAsset> assetFrames = new ArrayList();
    public boolean isBackgroundLocked = false;
    public boolean hasOverlayFrames = false;
    public String[] fontNames;
    public ViewFlipper toolFlipper;
    public LayerAdapter layerAdapter;
    public SkewController activeSticker;
    public SeekBar motionBlurAngleBar;
    public SeekBar motionBlurDistanceBar;
    public WaterMarkView watermarkView;
    public CollageBinding filterHelper;
    /**
     * onSaveOption compares against these three. actionOpen logs "Frame-SaveNormal", actionSave
     * logs "Frame-SaveQuit", and actionShare logs nothing.
     */
    public int actionSave = 4;
    public int actionShare = 5;
    public int actionOpen = 3;
    public b.m.a.c_2 hostActivity = this;
    public Context appContext = this;
    public Bundle extras;
    public int lastProgress;
    public String currentStickerName;
    public int jpegQuality;
    public boolean hideFrame;
    public Matrix imageMatrix;
    public View addBackgroundButton;
    public float canvasScale;
    public int lastClickedId;
    public View addTextWatermarkView;
    public View bottomPanelView;
    public HorizontalScrollView toolScrollView;
    public List<BrushAsset> patternItems;

    /**
     * Casts every added child to DecorateView, so adding any other view type to the watched group
     * throws ClassCastException. On touch-up the item takes the current getPipTransform().
     */
    public class DecorateChildListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem decorateItem) {
                    decorateItem.applyTransform(getPipTransform());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    public RelativeLayout motionBlurLayout;
    public RelativeLayout focalZoomLayout;
    public SeekBar focalZoomHorizontalBar;
    public SeekBar focalZoomVerticalBar;


    /**
     * Builds the result bitmap off the main thread. The pre and post steps run on the main thread,
     * so they may touch views and the progress UI.
     */
    public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(Void... voidArr) {
            return canvasView.buildResultBitmap();
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            getImageProcessor(FrameEditorActivity.this).hideProgress();
            // The overlaid sticker views are dropped and the pending sticker cleared before the
            // built bitmap goes onto the canvas.
            stickerContainer.removeAllViews();
            if (!getPendingViews(FrameEditorActivity.this).isEmpty()) {
                refreshPendingViews(FrameEditorActivity.this);
            }
            setPendingSticker(FrameEditorActivity.this, null);
            canvasView.setBlurEraserBitmap(result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getImageProcessor(FrameEditorActivity.this).showProgress();
        }
    }


    /**
     * Requires the launching intent to carry extras. getExtras() returns null otherwise, and the
     * first getInt throws.
     */
    public final void readIntentExtras() {
        this.extras = getIntent().getExtras();
        this.lastProgress = this.extras.getInt("fromFrame", 0);
        this.currentStickerName = this.extras.getString("selectedImagePath");
        this.extras.getInt("MAX_SIZE");
        this.jpegQuality = this.extras.getInt("orientationImage");
        this.hideFrame = this.extras.getBoolean("hideFrame", false);
        this.autoSave = true;
    }

    /**
     * Returns null when the asset cannot be opened (the IOException is swallowed) or cannot be
     * decoded. Callers must accept a null bitmap.
     */
    public final Bitmap loadAssetBitmap(String assetPath) {
        AssetManager mngr = this.appContext.getAssets();
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(mngr.open(assetPath));
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * No-op when no sticker is being edited. True copies the edited source back to stickerView and
     * resets its transform. Either way the alpha returns to 255, the edit view is removed, and the
     * blend panel shows again (8 is GONE, 0 is VISIBLE).
     */
    public final void closeStickerEditor(boolean z) {
        if (this.activeSticker==null) {
            return;
        }
        if (z) {
            stickerView.setStickerSource(activeSticker.getSourceBitmap());
            stickerView.resetTransform(0.0F, 0.0F, 0, 0, 0);

        }
        this.stickerView.setBitmapAlpha(255);
        blendContainer.removeView(activeSticker);
        this.activeSticker = null;
        this.stickerToolsLayout.setVisibility(8);
        this.blendPanel.setVisibility(0);
        this.isEraserMode = false;
    }

    public final boolean hasStickerView() {
        for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
            if (this.stickerContainer.getChildAt(i) instanceof StickerView) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each file in "frames/<folder>" becomes a type-3 asset with resource id -1; applyFrameItem
     * decodes type 3 from assets. A missing or unreadable folder gives an empty or partial list.
     */
    public final List<BrushAsset> loadFramesFromAssets(String folderName) {
        List<BrushAsset> frames = new ArrayList();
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
     * i counts frames from zero, but the adapter position is i + 1, so the adapter keeps one
     * leading item. For example, i = 0 selects position 1. The list only scrolls for positions
     * above 4, which keeps early items in place.
     */
    public final void selectFrameAt(int i) {
        if (this.frameAdapter != null) {
            int position = i + 1;
            BrushAsset asset = this.frameAdapter.getItem(position);
            this.frameAdapter.setSelectedPosition(position);
            setFrameBitmapFromResource(position, asset.resourceId);
            if (position > 4) {
                this.effectRecyclerView.getLayoutManager().scrollToPosition(position);
            }
        }
    }

    /**
     * Rebuilds the watermark view but keeps the previous view's displayed state. A fresh view
     * starts hidden.
     */
    public final void addWatermark(Bitmap bitmap) {
        boolean displayed = watermarkView == null ? false : watermarkView.isDisplayed();
        watermarkContainer.removeView(watermarkView);
        watermarkView = null;
        watermarkView = new WaterMarkView(hostActivity, bitmap, this.canvasView.offsetX, this.canvasView.offsetY, BlurEraserView.getCropHeight(canvasView), displayed, () -> {
            // Taps are ignored while the text watermark panel is open.
            if (addTextWatermarkView != null && this.addTextWatermarkView.getVisibility() == View.VISIBLE) {
                return;
            }

            // Toggles the bottom panel. Hiding it shows page 9 with no tab highlighted and clears
            // lastClickedId. Showing it opens page 6 and records the watermark button.
            if (this.bottomPanelView.getVisibility() == View.VISIBLE) {
                this.bottomPanelView.setVisibility(View.INVISIBLE);
                showToolPage(9);
                lastClickedId = -1;

            } else {
                this.bottomPanelView.setVisibility(View.VISIBLE);
                showToolPage(6);
                lastClickedId = beautyroom.beauty.body.photoeditor.R.id.button_pip_watermark;
            }
        });
        watermarkContainer.addView(watermarkView);
        watermarkView.invalidate();
    }

    /**
     * Decodes on a worker thread: type 3 from assets, type 0 from a file path. Any other type
     * leaves blurSourceBitmap at its previous value, which is then applied again.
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

                // View updates must run on the main thread, so the result is posted there. The
                // post also makes the field written by the worker visible to the main thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    applyBlendBitmap(blurSourceBitmap);
                    setCurrentBitmaps(index, null, null);
                    setTransparentMode(true);
                });
            }
        }.start();

    }


    /**
     * True also rebuilds the result bitmap asynchronously. The header shows at once, before that
     * task finishes.
     */
    public final void refreshEditor(boolean z) {
        closeEditPanels();
        if (z) {
            new BitmapLoadTask().execute(new Void[0]);
        }
        showEditorHeader();
    }

    public final void refreshStickerViews2() {
        for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
            View childAt = this.stickerContainer.getChildAt(i);
            if (childAt instanceof StickerView) {
                ((StickerView) childAt).refresh();
            }
        }
    }

    public final void setEditBitmaps(Bitmap bitmap) {
        this.originalBitmap2 = Bitmap.createBitmap(bitmap);
        this.originalBitmap = Bitmap.createBitmap(bitmap);
    }

    public final void applyAssetFrame(BrushAsset brushAsset, int i) {
        this.frameAdapter.setSelectedPosition(i);
        this.setBackgroundBitmap(this.loadAssetBitmap(brushAsset.getPath()), i);
    }

    /**
     * Only switches the fragment when its state calls for it. The container is brought to the
     * front in both cases.
     */
    public void setEffectFragmentVisible(boolean z) {
        if (z && this.adjustmentController.Z()) {
            n transaction = p().a();
            transaction.e(adjustmentController);
            transaction.b();
        }
        if (!z && adjustmentController.h0()) {
            n transaction = p().a();
            transaction.c(adjustmentController);
            transaction.b();
        }
        findViewById(beautyroom.beauty.body.photoeditor.R.id.pip_effect_fragment_container).bringToFront();
    }

    /**
     * hasChanges becomes true only when the watermark was hidden and is shown again here. With no
     * watermark view, hasChanges is left untouched.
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
     * The picked image arrives in onActivityResult with requestCode i. Without a gallery app, a
     * toast is shown instead.
     */
    public void pickImageFromGallery(int i) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        try {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), i);
        } catch (ActivityNotFoundException unused) {
            Toast.makeText(this, getString(beautyroom.beauty.body.photoeditor.R.string.save_image_lib_no_gallery), 0)
                    .show();
        }
    }

    /**
     * Takes the first file name that contains name as a substring, not an exact match. fileNames
     * and frameItemsMain must share indices. With no match, nothing changes.
     */
    public final void selectFrameByName(String name) {
        int i;
        i = -1;
        int i2 = 0;
        while (true) {
            if (i2 >= this.fileNames.size()) {
                i2 = -1;
                break;
            } else if (this.fileNames.get(i2).contains(name)) {
                i = i2;
                break;
            } else {
                i2++;
            }
        }

        if (i != -1) {
            BrushAsset asset = frameItemsMain.get(i);
            // The category's contents replace blurStickers and are shown without the category back
            // button.
            this.blurStickers = this.loadStickersFrom(fileNames.get(i), asset.getType());
            this.setupPatternList(this.blurStickers, false);
        }
    }

    /**
     * Both panels slide down by the tool bar's height over 200 ms. The flipper uses the same
     * distance so the two move together.
     */
    public final void hideBottomPanels() {
        toolScrollView.animate().translationY(toolScrollView.getHeight())
                .setDuration(200).start();

        toolFlipper.animate().translationY(toolScrollView.getHeight())
                .setDuration(200).start();

    }


    /**
     * The request code is sent both as the result code and as the "request" extra.
     */
    public void openShop(int requestCode) {
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("request", requestCode);
        startActivityForResult(intent, requestCode);
    }

    public final void selectSticker(String stickerPath) {
        if (this.pipTool != null) {
            int loadStickers = this.pipTool.loadStickers(stickerPath);
            this.pipTool.releaseAdapters();
            this.pipTool.selectPosition(loadStickers);
        }
        if (this.pipTool != null) {
            this.pipTool.selectStickerByName(stickerPath);
        }
        // The sticker page opens even when pipTool is null.
        showToolPage(3);
        lastClickedId = beautyroom.beauty.body.photoeditor.R.id.button_pip_sticker;
        EventTracker.logEvent(this, "Frame-Sticker");
    }

    /**
     * With exactly one category, the category list is skipped. Its contents are shown directly,
     * the back button is hidden and the background is locked. In that case fileNames must already
     * hold at least one entry.
     */
    public final void setupFrameButtons() {
        AppConfig.init();
        addBackgroundButton = findViewById(R.id.btnAddBackground);
        addBackgroundButton.setVisibility(View.GONE);
        addBackgroundButton.setOnClickListener(v -> openShop(2313));
        backFrameButton = (ImageView) findViewById(R.id.back_frame);
        backFrameButton.setOnClickListener(v -> setupPatternList(loadStickerItems(), true));
        frameItemsMain = loadStickerItems();
        if (frameItemsMain.size() == 1) {
            isBackgroundLocked = true;
            backFrameButton.setVisibility(View.GONE);
            blurStickers = loadStickersFrom(fileNames.get(0), frameItemsMain.get(0).getType());
            setupPatternList(blurStickers, false);
        } else {
            setupPatternList(frameItemsMain, true);
        }

    }

    /**
     * The save task starts before the event is logged. Only actionOpen and actionSave are logged.
     */
    public void onSaveOption(int i) {
        new FrameEditorSaveTask(null).execute(i);
        if (i == actionOpen) {
            EventTracker.logEvent(this, "Frame-SaveNormal");
        } else if (i == actionSave) {
            EventTracker.logEvent(this, "Frame-SaveQuit");
        }
    }

    /**
     * After the ad step, the share screen opens only when str is non-null. A null str does
     * nothing.
     */
    public void openSaveAndShare(String str) {
        AdUtils.showAdThen(this, () -> {
            Intent intent = new Intent(appContext, SaveAndShareActivity.class);
            if (str != null) {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_CHOOSE", str);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


    }

    /**
     * The warm-up thread runs only while isFirstLaunch is set. The flag is cleared only once
     * originalBitmap2 exists, so a later call retries.
     */
    public final void setupFrameRecycler() {
        this.frameImageCache = new g.a.a.a.a.a_2(this);
        this.effectRenderer = new g.a.a.a.a.a_2(this);
        if (this.isFirstLaunch) {
            new Thread() {
                @Override
                public void run() {
                    if (FrameEditorActivity.this.originalBitmap2 != null) {
                        getEffectRenderer(FrameEditorActivity.this).b(FrameEditorActivity.this.originalBitmap2);
                        FrameEditorActivity.this.isFirstLaunch = false;
                    }
                }
            }.start();
        }

        RecyclerView recyclerView = this.findViewById(R.id.rcv_frame_hair_color);

        this.colorAdapter = new ColorAdapter(this, recyclerView, AppData.h);
        this.colorAdapter.setOnColorSelectedListener(new ColorAdapter.OnColorSelectListener() {
            @Override
            public void onColorSelected(int i) {
                getCurrentSticker(FrameEditorActivity.this).setColorBitmap(applyBlurFilter(getCurrentSticker(FrameEditorActivity.this).stickerBitmap, i));
            }

            @Override
            public void onColorSelectedAt(int selectedPosition, int color) {
                getCurrentSticker(FrameEditorActivity.this).setColorStickerIndex(selectedPosition);
                // selectedPosition is treated as one-based here. Position 1 reads the first entry,
                // and position 0 would throw ArrayIndexOutOfBoundsException.
                int colorValue = AppData.h[selectedPosition - 1];
                getCurrentSticker(FrameEditorActivity.this).setColorBitmap(applyBlurFilter(getCurrentSticker(FrameEditorActivity.this).stickerBitmap, colorValue));
            }
        });
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(this.colorAdapter);

    }

    /**
     * Indices at or past the end fall back to 0. An empty blurStickers list still throws
     * IndexOutOfBoundsException.
     */
    public final void applyFrameAt(int i) {
        if (i >= this.blurStickers.size()) {
            i = 0;
        }
        this.applyFrameItem(this.blurStickers.get(i), i);
    }

    public final void setupEditorViews() {
        this.canvasView = new BlurEraserView(this);
        // WRAP_CONTENT in both directions, centered in the parent (rule 13 with TRUE).
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(13, -1);
        this.canvasContainer.addView(this.canvasView, params);
        this.toolFlipper = (ViewFlipper) findViewById(R.id.pip_view_flipper);
        this.slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_top_bottom_for_start);
        this.slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_top_bottom_for_exit);
        this.fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_top_for_start);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_top_for_exit);
    }

    /**
     * Does nothing before setupEditorViews sets up the flipper, and for values outside 0 to 9. The
     * tab is highlighted even when the page is already showing, and the page only switches when it
     * changes.
     */
    public void showToolPage(int i) {
        if (this.toolFlipper != null) {
            int displayedChild = this.toolFlipper.getDisplayedChild();
            if (i == 0) {
                highlightTab(0);
                if (displayedChild == 0) {
                    return;
                }

                // Page 0 and page 8 always use the slide-in/fade-out pair. Most other pages use
                // that pair only when coming from page 9, and fade-in/slide-out otherwise. Page 1
                // instead picks fade-in/slide-out only when coming from page 0.
                this.setFlipperAnimations(slideInAnimation, fadeOutAnimation);
                toolFlipper.setDisplayedChild(0);
            } else if (i == 1) {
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
            } else if (i == 2) {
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
            } else if (i == 3) {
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
            } else if (i == 4) {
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
            } else if (i != 5) {
                if (i != 6) {
                    if (i != 7) {
                        if (i != 8) {
                            if (i == 9) {
                                // Page 9 has no tab, so the highlight is cleared.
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
     * The overlay button shows when there are asset frames or any file in the app's "/f/"
     * directory. It then replaces the blender button.
     */
    public final void setupOverlayButton() {
        backFrameOverlayButton = (ImageView) findViewById(R.id.back_frame1);
        Button button = (Button) findViewById(R.id.button_frame_overlay);
        if (this.hideFrame) {
            button.setVisibility(View.GONE);
        } else {
            eraserStickers = loadFrameAssets();
            File dir = AppUtils.getAppDirectory(this, "/f/", "");
            boolean hasFileFrames = false;
            if (dir != null) {
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    hasFileFrames = true;
                }
            }

            hasFrameSelection = eraserStickers.size() > 0
                    || hasFileFrames;
            if (hasFrameSelection) {
                hasOverlayFrames = true;
                button.setVisibility(View.VISIBLE);
                findViewById(R.id.button_pip_blender).setVisibility(8);
                backFrameOverlayButton.setOnClickListener(v -> setupOverlayList(loadFrameAssets(), true));
                // With a single asset category, its frames are listed directly. fontNames[0] must
                // name that folder.
                if (eraserStickers.size() == 1) {
                    backFrameOverlayButton.setVisibility(View.GONE);
                    assetFrames = loadFramesFromAssets(fontNames[0]);
                    setupOverlayList(assetFrames, false);
                } else {
                    setupOverlayList(eraserStickers, true);
                }
            }
        }

    }

    /**
     * Buttons are looked up lazily on first use. The previous tab gets back its normal icon and
     * white text. The new tab only gets the selected icon, and its text color is unchanged. -1
     * clears the highlight.
     */
    public final void highlightTab(int index) {
        if (toolButtons == null) {
            initToolButtons();
        }
        if (activeIndex >= 0) {
            toolButtons[activeIndex].setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    b.i.e.a_2.c(this, normalIconResIds[activeIndex]),
                    null,
                    null
            );
            toolButtons[activeIndex].setTextColor(b.i.e.a_2.a(this, R.color.white));
        }
        if (index >= 0 && index < selectedIconResIds.length) {
            toolButtons[index].setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    b.i.e.a_2.c(this, selectedIconResIds[index]),
                    null,
                    null
            );
        }

        activeIndex = index;

    }

    /**
     * All four seek bars share one listener, which must tell them apart by the SeekBar it
     * receives.
     */
    public final void bindBlurSeekBars() {
        this.motionBlurLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_motion_blur);
        this.focalZoomLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_focal_zoom);
        this.motionBlurDistanceBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_distance);
        this.motionBlurDistanceBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.motionBlurAngleBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_angle);
        this.motionBlurAngleBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.focalZoomHorizontalBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        this.focalZoomHorizontalBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.focalZoomVerticalBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
        this.focalZoomVerticalBar.setOnSeekBarChangeListener(this.seekBarListener);
    }

    /**
     * Connects as soon as it is built, scans the file once connected, and disconnects when the
     * scan completes.
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        public MediaScanClient(Context context, File file, String mimeType) {

            this.filePath = file.getAbsolutePath();
            scanner = new MediaScannerConnection(context, this);
            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {

            scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            scanner.disconnect();
        }

    }


}
