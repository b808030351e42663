package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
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
import com.garreza.photo.widgets.textsticker.DecorateView;

import lib.collage.core.editor.ads.AdManager;
import lib.collage.core.editor.ads.AdUtils;
import lib.collage.core.editor.view.canvas.CanvasBuffer;
import lib.collage.core.editor.view.decor.DecorateItem;
import lib.collage.core.editor.view.grid.CollageLayoutBuilder;
import lib.photo.editor.adapter.ToolPanel;
import lib.photo.editor.helper.CollageImageHolder;
import lib.photo.editor.helper.PremiumUtils;
import lib.photo.editor.sticker.callback.StickerCallback;
import lib.photo.editor.util.AppUtils;
import lib.photo.editor.util.CollageBinding;

import java.io.File;

@SuppressLint({"NewApi"})
public class CollageArtActivity extends b.m.a.c_2 implements StickerCallback, View.OnClickListener {
    public b.m.a.c_2 activityContext = this;
    public CollageBinding collageBinding;
    public int defaultBrushSize = 14;
    public Context context = this;
    public DialogInterface.OnClickListener confirmListener = new ConfirmClickListener();
    public boolean hasChanges = false;
    public FrameLayout bottomContainer;
    public CircleSizePaint circlePaint;
    public ImageButton backButton;
    public SeekBar brightnessSeekBar;
    public FrameLayout eraserContainer;
    public LinearLayout editPanel;
    public RelativeLayout editorPanel;
    public SeekBar sizeSeekBar;
    public SeekBar borderBar;
    public TextView sizeCountText;
    public TextView hardnessCountText;
    public LinearLayout eraserLayout;
    public ImageButton blurButton;
    public ImageButton eraserCutButton;
    public ImageButton eraseModeIndicator;
    public Bitmap[] bitmaps = null;
    public LinearLayout colorContainer;
    public Animation fadeInAnimation;
    public RecyclerView filterList;
    public ToolPanel pagerAdapter;
    public FrameLayout canvasLayout;
    public ViewGroup canvasContainer;
    public CollageView collageView;
    public LinearLayout blurLayout;

    public LinearLayout eraserToolbar;
    public RelativeLayout motionBlurLayout;
    public RelativeLayout focalZoomLayout;
    public SeekBar motionBlurDistanceSeekBar;
    public SeekBar motionBlurAngleSeekBar;
    public SeekBar focalZoomHorizontalSeekBar;
    public SeekBar focalZoomVerticalSeekBar;
    public SeekBar blurSeekBar2;
    public RecyclerView colorRecycler;
    public View anchorView;
    public float canvasTop;
    public float bottomBarHeight;
    public ViewFlipper viewFlipper;
    public int canvasSize;
    public RecyclerView recyclerView;
    public int activePointerId;
    public int patternIndex;
    public Button deleteButton;
    public Button centerButton;
    public int gestureHelper;
    public Button moveButton;
    public Button lockButton;
    public SeekBar hardnessSeekBar;
    public CollageImageHolder backgroundPaint;
    public LinearLayout redrawLayout;
    public LinearLayout zoomLayout;
    public SeekBar alphaBar;
    public SeekBar paddingSeekBar;
    public SeekBar cornerSeekBar;
    public SeekBar blurSeekBar;
    public SeekBar blurBar;
    public SeekBar cascadeNumberSeekBar;
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener();
    // Screen density; it stays 1.0 until onCreate reads the display metrics.
    public float borderScale = 1.0F;

