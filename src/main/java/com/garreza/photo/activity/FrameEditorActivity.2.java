package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import b.m.a.n;
import beautyroom.beauty.body.photoeditor.R;
import com.garreza.photo.widgets.canvas.WaterMarkView;
import com.garreza.photo.widgets.textsticker.DecorateView;
import com.google.android.gms.ads.AdSize;
import photo.common.lib.module.ads.AdLoader;
import photo.common.lib.module.ads.AdSettings;
import photo.common.lib.module.widget.decorate.DecorateItem;
import photo.editor.core.adapter.BrushAdapter;
import photo.editor.core.adapter.ColorAdapter;
import photo.editor.core.fragment.GlitchFragment;
import app.ui.editor.MotionFragment;
import com.garreza.photo.activity.PipFragment;
import app.ui.editor.StickerFragment;
import photo.editor.core.util.AdsConfig;
import photo.editor.core.util.AppUtils;
import photo.editor.core.util.CollageBinding;
import photo.editor.core.util.PathUtils;
import photo.editor.core.util.PrefUtils;
import photo.editor.core.util.PremiumUtils;
import photo.editor.core.view.history.StateSaver;
import photo.editor.core.view.sticker.EraserView;
import photo.editor.core.view.sticker.StickerCallback;
import photo.editor.core.view.sticker.StickerController;
import photo.editor.core.view.sticker.StickerProduct;
import photo.editor.core.view.sticker.StickerRestoreView;
import photo.editor.core.view.sticker.StickerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@TargetApi(13)
public class FrameEditorActivity extends b.m.a.c_2
        implements StickerCallback {

    public LinearLayout blendPanel;
    public Bitmap originalBitmap;
    public LinearLayout restoreLayout;
    public ImageButton eraseModeButton;
    public RelativeLayout eraserPanel;
    public ImageButton restoreModeButton;
    public LinearLayout alphaLayout;
    public ImageButton zoomModeButton;
    public RelativeLayout canvasContainer;
    public LinearLayout blenderLayout;
    public int jpegQuality;
    public Matrix imageMatrix;
    public ColorAdapter colorAdapter;
    public Bundle extras;
    public SeekBar opacitySeekBar;
    public EraserView eraserView;
    public StickerView stickerView;
    public LinearLayout blurLayout;
    public PipView canvasView;
    public RelativeLayout focalZoomLayout;
    public boolean isBackgroundLocked;
    public Animation fadeInAnimation;
    public SeekBar rotationSeekBar;
    public Animation fadeOutAnimation;
    public SeekBar blurSeekBar;
    public boolean hideFrame;
    public Animation slideOutAnimation;
    public SeekBar motionBlurDistanceBar;
    public Animation slideInAnimation;
    public SeekBar motionBlurAngleBar;
    public StickerController stickerController;
    public SeekBar intensitySeekBar;
    public Button[] toolButtons;
    public FrameLayout stickerContainer;
    public Bitmap blurBitmap;
    public FrameLayout watermarkContainer;
    public StateSaver historyManager;
    public float headerOffset;
    public ImageView backOriginalButton;
    public ViewFlipper toolFlipper;
    public g.a.a.a.a.a_2 gpuFilter;
    public int lastClickedId;
    public StickerFragment stickerFragment;
    public StickerRestoreView restoreView;
    public GlitchFragment brushController;
    public HorizontalScrollView toolScrollView;
    public PipFragment blurController;
    public BrushAdapter frameAdapter;
    public List<StickerProduct> stickerItems;
    public String currentStickerName;
    public WaterMarkView watermarkView;
    public boolean hasChanges;
    public CollageBinding filterHelper;
    public float headerAdHeight;
    public int containerId;
    public SeekBar sizeEraserBar;
    public SeekBar hardnessEraserBar;
    public Bitmap originalBitmap2;
    public FrameLayout eraserContainer;
    public Context appContext = this;
    public int bitmapSource = 2;
    public Matrix transformMatrix = new Matrix();
    public Matrix savedMatrix = new Matrix();
    public int canvasHeight = 0;
    public int canvasWidth = 0;
    public int activeIndex = -1;
    public int textFragmentContainerId = R.id.pip_text_view_fragment_container;
    public int blurLevel = -1;
    public List<String> fileNames = new ArrayList<>();
    public boolean restoreActive = false;
    public boolean isEraserMode = false;
    public boolean blenderActive = false;
    public boolean alphaActive = false;
    public boolean blurActive = false;
    public boolean autoSave = true;
    public List<StickerProduct> blurStickers = new ArrayList<>();
    public boolean hideBackButton = false;

    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

        public String filePath;
        public String mimeType;
        public MediaScannerConnection scanner;

        /**
         * The scan starts only after the connection callback. The connection is closed once the
         * scan reports completion.
         */
        public MediaScanClient(Context context, File file, String mime) {
            filePath = file.getAbsolutePath();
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

    public class StickerHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        /**
         * Every child added to the sticker container is cast to DecorateView, so only DecorateView
         * children may be added there.
         */
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {

                @Override
                public void onTouchUp(DecorateItem viewItem) {
                    // After each touch release, the item takes the current picture-in-picture
                    // transform.
                    viewItem.applyTransform(FrameEditorActivity.this.getPipTransform());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    public final void showGlitchFragment() {

        MotionFragment.MotionCallback listener = new MotionFragment.MotionCallback() {

            // Applying stores the edited bitmap, removes the fragment and refreshes the editor.
            // Cancelling only removes the fragment.
            @Override
            public void onApply(Bitmap editedBitmap) {
                canvasView.setBlurEraserBitmap(editedBitmap);
                n transaction = p().a();
                transaction.d(getEraserHelper(FrameEditorActivity.this));
                transaction.a();
                refreshEditor(FrameEditorActivity.this);
            }

            @Override
            public void onCancel(boolean canceled) {
                n transaction = p().a();
                transaction.d(getEraserHelper(FrameEditorActivity.this));
                transaction.a();
            }
        };

        // Raised so the fragment container draws above the editor views.
        FrameLayout frammm = findViewById(R.id.motion_fragment_container);
        frammm.bringToFront();

        brushController = (GlitchFragment) p().a("glitch_fragment");
        if (brushController == null) {

            brushController = new GlitchFragment();
            // The first bitmap is used only while it is loaded, not recycled, and bitmapSource is
            // 0 or 2; any other state falls back to originalBitmap2. The same rule is repeated in
            // the reuse branch below and in showPipFragment, so change all four together.
            if (originalBitmap == null || originalBitmap.isRecycled() ||
                    (bitmapSource != 0 && bitmapSource != 2))
                brushController.setSourceBitmap(originalBitmap2);
            else brushController.setSourceBitmap(originalBitmap);

            brushController.setEditListener(listener);
            brushController.m(getIntent().getExtras());
            n transaction = p().a();
            transaction.a(R.id.motion_fragment_container, brushController, "glitch_fragment");
            transaction.b();
        } else {
            brushController.setEditListener(listener);
            if (originalBitmap == null || originalBitmap.isRecycled() ||
                    (bitmapSource != 0 && bitmapSource != 2))
                brushController.setSourceBitmap(originalBitmap2);
            else brushController.setSourceBitmap(originalBitmap);
        }
    }

    public final void updateStickerButtonVisibility() {
        try {
            String[] assetMap = getAssets().list("stickers");
            String[] assetMapDefault = getAssets().list("stickerDefault");
            File folder = AppUtils.getDirectory(this,
                    "/s/", "");
            File[] folderArr = folder.listFiles();
            boolean isHasSticker = false;
            // A bundled "stickers" or "stickerDefault" folder with any entry is enough. Downloaded
            // folders are examined only when both are empty.
            if (assetMap != null && assetMap.length > 0) {
                isHasSticker = true;
            } else if (assetMapDefault != null && assetMapDefault.length > 0)
                isHasSticker = true;
            else if (folderArr != null && folderArr.length > 0) {
                // a downloaded sticker pack counts only if it holds more than one file
                for (int i = 0; i < folderArr.length; i++) {
                    String fn = folderArr[i].getName();
                    if (folderArr[i].isDirectory()) {

                        if (AppUtils.isValidFolderName(fn) && folderArr[i].listFiles().length > 1) {
                            isHasSticker = true;
                            break;
                        }
                    }
                }
            } else isHasSticker = false;
            View stickerTab = findViewById(R.id.button_pip_sticker);
            if (isHasSticker) {
                stickerTab.setVisibility(View.VISIBLE);
            } else {
                stickerTab.setVisibility(View.GONE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void showPipFragment() {
        // Switches to tool page 9 and clears the last clicked id before the fragment opens.
        showToolPage(9);
        lastClickedId = -1;
        MotionFragment.MotionCallback listener = new MotionFragment.MotionCallback() {

            @Override
            public void onApply(Bitmap editedBitmap) {
                canvasView.setBlurEraserBitmap(editedBitmap);
                n transaction = p().a();
                transaction.d(getBrushHelper(FrameEditorActivity.this));
                transaction.a();
                refreshEditor(FrameEditorActivity.this);
            }

            @Override
            public void onCancel(boolean canceled) {
                n transaction = p().a();
                transaction.d(getBrushHelper(FrameEditorActivity.this));
                transaction.a();
            }
        };

        FrameLayout frammm = findViewById(R.id.motion_fragment_container);
        frammm.bringToFront();

        blurController = (PipFragment) p().a("pip_fragment");
        if (blurController == null ) {

            blurController = new PipFragment();
            if (originalBitmap == null || originalBitmap.isRecycled() ||
                    (bitmapSource != 0 && bitmapSource != 2))
                blurController.setSourceBitmap(originalBitmap2);
            else blurController.setSourceBitmap(originalBitmap);

            blurController.setEditListener(listener);
            blurController.m(getIntent().getExtras());
            n transaction = p().a();
            transaction.a(R.id.motion_fragment_container, blurController, "pip_fragment");
            transaction.b();
        } else {
            blurController.setEditListener(listener);
            if (originalBitmap == null || originalBitmap.isRecycled() ||
                    (bitmapSource != 0 && bitmapSource != 2))
                blurController.setSourceBitmap(originalBitmap2);
            else blurController.setSourceBitmap(originalBitmap);
        }
    }

    public final void setupLayoutAndAds() {
        filterHelper = new CollageBinding(this);
        // 140 dp converted to pixels; at density 2.0 this is 280 px.
        headerOffset = getResources().getDisplayMetrics().density * 140;
        WindowManager wm = getWindowManager();
        // Display.getSize exists from API 13. Older releases read width and height directly.
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            canvasWidth = size.x;
            canvasHeight = size.y;
        } else {
            Display display = wm.getDefaultDisplay();
            canvasWidth = display.getWidth();
            canvasHeight = display.getHeight();
        }

        canvasContainer = (RelativeLayout) findViewById(R.id.layout_pip_main);

        // With ads disabled, the sponsored slot is collapsed to zero height and no ad height is
        // reserved.
        if (AdsConfig.isAdsEnabled()){
            headerAdHeight = AdSize.g.a(this);
        }
        else {
            headerAdHeight = 0;
            findViewById(R.id.fml_frame_sponsored).getLayoutParams().height = 0;
        }

        // Purchasers never get an ad request; the slot is hidden entirely.
        if (PremiumUtils.isPurchased(appContext)) {
            ((FrameLayout) findViewById(R.id.fml_frame_sponsored)).setVisibility(View.GONE);
        }

        else if (AdsConfig.isAdsEnabled()) {
            AdLoader.load(FrameEditorActivity.this,
                    (FrameLayout) findViewById(R.id.fml_frame_sponsored),
                    1, AdSettings.getInstance().getAdUnit(FrameEditorActivity.this));
        }
    }

    public final void applyColorToSticker() {
        if (stickerView != null && colorAdapter != null)
            colorAdapter.selectColor(stickerView.getColorStickerIndex());
    }

    public final void initToolButtons() {
        // The index order here is the order the toolbar code relies on. Index 3 is the same
        // sticker tab toggled in updateStickerButtonVisibility.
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

    public final void refreshStickerViews() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View childView = stickerContainer.getChildAt(i);
            if (childView instanceof StickerView) {
                ((StickerView) childView).refresh();
            }
        }
    }

    public final void hideBlurPanel() {
        blurActive = false;
        blendPanel.setVisibility(View.VISIBLE);
        blurLayout.setVisibility(View.GONE);
    }

    public final void animateToolsPanel() {
        // Jumps the bar below its own height instantly, then slides it back up over 200 ms.
        toolScrollView.animate().translationY(toolScrollView.getHeight()).setDuration(0).start();
        toolScrollView.animate().translationY(0).setDuration(200).start();
        toolFlipper.animate().translationY(0).setDuration(200).start();
    }

    public final void hideBlenderPanel() {
        blenderActive = false;
        blendPanel.setVisibility(View.VISIBLE);
        blenderLayout.setVisibility(View.GONE);
    }

    public final void deselectWatermark() {
        // The watermark is deselected only once changes have been made.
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
                    StickerView stickerView = (StickerView) childView;
                    stickerView.setViewSelected(false);
                }
            }
        }
    }

    public final void showBlurPanel() {
        blurActive = true;
        blendPanel.setVisibility(View.GONE);
        blurLayout.setVisibility(View.VISIBLE);
        // The distance bar opens at the blur level of the sticker currently being blurred.
        motionBlurDistanceBar.setProgress(AppUtils.getBlurLevel(stickerView.getBlurSticker()));
    }

    public final void showBlenderPanel() {
        blenderActive = true;
        blendPanel.setVisibility(View.GONE);
        blenderLayout.setVisibility(View.VISIBLE);
    }

    public final void showEraser() {
        isEraserMode = true;
        eraserView = null;
        // A new EraserView is built on every call and takes over the sticker's current alpha,
        // matrix and canvas view.
        eraserView = new EraserView(this, stickerView);
        eraserView.setBitmapAlpha(stickerView.getBitmapAlpha());
        eraserView.setUndoRedoStageChangeListener(undoRedoListener);
        eraserView.setPipMatrix(imageMatrix);
        eraserView.setPipView(canvasView);
        // restore the saved eraser settings once the view has been laid out
        eraserView.postDelayed(() -> {
            eraseModeButton.setSelected(true);
            zoomModeButton.setSelected(false);
            restoreModeButton.setSelected(false);
            // Saved size and hardness default to 50 when no preference exists yet.
            int size = PrefUtils.getInt(this, "sizeEraserSticker", 50);
            int hardness = PrefUtils.getInt(this, "hardnessEraser", 50);
            sizeEraserBar.setProgress(size);
            hardnessEraserBar.setProgress(hardness);
            // The eraser size scales the 0..100 progress onto 0..(image width / 5). Integer
            // division applies first: a 1000 px wide image with progress 50 gives a 100 px eraser.
            eraserView.setSizeEraser((int) interpolate(size, 0.0F, stickerView.stickerImageView.getWidth() / 5));
            eraserView.setHardnessEraser(hardness);
        }, 50L);
        eraserContainer.addView(eraserView);
        hideEditorPanels();
        eraserPanel.setVisibility(View.VISIBLE);
        eraserPanel.bringToFront();
        blendPanel.setVisibility(View.INVISIBLE);
        // updateEraserControls runs only when autoSave is off, which loadInitialImage sets when it
        // starts from a cutout background.
        if (!autoSave) {
            updateEraserControls();
        }
    }

    public final void showRestoreView() {
        restoreActive = true;
        restoreView = new StickerRestoreView(this, stickerView, stickerView.getSavedStickerBitmap());
        // Setting the sticker alpha to 0 leaves only the restore view visible over the saved
        // sticker bitmap.
        stickerView.setBitmapAlpha(0);
        eraserContainer.addView(restoreView);
        restoreLayout.setVisibility(View.VISIBLE);
        blendPanel.setVisibility(View.INVISIBLE);
    }

    public final void showAlphaPanel() {
        alphaActive = true;
        blendPanel.setVisibility(View.GONE);
        alphaLayout.setVisibility(View.VISIBLE);
        // The opacity bar opens at the sticker's current alpha.
        opacitySeekBar.setProgress(stickerView.getBitmapAlpha());
    }

    /**
     * Each entry added to items gets a matching name in fileNames at the same index, so the two
     * lists stay parallel. Bundled cut folders come first as type 3, then downloaded backgrounds
     * as type 0.
     */
    public final List<StickerProduct> loadStickerItems() {
        backOriginalButton.setVisibility(View.GONE);
        fileNames.clear();
        List<StickerProduct> items = new ArrayList<>();
        //cut
        try {
            String[] asset = getAssets().list("cut");

            if (asset != null && asset.length > 0) {
                for (int i = 0; i < asset.length; i++) {
                    // Hidden names are skipped, so they take no slot in either list.
                    if (AppUtils.isHiddenName(asset[i])) continue;
                    try {
                        if (getAssets().list("cut/"
                                + asset[i]) != null) {
                            String prof1a = findCutAsset(asset[i]);
                            StickerProduct item = new StickerProduct(-1, "cut/"
                                    + prof1a);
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
        File directory = new File("/data/data/beautyroom.beauty.body.photoeditor/files/bg/");
        String[] asset = directory.list();
        if (asset != null && asset.length > 0) {
            StickerProduct item;
            for (int i = 0; i < asset.length; i++) {
                File subF = new File(directory, asset[i]);
                String[] f = subF.list();
                // list() returns null for plain files, so only subdirectories of bg become
                // entries. The entry path gets ".dat" appended to the folder name.
                if (f != null) {
                    item = new StickerProduct(-1, directory.getAbsolutePath() +
                            "/" + asset[i] + ".dat");
                    item.setType(0);
                    items.add(item);

                    fileNames.add(asset[i]);
                }
            }
        }
        return items;
    }

    public final void loadInitialImage() {
        isBackgroundLocked = hasCutAssets();
        // A shop launch for a background item starts from a blank 500x500 canvas instead of the
        // first bundled cutout.
        boolean isBgThumb = extras.getBoolean("shop", false)
                && extras.getString("typeItem").equals("background");

        if (containerId == -3) {
            if (isBackgroundLocked) {
                Bitmap backgroundBitmap = null;
                if (isBgThumb) {
                    backgroundBitmap = Bitmap.createBitmap(500, 500,
                            Bitmap.Config.ARGB_8888);
                } else {
                    backgroundBitmap = loadDefaultCutoutBitmap();
                }
                setEditBitmaps(backgroundBitmap);
                autoSave = false;

                findViewById(R.id.button_pip).setVisibility(View.VISIBLE);
                findViewById(R.id.button_pip_cut).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.button_pip).setVisibility(View.GONE);
            }

            hideFrame = true;
            try {
                FileInputStream fis = openFileInput("tmp191119");
                final Bitmap f = BitmapFactory.decodeStream(fis);

                // Posting defers adding the sticker until after the current message, so it comes
                // after the setup done in this call.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        addStickerFromBitmap(f, true);
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Options opts = new Options();
                opts.inMutable = true;
                Bitmap bm = BitmapFactory.decodeFile(currentStickerName, opts);
                // Decoded images narrower than 500 px are enlarged and wider than 1500 px are
                // reduced, then recompressed at jpegQuality. On any exception originalBitmap2
                // keeps its previous value.
                if (bm.getWidth() < 500) {
                    bm = AppUtils.upscale(bm);
                }

                if (bm.getWidth() > 1500) {
                    bm = AppUtils.downscale(bm);
                }

                bm = AppUtils.compressBitmap(bm, currentStickerName, jpegQuality);
                originalBitmap2 = bm;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Runs on every path, including when decoding failed above.
        checkBitmapLoaded();
    }

    /**
     * Because savedMatrix is reset just before the concat, the result always equals imageMatrix.
     * The same transformMatrix instance is returned on every call, so a caller keeping it sees it
     * overwritten by the next call.
     */
    public Matrix getPipTransform() {
        transformMatrix.reset();
        savedMatrix.reset();
        transformMatrix.set(imageMatrix);
        transformMatrix.postConcat(savedMatrix);
        return transformMatrix;
    }

    public final Bitmap loadDefaultCutoutBitmap() {
        try {
            // The first folder in the "cut" listing and the first file inside it are used, so the
            // default depends on listing order. Returns null if the assets cannot be read.
            String[] asset = getAssets().list("cut");
            String[] files = getAssets().list("cut/" +
                    asset[0]);

            String path = "cut/" +
                    asset[0] + "/" + files[0];

            InputStream imageReader = getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(imageReader);
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }

    // maps a 0..100 progress value linearly onto the range [b, c]
    public float interpolate(int a, float b, float c) {
        // For example, a = 25, b = 0 and c = 200 gives 50.
        return (c - b) * a / 100f + b;
    }

    /**
     * Returns 0 when the uri is null or the rotation cannot be read.
     */
    public final int readExifOrientation(Uri uri) {
        if (uri != null) {
            String thePath = PathUtils.getRealPath(this, uri);
            try {
                return AppUtils.readRotation(thePath);
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    public Bitmap createBlackBitmap(Bitmap src) {
        // Only the size of src is used; the result is a new all-black bitmap of the same
        // dimensions.
        Bitmap b = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(b);
        canvas1.drawColor(Color.BLACK);
        return b;
    }

    public Bitmap applyBlurFilter(Bitmap bmp, int color) {
        gpuFilter.b(bmp);
        blurBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas zoomBlurCanvas = new Canvas(blurBitmap);
        g.a.a.a.a.q mf = new g.a.a.a.a.f_2();
        mf.a(blurBitmap);
        gpuFilter.a(mf);

        // blurBitmap stays in a field filled with the given color. The returned bitmap is a
        // separate mutable copy.
        zoomBlurCanvas.drawColor(color); //draw color

        Bitmap bmp2 = gpuFilter.b();
        bmp2 = bmp2.copy(Bitmap.Config.ARGB_8888, true);
        bmp2 = bmp2.copy(Bitmap.Config.ARGB_8888, true);

        d.l.a.e.a_2 filter = new d.l.a.e.a_2();
        filter.a(new d.l.a.e.d.a_2(50));
        return filter.a(bmp2.copy(Bitmap.Config.ARGB_8888, true));
    }

    /**
     * Only types 3 (bundled cut assets) and 0 (downloaded backgrounds) produce items; any other
     * type returns an empty list.
     */
    public final List<StickerProduct> loadStickersFrom(String f, int type) {
        if (!hideBackButton)
            backOriginalButton.setVisibility(View.VISIBLE);
        List<StickerProduct> stickers = new ArrayList<>();
        if (type == 3) {
            try {
                String[] array = getAssets().list("cut/"+f);
                for (String s : array) {
                    StickerProduct item = new StickerProduct(-1, "cut/"+f+"/"+s);
                    item.setType(type);
                    stickers.add(item);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (type == 0) {
            File F = new File("/data/data/beautyroom.beauty.body.photoeditor/files/bg/"+f);
            String[] fl = F.list();
            for (String fi : fl) {
                // Any file whose name contains ".io" is left out of the background list.
                if (fi.contains(".io")) continue;
                StickerProduct item = new StickerProduct(-1,
                        "/data/data/beautyroom.beauty.body.photoeditor/files/bg/"+f+"/"+fi);
                item.setType(type);
                stickers.add(item);
            }
        }
        return stickers;
    }
}
