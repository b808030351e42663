/*
 * Builds a photo-editing panel with light overlays, textures and one-tap filters, and renders the
 * chosen combination from an unedited source photo onto a working copy. The overlay and texture
 * selections are stored in effectParams, and saveParamsAndRefresh or refreshPreview then start a
 * FilterTask. That task repaints sourceBitmap into workBitmap, blends the overlay or frame through
 * blendOverlay and the texture through applyOverlay, and hands workBitmap to
 * bitmapCallback.onResult. Filter picks take a separate path: each is applied to a fresh copy of
 * the source and sent to onPreview, and its opacity bar fades that result without running the
 * task. Before any button except cancel, defaultParams snapshots effectParams so that cancel can
 * roll back, and bitmapCallback and sourceBitmap are read without null checks.
 */
package app.ui.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import app.collage.core.base.model.params.CollageTemplateItem;
import app.collage.core.base.task.AutoSaver;
import app.filters.core.FilterCatalog;
import app.filters.core.processing.ImageFilter;
import app.filters.core.processing.adjust.AdjustmentFilter;
import app.photo.editor.adapter.EffectAdapter;
import app.photo.editor.adapter.FilterAdapter;
import app.photo.editor.data.EffectConfig;
import app.photo.editor.data.FilterItemStore;
import app.photo.editor.listener.OnFilterItemClickListener;
import app.photo.editor.model.FilterItem;
import app.ui.editor.util.AppUtils;
import beautyroom.beauty.body.photoeditor.R;

import java.util.ArrayList;
import java.util.List;

public class FilterFragment extends Fragment {
    /**
     * Static, so shared by every instance; initPaints replaces both paints, and onActivityCreated
     * calls it each time a view is built.
     */
    public static Paint sepiaPaint;
    public static Paint grayscalePaint;

    public EditorFragment.ControlListener stateListener;
    /**
     * initListener and readyListener are each called once, in that order, at the end of
     * onActivityCreated; finishCallback is called only through notifyFinished.
     */
    public EffectConfig.ReadyListener readyListener;
    public EffectConfig.InitListener initListener;
    public EffectConfig.FinishCallback finishCallback;

    /**
     * The unedited photo that every render starts from: FilterTask repaints it into workBitmap,
     * and a filter pick copies it. No method here draws onto it.
     */
    public Bitmap sourceBitmap;
    /**
     * Mutable ARGB_8888 working image, or null until first needed; setSourceBitmap nulls it so the
     * next use copies the new source. FilterTask renders and filter picks both write here, so it
     * holds whichever of them ran last.
     */
    public Bitmap workBitmap;

    /**
     * Snapshot taken by onButtonClicked for every button but cancel; resetParams copies it back
     * when cancel is pressed.
     */
    public CollageTemplateItem defaultParams = new CollageTemplateItem();
    /**
     * Current overlayIndex and textureIndex. attachActivity creates it blank, and
     * onActivityCreated replaces it from arguments or saved state.
     */
    public CollageTemplateItem effectParams;

    /**
     * Stays true until the last line of onActivityCreated; while it is true, showControl does not
     * notify stateListener, so the initial panel setup is not reported.
     */
    public boolean initializing = true;
    
    /**
     * Size of sourceBitmap, recorded by setSourceBitmap; both loaders compare it with each decoded
     * image to decide whether to rotate that image.
     */
    public int imageWidth, imageHeight;
    /**
     * Static; when set, onCreate calls EffectConfig.restore before any views exist.
     */
    public static boolean restoreOnCreate;
    public boolean showNavigation;
    public boolean hasFrame;
    public int frameIndex;
    /**
     * Lets FilterTask and applyOverlay render and deliver results even while the fragment is not
     * added.
     */
    public boolean needsRedraw;
    /**
     * True stretches the overlay to the exact photo size on each axis; false scales it uniformly
     * to cover the photo. The style button toggles it.
     */
    public boolean fitMode;
    public int defaultStrength = 1000;
    public boolean autoApply = true;

    /**
     * Paint used for the overlay or frame in blendOverlay; the light seek bar sets its alpha.
     */
    public Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Paint used for the texture in applyOverlay; the texture seek bar sets its alpha and
     * applyOverlay sets its transfer mode.
     */
    public Paint blendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BitmapCallback bitmapCallback;
    public PositionListener positionListener;

    /**
     * Freed only by replaceSourceBitmap, and only if it has not already been recycled.
     */
    public Bitmap cachedBitmap;

    public Activity activity;
    public Context context;

    /**
     * Latest render task. Together with refreshPending it allows at most one running task plus one
     * queued rerun.
     */
    public FilterTask filterTask;
    public boolean taskRunning;
    public boolean refreshPending;

    /**
     * These lists stay null until setupAdapters and the posted setupBeautyFilters have run. Some
     * methods check for null first, and resetParams and the filter click use them directly.
     */
    public FilterAdapter beautyAdapter;
    public EffectAdapter overlayAdapter;
    public EffectAdapter textureAdapter;

    /**
     * Shared by all three seek bars for throttling, so starting a drag on any bar resets the
     * window for every bar.
     */
    public long lastTouchTime = 0;

    public TabLayout tabLayout;

    public Animation slideLeftIn;
    public Animation slideLeftOut;
    public Animation slideRightIn;
    public Animation slideRightOut;

    public ViewSwitcher switcher;
    public ViewFlipper controlFlipper;
    public TextView currentLabel;

    public Button[] tabButtons;
    /**
     * Passed at creation both to showControl, where 2 selects the light controls, and to
     * updateTitle.
     */
    public int defaultTab = 2;

    public LinearLayout overlayPanel;
    public LinearLayout beautyPanel;
    public LinearLayout texturePanel;