    // Frees every bitmap and buffer this screen holds, after the superclass teardown. Each array,
    // entry and holder is null-checked, so anything that was never filled is skipped.
    @Override
    public void onDestroy() {
        super.onDestroy();
        int i = 0;
        if (bitmaps != null) {
            int i2 = 0;
            while (true) {
                Bitmap[] bitmapArr = bitmaps;
                if (i2 >= bitmapArr.length) {
                    break;
                }
                if (bitmapArr[i2] != null) {
                    bitmapArr[i2].recycle();
                }
                i2++;
            }
        }
        CollageView collageView = this.collageView;
        if (collageView != null) {
            if (collageView.cellGroups != null) {
                // Cells are released group by group; null cells inside a group are skipped.
                for (int i3 = 0; i3 < collageView.cellGroups.size(); i3++) {
                    for (int i4 = 0; i4 < collageView.cellGroups.get(i3).cells.length; i4++) {
                        if (collageView.cellGroups.get(i3).cells[i4] != null) {
                            collageView.cellGroups.get(i3).cells[i4].release();
                        }
                    }
                }
            }
            // Reuses i from the top of the method, still 0 here. Entries are set to null after
            // recycling, so later reads of cellBitmaps see null rather than a recycled bitmap.
            if (collageView.cellBitmaps != null) {
                while (true) {
                    Bitmap[] bitmapArr2 = collageView.cellBitmaps;
                    if (i >= bitmapArr2.length) {
                        break;
                    }
                    if (bitmapArr2[i] != null) {
                        if (!(bitmapArr2[i] == null || bitmapArr2[i].isRecycled())) {
                            collageView.cellBitmaps[i].recycle();
                        }
                        collageView.cellBitmaps[i] = null;
                    }
                    i++;
                }
            }
        }
        // Only the holder's bitmap is recycled; backgroundPaint itself stays assigned.
        CollageImageHolder collageImageHolder = backgroundPaint;
        if (collageImageHolder != null) {
            Bitmap bitmap = collageImageHolder.bitmap;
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

    public void onClickPent(View view) {
        View targetView;


        switch (view.getId()) {
            case R.id.btn_transparent_pen:
                // 0 is View.VISIBLE. A hidden panel is shown and the filter list is hidden. A
                // shown panel falls through to the hide after the switch.
                if (this.anchorView.getVisibility() != 0) {
                    this.anchorView.setVisibility(View.VISIBLE);
                    filterList.setVisibility(View.GONE);
                    return;
                } else {
                    targetView = this.anchorView;
                    break;
                }
            case R.id.btn_ok_pent:
                Log.e("pentouch", "dv btn_ok_pent");
                setMode(10, R.id.button_mirror_pen);
                return;
            case R.id.btn_pen_color:
                // Opening the color list hides the transparency panel; otherwise the list closes.
                if (findViewById(R.id.list_color).getVisibility() != 0) {
                    targetView = findViewById(R.id.list_color);
                    targetView.setVisibility(View.VISIBLE);
                    targetView = this.anchorView;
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
        // Reached only from the transparent-pen case when its panel was already visible.
        targetView.setVisibility(View.GONE);

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Width and height of the default display in pixels, stored in canvasSize and
        // gestureHelper.
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        canvasSize = defaultDisplay.getWidth();
        gestureHelper = defaultDisplay.getHeight();
        AppUtils.init(this.context);
        // Converts the dp sizes below to pixels. At density 3.0, canvasTop is 276 px and
        // bottomBarHeight is 420 px.
        borderScale = getResources().getDisplayMetrics().density;
        canvasTop = 92.0f * borderScale;
        bottomBarHeight = 140.0f * borderScale;
        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.activity_collage_art);

        readIntentSource();
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fml_collage_sponsor);
        AdManager adManager = AdManager.getInstance();
        AdUtils.showAd(this, frameLayout, 1, adManager.getConfig(this));
        frameLayout.bringToFront();
        collageBinding = new CollageBinding(this);
        int photoCount = getPhotoCount(extras);

        TextView textView = (TextView) findViewById(R.id.textView_header);

        cornerSeekBar = (SeekBar) findViewById(R.id.seekbar_round);
        this.cornerSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        AppUtils.styleSeekBar(this, this.cornerSeekBar);

        this.paddingSeekBar = (SeekBar) findViewById(R.id.seekbar_padding);
        this.paddingSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        AppUtils.styleSeekBar(this, this.paddingSeekBar);

        this.sizeSeekBar = (SeekBar) findViewById(R.id.seekbar_size);
        this.sizeSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        AppUtils.styleSeekBar(this, this.sizeSeekBar);

        this.blurSeekBar = (SeekBar) findViewById(R.id.seekbar_collage_blur);
        this.blurSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        AppUtils.styleSeekBar(this, this.blurSeekBar);

        this.alphaBar = (SeekBar) findViewById(R.id.seekbar_collage_border);
        this.alphaBar.setOnSeekBarChangeListener(this.seekBarListener);
        AppUtils.styleSeekBar(this, this.alphaBar);

        this.blurBar = (SeekBar) findViewById(R.id.seekbar_collage_blur_cascade);
        this.blurBar.setOnSeekBarChangeListener(this.seekBarListener);
        AppUtils.styleSeekBar(this, this.blurBar);

        this.cascadeNumberSeekBar = (SeekBar) findViewById(R.id.seekbar_cascade_number);
        this.cascadeNumberSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        AppUtils.styleSeekBar(this, this.cascadeNumberSeekBar);

        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView_grid);
        this.activePointerId = getResources().getColor(R.color.bg_main4);
        patternIndex = getResources().getColor(R.color.red_main);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        // 0 is LinearLayoutManager.HORIZONTAL; the two lists below use the same value.
        linearLayoutManager.setOrientation(0);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        // photoCount picks the layout set, offset by one, so 3 photos reads layouts[2]. A count of
        // 0, or one above the number of sets, throws ArrayIndexOutOfBoundsException.
        this.pagerAdapter = new ToolPanel(CollageLayoutBuilder.layouts[photoCount - 1], new ToolPanel.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                CollageArtActivity.this.collageView.selectLayout(position);
            }
        }, this.activePointerId, this.patternIndex, false, true);
        this.recyclerView.setAdapter(this.pagerAdapter);
        this.recyclerView.setItemAnimator(new b.s.c.c_2());
        viewFlipper = (ViewFlipper) findViewById(R.id.collage_view_flipper);
        // ViewFlipper wraps an index past its last child to 0, so child 9 is shown only when the
        // flipper holds at least ten children.
        viewFlipper.setDisplayedChild(9);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView_pattern);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this.context);
        linearLayoutManager2.setOrientation(0);
        this.colorContainer = (LinearLayout) findViewById(R.id.color_container);
        recyclerView.setLayoutManager(linearLayoutManager2);
        // backgroundPaint is not assigned earlier in onCreate, so this call has to stay before the
        // next line reads backgroundPaint.adapter.
        this.initImagePicker();
        recyclerView.setAdapter(this.backgroundPaint.adapter);
        recyclerView.setItemAnimator(new b.s.c.c_2());

        this.colorRecycler = (RecyclerView) findViewById(R.id.recyclerView_color);
        LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(this.context);
        linearLayoutManager3.setOrientation(0);
        this.colorRecycler.setLayoutManager(linearLayoutManager3);
        if (PremiumUtils.key(this)) {
            final HorizontalScrollView footerScroll = (HorizontalScrollView) findViewById(R.id.collage_footer_scrollview);
            footerScroll.bringToFront();
            // The child's width is read when the runnable fires, 350 ms after creation. Scrolling
            // by that width lands at the right end of the footer.
            footerScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footerScroll.scrollTo(footerScroll.getChildAt(0).getMeasuredWidth(), 0);
                }
            }, 350);

            // 17 is View.FOCUS_LEFT, so at 1500 ms the footer scrolls back to its start.
            footerScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footerScroll.fullScroll(17);
                }
            }, 1500);
        }
        BitmapLoadTask loadTask = new BitmapLoadTask();
        loadTask.attach(this);
        // Passes the intent extras first and the saved-state bundle second; the saved bundle is
        // null on a fresh start.
        loadTask.execute(new Bundle[]{extras, bundle});
        this.deleteButton = (Button) findViewById(R.id.button_collage_context_delete);
        Button button = (Button) findViewById(R.id.button_collage_context_swap);
        Button button2 = (Button) findViewById(R.id.button_collage_cascade);
        Button button3 = (Button) findViewById(R.id.button_collage_screen_mode);
        this.centerButton = (Button) findViewById(R.id.button_collage_context_center);
        Button button4 = (Button) findViewById(R.id.button_collage_context_fit);
        Button button5 = (Button) findViewById(R.id.button_collage_context_crop);
        Button button6 = (Button) findViewById(R.id.button_collage_context_rotate_left);
        Button button7 = (Button) findViewById(R.id.button_collage_context_rotate_right);
        Button button8 = (Button) findViewById(R.id.button_collage_context_flip_horizontal);
        Button button9 = (Button) findViewById(R.id.button_collage_context_flip_vertical);
        Button button10 = (Button) findViewById(R.id.button_collage_context_zoom_in);
        Button button11 = (Button) findViewById(R.id.button_collage_context_zoom_out);
        this.moveButton = (Button) findViewById(R.id.button_collage_move);
        this.lockButton = (Button) findViewById(R.id.button_collage_grid_lock);
        initPenControls();

        this.bottomContainer = (FrameLayout) findViewById(R.id.fl_sticker_edit);

        this.eraserContainer = (FrameLayout) findViewById(R.id.fl_eraser_sticker);
        this.editPanel = (LinearLayout) findViewById(R.id.ll_sticker_edit_option);
        this.editorPanel = (RelativeLayout) findViewById(R.id.ll_sticker_edit_eraser);
        this.eraserToolbar = (LinearLayout) findViewById(R.id.ll_sticker_edit_transparent);
        this.sizeCountText = (TextView) findViewById(R.id.tvSizeCount);
        this.hardnessCountText = (TextView) findViewById(R.id.tvHardnessCount);
        this.brightnessSeekBar = (SeekBar) findViewById(R.id.seekbar_size_cut);
        this.hardnessSeekBar = (SeekBar) findViewById(R.id.seekbar_hardness_cut);
        // Starting positions for the eraser size and hardness bars, set before setupEraserSeekBars
        // runs.
        this.brightnessSeekBar.setProgress(25);
        this.hardnessSeekBar.setProgress(75);
        this.borderBar = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        this.blurSeekBar2 = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
        this.circlePaint = (CircleSizePaint) findViewById(R.id.circleSize);
        this.circlePaint.setShow(false);
        this.backButton = (ImageButton) findViewById(R.id.btnBackEraser);
        this.eraserLayout = (LinearLayout) findViewById(R.id.layout_eraser);
        this.redrawLayout = (LinearLayout) findViewById(R.id.layout_redraw);
        this.zoomLayout = (LinearLayout) findViewById(R.id.layout_zoom);

        this.blurButton = (ImageButton) findViewById(R.id.btn_zoom_cut);
        this.eraserCutButton = (ImageButton) findViewById(R.id.btn_eraser_cut);
        eraserCutButton.setSelected(true);
        this.eraseModeIndicator = (ImageButton) findViewById(R.id.btn_redraw_cut);
        this.setupEraserSeekBars();
        this.setupModeButtons();


        this.borderBar = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        AppUtils.styleSeekBar(this, this.borderBar);
        this.borderBar.setOnSeekBarChangeListener(this.seekBarListener);


        this.motionBlurLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_motion_blur);
        this.blurLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_blur);
        this.focalZoomLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_focal_zoom);

        this.motionBlurDistanceSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_distance);
        this.motionBlurDistanceSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.motionBlurAngleSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_angle);
        this.motionBlurAngleSeekBar.setOnSeekBarChangeListener(this.seekBarListener);

        this.focalZoomHorizontalSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        this.focalZoomHorizontalSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.focalZoomVerticalSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
        this.focalZoomVerticalSeekBar.setOnSeekBarChangeListener(this.seekBarListener);

        this.blurSeekBar2 = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
        this.blurSeekBar2.setOnSeekBarChangeListener(this.seekBarListener);
    }

    public class ConfirmClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // -1 is DialogInterface.BUTTON_POSITIVE; other buttons do nothing.
            if (i == -1) {
                showGridLockDialog();
            }
        }
    }

    // Every child added to the watched group is cast to DecorateView, so adding any other view
    // type throws ClassCastException.
    public class DecorateHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View view, View view2) {
            ((DecorateView) view2).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem item) {
                    // On each touch-up the current clip matrix is applied to the touched item.
                    // When getClipMatrix returns null, the item's matrix is left unchanged.
                    Matrix clipMatrix = CollageArtActivity.this.getClipMatrix();
                    if (clipMatrix != null) {
                        item.setClipMatrix(clipMatrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View view, View view2) {
        }
    }


    // Does nothing; closing is left to the dialog's default button handling.
    public class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) { }
    }

    // Connects as soon as it is built, scans one file once connected, and disconnects when that
    // scan completes. Each instance serves a single file.
    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public String filePath;
        public String mimeType;
        public MediaScannerConnection scanner;

        public MediaScanner(Context context, File file, String str) {
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String str, Uri uri) {
            this.scanner.disconnect();
        }
    }


}
