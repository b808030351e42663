package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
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
import com.garreza.photo.widgets.textview.TextViewMainFont;
import photo.collage.core.base.ads.AdUtils;
import photo.collage.core.base.model.decorate.DecorateItem;
import photo.collage.core.base.model.template.CollageTemplateItem;
import photo.editor.core.adapter.BrushAdapter;
import photo.editor.core.adapter.ColorAdapter;
import photo.editor.core.adapter.WatermarkAdapter;
import photo.editor.core.data.StickerRepository;
import photo.editor.core.dialog.DialogUtils;
import photo.editor.core.dialog.PremiumUtils;
import app.ui.editor.FilterFragment;
import photo.editor.core.fragment.FrameImageFragment;
import app.ui.editor.FullFragment;
import photo.editor.core.fragment.GlitchFragment;
import app.ui.editor.StickerFragment;
import photo.editor.core.util.AppUtils;
import photo.editor.core.util.SessionUtils;
import photo.editor.core.view.overlay.OverlayItemView;
import photo.editor.core.view.sticker.BrushAsset;
import photo.editor.core.view.sticker.EraserView;
import photo.editor.core.view.sticker.StickerCallback;
import photo.editor.core.view.sticker.StickerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends b.m.a.c_2 implements StickerCallback {

    private static final String EXTRA_OPEN_MOTION = "openMotion";
    private static final String EXTRA_OPEN_PIP = "openPIP";
    private static final String EXTRA_OPEN_GLITCH = "openGlitch";
    private static final String EXTRA_OPEN_SPLASH = "openSplash";
    private static final String EXTRA_OPEN_BRUSH = "openBrush";
    private static final String EXTRA_OPEN_CROP = "openCrop";
    private static final String EXTRA_OPEN_BLUR = "openBlur";

    private static final String EXTRA_HIDE_BLUR = "hideBlur";
    private static final String EXTRA_HIDE_GLITCH = "hideGlitch";
    private static final String EXTRA_HIDE_EFFECT = "hideEffect";

    private static final String IMAGE_HELPER_TAG = "frameImageFragment";

    public int actionSave = 4;
    public int actionShare = 5;
    public int actionOpen = 3;

    public StickerFragment pipTool;

    public b.m.a.c_2 hostActivity = this;
    public Context appContext = this;

    public Button[] toolButtons;

    public RelativeLayout blendOptionsLayout;
    public LinearLayout focalZoomLayout;
    public LinearLayout blurLayout;
    public LinearLayout blenderLayout;
    public LinearLayout alphaLayout;

    public SeekBar transparencySeekBar;
    public SeekBar blurLevelBar;
    public SeekBar toleranceSeekBar;

    /**
     * Values 0 and 2 let a live originalBitmap be used. Any other value always uses
     * originalBitmap2.
     */
    public int bitmapSource = 2;

    public Matrix imageMatrix = new Matrix();
    public Bitmap originalBitmap;
    public Matrix savedMatrix = new Matrix();

    public CollageTemplateItem frameData;

    public WaterMarkView watermarkView;

    public int canvasWidth = 0;
    public int canvasHeight = 0;
    public BlurEraserView canvasView;

    public int opacityValue = 255;

    public boolean blurActive = false;

    public RelativeLayout motionBlurLayout;

    public boolean autoSave = true;

    public List<BrushAsset> frameItemsMain = new ArrayList<>();

    public int lastSelectedIndex = -1;

    public RecyclerView stickerRecycler;
    public List<BrushAsset> stickerItems;
    public HorizontalScrollView toolScrollView;

    public String currentStickerName;

    public boolean isStickerPending = false;
    public boolean isDefaultTab = true;

    public boolean hasOverlayFrames = false;
    public boolean hasStickerAdded = false;
    public boolean hasPendingChange;
    public boolean hasFrameSelection;

    public ViewFlipper toolFlipper;

    public int lastClickedId;

    public int launchAction;

    public int activeFragmentId;

    public BrushAdapter historyManager2;
    public FullFragment adjustmentController;
    public GlitchFragment brushController;
    public FrameImageFragment filterManager;
    public FilterFragment overlayFragment;

    public BrushAdapter frameAdapter;

    public View noneView;

    public FrameLayout canvasContainer;
    public FrameLayout watermarkContainer;
    public FrameLayout stickerContainer;

    public LinearLayoutManager overlayLayoutManager;

    public StickerView stickerView;
    public ColorAdapter colorAdapter;
    public EraserView eraserView;

    public float adHeight;

    public Bundle extras;
    public ArrayList<View> pendingViews = new ArrayList<>();

    public Bitmap frameAsset;
    public Bitmap previewBitmap;
    public Bitmap overlayAsset;
    public Bitmap originalBitmap2;

    public int lastEffectPos;

    /**
     * -1 means loadStickerBitmap uses originalBitmap2. Values from 0 up index frameAdapter.
     */
    public int blurLevel = -1;

    public LinearLayout blendLayout;
    public RelativeLayout toolOptionsLayout;
    public RelativeLayout effectOptionsLayout;

    public Matrix backgroundMatrix;
    public Matrix transformMatrix;
    public Matrix imageMatrix2;

    public g.a.a.a.a.a_2 effectRenderer;

    /**
     * These static accessors are how the inner classes and callbacks reach the activity's fields.
     */
    public static g.a.a.a.a.a_2 getEffectRenderer(FrameEditorActivity activity) {
        return activity.effectRenderer;
    }

    public static boolean isPanelVisible(FrameEditorActivity activity) {
        return activity.autoSave;
    }

    public static int getOverlayOpacity(FrameEditorActivity activity) {
        return activity.opacityValue;
    }

    public static CollageTemplateItem getFrameData(FrameEditorActivity activity) {
        return activity.frameData;
    }

    public static FilterFragment getOverlayFragment(FrameEditorActivity activity) {
        return activity.overlayFragment;
    }

    public static int getSelectedWatermarkPos(FrameEditorActivity activity) {
        return activity.lastSelectedIndex;
    }

    public static WaterMarkView getWatermarkView(FrameEditorActivity activity) {
        return activity.watermarkView;
    }

    public static int getLastEffectPos(FrameEditorActivity activity) {
        return activity.lastEffectPos;
    }

    public static float getOverlayAlpha(FrameEditorActivity activity) {
        return activity.adHeight;
    }

    public static SeekBar getTransparencySeekBar(FrameEditorActivity activity) {
        return activity.transparencySeekBar;
    }

    public void setupShopFragment() {
        // Looks the fragment up by tag before creating one, so a recreated activity does not add a
        // second copy. The tag used here and in the add must match.
        if (pipTool == null) {
            pipTool = (StickerFragment) p()
                    .a("ShopFragmentTab");
            if (pipTool == null) {
                pipTool = StickerFragment.newInstance(getIntent().getExtras(), false);
                n transaction = p().a();
                transaction.a(R.id.fml_sticker_shop_container, pipTool, "ShopFragmentTab");
                transaction.b();
            }
        }
    }

    public final void applyColorSplash() {
        // originalBitmap is used only while it is non-null, not recycled and bitmapSource is 0 or
        // 2. Any other case falls back to originalBitmap2. With the default bitmapSource of 2, a
        // live originalBitmap wins. This selection is repeated in showFrameFragment and must stay
        // in step with it.
        Bitmap bitmap = originalBitmap != null &&
                !originalBitmap.isRecycled() ?
                (bitmapSource == 0 ||
                        bitmapSource == 2 ?
                        originalBitmap :
                        originalBitmap2) :
                originalBitmap2;
        showBlurFragment("colorSplash", bitmap, null);
    }

    public final void confirmDiscard() {
        DialogUtils.showConfirmDialog(this,
                null, getString(R.string.discard_unsave_change),
                getString(R.string.discard), true, true,
                (dialog, which) -> AdUtils.runWithAd(this,
                        () -> {
                            SessionUtils.reset(this);
                            finish();
                        }));
    }

    // Opens the tool or panel requested by the launch extras.
    public final void applyIntentExtras() {
        boolean isFrameLaunch = false;
        // Callers that set "shop" must also set "typeItem". The value is compared without a null
        // check, and a missing value throws here.
        if (extras.getBoolean("shop", false)) {
            String extraString = extras.getString("typeItem");
            if (extraString.equals("background")) {
                // A zero delay still defers the selection to a later pass of the main looper,
                // after this method has returned.
                new Handler().postDelayed(() -> {
                    String packageName = extras.getString("package");
                    selectFrameByName(packageName);
                    applyFrameAt(0);
                }, 0);
            } else if (extraString.equals("frame")) {
                // Keeps the default sticker panel below from opening over the frame fragment.
                isFrameLaunch = true;
                filterManager = (FrameImageFragment) p().a(IMAGE_HELPER_TAG);
                if (filterManager == null || !filterManager.h0()) {
                    showFrameFragment();
                }

                // The fragment is looked up again by tag when the delay ends rather than reusing
                // the reference above. Package selection happens only if a fragment is found then
                // and h0() is true.
                new Handler().postDelayed(() -> {
                    String packageName = extras.getString("package");
                    filterManager = (FrameImageFragment) p().a(IMAGE_HELPER_TAG);
                    if (filterManager != null && filterManager.h0()) {
                        filterManager.selectPackage(packageName);
                        filterManager.selectItem(0);
                    }
                }, 100);
            } else if (extraString.equals("sticker")) {
                // Set before the delayed selection so the frame branch further down skips its
                // default frame selection.
                isStickerPending = true;
                new Handler().postDelayed(() -> {
                    String packageName = extras.getString("package");
                    selectSticker(packageName);
                }, 50);
            }
        }

        // A launchAction of -3 opens page 1 with the pip button recorded as the last click, 100 ms
        // after launch.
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

        // Only the first true open flag is honoured, so this order is the precedence: motion, pip,
        // glitch, splash, brush, crop, blur. The frame and sticker extras are read only when none
        // of them is set.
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
            showCropFragment();
            showStickerPanel();
        } else if (isBlurLaunch) {
            applyBlurEffect();
        } else {
            // A frame selection takes precedence over a selected sticker. Frames are selected only
            // when overlay frames exist and no shop sticker is pending.
            if (hasFrameSelection) {
                if (!isStickerPending && hasOverlayFrames) {
                    showToolPage(0);
                    selectFrameAt(0);
                    selectFrameOverlay();
                }
            } else if (selectedSticker != null && !selectedSticker.equals("")) {
                if (selectedSticker.equals("_default_overlay")) {
                    if (historyManager2 != null) {
                        showToolPage(8);
                        int selectedStickerPos = extras.getInt("selectedStickerPos", -1);
                        // A position is used only when it indexes an existing entry in
                        // StickerRepository.stickers. The default of -1 selects nothing.
                        if (selectedStickerPos >= 0 && StickerRepository.stickers != null && StickerRepository.stickers.size() > selectedStickerPos) {
                            BrushAsset stickerInfo = StickerRepository.stickers.get(selectedStickerPos);
                            overlayFragment.setFrame(true, stickerInfo.resourceId);
                            overlayFragment.startFilterTask();
                            historyManager2.setSelectedPosition(selectedStickerPos);
                            if (overlayLayoutManager != null) {
                                overlayLayoutManager.h(selectedStickerPos);
                            }
                        }
                    }
                } else {
                    showStickerPanel();
                }
            } else {
                int selectedFrameType = extras.getInt("selectedFrameType", -1);
                extras.getString("selectedPackFrame", null);
                // Frame type 0 selects the frame at "selectedFrameRes" (default 0) and opens the
                // overlay page. Type 2 only opens that page, and -2 opens page 9. The default of
                // -1 leaves the tools as they are.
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

        // Hide flags run after the open flags, so they override them. With openGlitch and
        // hideGlitch both set, the glitch fragment still opens but its button ends up GONE.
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

        // With autoSave true the bottom view gets zero margins.
        if (autoSave) {
            setBottomViewMargins(0, 0, 0, 0);
        }

        // Scrolls the tool bar forward and back to hint that it can be scrolled.
        if (PremiumUtils.shouldShowToolHint(this)) {
            // Scrolls by the width of child 1, or of child 0 when hasPendingChange is true. The
            // 500 ms delay lets the footer be measured first. Before measurement getMeasuredWidth
            // returns 0 and the bar would not move. The return to the left follows one second
            // later.
            LinearLayout toolContainer = findViewById(R.id.square_footer_inner_container);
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

    public final void resetSelection() {
        removeStickerViews();
        refreshEditor(false);
        hasStickerAdded = false;
        // Switches to page 9 and clears lastClickedId only when another page is showing, so a
        // repeated reset does not redisplay the page.
        if (toolFlipper.getDisplayedChild() != 9) {
            showToolPage(9);
            lastClickedId = -1;
        }
        if (blenderLayout.isShown() && stickerView != null) {
            stickerView.setViewSelected(false);
        }
    }

    public void applyFrame() {
        adjustmentController.setImage(originalBitmap2, frameData);
        setEffectFragmentVisible(true);
    }

    /**
     * Renders the result off the UI thread while the image processor indicator is shown. On
     * completion the sticker container is emptied before the rendered bitmap replaces the canvas
     * content. Pending views are refreshed only when any exist.
     */
    public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(Void... params) {
            return canvasView.renderResultBitmap();
        }

        @Override
        public void onPostExecute(Bitmap pBitmap) {
            super.onPostExecute(pBitmap);
            getImageProcessor(FrameEditorActivity.this).hide();

            stickerContainer.removeAllViews();

            if (!getPendingViews(FrameEditorActivity.this).isEmpty()) {
                refreshPendingViews(FrameEditorActivity.this);
            }

            setPendingSticker(FrameEditorActivity.this, null);
            canvasView.setBlurEraserBitmap(pBitmap);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getImageProcessor(FrameEditorActivity.this).show();
        }
    }

    /**
     * Every child added to the container must be a DecorateView, or the cast fails when the child
     * is added.
     */
    public class DecorateChildListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem decorateItem) {
                    // Each touch-up stores the current pip transform on the item, so the item
                    // follows the latest placement.
                    decorateItem.setTransform(getPipTransform());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    /**
     * True when the "cut" asset folder has any entries. A failure to list it counts as having
     * none.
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
     * Connects as soon as it is built, scans once connected, and disconnects after the scan
     * completes, so each instance handles a single file.
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        public MediaScanClient(Context context, File file, String mimeType) {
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
            this.scanner.disconnect();
        }
    }

    /**
     * If both containers share a parent, the watermark container ends up above the sticker
     * container because it is brought forward last.
     */
    public final void initContainers() {
        stickerContainer = findViewById(R.id.sticker_view_container);
        stickerContainer.bringToFront();

        // The listener is installed before any child is added, so every sticker gets its touch-up
        // hook.
        stickerContainer.setOnHierarchyChangeListener(new DecorateChildListener());

        watermarkContainer = (FrameLayout) findViewById(R.id.watermark_view_container);
        watermarkContainer.bringToFront();
    }

    /**
     * Matching children are collected first and removed afterwards. Removing while walking by
     * index would shift the remaining children and skip some.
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

    public final void initOverlayPanel() {

        final Button overlayPanelButton =
                findViewById(R.id.button_overlay);
        overlayPanelButton.setVisibility(View.VISIBLE);

        final LinearLayout overlayControlLayout =
                findViewById(R.id.ll_editor_overlay_transparent);

        historyManager2 = new BrushAdapter(
                StickerRepository.stickers,
                this,
                R.layout.item_overlay_pattern);

        // Position 0 is the "none" entry added by setIncludeNone, which the listener below treats
        // as removing the overlay.
        historyManager2.setSelectable(false);
        historyManager2.setIncludeNone(true);

        historyManager2.setOnItemSelectedListener(
                (item, position) -> {
                    // Tapping the already selected item does nothing, so the overlay filter is not
                    // restarted.
                    if (historyManager2.getSelectedPosition() != position) {
                        int visibility;
                        // The first item removes the overlay.
                        if (position == 0) {
                            // Clearing originalBitmap makes every later bitmap selection in this
                            // class fall back to originalBitmap2 until an overlay is set again.
                            originalBitmap = null;
                            if (canvasView != null) {
                                canvasView.postInvalidate();
                            }
                            visibility = View.GONE;
                        } else {
                            overlayFragment.setFrame(
                                    true,
                                    item.resourceId);
                            overlayFragment.startFilterTask();
                            visibility = View.VISIBLE;
                        }
                        overlayControlLayout.setVisibility(visibility);
                        historyManager2.setSelectedPosition(position);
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
                .setAdapter(historyManager2);

        SeekBar opacitySeekBar = findViewById(R.id.skb_overlay_transparent);

        AppUtils.styleSeekBar(this, opacitySeekBar);

        // Opacity is applied only when the drag ends, so intermediate values are not applied one
        // by one.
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
                                int progress = seekBar.getProgress();
                                getOverlayFragment(FrameEditorActivity.this)
                                        .setOpacity(progress);
                            }
                        }
                );
    }

    /**
     * With blurLevel -1 the watermark is built from originalBitmap2. Otherwise the frameAdapter
     * item at blurLevel is decoded. A missing adapter or a level below -1 returns without adding a
     * watermark.
     */
    public final void loadStickerBitmap() {
        Bitmap bitmap;
        if (blurLevel == -1) {
            bitmap = originalBitmap2;
        } else {

            if (frameAdapter != null && blurLevel >= 0) {
                BrushAsset item = frameAdapter.getItem(blurLevel);
                bitmap = BitmapFactory.decodeResource(getResources(), item.resourceId);
            } else {
                return;
            }
        }
        addWatermark(bitmap);
    }

    public final void initWatermarkPanel() {
        // The watermark list starts with position 0 selected. The none view sets the selection to
        // -1 and clears the watermark.
        WatermarkAdapter stickerAdapter = new WatermarkAdapter(stickerItems, this, R.layout.item_watermark);

        stickerAdapter.setSelectable(true);
        stickerAdapter.setShowLabels(false);
        stickerAdapter.setShowBadges(false);
        stickerAdapter.setSelectedPosition(0);

        stickerAdapter.setOnItemSelectedListener(new BrushAdapter.SelectionListener() {
            @Override
            public void onItemSelected(BrushAsset item, int position) {
                stickerAdapter.setSelectedPosition(position);
                // Picking a watermark leaves edit mode on the watermark view.
                getWatermarkView(FrameEditorActivity.this).setEditMode(false);
            }
        });

        stickerRecycler.setAdapter(stickerAdapter);
        stickerRecycler.setItemAnimator(new b.s.c.c_2());
        loadStickerBitmap();

        noneView.setOnClickListener(view -> {
            stickerAdapter.setSelectedPosition(-1);
            watermarkView.clearWatermark();
        });
    }

    /**
     * pendingViews is cleared and refilled with every OverlayItemView before they leave the
     * container. It keeps them afterwards, and BitmapLoadTask checks that list once rendering
     * ends.
     */
    public final void removeWatermarkViews() {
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
                View vi = stickerContainer.getChildAt(j);
                if (v == vi) stickerContainer.removeView(v);
            }
        }
    }

    /**
     * Only changes the header when autoSave is true. showEditorHeader undoes it under the same
     * condition.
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
     * Page 9 together with lastClickedId of -1 is the same state resetSelection returns to.
     */
    public final void hideOverlayPanel() {
        showToolPage(9);
        lastClickedId = -1;
        showMotionFragment();
    }

    /**
     * Without originalBitmap2 the editor has nothing to work on, so it shows the error and
     * finishes. The toast offsets are halved from their defaults.
     */
    public final void checkBitmapLoaded() {
        if (originalBitmap2 == null) {
            Toast toast = Toast.makeText(appContext, getString(R.string.save_image_lib_loading_error_message),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
        }
    }

    /**
     * Canvas state is reset before the sticker page is shown.
     */
    public final void showStickerPanel() {
        canvasView.resetState();
        showToolPage(3);
        lastClickedId = R.id.button_pip_sticker;
    }

    public final void noOp() {
    }

    public final void showFrameFragment() {

        // Both callbacks run a transaction on the fragment from getFilterHelper. onFrameApplied
        // first puts the new bitmap on the canvas and afterwards refreshes the editor.
        final FrameImageFragment.Callback callback = new FrameImageFragment.Callback() {
            @Override
            public void onFrameApplied(Bitmap bitmap) {
                canvasView.setBlurEraserBitmap(bitmap);

                n transaction =
                        p().a();
                transaction.d(getFilterHelper(FrameEditorActivity.this));
                transaction.a();
                FrameEditorActivity.refreshEditor(FrameEditorActivity.this);
            }

            @Override
            public void onDismiss(boolean z) {
                n transaction =
                        p().a();
                transaction.d(getFilterHelper(FrameEditorActivity.this));
                transaction.a();
            }
        };

        FrameLayout frameLayout = findViewById(R.id.frame_image_fragment_container);

        // Raised so the frame fragment draws above the canvas and sticker containers.
        frameLayout.bringToFront();

        filterManager = (FrameImageFragment) p()
                .a(IMAGE_HELPER_TAG);
        // A fragment already registered under the tag is reused instead of adding a second one.
        // The callback and bitmap are set again so they point at this activity's current state.
        if (filterManager == null) {
            filterManager = new FrameImageFragment();
            filterManager.setBitmap(originalBitmap != null &&
                    !originalBitmap.isRecycled() ?
                    (bitmapSource == 0 || bitmapSource == 2 ?
                            originalBitmap :
                            originalBitmap2) :
                    originalBitmap2);

            filterManager.setCallback(callback);

            filterManager.m(getIntent().getExtras());

            n transaction
                    = p().a();
            transaction.a(
                    R.id.frame_image_fragment_container,
                    filterManager,
                    IMAGE_HELPER_TAG);
            transaction.b();
        } else {
            filterManager.setCallback(callback);
            filterManager.setBitmap(originalBitmap != null &&
                    !originalBitmap.isRecycled() ?
                    (bitmapSource == 0 || bitmapSource == 2 ?
                            originalBitmap :
                            originalBitmap2) :
                    originalBitmap2);
        }
    }
}