    public SeekBar lightSeekBar;
    public SeekBar beautySeekBar;
    public SeekBar textureSeekBar;

    public Button styleButton;
    public LinearLayout resetToggle;
    public RelativeLayout changeStyleLayout;

    /**
     * Rebuilds both static paints on each call. The grayscale paint uses a ColorMatrix whose
     * saturation is set to zero, which turns every colour into a weighted gray.
     */
    public static void initPaints() {
        sepiaPaint = new Paint();
        ColorMatrix matrix = new ColorMatrix();
        matrix.set(new float[]{.393f, .769f, .189f, 0, 0, .349f, .686f, .168f, 0, 0, .272f, .534f, .131f, 0, 0, 0, 0, 0, 1f, 0, 0, 0, 0, 0, 1f});
        sepiaPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
        grayscalePaint = new Paint();
        ColorMatrix grayscaleMatrix = new ColorMatrix();
        grayscaleMatrix.setSaturation(0);
        grayscalePaint.setColorFilter(new ColorMatrixColorFilter(grayscaleMatrix));
    }

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    /**
     * Copies each list's current selection into effectParams before rendering, so the task reads
     * the positions just tapped; a null list leaves its index unchanged.
     */
    public void saveParamsAndRefresh() {
        if (textureAdapter != null)
            effectParams.textureIndex = textureAdapter.getSelectedPosition();
        if (overlayAdapter != null)
            effectParams.overlayIndex = overlayAdapter.getSelectedPosition();
        startFilterTask();
    }

    /**
     * Rolls back to the snapshot taken at the last non-cancel button, then restores both list
     * selections and renders. When nothing changed since the snapshot it skips the render. Both
     * effect lists must already exist.
     */
    public final void resetParams() {
        if (effectParams.differsFrom(defaultParams)) {
            effectParams.copyFrom(defaultParams);
            textureAdapter.setSelectedPosition(effectParams.textureIndex);
            overlayAdapter.setSelectedPosition(effectParams.overlayIndex);
            startFilterTask();
        }
    }

    /**
     * Only one task runs at a time. A request made while one is RUNNING runs once that one ends,
     * and any exception from execute is swallowed.
     */
    public void startFilterTask() {
        // Start a new task unless one is still running
        if (filterTask == null || filterTask.getStatus() != AutoSaver.Status.RUNNING) {
            filterTask = new FilterTask();

            try {
                filterTask.execute();
            } catch (Exception ignored) {
            }
        } else {
            // Repeated requests made while a task is busy collapse into one rerun; onPostExecute
            // clears this flag and calls back here.
            refreshPending = true;
        }
    }

