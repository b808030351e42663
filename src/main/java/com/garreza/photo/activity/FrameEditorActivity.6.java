package com.garreza.photo.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import androidx.recyclerview.widget.RecyclerView;

import b.m.a.c_2;
import b.m.a.n;
import beautyroom.beauty.body.photoeditor.R;
import com.garreza.photo.widgets.textsticker.DecorateView;

import app.collage.base.common.model.decorate.DecorateItem;
import app.collage.base.common.model.template.CollageTemplateItem;
import app.collage.base.common.task.AutoSaver;
import app.editor.core.adapter.BrushAdapter;
import app.ui.editor.BlurEffectFragment;
import app.ui.editor.BrushFragment;
import app.ui.editor.CropFragment;
import app.ui.editor.FilterFragment;
import app.ui.editor.FullFragment;
import app.ui.editor.MotionFragment;
import app.editor.core.permission.PermissionHelper;
import app.editor.core.util.DialogUtils;
import app.editor.core.view.state.StateSaver;
import app.editor.core.view.sticker.CollageEditor;
import app.editor.core.view.sticker.EraserView;
import app.editor.core.view.sticker.SkewController;
import app.editor.core.view.sticker.StickerCallback;
import app.editor.core.view.sticker.StickerView;

import java.io.File;
import java.util.ArrayList;

@TargetApi(13)
public class FrameEditorActivity extends c_2 implements StickerCallback {
    public Bitmap resultBitmap;
    public Bitmap originalBitmap;
    public Bitmap originalBitmap2;
    public Bitmap previewBitmap;
    public ArrayList<View> pendingViews = new ArrayList<>();
    public LinearLayout secondaryToolPanel,
            redrawLayout, clearLayout,
            blendPanel;
    public FrameLayout blendContainer, stickerContainer,
            decorateContainer, watermarkContainer;
    public RelativeLayout canvasContainer;
    public ImageButton backButton, eraserModeButton, clearButton, eraserButton;
    public RecyclerView effectRecyclerView;
    public SkewController activeSticker;
    public EraserView eraserView;
    public StickerView stickerView;
    public StateSaver historyManager;
    public CollageEditor colorPicker;
    public CollageTemplateItem blurParams;
    public SeekBar rotationSeekBar, hardnessEraserBar, opacitySeekBar,
            blurSeekBar, focalZoomVerticalBar, focalZoomHorizontalBar,
            motionBlurAngleBar, motionBlurDistanceBar;
    public BlurEraserView canvasView;
    public AutoSaver autoSaver;
    public MotionFragment motionFragment;
    public FullFragment adjustmentController;
    public CropFragment cropFragment;
    public BlurEffectFragment effectFragment;
    public FilterFragment overlayFragment;
    public BrushFragment blurFragment;
    public RelativeLayout focalZoomLayout, motionBlurLayout;
    public Button[] toolButtons;
    public String[] fontNames;
    public Animation enterAnimation, exitAnimation;

    /**
     * Scans one file. The scan can only start once the connection is up, so connect() is called
     * here and scanFile() waits for the callback.
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        public MediaScanClient(Context context, File file, String str) {
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            // The scan is asynchronous. The constructor returns before anything has been scanned.
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String str, Uri uri) {
            // Disconnecting after the first completed scan makes each client single-use. A new
            // client is needed for every file.
            this.scanner.disconnect();
        }
    }
    public boolean alphaActive;
    public int containerId;
    public c_2 hostActivity;
    public int lastClickedId;
    public BrushAdapter historyManager2;
    public Matrix imageMatrix, imageMatrix2, backgroundMatrix;
    public boolean autoSave;
    /**
     * Only 0 and 2 let the fragment helpers below use originalBitmap. Any other value makes them
     * fall back to originalBitmap2, even when originalBitmap is usable.
     */
    public int bitmapSource;
    public Matrix transformMatrix;
    public Context appContext;
    public int activeFragmentId, actionOpen, actionSave;
    public int canvasWidth2;

