/*
 * Builds the cut-out eraser tool panel: size and hardness sliders, undo and redo buttons, and
 * three mode selectors (eraser, redraw, zoom). newInstance puts the starting slider values into
 * the arguments, onCreate reads them, and onCreateView applies them before it wires each click and
 * slider event to the EraserListener and each undo or redo tap to the EraserCallback. A local
 * broadcast, received while the view exists, swaps which listener action the eraser and redraw
 * controls send. setListener must run before the view is built, because onCreateView itself calls
 * listener.setEraseMode through selectEraser without a null check.
 */
package app.ui.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.view.eraser.EraserCallback;
import app.ui.view.eraser.EraserView;
import app.ui.view.eraser.ToolPanel;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import beautyroom.beauty.body.photoeditor.R;

public class CutEraserFragment extends Fragment implements EraserView, ToolPanel {
    /**
     * Gets undo and redo taps; while it is null those buttons do nothing.
     */
    public EraserCallback callback;
    /**
     * Gets mode, slider and touch-end events; it must be non-null from onCreateView onward.
     */
    public EraserListener listener;
    public View rootView;
    public SeekBar sizeSeekBar;
    public TextView sizeCountText;
    public SeekBar hardnessSeekBar;
    public TextView hardnessCountText;
    public ImageView undoButton;
    public ImageView redoButton;

    public ImageButton zoomButton;
    public ImageButton eraserButton;
    public ImageButton redrawButton;

    public LinearLayout zoomLayout;
    public LinearLayout eraserLayout;
    public LinearLayout redrawLayout;

    /**
     * Read from the arguments in onCreate; both stay 0 when the fragment was created without
     * arguments.
     */
    public int initialSize;
    public int initialHardness;
    /**
     * The activity captured in onCreate; the same instance is used to register and to unregister
     * the receiver, so both calls reach the same LocalBroadcastManager.
     */
    public FragmentActivity context;
    public ToggleReceiver toggleReceiver;


