/*
 * Runs a painting screen over a caller-supplied bitmap and returns the painted result through
 * BrushCallback. The host must call setSourceBitmap and setCallback before the view is created,
 * because onCreateView resizes that bitmap into a BrushPaintView and the buttons report to the
 * callback. Five tabs pick a logical mode: asset brushes, eraser, and three colour-based modes.
 * The size and alpha seek bars are shared by these modes and get new listeners on each tab change.
 * After the first layout pass, the free canvas height yields a matrix that fits the bitmap. The
 * eraser width lives in SharedPreferences across sessions.
 */
package app.ui.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;

import beautyroom.beauty.body.photoeditor.R;

import com.garreza.photo.custom.CircleSizePaint;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.material.tabs.TabLayout;

import photo.editor.core.adapter.BrushAdapter;
import app.photo.editor.adapter.ColorAdapter2;
import app.ui.editor.view.material.BrushAsset;
import app.photo.editor.listener.ColorSelectListener;
import app.photo.editor.model.ColorItem;
import app.ui.editor.util.AppUtils;
import app.photo.editor.util.BitmapUtils;
import app.photo.editor.util.ColorConstants;
import app.photo.editor.view.BrushPaintView;
import base.editor.lib.core.photo.utils.io.BrushBitmapLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BrushFragment extends Fragment {

    FrameLayout headerFrame;
    /**
     * Filled in by setupMatrix after the first layout; setupBrushView hands this same field to
     * brushView before any values are set.
     */
    private Matrix matrix = new Matrix();
    private int screenWidth, bitmapWidth;
    private int bitmapHeight;
    private int screenHeight;
    /**
     * Derived once the header, brush list and tabs have been measured: scale fits the bitmap
     * height into the canvas, offsetX centres the scaled width, and offsetY centres an unscaled
     * bitmap vertically.
     */
    private float scale, offsetX, offsetY;
    /**
     * Subfolder names under the "brushes" asset folder; adapter positions are used as indexes into
     * this array, so list order and folder order must match.
     */
    private String[] listFolder;
    private BrushCallback callback;

    ImageButton saveButton;

    ImageButton backButton;

    RelativeLayout brushContainer;

    SeekBar sizeSeekBar;

    SeekBar eraserSeekBar;

    SeekBar alphaSeekBar;

    TabLayout brushTabs;

    RecyclerView brushList;

    LinearLayout customBrushesPanel;

    LinearLayout eraserPanel;

    BrushPaintView brushView;
    private Bitmap sourceBitmap;
    /**
     * Screen height minus the header, brush list and tab heights, measured in the first layout
     * pass.
     */
    private int canvasHeight;
    private ArrayList<BrushAsset> listBrush;

    TextView eraserValueText;

    TextView sizeValueText;

    TextView alphaValueText;

    CircleSizePaint sizePreview;

    private BrushPaintView.BrushListener brushListener;
    /**
     * Each tab rebinds the shared size and alpha seek bars to one pair of these, so the same bar
     * drives different brushView setters depending on the mode.
     */
    private SeekBar.OnSeekBarChangeListener brushSizeListener, brushAlphaListener,
            solidStrokeListener, solidAlphaListener, textureStrokeListener,
            textureAlphaListener, patternSizeListener, blurAlphaListener;
    private ColorAdapter2 mColorAdapter;
    private ColorSelectListener selectListener;
    List<ColorItem> listColor;
    BrushAdapter mBrushAdapter;
    /**
     * False when no brush folder was found; the brush tab is then removed and tabIndex adds one to
     * every position.
     */
    private boolean hasBrush;
    boolean firstSize = true;
    /**
     * Ensures the layout listener computes the matrix only on the first pass, once views have real
     * heights.
     */
    boolean firstLayout = true;
    /**
     * These hold one layout resource per logical tab (0 to 4), passed to Tab.setCustomView; they
     * are indexed by tabIndex, not by raw position.
     */
    private int[] mTabColorsSelected = ColorConstants.tabColorsSelected;
    private int[] mTabColorsNormal = ColorConstants.tabColorsNormal;

    /**
     * The arguments bundle stays empty; the bitmap and callback are not passed through it and must
     * be set with the setters before the view is built.
     */
    public static BrushFragment newInstance() {
        Bundle args = new Bundle();
        BrushFragment fragment = new BrushFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Lets the host route a system back press to the same onCancel path as the back button; it
     * needs a callback that has not yet been cleared in onDetach.
     */
    public void notifyBack() {
        callback.onCancel();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup order matters: bindViews fills screen size and listColor, createListeners must run
        // before setupBrushView and setupColorAdapter use its listeners, and brushView must exist
        // before setupBrushList loads bitmaps into it.
        View view = inflater.inflate(R.layout.fragment_brushes, container, false);
        bindViews(view);
        createListeners();
        setupBrushView();
        setupColorAdapter();
        setupBrushList();
        setupButtons();
        // Starts in mode 1, the asset-brush mode, matching the first tab's panel.
        brushView.setMode(1);
        sizeSeekBar.setOnSeekBarChangeListener(brushSizeListener);
        alphaSeekBar.setOnSeekBarChangeListener(brushAlphaListener);
        sizeValueText.setText(brushView.getSizeBitmap() + "");
        alphaValueText.setText(brushView.getAlphaPaint() + "");
        // The listeners react only when fromUser is true, so these programmatic setProgress calls
        // just sync the bars without pushing values back into brushView.
        sizeSeekBar.setProgress(brushView.getSizeBitmap());
        alphaSeekBar.setProgress(brushView.getAlphaPaint());
        return view;
    }

    /**
     * Must be called before onCreateView; setupBrushView replaces this field with a copy resized
     * to the screen.
     */
    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    private void setupBrushView() {
        // Fits the source to the display size in pixels taken in bindViews, so bindViews must run
        // first.
        sourceBitmap = BitmapUtils.resize(sourceBitmap, screenWidth, screenHeight);
        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();
        brushView = new BrushPaintView(getContext(), sourceBitmap);
        brushView.setOnBrushListener(brushListener);
        brushView.setMatrix(matrix);
        brushContainer.addView(brushView);
    }

    /**
     * Fills the horizontal brush strip from asset folders and preloads the first folder; with no
     * folders the strip is not given a brush adapter.
     */
    private void setupBrushList() {
        List<BrushAsset> list = loadBrushes();
        // Any folder that loadBrushes managed to add counts as having brushes.
        hasBrush = list.size() > 0;
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        brushList.setLayoutManager(manager);
        brushList.setItemAnimator(new DefaultItemAnimator());

        if (hasBrush) {
            mBrushAdapter = new BrushAdapter(list, getContext(), R.layout.item_brush);
            mBrushAdapter.setMultiSelect(false);
            // A tap loads every file in the tapped folder as a bitmap, so one list entry can feed
            // several stamp bitmaps to brushView.
            mBrushAdapter.setOnItemClickListener((v, position) -> {
                mBrushAdapter.setSelectedPosition(position);
                List<Bitmap> bitmaps = new ArrayList<>();
                try {
                    // The folder is found by adapter position, so entry N stands for
                    // listFolder[N].
                    String[] brushFiles = getActivity().getAssets().list("brushes/" + listFolder[position]);
                    for (int j = 0; j < brushFiles.length; j++) {
                        BrushAsset brushAsset = new BrushAsset(-1,
                                "brushes/" + listFolder[position] + "/" + brushFiles[j]);
                        Bitmap bitmap = BrushBitmapLoader.loadFromAssets(getContext(), brushAsset.assetPath, -1);
                        bitmaps.add(bitmap);
                    }
                    brushView.setBitmaps(bitmaps);
                    // Reapplies the size bar's current value so a newly chosen brush keeps the
                    // size the user already set.
                    brushView.setSizeBitmap(sizeSeekBar.getProgress());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            brushList.setAdapter(mBrushAdapter);
            loadBrushBitmaps();
        } else {
            // No brush assets: drop the brush tab
            brushTabs.removeTab(brushTabs.getTabAt(0));
            // After removing tab 0 the positions shift down by one, so position 1 is the original
            // third tab; tabIndex maps it to 2, which opens the solid-colour mode.
            brushTabs.getTabAt(1).select();
        }

    }

    /**
     * Appends to listColor, which bindViews creates, so calling this twice would duplicate
     * entries.
     */
    private List<ColorItem> createColorList() {
        String[] arrColor = getResources().getStringArray(R.array.list_colors);
        for (int i = 0; i < arrColor.length; i++) {
            listColor.add(new ColorItem(arrColor[i], false));
        }
        // Puts the picker entry at index 0, so the resource colours sit one position later in
        // listColor than in the array.
        listColor.add(0, new ColorItem("colorPicker", false));
        return listColor;
    }

    private void setupColorAdapter() {
        // The cast works because listColor was created as an ArrayList; the adapter and
        // selectListener share this one list, so positions agree.
        mColorAdapter = new ColorAdapter2((ArrayList<ColorItem>) createColorList(), getContext(), selectListener);
        mColorAdapter.setOnColorPickerClickListener(() -> {
            showColorPicker();
        });
    }

    private void setupButtons() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands brushView's bitmap to the host; nothing is copied or saved here.
                Bitmap resultBitmap = brushView.getSourceBitmap();
                callback.onSave(resultBitmap);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
            }
        });
    }

    private void createListeners() {
        // Does nothing on brush events; it exists only to satisfy setOnBrushListener.
        brushListener = new BrushPaintView.BrushListener() {
            @Override
            public void onBrush() {
            }
        };
        selectListener = new ColorSelectListener() {
            @Override
            public void onColorSelected(int position) {
                showBrushPanel();
                // The adapter position indexes straight into listColor, which includes the picker
                // entry at index 0, so position 1 is the first colour from the resource array.
                int color = Color.parseColor(listColor.get(position).getColor());
                brushView.setColor(color);
            }
        };
        // Drives the stamp size of asset brushes (mode 1); the circle preview shows the size only
        // while dragging and hides when the touch ends.
        brushSizeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeValueText.setText(progress + "");
                    brushView.setSizeBitmap(progress);
                    sizePreview.setShow(true);
                    sizePreview.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizePreview.setShow(false);
            }
        };
        brushAlphaListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps a 0 to 100 percentage onto the 0 to 255 paint alpha range, for example
                    // a progress of 40 gives 102.0; the preview gets the value truncated to an
                    // int.
                    float alpha = (float) 2.55 * progress;
                    brushView.setAlphaPaint(alpha);
                    alphaValueText.setText(progress + "");
                    sizePreview.setShow(true);
                    sizePreview.setAlphaPaint((int) alpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizePreview.setShow(false);
            }
        };
        // Solid mode writes the bar value straight to the solid stroke width; the texture and
        // pattern size listeners below call the same setter.
        solidStrokeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeValueText.setText(progress + "");
                    brushView.setStrokeWidthSolid(progress);
                    sizePreview.setShow(true);
                    sizePreview.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizePreview.setShow(false);
            }
        };
        // Same 2.55 scaling as the asset-brush alpha, with the preview shown first.
        solidAlphaListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizePreview.setShow(true);
                    float alpha = (float) 2.55 * progress;
                    brushView.setAlphaPaint(alpha);
                    sizePreview.setAlphaPaint((int) alpha);
                    alphaValueText.setText(progress + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizePreview.setShow(false);
            }
        };
        textureStrokeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeValueText.setText(progress + "");
                    brushView.setStrokeWidthSolid(progress);
                    sizePreview.setShow(true);
                    sizePreview.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizePreview.setShow(false);
            }
        };
        textureAlphaListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizePreview.setShow(true);
                    float alpha = (float) 2.55 * progress;
                    brushView.setAlphaPaint(alpha);
                    alphaValueText.setText(progress + "");
                    sizePreview.setAlphaPaint((int) alpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizePreview.setShow(false);
            }
        };
        patternSizeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeValueText.setText(progress + "");
                    brushView.setStrokeWidthSolid(progress);
                    sizePreview.setShow(true);
                    sizePreview.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizePreview.setShow(false);
            }
        };
        // In mode 4 the alpha bar sets a blur radius, not paint alpha; only the preview circle
        // gets the 2.55-scaled value, for example 20 gives radius 20 and preview alpha 51.
        blurAlphaListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizePreview.setShow(true);
                    brushView.setBlurRadiusLight(progress);
                    alphaValueText.setText(progress + "");
                    sizePreview.setAlphaPaint((int) (progress * 2.55f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizePreview.setShow(false);
            }
        };
    }

    // Fits the bitmap into the area left between header, brush list and tabs
    private void setupMatrix() {
        // Resetting first keeps a repeated call from stacking transforms.
        matrix.reset();
        // A bitmap taller than the canvas is scaled down and centred horizontally; a shorter one
        // keeps its size and is moved down by offsetY. For example, with a canvas height of 1450,
        // a 1080 by 1800 bitmap on a 1080-wide screen gets a scale of about 0.806 and offsetX of
        // about 105, while a 1080 by 1200 bitmap gets offsetY 125.
        if (bitmapHeight > canvasHeight) {
            matrix.postScale(scale, scale);
            matrix.postTranslate(offsetX, 0f);
        } else {
            matrix.postTranslate(0f, offsetY);
        }
    }

    /**
     * Builds one list entry per brush subfolder, using that folder's first file as its thumbnail
     * asset, and records the folder names in listFolder for later lookups.
     */
    private List<BrushAsset> loadBrushes() {
        listBrush = new ArrayList<>();
        try {
            listFolder = getActivity().getAssets().list("brushes");
            if (listFolder != null && listFolder.length > 0) {
                for (int i = 0; i < listFolder.length; i++) {
                    String[] brushFiles = null;
                    try {
                        // An IOException here skips only this folder; an empty folder makes
                        // brushFiles[0] throw an index exception instead, which reaches the outer
                        // catch and ends the scan with the entries gathered so far.
                        brushFiles = getActivity().getAssets().list("brushes/" + listFolder[i]);
                        BrushAsset brushAsset = new BrushAsset(-1,
                                "brushes/" + listFolder[i] + "/" + brushFiles[0]);
                        brushAsset.setType(3);
                        listBrush.add(brushAsset);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
        }

        // Never null; any failure just yields a shorter or empty list.
        return listBrush;
    }

    /**
     * The eraser width, shared by the eraser bar and brushView's stroke width; 50 when nothing is
     * stored yet.
     */
    private int getSavedSize() {
        SharedPreferences preferences = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        return preferences.getInt("size", 50);
    }


    /**
     * Applied in the background with apply(), so the UI thread is not blocked on each seek bar
     * step.
     */
    private void saveSize(int value) {
        SharedPreferences.Editor editor = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        editor.putInt("size", value);
        editor.apply();
    }

    /**
     * Reads a separate preferences file from getSavedSize; the stamp size falls back to 50 when no
     * value is stored.
     */
    private int getSavedWidth() {
        SharedPreferences preferences = getContext().getSharedPreferences("brush", Context.MODE_PRIVATE);
        return preferences.getInt("width", 50);
    }

    /**
     * Preselects the first folder and loads its bitmaps the same way the click handler does; it
     * runs only when hasBrush is true, so listFolder[0] exists.
     */
    private void loadBrushBitmaps() {
        mBrushAdapter.setSelectedPosition(0);
        List<Bitmap> bitmaps = new ArrayList<>();
        try {
            String[] brushFiles = getActivity().getAssets().list("brushes/" + listFolder[0]);
            for (int j = 0; j < brushFiles.length; j++) {
                BrushAsset brushAsset = new BrushAsset(-1,
                        "brushes/" + listFolder[0] + "/" + brushFiles[j]);
                Bitmap bitmap = BrushBitmapLoader.loadFromAssets(getContext(), brushAsset.assetPath, -1);
                bitmaps.add(bitmap);
            }
            brushView.setBitmaps(bitmaps);
            // Stroke width comes from the saved eraser size and stamp size from the "brush"
            // preferences, both read before the user touches a bar.
            brushView.setStrokeWidth(getSavedSize());
            brushView.setSizeBitmap(getSavedWidth());
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void showColorPicker() {
        // Starts at white each time rather than at the brush's current colour.
        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(getContext())
                .setTitle("Choose color")
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12);
        // Live selection in the wheel is ignored; the brush colour changes only when OK is
        // pressed.
        builder.setOnColorSelectedListener(selected -> {

        });
        builder.setPositiveButton("OK", new ColorPickerClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                brushView.setColor(selectedColor);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.build().show();
    }

    /**
     * Shows the brush strip and the size/alpha panel and turns eraser mode off; colour selection
     * calls this too, so picking a colour always leaves eraser mode.
     */
    public void showBrushPanel() {
        brushList.setVisibility(View.VISIBLE);
        customBrushesPanel.setVisibility(View.VISIBLE);
        eraserPanel.setVisibility(View.INVISIBLE);
        brushView.setEraserMode(false);
    }

    public void showEraserPanel() {
        // Setting the bar's progress triggers the eraser listener when the value differs, which
        // applies the saved width to brushView again.
        eraserValueText.setText(getSavedSize() + "");
        eraserSeekBar.setProgress(getSavedSize());
        brushList.setVisibility(View.INVISIBLE);
        customBrushesPanel.setVisibility(View.INVISIBLE);
        eraserPanel.setVisibility(View.VISIBLE);
    }

    // Without brushes the first tab is removed, so positions shift by one
    private int tabIndex(TabLayout.Tab tab) {
        // For example, with no brushes, position 0 becomes index 1, the eraser.
        int index = tab.getPosition();
        if (!hasBrush) {
            index++;
        }
        return index;
    }

    private void setTabTextColor(TabLayout.Tab tab, int color) {
        View tabView = tab.getCustomView();
        if (tabView != null) {
            // Relies on each custom tab layout having a TextView with id android.R.id.text1; tabs
            // without one are left unchanged.
            TextView textView = tabView.findViewById(android.R.id.text1);
            if (textView != null) {
                textView.setTextColor(ContextCompat.getColor(getContext(), color));
            }
        }
    }

    public void setCallback(BrushCallback callback) {
        this.callback = callback;
    }

    /**
     * Besides finding views, this reads the screen size, creates listColor, wires the tab and
     * eraser listeners and schedules the matrix setup, so it must run before the other setup
     * steps.
     */
    void bindViews(View view) {
        brushContainer = view.findViewById(R.id.linear_brushes);
        brushTabs = view.findViewById(R.id.tablayout_brushes);
        brushList = view.findViewById(R.id.listBrushes);
        customBrushesPanel = view.findViewById(R.id.custom_brushes);
        eraserPanel = view.findViewById(R.id.eraser_brushes);
        backButton = view.findViewById(R.id.btnBack_brush);
        headerFrame = view.findViewById(R.id.pip_header_cut);
        sizeSeekBar = view.findViewById(R.id.sizeBitmap);
        eraserSeekBar = view.findViewById(R.id.sizeEraser);
        alphaSeekBar = view.findViewById(R.id.alphaBitmap);
        eraserValueText = view.findViewById(R.id.txtEraser);
        alphaValueText = view.findViewById(R.id.txtAlpha);
        sizeValueText = view.findViewById(R.id.txtSizeBitmap);
        eraserValueText.setText("" + getSavedSize());
        // Runs before the eraser listener is attached, so this sync neither saves the size nor
        // touches brushView, which does not exist yet.
        eraserSeekBar.setProgress(getSavedSize());
        saveButton = view.findViewById(R.id.btnSave_brush);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        listColor = new ArrayList<>();
        sizePreview = view.findViewById(R.id.circleSize);
        sizePreview.setShow(false);
        AppUtils.setupTabLayout(brushTabs, getActivity());
        brushTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int firstIndex = 0;
                if (!hasBrush) {
                    firstIndex = 1;
                }
                // A logical index is always at least the first index for the current case, so
                // every unselected tab gets its normal layout and white text back.
                if (tabIndex(tab) >= firstIndex) {
                    tab.setCustomView(mTabColorsNormal[tabIndex(tab)]);
                    setTabTextColor(tab, R.color.white);
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Swaps in the tab's selected layout and then recolours its text; the switch then
                // rebinds the shared panels and seek bars for that mode.
                tab.setCustomView(mTabColorsSelected[tabIndex(tab)]);
                setTabTextColor(tab, R.color.blur_earser_title);
                switch (tabIndex(tab)) {
                    case 0:
                        showBrushPanel();
                        if (brushView != null) {
                            brushView.setEraserMode(false);
                        }
                        // Switching back from a colour tab restores the brush adapter on the
                        // shared RecyclerView.
                        brushList.setAdapter(mBrushAdapter);
                        brushView.setMode(1);
                        sizeSeekBar.setOnSeekBarChangeListener(brushSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(brushAlphaListener);
                        sizeSeekBar.setProgress(brushView.getSizeBitmap());
                        sizeValueText.setText(brushView.getSizeBitmap() + "");
                        alphaValueText.setText(brushView.getAlphaPaint() + "");
                        break;
                    case 1:
                        showEraserPanel();
                        brushView.setEraserMode(true);
                        break;
                    case 2:
                        showBrushPanel();
                        brushView.setMode(2);
                        brushView.setEraserMode(false);
                        brushList.setAdapter(mColorAdapter);
                        sizeSeekBar.setOnSeekBarChangeListener(solidStrokeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(solidAlphaListener);
                        // Solid, texture and pattern modes all show the solid stroke width,
                        // truncated to an int for the bar and label.
                        sizeValueText.setText("" + (int) brushView.getStrokeWidthSolid());
                        alphaValueText.setText(brushView.getAlphaPaint() + "");
                        sizeSeekBar.setProgress((int) brushView.getStrokeWidthSolid());
                        alphaSeekBar.setProgress(brushView.getAlphaPaint());
                        break;
                    case 3:
                        showBrushPanel();
                        brushView.setMode(3);
                        brushView.setEraserMode(false);
                        brushList.setAdapter(mColorAdapter);
                        sizeSeekBar.setOnSeekBarChangeListener(textureStrokeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(textureAlphaListener);
                        sizeValueText.setText("" + (int) brushView.getStrokeWidthSolid());
                        alphaValueText.setText(brushView.getAlphaPaint() + "");
                        sizeSeekBar.setProgress((int) brushView.getStrokeWidthSolid());
                        alphaSeekBar.setProgress(brushView.getAlphaPaint());
                        break;
                    case 4:
                        showBrushPanel();
                        brushView.setMode(4);
                        brushView.setEraserMode(false);
                        brushList.setAdapter(mColorAdapter);
                        sizeSeekBar.setOnSeekBarChangeListener(patternSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(blurAlphaListener);
                        sizeValueText.setText("" + (int) brushView.getStrokeWidthSolid());
                        alphaValueText.setText(brushView.getAlphaPaint() + "");
                        sizeSeekBar.setProgress((int) brushView.getStrokeWidthSolid());
                        alphaSeekBar.setProgress(brushView.getAlphaPaint());
                }
            }
        });
        // Every index used later must exist in both arrays, since they are indexed by logical tab
        // index 0 to 4.
        ColorConstants.applyTabColors(mTabColorsNormal, mTabColorsSelected, brushTabs);

        // Assumes the layout defines five tabs; this runs before setupBrushList may remove the
        // first one.
        brushTabs.getTabAt(0).setCustomView(mTabColorsSelected[0]);
        brushTabs.getTabAt(1).setCustomView(mTabColorsNormal[1]);
        brushTabs.getTabAt(2).setCustomView(mTabColorsNormal[2]);
        brushTabs.getTabAt(3).setCustomView(mTabColorsNormal[3]);
        brushTabs.getTabAt(4).setCustomView(mTabColorsNormal[4]);
        eraserSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Unlike the other bars this does not check fromUser, so programmatic changes also
                // save the size and show the preview.
                eraserValueText.setText(progress + "");
                brushView.setStrokeWidth(progress);
                saveSize(progress);
                if (firstSize) {
                    firstSize = false;
                }
                sizePreview.setShow(true);
                sizePreview.setSize(progress);
                sizePreview.setAlphaPaint(255);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizePreview.setShow(false);

            }
        });
        final ViewTreeObserver viewTreeObserver = brushTabs.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    // Heights are only known after layout, so this waits for the first global
                    // layout; offsetY below equals (canvasHeight - bitmapHeight) / 2.
                    canvasHeight = screenHeight - headerFrame.getHeight() - brushList.getHeight() - brushTabs.getHeight();
                    scale = ((float) canvasHeight) / bitmapHeight;
                    offsetX = (screenWidth - bitmapWidth * scale) / 2.0F;
                    offsetY = (screenHeight - headerFrame.getHeight() - brushList.getHeight() - brushTabs.getHeight() - bitmapHeight) / 2.0F;
                    setupMatrix();
                    firstLayout = false;
                }
            }
        });
    }

    /**
     * Writes to its own "alpha" preferences file, separate from the size settings.
     */
    private void saveAlpha(int value) {
        SharedPreferences.Editor editor = getContext().getSharedPreferences("alpha", Context.MODE_PRIVATE).edit();
        editor.putInt("alpha", value);
        editor.apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the stored alpha to fully opaque whenever the fragment is destroyed.
        saveAlpha(255);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to the host after detaching; the buttons and
        // notifyBack need a callback to be set again before use.
        callback = null;
    }

    /**
     * Implemented by the host: onCancel for back, onSave with brushView's painted bitmap.
     */
    public interface BrushCallback {
        void onCancel();

        void onSave(Bitmap bitmap);
    }

}