    public FrameEditorActivity() {
        this.actionSave = 4;
        this.actionOpen = 3;
        this.hostActivity = this;
        this.appContext = this;
        // Starting at 2 means the edited bitmap is preferred from the first tool opened.
        this.bitmapSource = 2;
        this.transformMatrix = new Matrix();
        this.activeFragmentId = 0;
        this.containerId = R.id.pip_text_view_fragment_container;
        this.alphaActive = false;
        this.autoSave = true;
    }

    /**
     * Every child added to the watched container must be a DecorateView, or the cast throws
     * ClassCastException.
     */
    public class DecorateChildListener implements ViewGroup.OnHierarchyChangeListener {

        /**
         * 监听添加子视图
         */
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem decorateItem) {
                    // The current transform is read when the touch ends, not when the child is
                    // added, so later changes to it are picked up.
                    decorateItem.applyTransform(getPipTransform());
                }
            });
        }

        /**
         * 监听移除子视图
         */
        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    /**
     * Dispatches on the clicked view id. Ids not listed here are ignored.
     */
    public void onEditStickerBtnClick(View view) {
        switch (view.getId()) {
            case R.id.apply_skew:
                closeStickerEditor(true);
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
                // 0 is View.VISIBLE and 8 is View.GONE. The blend panel and a detail panel are
                // shown one at a time.
                blendPanel.setVisibility(0);
                focalZoomLayout.setVisibility(8);
                return;
            case R.id.btn_frame_hair_color:
                showBlenderPanel();
                return;
            case R.id.btn_frame_hair_color_back:
                hideBlenderPanel();
                return;
            case R.id.btn_frame_hair_color_none:
                stickerView.setColorBitmap(stickerView.sourceBitmap);
                return;
            case R.id.btn_motion_blur_sticker_done:
                blendPanel.setVisibility(0);
                motionBlurLayout.setVisibility(8);
                return;
            case R.id.btn_sticker_blur:
                showBlurPanel();
                return;
            case R.id.btn_sticker_eraser:
                showEraserMode();
                return;
            case R.id.btn_sticker_focal_zoom:
                blendPanel.setVisibility(8);
                focalZoomLayout.setVisibility(0);
                // The bars are loaded from the sticker's current values so the first drag starts
                // where the effect already is.
                focalZoomHorizontalBar.setProgress(stickerView.getFocalZoomHorizontal());
                focalZoomVerticalBar.setProgress(stickerView.getFocalZoomVertical());
                return;
            case R.id.btn_sticker_motion_blur:
                blendPanel.setVisibility(8);
                motionBlurLayout.setVisibility(0);
                int motionBlurDistance = (int) (stickerView.getMotionBlurDistance() * 1);
                motionBlurDistanceBar.setProgress(motionBlurDistance);
                motionBlurDistanceBar.setMax(100);
                int motionBlurAngle = (int) (stickerView.getMotionBlurAngle() * 1);
                motionBlurAngleBar.setProgress(motionBlurAngle);
                motionBlurAngleBar.setMax(100);
                return;
            case R.id.btn_sticker_skew:
                showStickerMode();
                return;
            case R.id.btn_sticker_transparent:
                showAlphaPanel();
                return;
            case R.id.btn_transparent_sticker_done:
                hideAlphaPanel();
                return;
            case R.id.resetSkew:
                activeSticker.reset();
                return;
            default:
                return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The super call runs first, then the helper gets the same request code and results.
        PermissionHelper.handleResult(this, requestCode, grantResults);
    }

    @Override
    public void onRestoreInstanceState(Bundle saved) {
        super.onRestoreInstanceState(saved);
        // The fields may still be null here if the views were not bound yet. They are created or
        // looked up before restore() needs them.
        if (this.historyManager == null) {
            this.historyManager = new StateSaver();
        }
        if (this.colorPicker == null) {
            this.colorPicker = new CollageEditor();
        }
        if (this.stickerContainer == null) {
            this.stickerContainer = findViewById(R.id.sticker_view_container);
            // Raising the sticker and watermark containers keeps them drawn above their sibling
            // views in the parent.
            this.stickerContainer.bringToFront();
        }
        if (this.watermarkContainer == null) {
            this.watermarkContainer = findViewById(R.id.watermark_view_container);
            this.watermarkContainer.bringToFront();
        }
        if (this.historyManager != null)
            this.historyManager.restore(this.hostActivity, saved, this.stickerContainer, this.containerId, null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Sticker state is written only when a history manager exists. Otherwise the bundle holds
        // only what the superclass saves.
        if (this.historyManager != null)
            this.historyManager.save(outState, this.stickerContainer, null);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // autoSaver is null until something assigns it. The null check lets onStop run before
        // that.
        if (this.autoSaver != null) {
            this.autoSaver.stop(true);
        }
    }

    /**
     * Views are appended in list order, so later entries draw above earlier ones in the container.
     * Each view must not already have a parent, or addView throws IllegalStateException.
     */
    public final void addPendingViews() {
        for (int i = 0; i < this.pendingViews.size(); i++) {
            this.stickerContainer.addView((View) this.pendingViews.get(i));
        }
    }

    public final void showBrushFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        this.blurFragment = (BrushFragment) p().a("brushFragment");
        // When nothing comes back for the tag, a fresh instance is built. Either way the callback
        // and source bitmap below are set again.
        if (this.blurFragment == null) {
            this.blurFragment = BrushFragment.newInstance();
        }
        this.blurFragment.setBrushCallback(new BrushFragment.BrushCallback() {
            public void onCancel() {
                n fragmentTransaction = FrameEditorActivity.this.p().a();
                fragmentTransaction.d(FrameEditorActivity.this.blurFragment);
                fragmentTransaction.a();
            }

            public void onSave(Bitmap bitmap) {
                // The saved bitmap goes to the canvas before the fragment is removed and the
                // editor refreshed.
                FrameEditorActivity.this.canvasView.setBlurEraserBitmap(bitmap);
                n fragmentTransaction = FrameEditorActivity.this.p().a();
                fragmentTransaction.d(FrameEditorActivity.this.blurFragment);
                fragmentTransaction.a();
                FrameEditorActivity.refreshEditor(FrameEditorActivity.this);
            }
        });
        // The edited bitmap is used when it is still usable and the source mode allows it.
        if (this.originalBitmap != null && !this.originalBitmap.isRecycled()
                && (bitmapSource == 0 || bitmapSource == 2)) {
            this.blurFragment.setSourceBitmap(this.originalBitmap);
        } else {
            this.blurFragment.setSourceBitmap(this.originalBitmap2);
        }
        if (this.originalBitmap != null && !this.originalBitmap.isRecycled()
                && (bitmapSource == 0 || bitmapSource == 2)) {
            this.blurFragment.setSourceBitmap(this.originalBitmap);
        } else {
            this.blurFragment.setSourceBitmap(this.originalBitmap2);
        }
        this.blurFragment.m(getIntent().getExtras());
        n fragmentTransaction = p().a();
        fragmentTransaction.a((int) R.id.motion_fragment_container, this.blurFragment, "brushFragmemt");
        fragmentTransaction.b();
    }

    public void showCropFragment() {
        ((FrameLayout) findViewById(R.id.crop_fragment_container)).bringToFront();
        this.cropFragment = (CropFragment) p().a("crop_fragment");
        // A new fragment is configured and committed once. When the instance already exists, only
        // its listener and source bitmap are refreshed and nothing is committed.
        if (this.cropFragment == null) {
            this.cropFragment = new CropFragment();
            this.cropFragment.setListener(this.frameListener);
            // Same source rule as elsewhere: originalBitmap only when it is non-null, not
            // recycled, and bitmapSource is 0 or 2. Otherwise originalBitmap2.
            if (this.originalBitmap != null && !this.originalBitmap.isRecycled()
                    && (bitmapSource == 0 || bitmapSource == 2)) {
                this.cropFragment.setSourceBitmap(this.originalBitmap);
            } else {
                this.cropFragment.setSourceBitmap(this.originalBitmap2);
            }
            this.cropFragment.m(getIntent().getExtras());
            n fragmentTransaction = p().a();
            fragmentTransaction.a((int) R.id.crop_fragment_container, this.cropFragment, "crop_fragment");
            fragmentTransaction.b();
            return;
        }
        this.cropFragment.setListener(this.frameListener);
        if (this.originalBitmap != null && !this.originalBitmap.isRecycled()
                && (bitmapSource == 0 || bitmapSource == 2)) {
            this.cropFragment.setSourceBitmap(this.originalBitmap);
        } else {
            this.cropFragment.setSourceBitmap(this.originalBitmap2);
        }
    }

    public final void showEffectFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        this.effectFragment = (BlurEffectFragment) p().a("effect_fragment");
        // Same create-or-refresh split as showCropFragment. Only the first call commits the
        // fragment.
        if (this.effectFragment == null) {
            this.effectFragment = BlurEffectFragment.newInstance();
            this.effectFragment.setListener(this.blurListener);
            if (this.originalBitmap != null && !this.originalBitmap.isRecycled()
                    && (bitmapSource == 0 || bitmapSource == 2)) {
                this.effectFragment.setSourceBitmap(this.originalBitmap);
            } else {
                this.effectFragment.setSourceBitmap(this.originalBitmap2);
            }
            this.effectFragment.m(getIntent().getExtras());
            n fragmentTransaction = p().a();
            fragmentTransaction.a((int) R.id.motion_fragment_container, this.effectFragment, "effect_fragment");
            fragmentTransaction.b();
            return;
        }
        this.effectFragment.setListener(this.blurListener);
        if (this.originalBitmap != null && !this.originalBitmap.isRecycled()
                && (bitmapSource == 0 || bitmapSource == 2)) {
            this.effectFragment.setSourceBitmap(this.originalBitmap);
        } else {
            this.effectFragment.setSourceBitmap(this.originalBitmap2);
        }
    }

    public final void showFilterFragment() {
        // The fragment is built once per activity. Later calls change nothing, and the filter
        // source stays the originalBitmap2 given at creation.
        if (this.overlayFragment == null) {
            this.overlayFragment = FilterFragment.newInstance();
            this.overlayFragment.setSourceBitmap(this.originalBitmap2);
            this.overlayFragment.setNeedsRedraw(true);
            this.overlayFragment.attachActivity(this);
            this.overlayFragment.setBitmapCallback(new FilterFragment.BitmapCallback() {
                public void onBitmapSet(Bitmap bitmap) {
                    // Both final and preview results replace originalBitmap. The canvas therefore
                    // shows the latest preview even before it is applied.
                    FrameEditorActivity.this.originalBitmap = bitmap;
                    // postInvalidate may be called from any thread, so the callback thread does
                    // not matter here.
                    FrameEditorActivity.this.canvasView.postInvalidate();
                }

                public void onBitmapPreview(Bitmap bitmap) {
                    FrameEditorActivity.this.originalBitmap = bitmap;
                    FrameEditorActivity.this.canvasView.postInvalidate();
                }
            });
        }
    }

    public final void setupOperationButtons() {
        this.backButton.setOnClickListener(view -> onBackPressed());

        // Each panel selects exactly one of the three buttons. The highlight changes even when no
        // eraser view exists yet.
        this.secondaryToolPanel.setOnClickListener(view -> {
            if (eraserView != null) {
                eraserView.setMode(2);
            }
            eraserModeButton.setSelected(true);
            eraserButton.setSelected(false);
            clearButton.setSelected(false);
        });
        redrawLayout.setOnClickListener(view -> {
            if (eraserView != null) {
                eraserView.setMode(3);
            }
            eraserModeButton.setSelected(false);
            clearButton.setSelected(false);
            eraserButton.setSelected(true);
        });
        this.clearLayout.setOnClickListener(view -> {
            eraserModeButton.setSelected(false);
            clearButton.setSelected(true);
            eraserButton.setSelected(false);
            if (eraserView != null) {
                eraserView.setMode(4);
            }
        });

    }

    public void showFullFragment() {
        // Everything below runs only while adjustmentController is null. After the first call has
        // assigned it, later calls do nothing.
        if (this.adjustmentController == null) {
            this.adjustmentController = (FullFragment) p().a("FULL_FRAGMENT");
            if (this.adjustmentController == null) {
                this.adjustmentController = new FullFragment();
                this.adjustmentController.m(getIntent().getExtras());
                this.adjustmentController.setSourceBitmap(this.originalBitmap2);
                // A failure to commit is ignored, and the method still attaches the listener.
                try {
                    n fragmentTransaction = p().a();
                    fragmentTransaction.a((int) R.id.pip_effect_fragment_container, this.adjustmentController, "FULL_FRAGMENT");
                    fragmentTransaction.b();
                } catch (Exception e) {
                }
            } else {
                this.adjustmentController.updateSourceBitmap(this.originalBitmap2, this.blurParams);
            }
            try {
                n fragmentTransaction2 = p().a();
                fragmentTransaction2.c(this.adjustmentController);
                fragmentTransaction2.b();
            } catch (Exception e2) {
            }
            this.adjustmentController.setListener(new FullFragment.FullFragmentListener() {
                public void onClose() {
                    FrameEditorActivity.this.setEffectFragmentVisible(false);
                    FrameEditorActivity.this.canvasView.postInvalidate();
                }

                public void onSelected(int i) {
                    FrameEditorActivity.setSelectedTool(FrameEditorActivity.this, i);
                }

                public void onApply(Bitmap bitmap, CollageTemplateItem blurParams) {
                    // The applied bitmap becomes the new originalBitmap before the template is
                    // passed to the canvas.
                    FrameEditorActivity.this.originalBitmap = bitmap;
                    FrameEditorActivity.this.canvasView.applyTemplate(blurParams);
                    FrameEditorActivity.this.canvasView.postInvalidate();
                    n fragmentTransaction = FrameEditorActivity.this.p().a();
                    fragmentTransaction.c(FrameEditorActivity.getFullFragment(FrameEditorActivity.this));
                    fragmentTransaction.b();
                    FrameEditorActivity.this.canvasView.postInvalidate();
                }
            });
            // Raising the container is posted to the UI thread so it runs after the commit request
            // above.
            runOnUiThread(() -> findViewById(R.id.pip_effect_fragment_container).bringToFront());
        }
    }

    public final void setupSeekBarListeners() {
        this.rotationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                if (FrameEditorActivity.getEraserView(FrameEditorActivity.this) != null) {
                    // The upper bound is the sticker width divided by 5 in integer arithmetic. A
                    // 1000 px wide sticker gives 200, and one narrower than 5 px gives 0.
                    FrameEditorActivity.getEraserView(FrameEditorActivity.this).setSizeEraser((int) FrameEditorActivity.this.interpolate(i, 0.0f, (float) (FrameEditorActivity.getCurrentSticker(FrameEditorActivity.this).sourceBitmap.getWidth() / 5)));
                    FrameEditorActivity.getSizeEraserText(FrameEditorActivity.this).setText(i + "");
                    FrameEditorActivity.getBrushPreview(FrameEditorActivity.this).setSize(i);
                    // The raw progress is saved, not the scaled size, so the stored value stays
                    // valid for stickers of any width.
                    DialogUtils.saveInt(FrameEditorActivity.this, "sizeEraserSticker", i);
                }
            }

            // The preview starts from the eraser's own hardness and size, not the bar value, so it
            // matches what the eraser will draw.
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (FrameEditorActivity.getEraserView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getBrushPreview(FrameEditorActivity.this).setShow(true);
                    FrameEditorActivity.getBrushPreview(FrameEditorActivity.this).setHardness(FrameEditorActivity.getEraserView(FrameEditorActivity.this).getHardness());
                    FrameEditorActivity.getBrushPreview(FrameEditorActivity.this).setSize(FrameEditorActivity.getEraserView(FrameEditorActivity.this).getSizeEraser());
                }
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // The preview is hidden here even when there is no eraser view, so it cannot stay
                // on screen after the drag.
                FrameEditorActivity.getBrushPreview(FrameEditorActivity.this).setShow(false);
            }
        });
        this.hardnessEraserBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress2, boolean z) {
                if (FrameEditorActivity.getEraserView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getEraserView(FrameEditorActivity.this).setHardnessEraser(progress2);
                    FrameEditorActivity.getHardnessEraserText(FrameEditorActivity.this).setText(progress2 + "");
                    FrameEditorActivity.getBrushPreview(FrameEditorActivity.this).setHardness(progress2);
                    DialogUtils.saveInt(FrameEditorActivity.this, "hardnessEraser", progress2);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                if (FrameEditorActivity.getEraserView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getBrushPreview(FrameEditorActivity.this).setShow(true);
                    FrameEditorActivity.getBrushPreview(FrameEditorActivity.this).setHardness(FrameEditorActivity.getEraserView(FrameEditorActivity.this).getHardness());
                    FrameEditorActivity.getBrushPreview(FrameEditorActivity.this).setSize(FrameEditorActivity.getEraserView(FrameEditorActivity.this).getSizeEraser());
                }
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                FrameEditorActivity.getBrushPreview(FrameEditorActivity.this).setShow(false);
            }
        });
        // Opacity and blur share one listener, which has to tell the two bars apart by the SeekBar
        // it receives.
        this.opacitySeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.blurSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
    }

    public final void showMotionFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        this.motionFragment = (MotionFragment) p().a("motion_fragment");
        if (this.motionFragment == null) {
            this.motionFragment = MotionFragment.newInstance();
            this.motionFragment.setListener(this.blurEraserListener);
            if (this.originalBitmap != null && !this.originalBitmap.isRecycled()
                    && (bitmapSource == 0 || bitmapSource == 2)) {
                this.motionFragment.setSourceBitmap(this.originalBitmap);
            } else {
                this.motionFragment.setSourceBitmap(this.originalBitmap2);
            }
            this.motionFragment.m(getIntent().getExtras());
            n fragmentTransaction = p().a();
            fragmentTransaction.a((int) R.id.motion_fragment_container, this.motionFragment, "motion_fragment");
            fragmentTransaction.b();
            return;
        }
        this.motionFragment.setListener(this.blurEraserListener);
        if (this.originalBitmap != null && !this.originalBitmap.isRecycled()
                && (bitmapSource == 0 || bitmapSource == 2)) {
            this.motionFragment.setSourceBitmap(this.originalBitmap);
        } else {
            this.motionFragment.setSourceBitmap(this.originalBitmap2);
        }
    }

    public final void applyBlurEffect() {
        Bitmap bitmap;
        showToolPage(9);
        // Same source rule as the fragment helpers. It is checked after showToolPage(9), so that
        // call may change which bitmap is chosen.
        if (this.originalBitmap != null && !this.originalBitmap.isRecycled()
                && (this.bitmapSource == 0 || this.bitmapSource == 2)) {
            bitmap = this.originalBitmap;
        } else {
            bitmap = this.originalBitmap2;
        }
        showBlurFragment("blur", bitmap, null);
        // -1 equals View.NO_ID, so no real view id matches the last click afterwards.
        this.lastClickedId = -1;
    }

    /**
     * Rendering runs off the main thread. The progress dialog is shown before it starts and
     * dismissed when the result arrives on the main thread.
     */
    public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
        public Bitmap doInBackground(Void... voidArr) {
            return FrameEditorActivity.this.canvasView.renderBitmap();
        }

        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            FrameEditorActivity.getProgressDialog(FrameEditorActivity.this).dismiss();
            // The container is cleared before the pending views are put back, so restored views
            // are not added twice.
            FrameEditorActivity.this.stickerContainer.removeAllViews();
            if (!FrameEditorActivity.getPendingViews(FrameEditorActivity.this).isEmpty()) {
                FrameEditorActivity.restorePendingViews(FrameEditorActivity.this);
            }
            FrameEditorActivity.setPendingSticker(FrameEditorActivity.this, null);
            // The rendered bitmap reaches the canvas last, after the sticker views have been
            // reset.
            FrameEditorActivity.this.canvasView.setBlurEraserBitmap(bitmap);
        }

        public void onPreExecute() {
            super.onPreExecute();
            FrameEditorActivity.getProgressDialog(FrameEditorActivity.this).show();
        }
    }
}
