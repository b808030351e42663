/*
 * Runs a blur editing screen on a bitmap with three modes: focal (mode 0), motion (mode 1) and
 * radial (mode 2). onCreateView inflates the layout, binds the listeners, builds a BlurEffectView
 * scaled to the screen, renders mode thumbnails and pushes starting values. Each seek bar turns
 * its progress into a mode-specific value with scaleProgress or normalizeProgress and passes it to
 * the blur view. These pushes are throttled through one timestamp shared by all bars, and a final
 * push comes when the finger lifts. setSourceBitmap and setEditListener must be called before the
 * view is created, since onCreateView reads sourceBitmap and the back and save buttons report
 * through editListener.
 */
package app.ui.editor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garreza.photo.activity.FrameEditorActivity;
import com.garreza.photo.widgets.effect.BlurEffectView;
import com.makeramen.roundedimageview.RoundedImageView;

import app.ui.util.MatrixUtils;
import beautyroom.beauty.body.photoeditor.R;

/**
 * All view fields are assigned in onCreateView; the listener lambdas read them only when they
 * fire, so they must not run before that.
 */
public class BlurEffectFragment extends Fragment {
    /**
     * Gets onClose(true) from the back button and onSave with the rendered bitmap from the save
     * button; a null listener makes those taps throw.
     */
    public EditorToolFragment.OnEditListener editListener;
    public RelativeLayout effectLayout;
    /**
     * Read by setupBlurView and generatePreviews during onCreateView, and handed to the activity
     * again by the eraser button, so it must be set first.
     */
    public Bitmap sourceBitmap;
    /**
     * Stays null until setupBlurView runs. bindListeners runs earlier, which works only because
     * the handlers look this field up when a touch arrives, not when they are attached.
     */
    public BlurEffectView blurView;

    public ImageButton backButton;
    public ImageButton saveButton;
    public ImageButton eraserButton;

    /**
     * Created with no looper argument in onCreateView, so it posts to the thread that ran
     * onCreateView, and the preview work runs later, after that call finishes.
     */
    public Handler handler;
    public SeekBar distanceFocalSeek;
    public SeekBar fadeFocalSeek;
    public SeekBar sizeFocalSeek;
    public SeekBar hardnessFocalSeek;
    public SeekBar motionSeek;
    public SeekBar motionFadeSeek;
    public SeekBar motionAngleSeek;
    public SeekBar radialSeek;
    public SeekBar fadeRadialSeek;

    /**
     * Mode thumbnails: a tap selects the mode, and generatePreviews fills them with small renders
     * of each blur.
     */
    public RoundedImageView focalImage;
    public RoundedImageView motionImage;
    public RoundedImageView radiusImage;

    /**
     * Selection highlights, at most one visible after any mode tap, because hideMaskViews clears
     * all three first.
     */
    public RoundedImageView focalMask;
    public RoundedImageView motionMask;
    public RoundedImageView radialMask;

    public LinearLayout focalOptions;
    public LinearLayout motionOptions;
    public LinearLayout radialOptions;

    /**
     * These labels show the raw seek bar progress, not the scaled value sent to the blur view.
     */
    public TextView distanceFocalValue;
    public TextView fadeValue;
    public TextView sizeFocalValue;
    public TextView hardnessFocalValue;

    public TextView motionValue;
    public TextView motionAngleValue;
    public TextView radialValue;
    public TextView motionFadeValue;
    public TextView fadeRadialValue;

    /**
     * Returns a bare fragment; the caller still has to supply the bitmap and the listener before
     * it is shown.
     */
    public static BlurEffectFragment newInstance() {
        return new BlurEffectFragment();
    }

    // Time of the last applied seek bar change, used to throttle updates to every 250 ms
    public long lastUpdateTime = 0L;

    /**
     * The panels keep their layout space, so the editor area does not shift
     * when they toggle.
     */
    public final void hideOptionPanels() {
        focalOptions.setVisibility(View.INVISIBLE);
        motionOptions.setVisibility(View.INVISIBLE);
        radialOptions.setVisibility(View.INVISIBLE);
    }