    /**
     * Builds the texture and overlay lists over the current sourceBitmap and binds them to
     * horizontal RecyclerViews. It needs both getView() and effectParams, so it runs from
     * onActivityCreated after effectParams is settled.
     */
    public final void setupAdapters() {
        textureAdapter = new EffectAdapter(sourceBitmap,
            EffectConfig.textures, 
            new EffectAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Position 0 is the empty choice and hides all three opacity panels; any other
                    // position shows only the texture panel and leaves the other two as they were.
                    if (position == 0) {
                        beautyPanel.setVisibility(View.INVISIBLE);
                        overlayPanel.setVisibility(View.INVISIBLE);
                        texturePanel.setVisibility(View.INVISIBLE);
                    } else {
                        texturePanel.setVisibility(View.VISIBLE);
                    }

                    // Items beyond the free range go to the finish callback instead
                    if (!EffectConfig.itemsUnlocked) {
                        // Example: with freeItemCount 5, positions 0 to 5 render, while position 6
                        // or above calls notifyFinished and returns without rendering.
                        if (position > textureAdapter.freeItemCount) {
                            notifyFinished();
                            return;
                        }
                    }
                    saveParamsAndRefresh();
                }
            }, 
            R.color.bg_main4, 
            R.color.red_main, 
            defaultStrength,
            EffectConfig.getThumbnailSize(activity),
            getContext(),
            10);
        // Keeps effectParams.textureIndex equal to whatever selection the list reports.
        textureAdapter.setOnSelectionListener(new EffectAdapter.OnSelectionListener() {
            @Override
            public void onSelectionChanged(int index) {
                effectParams.textureIndex = index;
            }
        });

        overlayAdapter = new EffectAdapter(sourceBitmap,
            EffectConfig.overlays, 
            new EffectAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Same rules as the texture list, except that the overlay panel is the one
                    // shown and the overlay list's freeItemCount is the limit.
                    if (position == 0) {
                        beautyPanel.setVisibility(View.INVISIBLE);
                        overlayPanel.setVisibility(View.INVISIBLE);
                        texturePanel.setVisibility(View.INVISIBLE);
                    } else {
                        overlayPanel.setVisibility(View.VISIBLE);
                    }

                    if (!EffectConfig.itemsUnlocked) {
                        if (position > overlayAdapter.freeItemCount) {
                            notifyFinished();
                            return;
                        }
                    }
                    saveParamsAndRefresh();
                }
            }, 
            R.color.bg_main4,
            R.color.red_main,
            defaultStrength,
            EffectConfig.getThumbnailSize(activity),
            getContext(),
            20);
        overlayAdapter.setOnSelectionListener(new EffectAdapter.OnSelectionListener() {
            @Override
            public void onSelectionChanged(int index) {
                effectParams.overlayIndex = index;
            }
        });

        // getView() is non-null here because onActivityCreated runs after onCreateView has
        // returned the root view.
        RecyclerView textureRecyclerView = getView().findViewById(R.id.texture_RecyclerView);
        LinearLayoutManager textureLayoutManager = new LinearLayoutManager(context);
        textureLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        textureRecyclerView.setLayoutManager(textureLayoutManager);
        textureRecyclerView.setAdapter(textureAdapter);
        textureRecyclerView.setItemAnimator(new DefaultItemAnimator());

        RecyclerView overlayRecyclerView = getView().findViewById(R.id.overlay_RecyclerView);
        LinearLayoutManager overlayLayoutManager = new LinearLayoutManager(context);
        overlayLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        overlayRecyclerView.setLayoutManager(overlayLayoutManager);
        overlayRecyclerView.setAdapter(overlayAdapter);
        overlayRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Applies the stored indexes after binding, so restored or argument-supplied selections
        // appear highlighted.
        textureAdapter.setSelectedPosition(effectParams.textureIndex);
        overlayAdapter.setSelectedPosition(effectParams.overlayIndex);
    }

    /**
     * Clears all selections and renders; the reset button reaches this method through
     * onButtonClicked.
     */
    public void resetAll() {
        effectParams.reset();
        refreshPreview();
    }

    /**
     * Unlike resetAll, this updates the list selections and runs the hook but requests no render.
     */
    public void refreshAll() {
        effectParams.reset();
        updateAdapterSelection();
        onRefresh();
    }

    /**
     * Common path after any change: run the hook, sync both lists with effectParams, then request
     * a render under startFilterTask's one-at-a-time rule.
     */
    public void refreshPreview() {
        onRefresh();
        updateAdapterSelection();
        startFilterTask();
    }

    /**
     * Empty hook called by refreshPreview and refreshAll, which a subclass can override.
     */
    public void onRefresh() {
    }

    public void updateAdapterSelection() {
        if (textureAdapter != null)
            textureAdapter.setSelectedPosition(effectParams.textureIndex);
        if (overlayAdapter != null)
            overlayAdapter.setSelectedPosition(effectParams.overlayIndex);
    }

    /**
     * Reached when a locked list item is tapped; does nothing when no callback is set.
     */
    public void notifyFinished() {
        if (finishCallback != null) {
            finishCallback.onFinish();
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size, cleared to transparent and then drawn over
     * with the original at the given paint alpha. Alpha 255 gives an opaque copy, 128 roughly half
     * opacity and 0 an empty image. The original is left untouched, and every call allocates a new
     * bitmap.
     */
    public Bitmap withAlpha(Bitmap original, int alpha) {
        Bitmap transparentBitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transparentBitmap);
        canvas.drawARGB(0, 0, 0, 0);

        Paint paint = new Paint();
        paint.setAlpha(alpha);

        canvas.drawBitmap(original, 0, 0, paint);
        return transparentBitmap;
    }

    /**
     * Inflates the panel and sends the three tabs and the reset, ok, cancel and style buttons
     * through onButtonClicked. It also wires the three seek bars. All three opacity panels start
     * hidden, and a list click reveals the matching one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.horizontal_fragment_filter, container, false);

        LinearLayout navigationButtons = rootView.findViewById(R.id.ll_fragment_effect_navigation);
        // The navigation row is shown only if setShowNavigation(true) was called before the view
        // was created.
        navigationButtons.setVisibility(showNavigation ? View.VISIBLE : View.GONE);
        styleButton = rootView.findViewById(R.id.btn_filter_change_style);
        changeStyleLayout = rootView.findViewById(R.id.rlt_filter_change_style);

        tabLayout = rootView.findViewById(R.id.tabLayoutFilter);
        AppUtils.setupTabLayout(tabLayout, context);
        setupTabs(tabLayout);

        resetToggle = rootView.findViewById(R.id.btn_toggle_reset);
        // Because reset goes through onButtonClicked, it first snapshots effectParams into
        // defaultParams.
        resetToggle.setOnClickListener((v) -> onButtonClicked(R.id.button_filter_reset));

        lightSeekBar = rootView.findViewById(R.id.skb_filter_transparent);
        beautySeekBar = rootView.findViewById(R.id.beauty_filter_transparent);
        textureSeekBar = rootView.findViewById(R.id.texture_filter_transparent);

        overlayPanel = rootView.findViewById(R.id.llOverlay);
        beautyPanel = rootView.findViewById(R.id.llBeauty);
        texturePanel = rootView.findViewById(R.id.llTexture);

        AppUtils.styleSeekBar(activity, lightSeekBar);
        // The light bar sets the overlay alpha. While dragging, it renders at most once per 350
        // ms, and onStopTrackingTouch always applies the final value. Example: touch at 0 ms, then
        // changes at 200, 400 and 700 ms; 200 is skipped, 400 renders (400 - 0 > 350), and 700 is
        // skipped (300 ms since the last render), so only the release renders the end value.
        lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (System.currentTimeMillis() - lastTouchTime > 350) {
                    lastTouchTime = System.currentTimeMillis();
                    int alpha = seekBar.getProgress();
                    setLightAlpha(alpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastTouchTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int alpha = seekBar.getProgress();
                setLightAlpha(alpha);
            }
        });
        // The label follows the mode: it reads "Fit" when fitMode is true and "Scale" otherwise.
        styleButton.setText(fitMode ? "Fit" : "Scale");
        styleButton.setOnClickListener(v -> onButtonClicked(R.id.btn_filter_change_style));
        rootView.findViewById(R.id.button_lib_ok).setOnClickListener(v -> onButtonClicked(R.id.button_lib_ok));
        rootView.findViewById(R.id.button_lib_cancel).setOnClickListener(v -> onButtonClicked(R.id.button_lib_cancel));

        AppUtils.styleSeekBar(activity, textureSeekBar);
        // Same throttling as the light bar, with a 400 ms window; the value goes to blendPaint for
        // the texture.
        textureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (System.currentTimeMillis() - lastTouchTime > 400) {
                    lastTouchTime = System.currentTimeMillis();
                    int alpha = seekBar.getProgress();
                    setTextureAlpha(alpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastTouchTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int alpha = seekBar.getProgress();
                setTextureAlpha(alpha);
            }
        });

        AppUtils.styleSeekBar(activity, beautySeekBar);
        beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Unlike the other bars, this one fades workBitmap (or a new source, which has
                // none yet) directly through withAlpha without running the filter task. Progress
                // is used as a 0 to 255 alpha.
                if (System.currentTimeMillis() - lastTouchTime > 350) {
                    lastTouchTime = System.currentTimeMillis();
                    // bitmapCallback is called here without a null check, so it must be set before
                    // the user can drag this bar.
                    Bitmap alphaBitmap = withAlpha(workBitmap != null ? workBitmap : sourceBitmap, progress);
                    bitmapCallback.onPreview(alphaBitmap);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastTouchTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int alpha = seekBar.getProgress();
                Bitmap alphaBitmap = withAlpha(workBitmap != null ? workBitmap : sourceBitmap, alpha);
                bitmapCallback.onPreview(alphaBitmap);
            }
        });

        overlayPanel.setVisibility(View.INVISIBLE);
        beautyPanel.setVisibility(View.INVISIBLE);
        texturePanel.setVisibility(View.INVISIBLE);

        return rootView;
    }

    /**
     * Previews a catalog filter only when neither an overlay nor a texture is selected; if either
     * is chosen, nothing happens. Callers pass the list position minus one, so the leading "None"
     * entry arrives as -1 and shows the untouched source, and anything below -1 is ignored. Other
     * filters are applied to workBitmap, which is copied from the source on first use.
     */
    public void applyEffect(int filterIndex, CollageTemplateItem params) {
        if (filterIndex < -1) {
            return;
        }
        if (params.overlayIndex == 0 && params.textureIndex == 0) {
            if (filterIndex == -1) {
                bitmapCallback.onPreview(sourceBitmap);
                return;
            } else {
                if (workBitmap == null) {
                    workBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                ImageFilter filter = FilterCatalog.getFilters(context).get(filterIndex);
                Bitmap effectBitmap = filter.apply(workBitmap);
                bitmapCallback.onPreview(effectBitmap);
            }
        }
    }

    /**
     * Records the host as both context and activity; onActivityCreated later assigns the same
     * values again.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        this.activity = getActivity();
    }

    /**
     * Builds the filter list in a Runnable posted to a Handler on the current thread's looper, so
     * it runs after onActivityCreated has returned. A "None" entry holding a zero-valued
     * AdjustmentFilter goes first, which is why positions are reduced by one before reaching
     * applyEffect and positionListener. Every item shares the bitmap passed in.
     */
    public void setupBeautyFilters(Bitmap bitmap) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                List<ImageFilter> filters = FilterCatalog.getFilters(context);
                ImageFilter noFilter = new ImageFilter();
                noFilter.setName("None");
                noFilter.addAdjustment(new AdjustmentFilter(0));
                filters.add(0, noFilter);

                FilterItemStore.clear();
                if (filters != null) {
                    if (filters.size() <= 0) {
                        return;
                    }
                    for (ImageFilter filter : new ArrayList<>(filters)) {
                        FilterItem filterItem = new FilterItem();
                        filterItem.bitmap = bitmap;
                        filterItem.filter = filter;
                        FilterItemStore.add(filterItem);
                    }

                    List<FilterItem> filterItems = FilterItemStore.getItems(context);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    layoutManager.setOrientation(RecyclerView.HORIZONTAL);

                    RecyclerView recyclerView = getView().findViewById(R.id.beauty_RecyclerView);
                    recyclerView.setLayoutManager(layoutManager);

                    OnFilterItemClickListener filterListener = new OnFilterItemClickListener() {
                        @Override
                        public void onFilterItemClick(FilterItem item, ImageFilter filter, int position) {
                            // Position 0 hides the panels. Any real filter shows its opacity panel
                            // and resets the overlay and texture choices to 0, so the filter
                            // result appears with no overlay or texture selected.
                            if (position == 0) {
                                beautyPanel.setVisibility(View.INVISIBLE);
                                overlayPanel.setVisibility(View.INVISIBLE);
                                texturePanel.setVisibility(View.INVISIBLE);
                            } else {
                                beautyPanel.setVisibility(View.VISIBLE);
                                effectParams.overlayIndex = 0;
                                effectParams.textureIndex = 0;
                                textureAdapter.setSelectedPosition(effectParams.textureIndex);
                                overlayAdapter.setSelectedPosition(effectParams.overlayIndex);
                            }
                            // Each new pick starts fully opaque.
                            beautySeekBar.setProgress(255);

                            // Each click filters a fresh copy of the source so filters do not
                            // accumulate. workBitmap keeps the filtered picture for the opacity bar.
                            workBitmap = filter.apply(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
                            bitmapCallback.onPreview(workBitmap);

                            if (positionListener != null) {
                                // Reported as position minus one, so "None" arrives as -1.
                                positionListener.onPositionSelected(position - 1);
                            }
                        }
                    };
                    beautyAdapter = new FilterAdapter(filterItems, context, filterListener);
                    recyclerView.setAdapter(beautyAdapter);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());

                    // Once the list is bound, marks the list's current selection and previews it
                    // through applyEffect.
                    if (beautyAdapter != null) {
                        beautyAdapter.selectItem(beautyAdapter.getSelectedPosition());
                        applyEffect(beautyAdapter.getSelectedPosition() - 1, effectParams);
                    }
                    beautyAdapter.refreshItems();
                }
            }
        });
    }

    /**
     * Blends texture number mode onto bitmap in place using blendPaint. Mode 0 means no texture,
     * and nothing is drawn then, nor while the fragment is detached with needsRedraw false.
     * EffectConfig.textureBlendTypes picks the transfer mode: the multiply type gives MULTIPLY,
     * the overlay type gives OVERLAY above API GINGERBREAD_MR1 and MULTIPLY at or below it, and
     * any other type keeps SCREEN.
     */
    @SuppressLint("NewApi")
    public void applyOverlay(Bitmap bitmap, int mode, boolean applyBlend) {
        if (mode != 0 && (isAdded() || needsRedraw)) {
            PorterDuff.Mode porterDuffMode = PorterDuff.Mode.SCREEN;

            if (EffectConfig.textureBlendTypes[mode] != EffectConfig.blendMultiply) {
                if (EffectConfig.textureBlendTypes[mode] == EffectConfig.blendOverlay) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        porterDuffMode = PorterDuff.Mode.OVERLAY;
                    } else {
                        porterDuffMode = PorterDuff.Mode.MULTIPLY;
                    }
                }
            } else {
                porterDuffMode = PorterDuff.Mode.MULTIPLY;
            }

            blendPaint.setXfermode(new PorterDuffXfermode(porterDuffMode));
            Matrix scaleMatrix = new Matrix();
            Bitmap overlayBitmap;

            // With applyBlend true the texture decodes at full size. Otherwise it decodes at full
            // size only while getAvailableMemory exceeds the threshold, and at half width and half
            // height (inSampleSize 2) when it does not.
            if (applyBlend) {
                overlayBitmap = BitmapFactory.decodeResource(activity.getResources(), EffectConfig.textures[mode]);
            } else {
                // Decode at full size only when enough memory is available
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = EffectConfig.getAvailableMemory() > 1.024E07 ? 1 : 2;
                overlayBitmap = BitmapFactory.decodeResource(activity.getResources(), EffectConfig.textures[mode], options);
            }

            // The texture is stretched on each axis separately to fill bitmap exactly. Example: a
            // 500x400 texture on a 1000x1000 photo scales by 2.0 across and 2.5 down.
            float scaleX = (float) bitmap.getWidth() / overlayBitmap.getWidth();
            float scaleY = (float) bitmap.getHeight() / overlayBitmap.getHeight();

            scaleMatrix.reset();
            Canvas canvas = new Canvas(bitmap);
            scaleMatrix.postScale(scaleX, scaleY);
            canvas.drawBitmap(overlayBitmap, scaleMatrix, blendPaint);

            // The decoded texture is needed only for this one draw, so it is freed straight away.
            if (overlayBitmap != null && bitmap != overlayBitmap) {
                overlayBitmap.recycle();
            }
        }
    }

    /**
     * Draws overlayBitmap onto targetBitmap in place with bitmap filtering and overlayPaint, whose
     * alpha comes from the light bar. blendMode 0 selects OVERLAY, 2 removes the transfer mode so
     * the overlay is drawn normally on top, and any other value selects SCREEN; applyFilter passes
     * only 1 or 2, which come from blendModeFor.
     */
    @SuppressLint("NewApi")
    public void blendOverlay(Bitmap overlayBitmap, Bitmap targetBitmap, int blendMode, boolean fitMode) {
        overlayPaint.setFilterBitmap(true);
        PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;

        if (blendMode == 0) {
            mode = PorterDuff.Mode.OVERLAY;
        }

        PorterDuffXfermode xfermode = new PorterDuffXfermode(mode);

        if (blendMode == 2) {
            xfermode = null;
        }

        overlayPaint.setXfermode(xfermode);
        Matrix scaleMatrix = new Matrix();
        float scaleX = (float) targetBitmap.getWidth() / overlayBitmap.getWidth();
        float scaleY = (float) targetBitmap.getHeight() / overlayBitmap.getHeight();
        scaleMatrix.reset();

        Canvas canvas = new Canvas(targetBitmap);

        // Cover mode scales both axes by the larger factor from the top-left corner, so the excess
        // on the other axis falls off the canvas. Example: for a 1000x800 target and a 500x500
        // overlay, scaleX is 2.0 and scaleY is 1.6. Cover draws at 1000x1000 and the bottom 200
        // rows are cut off, while fit mode stretches the overlay to 1000x800.
        if (!fitMode) {
            float maxScale = Math.max(scaleX, scaleY);
            scaleMatrix.postScale(maxScale, maxScale);
        } else {
            scaleMatrix.postScale(scaleX, scaleY);
        }

        canvas.drawBitmap(overlayBitmap, scaleMatrix, overlayPaint);
    }

    /**
     * Tab positions 0, 1 and 2 map to the light, texture and filter buttons. Reselecting the
     * current tab triggers nothing, so its snapshot and panel are not rebuilt.
     */
    public final void setupTabs(TabLayout tabLayout) {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                switch (position) {
                    case 0:
                        onButtonClicked(R.id.button_light);
                        break;
                    case 1:
                        onButtonClicked(R.id.button_texture);
                        break;
                    case 2:
                        onButtonClicked(R.id.button_beauty_filter);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void setBitmapCallback(BitmapCallback callback) {
        this.bitmapCallback = callback;
    }

    public void setPositionListener(PositionListener listener) {
        this.positionListener = listener;
    }

    public void setFilterListener(EditorFragment.FilterListener listener) {
    }

    public void setOnStateListener(EditorFragment.ControlListener listener) {
        this.stateListener = listener;
    }

    /**
     * Replaces the current selections with a copy of params, then renders; refreshPreview also
     * moves both list selections to match.
     */
    public void applyEffectParams(CollageTemplateItem params) {
        effectParams.copyFrom(params);
        refreshPreview();
    }

    /**
     * While hasFrame is true, applyFilter draws the frame instead of the overlay list's item,
     * passing frameIndex to loadPatternFrame as a drawable resource id.
     */
    public void setFrame(boolean hasFrame, int frameIndex) {
        this.hasFrame = hasFrame;
        this.frameIndex = frameIndex;
    }

    /**
     * Gives the fragment its activity and a blank effectParams before attachment.
     * onActivityCreated then replaces effectParams with the argument or saved value, or with a new
     * blank one.
     */
    public void attachActivity(Activity activity) {
        this.activity = activity;
        this.context = activity;
        effectParams = new CollageTemplateItem();
    }

    /**
     * Records the new photo's size for the orientation checks. Nulling workBitmap makes the next
     * render or filter pick start from a fresh copy sized to the new photo.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();
        workBitmap = null;
    }

    /**
     * Does everything setSourceBitmap does and also frees cachedBitmap when it is still live.
     */
    public void replaceSourceBitmap(Bitmap bitmap) {
        setSourceBitmap(bitmap);
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }
        cachedBitmap = null;
    }

    /**
     * Order matters here. effectParams must exist before setupAdapters reads it, and saved state
     * takes precedence over arguments, with a missing entry falling back to blank params. The
     * views looked up here exist because onCreateView has already run. showControl is called while
     * initializing is still true, so stateListener is not told about the initial panel.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                Bundle args = getArguments();
                effectParams = args.getParcelable(getString(R.string.effect_parameter_bundle_name));
            }
        } else {
            effectParams = savedInstanceState.getParcelable(getString(R.string.effect_parameter_bundle_name));
        }

        if (effectParams == null)
            effectParams = new CollageTemplateItem();

        context = getActivity();
        activity = getActivity();

        initPaints();
        setupAdapters();
        setupBeautyFilters(sourceBitmap);

        switcher = getView().findViewById(R.id.viewswitcher);
        controlFlipper = getView().findViewById(R.id.control_container);
        slideLeftIn = AnimationUtils.loadAnimation(activity, R.anim.slide_right_to_left_for_start);
        slideLeftOut = AnimationUtils.loadAnimation(activity, R.anim.slide_right_to_left_for_exit);
        slideRightIn = AnimationUtils.loadAnimation(activity, R.anim.slide_left_to_right_for_start);
        slideRightOut = AnimationUtils.loadAnimation(activity, R.anim.slide_left_to_right_for_exit);

        currentLabel = getView().findViewById(R.id.lib_current_adjustmen_label);
        showControl(defaultTab);
        switcher.setDisplayedChild(1);
        updateTitle(defaultTab);

        if (initListener != null) {
            initListener.onInit();
        }
        if (readyListener != null) {
            readyListener.onReady();
        }

        initializing = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restoreOnCreate) {
            EffectConfig.restore(getActivity());
        }
    }

    /**
     * Gives both effect lists a new image for their thumbnails; either list may still be null
     * before setupAdapters runs.
     */
    public void updateBitmaps(Bitmap bitmap) {
        if (overlayAdapter != null) {
            overlayAdapter.setPreviewBitmap(bitmap);
        }
        if (textureAdapter != null) {
            textureAdapter.setPreviewBitmap(bitmap);
        }
    }

    /**
     * Control indexes map to tab buttons as in showControl: 3 goes to button 1, 2 to button 0 and
     * 5 to button 2. Other non-negative values are used as they are, so they must be 0 to 2.
     * tabButtons is filled by updateTitle, which must have run first.
     */
    public String getTabTitle(int tabIndex) {
        if (tabIndex < 0) {
            return "Effect";
        }
        if (tabIndex == 3) {
            tabIndex = 1;
        } else if (tabIndex == 2) {
            tabIndex = 0;
        } else if (tabIndex == 5) {
            tabIndex = 2;
        }
        return tabButtons[tabIndex].getText().toString();
    }

    /**
     * Stores effectParams under the same key that onActivityCreated reads, so the selections
     * survive recreation of the fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(getString(R.string.effect_parameter_bundle_name), effectParams);
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns null for the "no pattern" resource, which makes applyFilter skip the frame.
     * Otherwise it decodes the frame at full or half size depending on memory and converts it to
     * ARGB_8888 if needed. It then turns the frame 90 degrees when its orientation disagrees with
     * the photo's.
     */
    public Bitmap loadPatternFrame(int resId) {
        if (resId == R.drawable.no_pattern_frame) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = EffectConfig.getAvailableMemory() > 1.024E07 ? 1 : 2;
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resId, options);

        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap argbBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            if (argbBitmap != bitmap) {
                bitmap.recycle();
                bitmap = argbBitmap;
            }
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Keep the frame as it is when its orientation already matches the photo
        if ((imageHeight <= imageWidth || height >= width) && (imageHeight >= imageWidth || height <= width)) {
            return bitmap;
        }

        Matrix rotationMatrix = new Matrix();
        rotationMatrix.postRotate(90.0F);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotationMatrix, true);

        // The old bitmap is freed only when createBitmap returned a different object.
        if (rotatedBitmap != bitmap) {
            bitmap.recycle();
        }
        return rotatedBitmap;
    }

    /**
     * Index 0 and any out-of-range index return null, so no overlay is drawn. Valid indexes decode
     * EffectConfig.overlays[index] under the same sizing, format and rotation rules as
     * loadPatternFrame.
     */
    public Bitmap loadOverlayBitmap(int index) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = EffectConfig.getAvailableMemory() > 1.024E07 ? 1 : 2;

        if (index > 0 && index < EffectConfig.overlays.length) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), EffectConfig.overlays[index], options);

            if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap convertedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                if (convertedBitmap != bitmap) {
                    bitmap.recycle();
                    bitmap = convertedBitmap;
                }
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // Rotate the overlay to match the photo's orientation
            if ((imageHeight > imageWidth && height < width) || (imageHeight < imageWidth && height > width)) {
                Matrix rotationMatrix = new Matrix();
                rotationMatrix.postRotate(90.0F);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotationMatrix, true);
                if (rotatedBitmap != bitmap) {
                    bitmap.recycle();
                    bitmap = rotatedBitmap;
                }
            }

        }
        return bitmap;
    }

    /**
     * Single dispatcher for the panel's buttons and tabs. Every id except cancel first snapshots
     * effectParams into defaultParams and resets the filter opacity bar to 255, so cancel returns
     * to the state at the last such press.
     */
    public void onButtonClicked(int buttonId) {
        if (buttonId != R.id.button_lib_cancel) {
            defaultParams.copyFrom(effectParams);
            beautySeekBar.setProgress(255);
        }

        if (buttonId == R.id.button_light) {
            changeStyleLayout.setVisibility(View.VISIBLE);
            // Light uses flipper child 2, texture uses 3 and filters use 5. Each of these shows
            // its opacity panel only when its list has a non-zero selection.
            showControl(2);
            if (overlayAdapter != null) {
                if (overlayAdapter.getSelectedPosition() == 0) {
                    overlayPanel.setVisibility(View.INVISIBLE);
                    beautyPanel.setVisibility(View.INVISIBLE);
                    texturePanel.setVisibility(View.INVISIBLE);
                } else {
                    overlayPanel.setVisibility(View.VISIBLE);
                }
            }
            autoApply = false;
        } else if (buttonId == R.id.button_texture) {
            changeStyleLayout.setVisibility(View.GONE);
            showControl(3);
            if (textureAdapter == null) {
                return;
            }
            if (textureAdapter.getSelectedPosition() == 0) {
                overlayPanel.setVisibility(View.INVISIBLE);
                beautyPanel.setVisibility(View.INVISIBLE);
                texturePanel.setVisibility(View.INVISIBLE);
            } else {
                texturePanel.setVisibility(View.VISIBLE);
            }
        } else if (buttonId == R.id.button_beauty_filter) {
            changeStyleLayout.setVisibility(View.GONE);
            showControl(5);
            if (beautyAdapter == null) {
                return;
            }
            // A selection of -1 is treated like "None" and hides the panels.
            if (beautyAdapter.getSelectedPosition() == 0 || beautyAdapter.getSelectedPosition() == -1) {
                overlayPanel.setVisibility(View.INVISIBLE);
                beautyPanel.setVisibility(View.INVISIBLE);
                texturePanel.setVisibility(View.INVISIBLE);
            } else {
                beautyPanel.setVisibility(View.VISIBLE);
            }
        } else if (buttonId == R.id.button_filter_reset) {
            resetAll();
            beautySeekBar.setProgress(255);
        } else if (buttonId == R.id.button_lib_cancel) {
            // Cancel rolls back to the snapshot, then switches back to the switcher's child 1, as
            // ok also does.
            resetParams();
            switcher.setDisplayedChild(1);
        } else if (buttonId == R.id.button_lib_ok) {
            switcher.setDisplayedChild(1);
        } else if (buttonId == R.id.btn_filter_change_style) {
            // Toggling the style re-renders so the overlay is redrawn in the new scaling mode.
            if (fitMode) {
                fitMode = false;
                styleButton.setText("Scale");
            } else {
                fitMode = true;
                styleButton.setText("Fit");
            }
            refreshPreview();
        }
    }

    /**
     * Switches the switcher to its controls child (0) and moves the flipper to the child for
     * controlIndex, picking slide animations from the direction of travel. Titles follow a fixed
     * mapping: 0 and 2 use tab 0, 1 and 3 use tab 1, and 5 uses tab 2. Moving to 2 from a lower
     * child sets no animation, so the pair set by an earlier call is reused.
     */
    public void showControl(int controlIndex) {
        if (!initializing && stateListener != null) {
            stateListener.onControlChanged(controlIndex);
        }

        switcher.setDisplayedChild(0);
        int currentChild = controlFlipper.getDisplayedChild();

        if (controlIndex == 0) {
            updateTitle(0);
            if (currentChild != 0) {
                controlFlipper.setInAnimation(slideLeftIn);
                controlFlipper.setOutAnimation(slideRightOut);
                controlFlipper.setDisplayedChild(0);
            }
        }
        if (controlIndex == 1) {
            updateTitle(1);
            if (currentChild != 1) {
                if (currentChild == 0) {
                    controlFlipper.setInAnimation(slideRightIn);
                    controlFlipper.setOutAnimation(slideLeftOut);
                } else {
                    controlFlipper.setInAnimation(slideLeftIn);
                    controlFlipper.setOutAnimation(slideRightOut);
                }
                controlFlipper.setDisplayedChild(1);
            }
        }
        if (controlIndex == 2) {
            updateTitle(0);
            if (currentChild != 2) {
                if (currentChild > 2) {
                    controlFlipper.setInAnimation(slideRightIn);
                    controlFlipper.setOutAnimation(slideRightOut);
                }
                controlFlipper.setDisplayedChild(2);
            }
        }
        if (controlIndex == 3) {
            updateTitle(1);
            if (currentChild != 3) {
                if (currentChild > 3) {
                    controlFlipper.setInAnimation(slideRightIn);
                    controlFlipper.setOutAnimation(slideRightOut);
                } else if (currentChild < 3) {
                    controlFlipper.setInAnimation(slideLeftIn);
                    controlFlipper.setOutAnimation(slideLeftOut);
                }
                controlFlipper.setDisplayedChild(3);
            }
        }
        if (controlIndex == 5) {
            updateTitle(2);
            if (currentChild != 5) {
                if (currentChild > 5) {
                    controlFlipper.setInAnimation(slideRightIn);
                    controlFlipper.setOutAnimation(slideRightOut);
                } else if (currentChild < 5) {
                    controlFlipper.setInAnimation(slideLeftIn);
                    controlFlipper.setOutAnimation(slideLeftOut);
                }
                controlFlipper.setDisplayedChild(5);
            }
        }
        if (controlIndex == 4 || controlIndex == 6 || controlIndex == 7 || controlIndex == 8 || controlIndex == 9
            || controlIndex == 10 || controlIndex == 11 || controlIndex == 12) {
            // No tab button belongs to the shared controls, so the label stays as it is.
            updateTitle(-1);
            if (currentChild != 4) {
                controlFlipper.setInAnimation(slideRightIn);
                controlFlipper.setOutAnimation(slideLeftOut);
                controlFlipper.setDisplayedChild(4);
            }
        }
    }

    /**
     * Looks up the three tab buttons once and caches them in tabButtons. A negative index, which
     * showControl passes for the shared controls, leaves the label as it is.
     */
    public final void updateTitle(int tabIndex) {
        if (tabButtons == null) {
            tabButtons = new Button[3];
            tabButtons[0] = getView().findViewById(R.id.button_light);
            tabButtons[1] = getView().findViewById(R.id.button_texture);
            tabButtons[2] = getView().findViewById(R.id.button_beauty_filter);
        }
        if (tabIndex >= 0) {
            currentLabel.setText(tabButtons[tabIndex].getText());
        }
    }

    /**
     * The value becomes overlayPaint's alpha (Paint alpha spans 0 to 255) for blendOverlay, then a
     * render is requested.
     */
    public void setLightAlpha(int alpha) {
        overlayPaint.setAlpha(alpha);
        refreshPreview();
    }

    /**
     * The value becomes blendPaint's alpha, used for the texture in applyOverlay, then a render is
     * requested.
     */
    public void setTextureAlpha(int alpha) {
        blendPaint.setAlpha(alpha);
        refreshPreview();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Writes the value straight into the static EffectConfig.itemsUnlocked, which both effect
     * lists test before letting a tap past their free items render.
     */
    public void setProcessingLocked(boolean locked) {
        EffectConfig.itemsUnlocked = locked;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setNeedsRedraw(boolean needsRedraw) {
        this.needsRedraw = needsRedraw;
    }

    public void setShowNavigation(boolean showNavigation) {
        this.showNavigation = showNavigation;
    }

    /**
     * onResult receives FilterTask renders, which are always workBitmap; onPreview receives filter
     * picks, the opacity bar's faded bitmaps and applyEffect output.
     */
    public interface BitmapCallback {
        public void onResult(Bitmap bitmap);

        public void onPreview(Bitmap bitmap);
    }

    /**
     * Receives the filter list position minus one, so "None" is -1.
     */
    public interface PositionListener {
        public void onPositionSelected(int position);
    }

    /**
     * Maps a list position to a blendOverlay mode: 2 stays 2, for plain drawing, and every other
     * value becomes 1, for SCREEN.
     */
    public static int blendModeFor(int pattern) {
        return pattern == 2 ? 2 : 1;
    }

    /**
     * Render job. onPreExecute marks it running, and doInBackground rebuilds workBitmap from the
     * source and blends the overlay and texture onto it. onPostExecute then hands the result to
     * bitmapCallback and starts any queued rerun.
     */
    public class FilterTask extends AutoSaver<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            taskRunning = true;
        }

        @Override
        public Void doInBackground(Void... params) {
            if (isAdded() || needsRedraw) {
                // Reuses the existing workBitmap by painting the source over it, instead of
                // allocating a new copy on every run.
                if (workBitmap != null) {
                    Canvas workCanvas = new Canvas(workBitmap);
                    workCanvas.drawBitmap(sourceBitmap, 0.0F, 0.0F, new Paint());
                } else {
                    workBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }

                // Checked again after the copy; if the fragment is no longer added and needsRedraw
                // is false, the task cancels itself instead of blending.
                if (isAdded() || needsRedraw) {
                    applyFilter(workBitmap);
                    return null;
                }
                cancel(true);
            }
            taskRunning = false;
            return null;
        }

        /**
         * Draws in a fixed order onto bitmap in place: the frame or overlay first with
         * overlayPaint, then the texture with blendPaint. When hasFrame is set, the frame replaces
         * the overlay list's choice entirely.
         */
        public void applyFilter(Bitmap bitmap) {
            Bitmap overlayBitmap = null;

            if (hasFrame) {
                overlayBitmap = loadPatternFrame(frameIndex);
            } else {
                overlayBitmap = loadOverlayBitmap(effectParams.overlayIndex);
            }

            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                boolean shouldBlend = true;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    int pattern = blendModeFor(overlayAdapter.getSelectedPosition());
                    if (pattern == 0) {
                        shouldBlend = false;
                    }
                }

                if (shouldBlend) {
                    blendOverlay(overlayBitmap, bitmap, blendModeFor(effectParams.overlayIndex), fitMode);
                }
            }

            // The texture always uses the memory-dependent decode size, because applyBlend is
            // false here.
            applyOverlay(bitmap, effectParams.textureIndex, false);
            new Canvas(bitmap).drawBitmap(bitmap, 0.0F, 0.0F, new Paint());
        }

        @Override
        public void onPostExecute(Void result) {
            taskRunning = false;

            // The result is delivered only while the fragment is added or needsRedraw is set.
            if (isAdded() || needsRedraw) {
                bitmapCallback.onResult(workBitmap);
            }
            // Nulling filterTask first lets startFilterTask build a new task whatever status this
            // one still reports while it finishes.
            if (refreshPending) {
                refreshPending = false;
                filterTask = null;
                startFilterTask();
            }
        }
    }
}