    /**
     * Stores the values in the argument bundle rather than in fields, so a fragment the system
     * re-creates still gets them in onCreate.
     */
    public static CutEraserFragment newInstance(int size, int hardness) {

        CutEraserFragment fragment = new CutEraserFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate.
        args.putInt("size", size);
        args.putInt("hardness", hardness);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears all three highlights, which also turns erase mode back on, then highlights only the
     * eraser.
     */
    public void selectEraser() {
        resetSelection();
        eraserButton.setSelected(true);
    }

    public final void bindSeekBarListeners() {
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so any later setProgress call also updates the label and
                // reaches the listener.
                sizeCountText.setText(String.valueOf(progress));
                listener.setSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sent once when the drag ends, unlike setSize, which is sent on each progress
                // change.
                listener.onSizeTouchEnd();
            }
        });
        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hardnessCountText.setText(String.valueOf(progress));
                listener.setHardness(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onHardnessTouchEnd();
            }
        });
    }


    public void selectRedraw() {
        resetSelection();
        redrawButton.setSelected(true);
    }

    /**
     * Called last in onCreateView and undone in onDestroyView, so one receiver is live for each
     * created view.
     */
    public final void registerToggleReceiver() {
        toggleReceiver = new ToggleReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("toggle-broadcastintent");
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.toggleReceiver, filter);
    }


    /**
     * Each select method starts here; erase mode is restored on every reset and only selectZoom
     * turns it off again afterwards.
     */
    public void resetSelection() {
        redrawButton.setSelected(false);
        eraserButton.setSelected(false);
        zoomButton.setSelected(false);
        listener.setEraseMode(true);
    }

    public void selectZoom() {
        resetSelection();
        zoomButton.setSelected(true);
        listener.setEraseMode(false);
        // Undo and redo are switched off while zooming.
        setUndoEnabled(false);
        setRedoEnabled(false);
    }

    @Override
    public void showZoomInIcon() {
        // zoomButton is null until onCreateView runs, so an earlier call is ignored.
        if (zoomButton != null) {
            zoomButton.setImageResource(R.drawable.ic_zoom_in);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.cut_eraser_fragment, container, false);
        hardnessCountText = rootView.findViewById(R.id.tvHardnessCount);
        sizeCountText = rootView.findViewById(R.id.tvSizeCount);
        sizeSeekBar = rootView.findViewById(R.id.seekbar_size_cut);
        hardnessSeekBar = rootView.findViewById(R.id.seekbar_hardness_cut);
        tintSeekBar(sizeSeekBar);
        tintSeekBar(hardnessSeekBar);
        // Progress is set before bindSeekBarListeners runs, so these starting values are shown but
        // not sent to the listener.
        sizeSeekBar.setProgress(initialSize);
        hardnessSeekBar.setProgress(initialHardness);
        sizeCountText.setText(String.valueOf(initialSize));
        hardnessCountText.setText(String.valueOf(initialHardness));
        undoButton = rootView.findViewById(R.id.btn_eraser_undo_cut);
        redoButton = rootView.findViewById(R.id.btn_eraser_redo_cut);
        eraserLayout = rootView.findViewById(R.id.layout_eraser);
        redrawLayout = rootView.findViewById(R.id.layout_redraw);
        zoomLayout = rootView.findViewById(R.id.layout_zoom);
        zoomButton = rootView.findViewById(R.id.btn_zoom_cut);
        eraserButton = rootView.findViewById(R.id.btn_eraser_cut);
        redrawButton = rootView.findViewById(R.id.btn_redraw_cut);


        // select eraser on start
        selectEraser();
        // Both start disabled; only setUndoEnabled and setRedoEnabled turn them on.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.undo();
                }
            }
        });
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.redo();
                }
            }
        });
        // Repeated here because setListener may have run before the view existed, when
        // setUndoEnabled and setRedoEnabled ignore their calls.
        if (listener != null) {
            listener.attachView(this);
        }

        // The layout and its button get the same handler, so a tap on either selects the mode; the
        // listener is told before the highlight changes.
        eraserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEraserSelected();
                selectEraser();
            }
        });

        redrawLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRedrawSelected();
                selectRedraw();
            }
        });

        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEraserSelected();
                selectEraser();
            }
        });
        redrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRedrawSelected();
                selectRedraw();
            }
        });
        zoomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectZoom();
            }
        });
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectZoom();
            }
        });

        // Bound only after the starting progress is set, then the receiver is registered last.
        bindSeekBarListeners();
        registerToggleReceiver();
        return rootView;
    }

    /**
     * SRC_ATOP recolours only the drawable's visible pixels; the thumb is tinted only on API 16
     * and above, where SeekBar.getThumb exists.
     */
    public final void tintSeekBar(SeekBar seekBar) {
        int color = getResources().getColor(R.color.button_tint);
        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void setRedoEnabled(boolean isEnabled) {
        // Null until onCreateView runs, so calls made earlier are ignored.
        if (redoButton != null) {
            redoButton.setEnabled(isEnabled);
        }
    }

    @Override
    public void setUndoEnabled(boolean isEnabled) {
        if (undoButton != null) {
            undoButton.setEnabled(isEnabled);
        }
    }

    public void setListener(EraserListener eraserListener) {
        listener = eraserListener;
        // Dereferences the argument at once, so passing null throws a NullPointerException.
        listener.attachView(this);
    }

    public void setCallback(EraserCallback eraserCallback) {
        callback = eraserCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was made without newInstance; the starting values then stay 0.
        if (getArguments() != null) {
            initialSize = getArguments().getInt("size");
            initialHardness = getArguments().getInt("hardness");
        }
        context = getActivity();
    }

    @Override
    public void onDestroyView() {
        // Unregisters with the context captured in onCreate, the one used at registration.
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(toggleReceiver);
        super.onDestroyView();
    }


    public class ToggleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the "isToggle" extra counts as false and restores the normal
            // mapping.
            if (intent != null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("toggle-broadcastintent")) {
                boolean toggle = intent.getBooleanExtra("isToggle", false);
                setToggleState(toggle);
            }
        }
    }

    // When toggled, the eraser and redraw controls swap their actions
    public void setToggleState(boolean toggle) {
        // Swapped mapping: tapping redraw sends onEraserSelected but still highlights redraw, and
        // tapping eraser sends onRedrawSelected but still highlights eraser.
        if (toggle) {
            redrawButton.setOnClickListener(view -> {
                listener.onEraserSelected();
                selectRedraw();
            });

            redrawLayout.setOnClickListener(view -> {
                listener.onEraserSelected();
                selectRedraw();
            });

            eraserButton.setOnClickListener(view -> {
                listener.onRedrawSelected();
                selectEraser();
            });
            eraserLayout.setOnClickListener(view -> {
                listener.onRedrawSelected();
                selectEraser();
            });
        } else {
            // Normal mapping, the same as the handlers set in onCreateView.
            eraserLayout.setOnClickListener(view -> {
                listener.onEraserSelected();
                selectEraser();
            });

            redrawLayout.setOnClickListener(view -> {
                listener.onRedrawSelected();
                selectRedraw();
            });

            eraserButton.setOnClickListener(view -> {
                listener.onEraserSelected();
                selectEraser();
            });
            redrawButton.setOnClickListener(view -> {
                listener.onRedrawSelected();
                selectRedraw();

            });
        }

        // Re-clicks the highlighted control so the listener gets its new action at once; for
        // example, with eraser highlighted and toggle true, onRedrawSelected is sent and eraser
        // stays highlighted. When zoom is highlighted neither test passes, so redraw is clicked
        // and zoom mode ends.
        if (eraserButton.isSelected()) {
            eraserButton.performClick();
            return;
        }
        redrawButton.performClick();


    }

    /**
     * Events the fragment sends to whoever performs the erasing.
     */
    public interface EraserListener {
        void onEraserSelected();

        void onRedrawSelected();

        /**
         * Called with true on every selection reset and with false only from selectZoom.
         */
        void setEraseMode(boolean erasing);

        void setSize(int size);

        void setHardness(int hardness);

        void onSizeTouchEnd();

        void onHardnessTouchEnd();

        /**
         * Receives this fragment, from both setListener and onCreateView.
         */
        void attachView(EraserView view);


    }

}
