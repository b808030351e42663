/*
 * Applies one effect from a fixed list to a source bitmap and returns the result through a
 * MotionFragment.EditListener. The host calls setSourceBitmap before the view is created; that
 * call also builds a 100x100 preview. onCreateView then builds the adapter callback, binds the
 * views, creates an EffectView fitted to the screen area, and wires the buttons and the seek bar.
 * The adapter asks the callback for labels, the count and thumbnails, and reports selections,
 * which switch the mode of the shared effectView. The seek bar feeds its progress to that same
 * view as its translate value. Save hands effectView's result bitmap to the listener, back
 * cancels, and onStop releases effectView.
 */
package app.ui.editor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.EffectAdapter;
import app.photo.editor.util.BitmapUtils;
import app.ui.util.MatrixUtils;
import app.ui.view.effect.EffectView;
import beautyroom.beauty.body.photoeditor.R;

public class GlitchFragment extends Fragment {
    public MotionFragment.EditListener listener;
    /**
     * Names are matched as strings in getPreview and onItemSelected. Positions 0 to 6 map to modes
     * 0 to 6, and positions 7 to 17 map to modes 9 to 19, so modes 7 and 8 are never chosen. The
     * list holds 18 names, including Cross and Droste, which EFFECT_LABELS lacks.
     */
    public static final String[] EFFECT_NAMES = {
            "RGB",
            "RB",
            "GB",
            "RG",
            "Negative",
            "Swirl",
            "Pixel",
            "Emboss",
            "Sepia",
            "Bulge",
            "Cross",
            "Glitch",
            "Neon",
            "Droste",
            "Scanline", "RedPaper",
            "Colortint", "TV VHS"
    };

    /**
     * These 16 entries are what the list shows. onItemSelected looks each one up in EFFECT_NAMES
     * by string, so list position and mode differ after Bulge; for example, list item 10,
     * "Glitch", equals EFFECT_NAMES[11] and gets mode 13.
     */
    public static final String[] EFFECT_LABELS = {
            "RGB",
            "RB",
            "GB",
            "RG",
            "Negative",
            "Swirl",
            "Pixel",
            "Emboss",
            "Sepia",
            "Bulge",
            "Glitch",
            "Neon",
            "Scanline", "RedPaper",
            "Colortint", "TV VHS"
    };

    /**
     * Applied at setup and on each selection; the seek bar changes the view's value but never this
     * field.
     */
    public int intensity = 15;
    public Bitmap sourceBitmap;

    public ImageView backButton;
    public ImageView saveButton;
    public RecyclerView effectList;
    public EffectAdapter.Callback adapterCallback;
    public EffectAdapter effectAdapter;
    public SeekBar intensitySeekBar;

    public LinearLayout contentLayout;

    public EffectView effectView;
    /**
     * The area the source bitmap is fitted into; bindViews sets both values from the display.
     */
    public int previewWidth;
    public int previewHeight;
    /**
     * A 100x100 copy of the source that every thumbnail is rendered from.
     */
    public Bitmap previewBitmap;
    public ImageView noneButton;

    /**
     * Needs sourceBitmap, the preview size and contentLayout already set, which is why bindViews
     * calls it last.
     */
    public final void setUpEffectView() {
        effectView = new EffectView(getContext(), sourceBitmap);
        effectView.setSetUpMatrix(MatrixUtils.fitCenter(sourceBitmap, previewWidth, previewHeight));
        effectView.setTranslateValues(intensity);
        contentLayout.addView(effectView);
    }