    /**
     * Reports a close with true to the listener; the back button has no other action.
     */
    public void commitEdit() {
        editListener.onClose(true);
    }

    /**
     * Attaches every click and seek bar handler; runs before setupBlurView, so no handler may
     * touch blurView at bind time.
     */
    public final void bindListeners() {
        // getActivity is cast to FrameEditorActivity, so any other host throws ClassCastException.
        // The label "effect", the untouched source and the current render all go to
        // showBlurFragment.
        this.eraserButton.setOnClickListener((view) -> {
            ((FrameEditorActivity) getActivity()).showBlurFragment("effect", sourceBitmap, blurView.getBitmap());
        });
        this.backButton.setOnClickListener((view) -> {
            this.commitEdit();
        });

        this.saveButton.setOnClickListener((view) -> {
            editListener.onSave(blurView.getBitmap());
        });

        // wasHidden is read before hideOptionPanels clears all three panels. A second tap on the
        // same thumbnail leaves every panel hidden, while a tap on another thumbnail switches
        // panels. The mode and mask are set either way.
        this.focalImage.setOnClickListener((view) -> {
            this.hideMaskViews();
            boolean wasHidden = this.focalOptions.getVisibility() == View.INVISIBLE;
            this.hideOptionPanels();
            if (wasHidden) {
                this.focalOptions.setVisibility(View.VISIBLE);
            }

            this.blurView.setModeView(0);
            this.focalMask.setVisibility(View.VISIBLE);
        });
        this.radiusImage.setOnClickListener((view) -> {
            this.hideMaskViews();
            boolean wasHidden = this.radialOptions.getVisibility() == View.INVISIBLE;
            this.hideOptionPanels();
            if (wasHidden) {
                this.radialOptions.setVisibility(View.VISIBLE);
            }

            this.blurView.setModeView(2);
            this.radialMask.setVisibility(View.VISIBLE);
        });
        this.motionImage.setOnClickListener((view) -> {
            this.hideMaskViews();
            boolean wasHidden = this.motionOptions.getVisibility() == View.INVISIBLE;
            this.hideOptionPanels();
            if (wasHidden) {
                this.motionOptions.setVisibility(View.VISIBLE);
            }

            this.motionMask.setVisibility(View.VISIBLE);
            this.blurView.setModeView(1);
        });

        // The label follows every change, but the blur view is updated at most once per 250 ms.
        // Because lastUpdateTime is shared, an update from any bar also holds back the others.
        // Example: progress 70 sends 0 + 255 * 70 / 100 = 178.5.
        this.fadeFocalSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fadeValue.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    // setProgress calls from applyDefaults arrive with fromUser false, so they
                    // change only the label here.
                    if (fromUser) {
                        float value = scaleProgress(progress, 0, 255);
                        blurView.setFadeFocal(value);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touch-down restarts the window, so the first 250 ms of a drag update only the
                // label.
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies the final position without the throttle, so a value skipped during the
                // drag still reaches the blur view.
                int value = seekBar.getProgress();
                float progress = scaleProgress(value, 0, 255);
                blurView.setFadeFocal(progress);
                fadeValue.setText("" + value);
            }
        });

        // Uses the same setFadeFocal setter and 0 to 255 range as the focal fade bar, so both bars
        // write one value in the blur view.
        this.fadeRadialSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fadeRadialValue.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        float value = scaleProgress(progress, 0, 255);
                        blurView.setFadeFocal(value);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = seekBar.getProgress();
                float progress = scaleProgress(value, 0, 255);
                blurView.setFadeFocal(progress);
                fadeRadialValue.setText("" + value);
            }
        });

        this.sizeFocalSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeFocalValue.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        // Range 1 to 300: progress 0 sends 1.0 and progress 100 sends 300.0.
                        float size = scaleProgress(progress, 1, 300);
                        blurView.setSizeFocal(size);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = seekBar.getProgress();
                float progress = scaleProgress(value, 1, 300);
                blurView.setSizeFocal(progress);
                sizeFocalValue.setText("" + value);
            }
        });

        this.hardnessFocalSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hardnessFocalValue.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        // Maps one to one for progress 0 to 100, so progress 40 sends 40.0.
                        float hardness = scaleProgress(progress, 0, 100);
                        blurView.setHardness(hardness);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = seekBar.getProgress();
                float progress = scaleProgress(value, 0, 100);
                blurView.setHardness(progress);
                hardnessFocalValue.setText("" + value);
            }
        });

        this.distanceFocalSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                distanceFocalValue.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        // A very small range: progress 25 sends 0.002 * 25 / 100 = 0.0005, and
                        // progress 100 sends 0.002.
                        float distance = scaleProgress(progress, 0, 0.002f);
                        blurView.setBlurFocal(distance);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = seekBar.getProgress();
                float progress = scaleProgress(value, 0, 0.002f);
                blurView.setBlurFocal(progress);
                distanceFocalValue.setText("" + value);
            }
        });

        this.motionFadeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                motionFadeValue.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    // This bar has no fromUser check, so a setProgress call also pushes a fade
                    // value whenever the throttle window allows it.
                    float fade = scaleProgress(progress, 0, 255);
                    blurView.setFadeFocal(fade);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = seekBar.getProgress();
                float progress = scaleProgress(value, 0, 255);
                blurView.setFadeFocal(progress);
            }
        });

        this.motionSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                motionValue.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        // With min 0 and max 1 this is progress / 100, so 25 sends 0.25. The raw
                        // progress goes along as the second argument.
                        float distance = normalizeProgress(progress, 0, 1);
                        blurView.setMotionBlur(distance, progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = seekBar.getProgress();
                float progress = normalizeProgress(value, 0, 1);
                blurView.setMotionBlur(progress, value);
                motionValue.setText("" + value);
            }
        });

        this.radialSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                radialValue.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        // Progress 50 sends 0 + 0.1 * 50 / 100 = 0.05.
                        float radius = scaleProgress(progress, 0, 0.1f);
                        blurView.setValueBlurRadius(radius);
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = seekBar.getProgress();
                float progress = scaleProgress(value, 0, 0.1f);
                blurView.setValueBlurRadius(progress);
                radialValue.setText("" + value);
            }
        });
        this.bindMotionAngleListener();
    }

    /**
     * The angle range is half of blurView.getDistanceMotion(), read at each event, so one bar
     * position gives a different angle once the motion strength changes. Example: if that distance
     * is 40, progress 50 sends 20 * 50 / 100 = 10.
     */
    public final void bindMotionAngleListener() {
        this.motionAngleSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                motionAngleValue.setText("" + progress);
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (fromUser) {
                        float angle = scaleProgress(progress, 0, blurView.getDistanceMotion() / 2.0F);
                        blurView.setAngleMotion(angle);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = seekBar.getProgress();
                float progress = scaleProgress(value, 0, blurView.getDistanceMotion() / 2.0F);
                blurView.setAngleMotion(progress);
                motionAngleValue.setText("" + value);
            }
        });
    }

    /**
     * Keeps 156 dp of the display height for the controls and builds the view's matrix with
     * MatrixUtils.fitCenter from the bitmap, the display width and the rest of the height.
     * Example: a 2000 px display at density 2.75 gives 2000 - 429 = 1571 px.
     */
    public final void setupBlurView() {
        this.blurView = new BlurEffectView(getContext(), sourceBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        int displayHeight = getResources().getDisplayMetrics().heightPixels;
        int targetHeight = (int) (displayHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 156.0F, getResources().getDisplayMetrics()));

        Matrix matrix = MatrixUtils.fitCenter(sourceBitmap, getResources().getDisplayMetrics().widthPixels, targetHeight);
        blurView.setMatrixSetup(matrix);
        effectLayout.addView(blurView);
    }

    /**
     * The thumbnails render later on the handler's thread, but the focal mask is shown at once, so
     * the focal thumbnail starts highlighted.
     */
    public final void generatePreviews() {
        // Renders a small preview of each blur mode into its thumbnail
        handler.post(new Runnable() {
            @Override
            public void run() {
                Matrix matrix = new Matrix();

                // Each side is divided by 4 with integer division, so 1080x1440 becomes 270x360. A
                // side shorter than 4 px gives 0, which createScaledBitmap rejects with
                // IllegalArgumentException.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth() / 4, sourceBitmap.getHeight() / 4, false);

                // One preview view is reused for all three modes; each pass sets a mode and a
                // value at progress 50, invalidates, and reads getBitmap into one thumbnail.
                BlurEffectView previewView = new BlurEffectView(getContext(), scaledBitmap, scaledBitmap.getWidth(), scaledBitmap.getHeight());
                // An identity matrix, unlike the fit-center matrix on the main blur view.
                previewView.setMatrixSetup(matrix);

                previewView.setModeView(0);
                // Progress 50 gives 0.001 focal distance here, 0.5 motion strength below and 0.05
                // radial radius further down.
                previewView.setBlurFocal(scaleProgress(50, 0, 0.002f));
                previewView.invalidate();
                focalImage.setImageBitmap(previewView.getBitmap());

                previewView.setModeView(1);
                previewView.setMotionBlur(normalizeProgress(50, 0, 1), 50);
                previewView.invalidate();
                motionImage.setImageBitmap(previewView.getBitmap());

                previewView.setModeView(2);
                previewView.setValueBlurRadius(scaleProgress(50, 0, 0.1f));
                previewView.invalidate();
                radiusImage.setImageBitmap(previewView.getBitmap());
            }
        });
        hideMaskViews();
        focalMask.setVisibility(View.VISIBLE);
    }

    /**
     * Called before each mode selection and in generatePreviews, so the caller then shows exactly
     * one mask.
     */
    public final void hideMaskViews() {
        focalMask.setVisibility(View.INVISIBLE);
        radialMask.setVisibility(View.INVISIBLE);
        motionMask.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets each bar to a start position and pushes the matching value straight into blurView,
     * because most seek listeners skip the blur update when fromUser is false. The motion and
     * radial fade bars only get a position and label here. blurView must already exist, so this
     * runs after setupBlurView.
     */
    public final void applyDefaults() {
        this.motionSeek.setProgress(25);
        float motionStrength = normalizeProgress(25, 0, 1);
        blurView.setMotionBlur(motionStrength, 25);
        motionValue.setText("25");

        this.motionFadeSeek.setProgress(70);
        motionFadeValue.setText("70");

        this.motionAngleSeek.setProgress(0);
        // With progress 0 the angle is 0 whatever getDistanceMotion returns; it is read after
        // setMotionBlur, so the range reflects the strength just set.
        float motionAngle = scaleProgress(0, 0, blurView.getDistanceMotion() / 2.0F);
        blurView.setAngleMotion(motionAngle);
        motionAngleValue.setText("0");

        this.radialSeek.setProgress(50);
        float radius = scaleProgress(50, 0, 0.1f);
        blurView.setValueBlurRadius(radius);
        radialValue.setText("50");

        this.fadeRadialSeek.setProgress(70);
        fadeRadialValue.setText("70");

        this.distanceFocalSeek.setProgress(25);
        float distance = scaleProgress(25, 0, 0.002f);
        blurView.setBlurFocal(distance);
        distanceFocalValue.setText("25");

        // This is the last setFadeFocal call here, so the shared fade value ends at 0 + 255 * 70 /
        // 100 = 178.5.
        this.fadeFocalSeek.setProgress(70);
        float fadeFocal = scaleProgress(70, 0, 255);
        blurView.setFadeFocal(fadeFocal);
        fadeValue.setText("70");

        this.sizeFocalSeek.setProgress(25);
        float sizeFocal = scaleProgress(25, 1, 300);
        blurView.setSizeFocal(sizeFocal);
        sizeFocalValue.setText("25");

        this.hardnessFocalSeek.setProgress(25);
        float hardnessFocal = scaleProgress(25, 0, 100);
        blurView.setHardness(hardnessFocal);
        hardnessFocalValue.setText("25");
    }

    // Maps a 0-100 progress value linearly onto [min, max]
    public float scaleProgress(int progress, float min, float max) {
        // Stays within [min, max] only for progress from 0 to 100. For example, (25, 1, 300) gives 75.75.
        return (min + (max - min) * progress / 100.0F);
    }

    /**
     * The order below matters: the views are found before bindListeners attaches handlers,
     * setupBlurView creates blurView before applyDefaults uses it, and generatePreviews needs
     * sourceBitmap.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with container's context rather than the inflater passed in, so container must
        // be non-null here.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.effect_fragment, container, false);

        this.effectLayout = view.findViewById(R.id.layout);
        this.distanceFocalSeek = view.findViewById(R.id.DistanceFocal);
        this.fadeFocalSeek = view.findViewById(R.id.fadeFocal);
        this.sizeFocalSeek = view.findViewById(R.id.sizeFocal);
        this.hardnessFocalSeek = view.findViewById(R.id.hardnessFocal);
        this.motionSeek = view.findViewById(R.id.seekBarMotion);
        this.motionFadeSeek = view.findViewById(R.id.seekBarMotionFade);
        this.motionAngleSeek = view.findViewById(R.id.seekBarMotionAngle);
        this.radialSeek = view.findViewById(R.id.seekBarRadial);
        this.fadeRadialSeek = view.findViewById(R.id.fadeRadial);
        this.focalImage = view.findViewById(R.id.imvFocal);
        this.motionImage = view.findViewById(R.id.imvMotion);
        this.radiusImage = view.findViewById(R.id.imvRadius);
        this.focalMask = view.findViewById(R.id.maskFocal);
        this.motionMask = view.findViewById(R.id.maskMotion);
        this.radialMask = view.findViewById(R.id.maskRadial);
        this.focalOptions = view.findViewById(R.id.optionFocal);
        this.motionOptions = view.findViewById(R.id.optionMotion);
        this.radialOptions = view.findViewById(R.id.optionRadial);
        this.distanceFocalValue = view.findViewById(R.id.textValueDistanceFocal);
        this.sizeFocalValue = view.findViewById(R.id.textValuesizeFocal);
        this.hardnessFocalValue = view.findViewById(R.id.textValuehardnessFocal);
        this.fadeValue = view.findViewById(R.id.textValueFade);
        this.motionValue = view.findViewById(R.id.textValueseekBarMotion);
        this.motionAngleValue = view.findViewById(R.id.textValueseekBarMotionAngle);
        this.motionFadeValue = view.findViewById(R.id.textValueseekBarMotionFade);
        this.radialValue = view.findViewById(R.id.textValueseekBarRadial);
        this.fadeRadialValue = view.findViewById(R.id.textValuefadeRadial);
        this.backButton = view.findViewById(R.id.btnBack);
        this.saveButton = view.findViewById(R.id.btnSave);

        this.eraserButton = view.findViewById(R.id.btnEraser);

        this.handler = new Handler();
        this.bindListeners();
        this.setupBlurView();
        this.generatePreviews();
        this.applyDefaults();

        return view;
    }

    /**
     * Must be called before the view is created; passes the bitmap's own width and height to
     * createScaledBitmap and stores what it returns.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
    }

    public void setEditListener(EditorToolFragment.OnEditListener listener) {
        this.editListener = listener;
    }

    /**
     * Same linear formula as scaleProgress. It is called only with min 0 and max 1, which turns
     * progress into a fraction: 25 becomes 0.25 and 50 becomes 0.5.
     */
    public float normalizeProgress(int progress, float min, float max) {
        return (min + (max - min) * progress / 100.0F);
    }
}
