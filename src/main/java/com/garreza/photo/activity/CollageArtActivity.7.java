package com.garreza.photo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import beautyroom.beauty.body.photoeditor.R;
import com.garreza.photo.widgets.colorpicker.ColorListPicker;
import com.garreza.photo.widgets.textsticker.DecorateView;
import lib.collage.app.adapter.ToolPanel;
import lib.collage.app.background.BackgroundFragment;
import lib.collage.app.ui.color.OnColorChangedListener;
import lib.collage.app.ui.dialog.OptionDialog;
import lib.collage.app.ui.sticker.StickerCallback;
import lib.collage.app.ui.sticker.StickerManager;
import lib.collage.app.ui.sticker.StickerPanel;
import lib.collage.app.ui.sticker.StickerSelector;
import lib.collage.app.ui.text.TextManager;
import lib.collage.app.util.AppUtils;
import lib.collage.app.util.ScreenUtils;
import lib.grid.kit.core.model.color.ColorPalette;
import lib.grid.kit.core.model.decoration.DecorationItem;
import lib.grid.kit.core.model.layout.GridLayouts;
import lib.grid.kit.core.model.line.LineSettings;
import lib.grid.kit.core.model.photo.PhotoHolder;
import lib.grid.kit.core.model.photo.PhotoState;
import lib.grid.kit.core.model.shape.ShapeGroup;
import lib.grid.kit.core.model.shape.ShapeItem;
import lib.grid.kit.core.model.shape.ShapeLine;
import lib.grid.kit.core.task.BaseAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity implements StickerCallback, View.OnClickListener {

    public static boolean flipState = false;
    public StickerManager collageEditor;
    public FrameLayout stickerContainer;
    public Bitmap[] bitmaps;
    public TextManager decorView;
    public ViewFlipper viewFlipper;
    public ToolPanel pagerAdapter;
    public int canvasSize;
    public CollageView collageView;
    public LinearLayout colorContainer;
    public int patternIndex;
    public ViewGroup contextMenu;
    public int gestureHelper;
    public ColorListPicker colorPicker;
    public RelativeLayout editorPanel;
    public SeekBar borderBar;
    public RelativeLayout rootLayout;
    public SeekBar paddingSeekBar;
    public NinePatchDrawable borderDrawable;
    public PhotoState[] stickerViews;
    public ImageButton blurButton;
    public SeekBar brightnessSeekBar;
    public SeekBar sizeSeekBar;
    public StickerPanel eraserView;
    public StickerSelector stickerView;
    public FrameLayout canvasLayout;
    public View bottomDivider;
    public View anchorView;
    public Animation fadeInAnimation;
    public ImageView previewImage;
    public int activeIndex = -1;
    public ArrayList<DrawingView> canvasList = new ArrayList<>();
    public int maxCount = 11;
    public Activity activity = this;
    public FragmentActivity activityContext = this;
    public boolean flipEnabled = false;
    public Bitmap bitmapA = null;
    public Bitmap bitmapB = null;
    public Context context = this;
    public boolean isScrapBook = false;
    public boolean isShape = false;
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener();
    public int stickerContainerId = R.id.sticker_grid_fragment_container;
    public int fragmentContainerId = R.id.collage_text_view_fragment_container;

    /**
     * Does nothing. The dialog closes through its own button handling.
     */
    public class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
        }
    }

    public class ResetClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            CollageArtActivity collageArtActivity = CollageArtActivity.this;
            CollageView collageView = collageArtActivity.collageView;
            int selected = collageView.selectedCell2;
            int size = collageArtActivity.canvasSize;
            // The selected cell gets canvasSize for both padding arguments, then the undo button
            // is deselected.
            CollageView.applyPadding(collageView, selected, size, size);
            CollageArtActivity.getUndoButton(CollageArtActivity.this).setSelected(false);
        }
    }

    /**
     * Background loader for the collage photos. Takes two bundles: the first holds the launch
     * extras and must not be null; the second is the saved instance state and may be null.
     */
    public class PhotoLoadTask extends BaseAsyncTask<Bundle, Void, Void> {
        public View.OnClickListener clickListener;
        public int photoCount;
        public Bundle params;
        public Bundle savedState;

        @Override
        public Void doInBackground(Bundle... bundleArr) {
            int index = 0;
            this.params = bundleArr[0];
            this.savedState = bundleArr[1];
            CollageArtActivity.this.isScrapBook = this.params.getBoolean("is_scrap_book", false);
            CollageArtActivity.this.isShape = this.params.getBoolean("is_shape", false);
            // When an id list is present, the orientation list is read at the same index for every
            // id, so it must be at least as long as the id list.
            long[] longArray = this.params.getLongArray("photo_id_list");
            int[] intArray = this.params.getIntArray("photo_orientation_list");
            this.photoCount = 0;
            if (longArray != null) {
                this.photoCount = longArray.length;
                CollageArtActivity collageArtActivity = CollageArtActivity.this;
                int count = this.photoCount;
                collageArtActivity.bitmaps = new Bitmap[count];
                // sampling assumes at least three photos
                int sampleSize = AppUtils.calculateSampleSize(CollageArtActivity.this.context, count < 3 ? 3 : count, 1500.0f);
                int failed = 0;
                for (int i = 0; i < this.photoCount; i++) {
                    Bitmap loadPhoto = AppUtils.loadPhoto(CollageArtActivity.this.context, longArray[i], intArray[i], sampleSize, CollageArtActivity.this.isScrapBook);
                    if (loadPhoto != null) {
                        CollageArtActivity.this.bitmaps[i] = loadPhoto;
                    } else {
                        failed++;
                    }
                }
                // drop the photos that could not be loaded
                if (failed > 0) {
                    // For example, 5 requested with 2 failures gives an array of 3. The loaded
                    // bitmaps keep their original relative order.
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
                    // photoCount is lowered to the number actually loaded, so the PhotoState array
                    // below and the layout lookup in onPostExecute both match the compacted
                    // bitmaps.
                    this.photoCount = remaining;
                    CollageArtActivity.this.bitmaps = loaded;
                }
            } else {
                // Fallback when no id list is given: a single photo loaded from a file path. If
                // the path is also absent, photoCount stays 0 and onPostExecute ends the activity.
                String string = this.params.getString("selected_image_path");
                if (string != null) {
                    this.photoCount = 1;
                    CollageArtActivity.this.bitmaps = new Bitmap[this.photoCount];
                    int count = this.photoCount;
                    // Same clamp as the id-list branch, so one photo is decoded with the sample
                    // size computed for three.
                    if (count < 3) {
                        count = 3;
                    }
                    CollageArtActivity.this.bitmaps[0] = AppUtils.loadPhotoFromPath(string, AppUtils.calculateSampleSize(CollageArtActivity.this.context, count, 1500.0f), CollageArtActivity.this.isScrapBook);
                    // The rotation uses only the first orientation entry, and only when an
                    // orientation list was supplied.
                    if (intArray != null) {
                        CollageArtActivity collageArtActivity = CollageArtActivity.this;
                        collageArtActivity.bitmaps[0] = AppUtils.rotateBitmap(collageArtActivity.bitmaps[0], string, intArray[0]);
                    }
                }
            }
            // Built after compaction so each PhotoState index lines up with the bitmap at the same
            // index.
            CollageArtActivity.this.stickerViews = new PhotoState[this.photoCount];
            while (true) {
                PhotoState[] states = CollageArtActivity.this.stickerViews;
                if (index < states.length) {
                    states[index] = new PhotoState();
                    index++;
                } else {
                    // Void task, so the only possible result is null.
                    return null;
                }
            }
        }

        @Override
        public void onPostExecute(Void result) {
            // The progress holder shown in onPreExecute is hidden first, so the error path below
            // hides it too.
            CollageArtActivity.getFilterHolder(CollageArtActivity.this).hide();
            // Reached when nothing was requested or every photo failed to load. A long, centered
            // toast is shown and the activity finishes before any view is built.
            if (this.photoCount <= 0) {
                Toast makeText = Toast.makeText(CollageArtActivity.this.context, R.string.collage_loading_error_message, 1);
                makeText.setGravity(17, makeText.getXOffset() / 2, makeText.getYOffset() / 2);
                makeText.show();
                CollageArtActivity.this.finish();
                return;
            }
            if (!CollageArtActivity.this.isScrapBook) {
                // The lock state is only read for the grid mode. The stored preference wins, and
                // the current static value is the default. Because flipState is static, the value
                // carries over to later instances.
                CollageArtActivity.flipState = PreferenceManager.getDefaultSharedPreferences(CollageArtActivity.this.context).getBoolean("is_grid_locked2", CollageArtActivity.flipState);
                CollageArtActivity.this.updateLockIcon();
            }
            int[][] layouts = GridLayouts.byPhotoCount;
            CollageArtActivity collageArtActivity = CollageArtActivity.this;
            // Layout rows are indexed by photo count minus one, so one photo uses row 0. The array
            // must have a row for every count that can load.
            int[] layout = layouts[collageArtActivity.bitmaps.length - 1];
            // This is a reference comparison. The adapter is refreshed only when it is handed a
            // different layout array.
            if (layout != collageArtActivity.pagerAdapter.layouts) {
                collageArtActivity.pagerAdapter.setLayouts(layouts[collageArtActivity.bitmaps.length - 1]);
                CollageArtActivity.this.pagerAdapter.refresh();
            }
            if (CollageArtActivity.this.isScrapBook) {
                // The delete and zoom icon bitmaps exist only in scrapbook mode.
                CollageArtActivity.this.bitmapA = BitmapFactory.decodeResource(CollageArtActivity.this.getResources(), R.drawable.ic_delete);
                CollageArtActivity.this.bitmapB = BitmapFactory.decodeResource(CollageArtActivity.this.getResources(), R.drawable.ic_zoom);
            }
            if (CollageArtActivity.this.isScrapBook) {
                CollageArtActivity.this.borderDrawable = (NinePatchDrawable) ContextCompat.getDrawable(CollageArtActivity.this.context, R.drawable.shadow_7);
            }
            // canvasSize and gestureHelper are the same pair used as width and height for the
            // overlay layout below.
            CollageArtActivity.this.collageView = CollageArtActivity.this.new CollageView(CollageArtActivity.this.context, CollageArtActivity.this.canvasSize, CollageArtActivity.this.gestureHelper);
            CollageArtActivity.this.rootLayout = (RelativeLayout) CollageArtActivity.this.findViewById(R.id.collage_main_layout);
            CollageArtActivity.setOverlayLayout(CollageArtActivity.this, new FrameLayout(CollageArtActivity.this.context));
            CollageArtActivity.getOverlayLayout(CollageArtActivity.this).setLayoutParams(new FrameLayout.LayoutParams(CollageArtActivity.this.canvasSize, CollageArtActivity.this.gestureHelper));
            CollageArtActivity.getOverlayLayout(CollageArtActivity.this).setDrawingCacheEnabled(true);
            CollageArtActivity.getOverlayLayout(CollageArtActivity.this).bringToFront();
            CollageArtActivity.this.rootLayout.addView(CollageArtActivity.this.collageView);
            // The overlay is added after the collage view, so it is drawn above it in the root
            // layout.
            CollageArtActivity.this.rootLayout.addView(CollageArtActivity.getOverlayLayout(CollageArtActivity.this));
            CollageArtActivity.setFadeInAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(CollageArtActivity.this.activity, R.anim.slide_top_bottom_for_start));
            CollageArtActivity.setSlideInAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(CollageArtActivity.this.activity, R.anim.slide_top_bottom_for_exit));
            CollageArtActivity.setSlideOutAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(CollageArtActivity.this.activity, R.anim.slide_bottom_top_for_start));
            CollageArtActivity.setScaleAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(CollageArtActivity.this.activity, R.anim.slide_bottom_top_for_exit));
            CollageArtActivity.this.collageView.setOnClickListener(this.clickListener);
            // A single photo goes through refreshLayout. With several photos, setMaxLayers is
            // called with 0 instead.
            if (this.photoCount == 1) {
                CollageArtActivity.refreshLayout(CollageArtActivity.this);
            } else {
                CollageArtActivity.setMaxLayers(CollageArtActivity.this, 0);
            }

            if (CollageArtActivity.this.isScrapBook) {
                CollageArtActivity.updateCollage(CollageArtActivity.this);
            }
            FrameLayout frameLayout = (FrameLayout) CollageArtActivity.this.findViewById(R.id.fml_collage_sticker_shop_container);
            ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
            // The sticker shop container is sized to the full screen height, and width -1 is
            // MATCH_PARENT.
            layoutParams.height = ScreenUtils.getScreenHeight();
            layoutParams.width = -1;
            frameLayout.setLayoutParams(layoutParams);
            CollageArtActivity.this.hideSelectionControls();
            CollageArtActivity.this.stickerContainer = (FrameLayout) CollageArtActivity.this.findViewById(R.id.sticker_view_container);
            CollageArtActivity.this.stickerContainer.bringToFront();
            // These bringToFront calls set the final z-order. Each call raises its view above its
            // siblings, so a later call ends higher than an earlier one in the same parent.
            // Reordering them changes which panel covers which.
            CollageArtActivity.this.findViewById(R.id.collage_footer_container).bringToFront();
            if (CollageArtActivity.this.viewFlipper == null) {
                CollageArtActivity.this.viewFlipper = (ViewFlipper) CollageArtActivity.this.findViewById(R.id.collage_view_flipper);
            }
            CollageArtActivity.this.viewFlipper.bringToFront();
            CollageArtActivity.this.findViewById(R.id.collage_header).bringToFront();
            CollageArtActivity.this.findViewById(R.id.rlt_collage_decoration).bringToFront();
            CollageArtActivity.this.contextMenu = (ViewGroup) CollageArtActivity.this.findViewById(R.id.collage_context_menu);
            CollageArtActivity.this.contextMenu.bringToFront();
            CollageArtActivity.this.anchorView = CollageArtActivity.this.findViewById(R.id.select_image_swap);
            CollageArtActivity.this.anchorView.bringToFront();
            // The swap and filter buttons start invisible even though they are raised to the
            // front.
            CollageArtActivity.this.anchorView.setVisibility(View.INVISIBLE);
            CollageArtActivity.this.bottomDivider = CollageArtActivity.this.findViewById(R.id.select_image_filter);
            CollageArtActivity.this.bottomDivider.bringToFront();
            CollageArtActivity.this.bottomDivider.setVisibility(View.INVISIBLE);
            // The listener is installed before the fragments are restored below, so DecorateViews
            // added by the restore also get the touch-up hook.
            CollageArtActivity.this.stickerContainer.setOnHierarchyChangeListener(new StickerContainerListener());
            CollageArtActivity.this.colorPicker = (ColorListPicker) CollageArtActivity.this.findViewById(R.id.line_color_picker);
            CollageArtActivity.this.colorPicker.setColors(ColorPalette.colors);
            // -1 as an ARGB int is opaque white.
            CollageArtActivity.this.colorPicker.setSelectedColor(-1);
            CollageArtActivity.this.colorPicker.setOnColorChangedListener(new ColorChangeListener());
            CollageArtActivity.this.findViewById(CollageArtActivity.this.fragmentContainerId).bringToFront();
            CollageArtActivity.this.decorView = new TextManager();
            CollageArtActivity.this.findViewById(CollageArtActivity.this.stickerContainerId).bringToFront();
            // decorView and collageEditor must exist before the restore below uses them.
            CollageArtActivity.this.collageEditor = new StickerManager();

            // restore the text and sticker fragments after a state restore
            if (this.savedState != null) {
                CollageArtActivity.this.decorView.restore(CollageArtActivity.this.activityContext, CollageArtActivity.this.stickerContainer, CollageArtActivity.this.fragmentContainerId);
                CollageArtActivity.this.collageEditor.restore(CollageArtActivity.this.activityContext, CollageArtActivity.this.stickerContainer);
            }
            CollageView view = CollageArtActivity.this.collageView;
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground. It pairs with the hide at the start of
            // onPostExecute.
            CollageArtActivity.getFilterHolder(CollageArtActivity.this).show();
        }

        /**
         * Returns the task so it can be chained into execute.
         */
        public PhotoLoadTask setClickListener(View.OnClickListener onClickListener) {
            this.clickListener = onClickListener;
            return this;
        }

        public class StickerContainerListener implements ViewGroup.OnHierarchyChangeListener {
            @Override
            public void onChildViewAdded(View view, View child) {
                // Only DecorateView children get the hook. Any other child type is ignored.
                if (child instanceof DecorateView) {
                    ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                        @Override
                        public void onTouchUp(DecorationItem item) {
                            // On touch-up the item is mapped through the clip matrix. When there
                            // is no matrix, the item is left unchanged.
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

        public class ColorChangeListener implements OnColorChangedListener {
            @Override
            public void onColorChanged(int color) {
                // The line color is a static setting shared by every collage view. The redraw is
                // skipped while the collage view has not been created yet.
                LineSettings.color = color;
                View view = CollageArtActivity.this.collageView;
                if (view != null) {
                    view.invalidate();
                }
            }
        }
    }

    /**
     * Scans one file into the media store. The connection opens in the constructor, the scan
     * starts only once the connected callback fires, and it disconnects after that single scan
     * completes. Use one instance per file.
     */
    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        public String mimeType;

        public String filePath;

        public MediaScannerConnection connection;

        public MediaScanner(Context context, File file, String fileName) {
            this.filePath = file.getAbsolutePath();
            this.connection = new MediaScannerConnection(context, this);
            this.connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.connection.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            this.connection.disconnect();
        }
    }

    public class DecorateHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View view, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorationItem item) {
                    Matrix matrix = getClipMatrix();
                    if (matrix != null) {
                        item.applyMatrix(matrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View view, View child) {
        }
    }

    /**
     * animState is set to 0 when the background is cleared and to 1 after a background bitmap is
     * applied.
     */
    public class GestureListener implements BackgroundFragment.BackgroundListener {

        @Override
        public void onBackgroundCleared() {
            CollageArtActivity.this.collageView.animState = 0;
        }

        @Override
        public void onBackgroundColor(int color) {
            collageView.applyBackgroundColor(color);
        }

        @Override
        public void onBackgroundPattern(int index, Bitmap bitmap) {
            collageView.applyBackgroundPattern(index, bitmap);
        }

        @Override
        public void onBackgroundBitmap(Bitmap bitmap) {
            // A null bitmap is ignored entirely, leaving flipEnabled and the current background
            // unchanged.
            if (bitmap != null) {
                // flipEnabled records that the bitmap arrived before the collage view existed.
                if (collageView == null) {
                    flipEnabled = true;
                } else {
                    flipEnabled = false;
                }
                if (collageView != null) {
                    Bitmap oldBitmap = collageView.collageBitmap;
                    // The previous bitmap is recycled before the reload. After this point it must
                    // not be drawn or read again.
                    if (oldBitmap != null) {
                        oldBitmap.recycle();
                    }
                }
                if (collageView != null) {
                    collageView.reloadBackground(CollageArtActivity.getMaxStickers(CollageArtActivity.this), false);
                    collageView.animState = 1;
                    collageView.invalidate();
                }
            }
        }
    }

    /**
     * Holds the collage drawing and touch state. Cell arrays such as cellBitmaps and cellRects are
     * meant to be indexed by cell position.
     */
    public class CollageView extends View {
        public Bitmap maskBitmap;
        public RectF maskRect;
        public int borderSize;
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
        public Matrix drawMatrix;
        public int defaultSpacing = 5;
        public float minScale = 0.1F;
        public RectF tempRect = new RectF();
        public int cellWidth;
        public int cellHeight;
        public int offsetX;
        public int offsetY;
        public int cornerSize;
        public Runnable longPressRunnable;
        public int animState;
        public RectF outerRect;
        public Rect srcRect;
        public Paint bitmapPaint;
        public RectF innerRect;
        public int touchMode;
        public float startScale;
        public float focusX;
        public RectF[] cellRects;
        public float currentScale;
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
        public int selectedCell2;
        public List<ShapeLine> shapeLines;
        public Matrix tempMatrix;
        public float startDistance;
        public ArrayList<Float> ratios;
        public float startAngle;
        public long touchDownTime;
        public float[] startPoint;
        public float[] lastPoint;
        public int secondPointerId;
        public float midX;
        public float midY;
        public PointF midPoint;
        public int swapTargetIndex;
        public float aspectRatio;
        public int canvasWidth;
        public int canvasHeight;
        public Paint textPaint;
        public RectF bitmapRect;
        public RectF clipRect;
        public RectF selectionRect;
    }

}