    public final void setUpAdapterCallback() {
        this.adapterCallback = new EffectAdapter.Callback() {
            @Override
            public Bitmap getPreview(String name) {
                // Each thumbnail gets a new EffectView over the small bitmap, with its translate
                // value fixed at 10, so thumbnails ignore the seek bar. A name not in EFFECT_NAMES
                // yields null.
                EffectView effectView = new EffectView(getContext(), previewBitmap);
                effectView.setTranslateValues(10);
                if (name.equals(EFFECT_NAMES[0])) effectView.setMode(0);
                else if (name.equals(EFFECT_NAMES[1])) effectView.setMode(1);
                else if (name.equals(EFFECT_NAMES[2])) effectView.setMode(2);
                else if (name.equals(EFFECT_NAMES[3])) effectView.setMode(3);
                else if (name.equals(EFFECT_NAMES[4])) effectView.setMode(4);
                else if (name.equals(EFFECT_NAMES[5])) effectView.setMode(5);
                else if (name.equals(EFFECT_NAMES[6])) effectView.setMode(6);
                else if (name.equals(EFFECT_NAMES[7])) effectView.setMode(9);
                else if (name.equals(EFFECT_NAMES[8])) effectView.setMode(10);
                else if (name.equals(EFFECT_NAMES[9])) effectView.setMode(11);
                else if (name.equals(EFFECT_NAMES[10])) effectView.setMode(12);
                else if (name.equals(EFFECT_NAMES[11])) effectView.setMode(13);
                else if (name.equals(EFFECT_NAMES[12])) effectView.setMode(14);
                else if (name.equals(EFFECT_NAMES[13])) effectView.setMode(15);
                else if (name.equals(EFFECT_NAMES[14])) effectView.setMode(16);
                else if (name.equals(EFFECT_NAMES[15])) effectView.setMode(17);
                else if (name.equals(EFFECT_NAMES[16])) effectView.setMode(18);
                else if (name.equals(EFFECT_NAMES[17])) effectView.setMode(19);
                else return null;
                return effectView.getPreview();

            }

            @Override
            public void onItemSelected(int index) {
                // The seek bar and the view return to the default intensity before the mode
                // switch, so no earlier effect's value carries over.
                effectAdapter.select(index);
                intensitySeekBar.setProgress(intensity);
                effectView.setTranslateValues(intensity);
                if (EFFECT_LABELS[index].equals(EFFECT_NAMES[0]))
                    effectView.setMode(0);
                else if (EFFECT_LABELS[index].equals(EFFECT_NAMES[1]))
                    effectView.setMode(1);
                else if (EFFECT_LABELS[index].equals(EFFECT_NAMES[2]))
                    effectView.setMode(2);
                else if (EFFECT_LABELS[index].equals(EFFECT_NAMES[3]))
                    effectView.setMode(3);
                else if (EFFECT_LABELS[index].equals(EFFECT_NAMES[4]))
                    effectView.setMode(4);
                else if (EFFECT_LABELS[index].equals(EFFECT_NAMES[5])) {
                    // Swirl overrides the default, setting both the seek bar and the view to 52.
                    intensitySeekBar.setProgress(52);
                    effectView.setTranslateValues(52);
                    effectView.setMode(5);
                } else if (EFFECT_LABELS[index].equals(EFFECT_NAMES[6]))
                    effectView.setMode(6);
                else if (EFFECT_LABELS[index].equals(EFFECT_NAMES[7]))
                    effectView.setMode(9);
                else if (EFFECT_LABELS[index].equals(EFFECT_NAMES[8]))
                    effectView.setMode(10);
                else if (EFFECT_LABELS[index].equals(EFFECT_NAMES[9]))
                    effectView.setMode(11);
                else if (EFFECT_LABELS[index].equals(EFFECT_NAMES[10]))
                    effectView.setMode(12);
                else if (EFFECT_LABELS[index].equals(EFFECT_NAMES[11]))
                    effectView.setMode(13);
                else if (EFFECT_LABELS[index].equals(EFFECT_NAMES[12]))
                    effectView.setMode(14);
                else if (EFFECT_LABELS[index].equals(EFFECT_NAMES[13]))
                    effectView.setMode(15);
                else if (EFFECT_LABELS[index].equals(EFFECT_NAMES[14]))
                    effectView.setMode(16);
                else if (EFFECT_LABELS[index].equals(EFFECT_NAMES[15]))
                    effectView.setMode(17);
                else if (EFFECT_LABELS[index].equals(EFFECT_NAMES[16]))
                    effectView.setMode(18);
                else if (EFFECT_LABELS[index].equals(EFFECT_NAMES[17]))
                    effectView.setMode(19);

                // Only Negative hides the seek bar; every other selection shows it again.
                if (EFFECT_LABELS[index].equals(EFFECT_NAMES[4])) {
                    intensitySeekBar.setVisibility(View.GONE);
                } else {
                    intensitySeekBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public String getLabel(int index) {
               return EFFECT_LABELS[index];
            }

            @Override
            public int getCount() {
                // The list holds 16 entries, the length of EFFECT_LABELS rather than EFFECT_NAMES.
                return EFFECT_LABELS.length;
            }
        };
    }

    /**
     * Uses the views bound in bindViews, so it must run after it.
     */
    public final void setUpClickListeners() {
        noneButton.setOnClickListener(view -> {
            // Mode -1 with select(-1) removes the effect and clears the list highlight.
            effectView.setMode(-1);
            effectAdapter.select(-1);
        });

        backButton.setOnClickListener(view -> {
            finishEditing();
        });

        saveButton.setOnClickListener(view -> {
           // Save does nothing without a listener, but back calls finishEditing, which has no such
           // check.
           if (listener != null) {
               listener.onEdited(effectView.getResultBitmap());
           }
        });

        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also runs for programmatic setProgress calls from onItemSelected whenever the
                // value changes.
                effectView.setTranslateValues(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void finishEditing() {
        // Calls onCancel(false) on the listener, so a listener must be set before back is pressed.
        listener.onCancel(false);
    }

    /**
     * 180 dp becomes 360 px at density 2.0.
     */
    public final float dpToPixels(float dp) {
        // The value is scaled by the current display density.
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_glitch, container, false);
        // The order matters: bindViews hands adapterCallback to the EffectAdapter, so the callback
        // must exist first, and the listeners need the bound views.
        setUpAdapterCallback();
        bindViews(root);
        setUpClickListeners();
        return root;

    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
        // The thumbnail source is rebuilt each time the source changes.
        previewBitmap = BitmapUtils.resize(this.sourceBitmap, 100, 100);
    }

    public final void setupEffectList(RecyclerView effectList, EffectAdapter effectAdapter) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectList.setLayoutManager(linearLayoutManager);
        effectList.setAdapter(effectAdapter);
        // Marks the first item in the adapter as selected when the list is first shown.
        effectAdapter.select(0);
    }

    public void setEditListener(MotionFragment.EditListener listener) {
        this.listener = listener;
    }

    public final void bindViews(View root) {
        backButton = root.findViewById(R.id.btnBack_glitch);
        saveButton = root.findViewById(R.id.btnSave_glitch);
        noneButton = root.findViewById(R.id.imvNone);
        effectList = root.findViewById(R.id.rcyGlitch);
        intensitySeekBar = root.findViewById(R.id.seekbarGlitch);
        contentLayout = root.findViewById(R.id.contentGlitch);

        // Takes adapterCallback, which onCreateView has already built.
        effectAdapter = new EffectAdapter(adapterCallback);

        previewWidth = getResources().getDisplayMetrics().widthPixels;
        // Screen height minus 180 dp, truncated to int; a 2340 px screen at density 2.0 gives 2340
        // - 360 = 1980.
        previewHeight = (int) (getResources().getDisplayMetrics().heightPixels  - dpToPixels(180));

        intensitySeekBar.setProgress(intensity);
        setupEffectList(effectList, effectAdapter);
        setUpEffectView();
    }
    @Override
    public void onStop() {
        super.onStop();
        // Called on effectView each time the fragment stops.
        effectView.release();
    }
}
