package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import beautyroom.beauty.body.photoeditor.R;
import com.garreza.photo.widgets.textsticker.DecorateView;

import app.ui.editor.CropFragment;
import app.ui.editor.StickerFragment;
import lib.collage.app.model.CollageImageHolder;
import lib.collage.app.util.Analytics;
import lib.collage.app.util.AppData;
import lib.collage.app.util.AppHelper;
import lib.collage.app.util.AppUtils;
import lib.collage.app.view.sticker.CollageEditor;
import lib.collage.app.view.sticker.StickerCallback;
import lib.collage.app.view.sticker.StickerView;
import lib.collage.app.view.text.StateSaver;
import lib.editor.core.common.model.decorate.DecorateItem;
import lib.editor.core.common.model.template.CollageTemplateItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Collage editing screen. Tool buttons go through myClickHandler, sticker events through
 * StickerCallback, and back presses close the innermost open panel before the screen itself.
 */
@SuppressLint("NewApi")
public class CollageArtActivity extends b.m.a.c_2
        implements StickerCallback, View.OnClickListener {
    /*--------------------------------------------------
      *  fields
      *------------------------------------------------*/
    // Layout
    public CollageView collageView;
    public LinearLayout editPanel;
    public LinearLayout colorContainer;
    public LinearLayout blurLayout;
    public RelativeLayout motionBlurLayout, focalZoomLayout;
    public FrameLayout editorFrame;
    public RelativeLayout editorPanel;
    public FrameLayout stickerContainer;
    public ViewGroup contentGroup;
    public ViewFlipper viewFlipper;
    public Button deleteButton;
    public Button centerButton;
    public Button moveButton;
    public Button actionButton;
    public ImageButton toolButton;
    public TextView infoTextView;
    public Animation panelAnimation;

    public SeekBar brightnessSeekBar;
    public SeekBar extraSeekBar;
    public SeekBar blurCascadeBar;

    public LinearLayout eraserToolbar;

    public AppHelper appHelper;
    public CollageEditor collageEditor;
    public StateSaver decorView;
    public CropFragment cropFragment;
    public StickerFragment shopFragment;
    public StickerView stickerView;
    public CollageImageHolder backgroundPaint;
    public CollageTemplateItem[] templateItems;
    public Bitmap[] bitmaps;
    public ArrayList<OverlayView> overlayViews = new ArrayList<>();

    public float imageScale;
    public int canvasSize;
    public int gestureHelper;
    public int pendingMode;
    /**
     * Canvas ratio as width:height, starting at 1:1. The ratio buttons in myClickHandler overwrite
     * both values.
     */
    public float aspectWidth = 1.0F;
    public float aspectHeight = 1.0F;

    public boolean dirty = false;
    public boolean hasOverlay = false;
    public boolean isEraserActive = false;

    /**
     * Static, so every instance of this activity shares the same grid-lock state, and it outlives
     * a single activity instance in the process.
     */
    public static boolean flipState = false;

    /**
     * Passed to setBlurMode and scaled by 4 for the cascade seek bar, giving an initial progress
     * of 56.
     */
    public int defaultBrushSize = 14;

    /**
     * These three fields all refer to this activity, typed for the different calls that take them.
     */
    public Activity activity = this;
    public b.m.a.c_2 activityContext = this;
    public Context context = this;
    public DialogInterface.OnClickListener confirmListener = new UnlockDialogListener();

    public View bottomOverlay, bottomDivider;
    public View anchorView;

    // Setting
    public int fragmentContainerId = R.id.collage_text_view_fragment_container;

    /*---------------------------------------------
     *   Clicks
     *--------------------------------------------*/
    public void myClickHandler(View v) {
        // Every click first closes any open editor and deselects the sticker, so no tool starts
        // with a stale selection.
        finishEditing(false);
        if (stickerView != null) {
            stickerView.setViewSelected(false);
        }

        // Collage mode
        int id = v.getId();
        // Pressing the button of the mode already pending calls setMode with 10 instead of that
        // button's own mode. Save and back use the same 10.
        if (pendingMode == id) {
            setMode(10, id);
        } else if (id == R.id.button_collage_layout) {
            setMode(0, id);
        } else if (id == R.id.button_collage_ratio) {
            setMode(4, id);
        } else if (id == R.id.button_collage_blur) {
            // Blur and cascade differ only in the boolean passed here. Only plain blur refreshes
            // right after the mode switch.
            collageView.setBlurMode(defaultBrushSize, false);
            setMode(5, id);
            collageView.refreshBlur();
        } else if (id == R.id.button_collage_cascade) {
            collageView.setBlurMode(defaultBrushSize, true);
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
                CollageView.resizeCell(collageView, 0, 1);
            } else {
                bottomOverlay.setVisibility(View.VISIBLE);
                isEraserActive = true;
            }
        } else if (id == R.id.button_collage_context_delete) {
            // Delete request
            deleteButton.setSelected(true);
            confirmDeleteImage();
        } else if (id == R.id.button_collage_context_crop) {
            // Crop
            if (collageView != null && collageView.selectedCell2 >= 0) {
                showCropFragment(collageView.cellGroups.get(0).cells[collageView.selectedCell2].getImage());
            }
        } else if (id == R.id.button_save_collage_image) {
            // Save image
            dirty = true;
            setMode(10, id);

            new CollageBaseAdapter(null).execute(new Object[]{3});

        } else if (id == R.id.button_cancel_collage_image) {
            // Cancel image
            cancelCollage();
        } else if (id == R.id.button11) {
            // 正方形
            aspectWidth = aspectHeight = 1.0F;
            // Both ratio fields are assigned before rotateCell is called. highlightTabButton takes
            // the button's position, 0 to 10 in this order; for example, 16:9 sets width 16 and
            // height 9 and highlights tab 9.
            CollageView.rotateCell(collageView, canvasSize, gestureHelper);
            highlightTabButton(0);
        } else if (id == R.id.button21) {
            // 非正方形
            aspectWidth = 2.0F;
            aspectHeight = 1.0F;
            CollageView.rotateCell(collageView, canvasSize, gestureHelper);
            highlightTabButton(1);
        } else if (id == R.id.button12) {
            // 非正方形
            aspectWidth = 1.0F;
            aspectHeight = 2.0F;
            CollageView.rotateCell(collageView, canvasSize, gestureHelper);
            highlightTabButton(2);
        } else if (id == R.id.button32) {
            // 非正方形
            aspectWidth = 3.0F;
            aspectHeight = 2.0F;
            CollageView.rotateCell(collageView, canvasSize, gestureHelper);
            highlightTabButton(3);
        } else if (id == R.id.button23) {
            // 非正方形
            aspectWidth = 2.0F;
            aspectHeight = 3.0F;
            CollageView.rotateCell(collageView, canvasSize, gestureHelper);
            highlightTabButton(4);
        } else if (id == R.id.button43) {
            // 非正方形
            aspectWidth = 4.0F;
            aspectHeight = 3.0F;
            CollageView.rotateCell(collageView, canvasSize, gestureHelper);
            highlightTabButton(5);
        } else if (id == R.id.button34) {
            // 非正方形
            aspectWidth = 3.0F;
            aspectHeight = 4.0F;
            CollageView.rotateCell(collageView, canvasSize, gestureHelper);
            highlightTabButton(6);
        } else if (id == R.id.button45) {
            // 非正方形
            aspectWidth = 4.0F;
            aspectHeight = 5.0F;
            CollageView.rotateCell(collageView, canvasSize, gestureHelper);
            highlightTabButton(7);
        } else if (id == R.id.button57) {
            // 非正方形
            aspectWidth = 5.0F;
            aspectHeight = 7.0F;
            CollageView.rotateCell(collageView, canvasSize, gestureHelper);
            highlightTabButton(8);
        } else if (id == R.id.button169) {
            // 非正方形
            aspectWidth = 16.0F;
            aspectHeight = 9.0F;
            CollageView.rotateCell(collageView, canvasSize, gestureHelper);
            highlightTabButton(9);
        } else if (id == R.id.button916) {
            // 非正方形
            aspectWidth = 9.0F;
            aspectHeight = 16.0F;
            CollageView.rotateCell(collageView, canvasSize, gestureHelper);
            highlightTabButton(10);
        } else if (id == R.id.hide_select_image_warning) {
            bottomOverlay.setVisibility(View.INVISIBLE);
            isEraserActive = false;
        } else if (id == R.id.hide_select_image_warning_filter) {
            bottomDivider.setVisibility(View.INVISIBLE);
            hasOverlay = false;
        } else if (id == R.id.hide_color_container) {
            hideColorContainer();
        } else if (id == R.id.btn_sticker_shop) {
            // The shop opens only when the network is up and the shop item list is loaded. Request
            // code 2311 is matched in onActivityResult.
            if (AppUtils.isNetworkAvailable(this)
                    && AppData.shopData != null
                    && AppData.shopData.getShopItems() != null) {
                Intent intent = new Intent(this, ShopActivity.class);
                intent.putExtra("is_frame_shop", false);
                intent.putExtra("request", 2311);
                startActivityForResult(intent, 2311);
            } else {
                Toast.makeText(
                        this,
                        getString(R.string.connection_error),
                        Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.button_mirror_text) {
            // Created lazily here and in onBackPressed, so it may still be null before the first
            // text action.
            if (decorView == null) {
                decorView = new StateSaver();
            }
            decorView.addTextFragment(
                    activityContext,
                    stickerContainer,
                    fragmentContainerId);

            hideMirrorControls();
            setMirrorTool(9);
        } else if (id == R.id.button_mirror_pen) {
            setMode(8, id);
        } else if (id == R.id.button_mirror_sticker) {
            setMode(1, id);
        }
        // This second dispatch runs for every click after the if-chain above. Codes 8 to 13 return
        // a value that is passed to applyZoomLevel.
        switch (v.getId()) {
            case R.id.button_collage_context_fit:
                // Fit to frame
                CollageView.spacingOf(collageView, 0);
                break;
            case R.id.button_collage_context_center:
                // Fit to center
                centerButton.setSelected(true);
                CollageView.spacingOf(collageView, 1);
                break;
            case R.id.button_collage_context_rotate_left:
                // Rotate left
                CollageView.spacingOf(collageView, 3);
                break;
            case R.id.button_collage_context_rotate_right:
                // Rotate right
                CollageView.spacingOf(collageView, 2);
                break;
            case R.id.button_collage_context_flip_horizontal:
                // Flip horizontally
                CollageView.spacingOf(collageView, 4);
                break;
            case R.id.button_collage_context_flip_vertical:
                // Flip vertically
                CollageView.spacingOf(collageView, 5);
                break;
            case R.id.button_collage_context_rotate_negative:
                // Rotate left
                CollageView.spacingOf(collageView, 6);
                break;
            case R.id.button_collage_context_rotate_positive:
                // Rotate right
                CollageView.spacingOf(collageView, 7);
                break;
            case R.id.button_collage_context_zoom_in:
                // Scale
                applyZoomLevel(CollageView.spacingOf(collageView, 8));
                break;
            case R.id.button_collage_context_zoom_out:
                // Scale
                applyZoomLevel(CollageView.spacingOf(collageView, 9));
                break;
            case R.id.button_collage_move:
                // Toggles the move pad. The button icon switches between ic_move and
                // ic_move_active to match its visibility.
                int visible_move = findViewById(R.id.layout_move).getVisibility();
                if (visible_move == View.VISIBLE) {
                    findViewById(R.id.layout_move).setVisibility(View.GONE);
                    moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_move, 0, 0);
                } else {
                    findViewById(R.id.layout_move).setVisibility(View.VISIBLE);
                    moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_move_active, 0, 0);
                }
                break;
            case R.id.button_collage_context_move_left:
                // Move
                applyZoomLevel(CollageView.spacingOf(collageView, 10));
                break;
            case R.id.button_collage_context_move_right:
                // Move
                applyZoomLevel(CollageView.spacingOf(collageView, 11));
                break;
            case R.id.button_collage_context_move_up:
                // Move
                applyZoomLevel(CollageView.spacingOf(collageView, 12));
                break;
            case R.id.button_collage_context_move_down:
                // Move
                applyZoomLevel(CollageView.spacingOf(collageView, 13));
                break;
            case R.id.button_collage_grid_lock:
                // While grid lock is on, the unlock message is shown, and both of its buttons use
                // confirmListener.
                if (flipState) {
                    b.b.k.b_2.a_2 builder1 = new b.b.k.b_2.a_2(context);
                    builder1.a(R.string.collage_lib_unlock_message);

                    builder1.b("Ok", confirmListener);
                    builder1.a("cancel", confirmListener);
                    builder1.c();
                } else {
                    // Grid Lock
                    showGridLockDialog();
                }
                break;
            case R.id.button_collage_pattern_image:
                // Choose BG image
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The background holder is reset before the picker opens. The result comes back
                // under request code 244.
                backgroundPaint.reset();
                startActivityForResult(
                        Intent.createChooser(intent, "Select Picture"),
                        244);
                break;
            case R.id.button_collage_screen_mode:
                collageView.toggleScreenMode();

                // The button is looked up only once and then reused.
                if (actionButton == null) {
                    actionButton = (Button) findViewById(
                            R.id.button_collage_screen_mode);
                }
                // The label shows the mode reached after toggleScreenMode: 0 is instagram, 1 is
                // original (which also highlights ratio tab 0), and anything else is square.
                if (collageView.lastCell == 0) {
                    actionButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.instagram_sel, 0, 0);
                    actionButton.setText(R.string.instagram);
                } else if (collageView.lastCell == 1) {
                    actionButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_origin_sel, 0, 0);
                    actionButton.setText(R.string.hdr_fx_original);
                    highlightTabButton(0);
                } else {
                    actionButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_collage_square, 0, 0);
                    actionButton.setText(R.string.square);
                }
                break;
        }
        // Runs for every click, including ids that matched no branch.
        Analytics.logClick();
        AppUtils.countAction(context);
    }

    /**
     * Intentionally empty; clicks on the tool buttons are handled in myClickHandler.
     */
    @Override
    public void onClick(View v) {
    }

    /*---------------------------------------------
     *   Results
     *--------------------------------------------*/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Process results from image picker and sticker shop.
        if (requestCode == 244 && resultCode == Activity.RESULT_OK) {
            // initImagePicker may leave backgroundPaint null, so it is checked again below.
            if (backgroundPaint == null) {
                initImagePicker();
            }
            if (backgroundPaint != null) {
                backgroundPaint.onResult(resultCode, data);

                View view = (View) findViewById(R.id.button_collage_blur);
                // The blur button is shown only once a background image exists, with the cascade
                // bar preset to defaultBrushSize * 4.
                if (view != null && view.getVisibility() != View.VISIBLE) {
                    blurCascadeBar.setProgress(defaultBrushSize * 4);
                    view.setVisibility(View.VISIBLE);
                }
                setToolVisible(5);
            }
        } else if (requestCode == 2311
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String selected_sticker = data.getStringExtra("is_use_sticker");
                boolean download_completed = data.getBooleanExtra("is_download_completed", false);
                // After a download, the sticker list is reloaded and the index returned for the
                // chosen pack is selected. Otherwise the pack is selected by name, if a non-empty
                // name came back.
                if (download_completed) {
                    if (shopFragment != null) {
                        int i = shopFragment.loadStickers(selected_sticker);
                        shopFragment.releaseAdapters();

                        shopFragment.selectPosition(i);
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
        // Inside the editor frame, the first visible sub-panel in this order is closed and the
        // edit panel restored.
        if (editorFrame.isShown()) {
            if (eraserToolbar.isShown()) {
                editPanel.setVisibility(View.VISIBLE);
                eraserToolbar.setVisibility(View.GONE);
            } else if (editorPanel.isShown()) {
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
            if (collageEditor == null) {
                collageEditor = new CollageEditor();
            }
            if (decorView == null) {
                decorView = new StateSaver();
            }
            // Each handler returns true when it consumed the press. The first one that does ends
            // the chain, so the order sets which layer closes first.
            if (!decorView.handleBackPress(activityContext)
                    && !CollageImageHolder.handleBackPress(this)) {
                if (cropFragment != null && cropFragment.h0()) {
                    cropFragment.cancelCropUnchecked();
                } else if (decorView != null && decorView.removeTextFragment(activityContext)) {
                    Log.e("onBackPressed", "onBackPressed");
                } else if (collageEditor != null && collageEditor.handleBackPress()) {
                    // Already handled by the editor.
                } else if (stickerContainer != null
                        && StateSaver.deselectAll(stickerContainer)) {
                    // Already handled by the sticker container.
                } else if (colorContainer.getVisibility() == View.VISIBLE) {
                    hideColorContainer();
                } else if (isEraserActive) {
                    bottomOverlay.setVisibility(View.INVISIBLE);
                    isEraserActive = false;
                } else if (collageView != null && collageView.selectedCell2 >= 0) {
                    collageView.clearSelection();
                } else if (hasOverlay) {
                    bottomDivider.setVisibility(View.INVISIBLE);
                    hasOverlay = false;
                } else if (viewFlipper == null || viewFlipper.getDisplayedChild() == 9) {
                    if (contentGroup != null && contentGroup.getVisibility() == View.VISIBLE) {
                        contentGroup.setVisibility(View.INVISIBLE);
                    } else if (dirty) {
                        activity.finish();
                    } else {
                        cancelCollage();
                    }
                } else {
                    setMode(10, -1);
                }
            }
        }
    }

    /*---------------------------------------------
     *   Classes
     *---------------------------------------------*/

    public final class MediaScanner
            implements MediaScannerConnection.MediaScannerConnectionClient {

        public MediaScannerConnection connection;
        public String filePath;
        public String mimeType;

        public MediaScanner(Context ctx, File file, String mimeType) {
            this.filePath = file.getAbsolutePath();
            this.connection = new MediaScannerConnection(ctx, this);
            this.connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            connection.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
        }
    }

    /**
     * Does nothing on click, leaving the dialog to close through its normal button handling.
     */
    public class CancelClickListener implements
            DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
        }
    }

    /**
     * Casts every added child to DecorateView, so only DecorateView instances may be added to the
     * watched group or a ClassCastException follows.
     */
    public class DecorateHierarchyListener
            implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem item) {
                    // On touch-up the item is mapped through the current clip matrix. When there
                    // is none, the item is left unchanged.
                    Matrix matrix = getClipMatrix();
                    if (matrix != null) {
                        item.applyMatrix(matrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View view, View view2) {
        }
    }
}
