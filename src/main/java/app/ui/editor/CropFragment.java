/*
 * Hosts an interactive crop view over a supplied bitmap and reports the chosen rectangle, or a
 * cancellation, through a callback. The host sets the bitmap and callback before the fragment
 * starts. onStart then builds a CropView sized to the screen, centers it in the container, wires
 * eleven mode buttons plus ok, apply and cancel to one shared listener, and selects mode 0. Clicks
 * pass through ButtonClickListener to myClickHandler, which turns a button id into a CropView mode
 * and highlights that button, or confirms or cancels. The active flag, set in onStart, keeps
 * confirm and cancel silent until then.
 */
package app.ui.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.crop.view.CropView;
import beautyroom.beauty.body.photoeditor.R;

public class CropFragment extends Fragment {
    /**
     * Called with no null check, so setCropCallback must run before any confirm or cancel click.
     */
    public CropCallback callback;
    public Context context;
    /**
     * Passed to the CropView built in onStart, so setSourceBitmap must run before the fragment
     * starts.
     */
    public Bitmap sourceBitmap;
    /**
     * Reset to null on every onStart and passed to the CropView constructor as it is.
     */
    public String imagePath;
    public CropView cropView;
    /**
     * Index i matches CropView mode i as set in myClickHandler; the array is null until onStart
     * fills it.
     */
    public Button[] buttons; // crop option buttons
    /**
     * Starts false and only onStart sets it; the shown code never sets it back to false.
     */
    public boolean active = false;
    /**
     * One instance serves every button and forwards each click to myClickHandler.
     */
    public View.OnClickListener clickListener = new ButtonClickListener();

    /**
     * onCrop receives the frame edges read from CropView's position getters, in left, top, right,
     * bottom order.
     */
    public interface CropCallback {
        void onCrop(int left, int top, int right, int bottom);
        void onCancel();
    }

    public final void cancelCrop() {
        if (active) {
            callback.onCancel();
        }
    }

    /**
     * The edges are read from cropView at click time, so they reflect the frame as currently
     * dragged.
     */
    public final void confirmCrop() {
        if (active) {
            callback.onCrop(
                    cropView.getLeftPos(),
                    cropView.getTopPos(),
                    cropView.getRightPos(),
                    cropView.getBottomPos());
        }
    }

    /**
     * Unlike cancelCrop, this skips the active check, so it reaches the callback even before
     * onStart; the callback must already be set.
     */
    public void cancelCropUnchecked() {
        callback.onCancel();
    }

    public CropFragment() {
        // Required empty public constructor
    }

    /**
     * Two delayed scrolls wait for layout, since a child's measured width is 0 until it is
     * measured: at 500 ms the footer strip moves right, and at 1500 ms it returns to the left
     * edge.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.fragment_crop, container, false);
        HorizontalScrollView scrollView = root.findViewById(R.id.horizontalScrollView);
        LinearLayout llScroll = root.findViewById(R.id.ll_fragment_crop_footer);

        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The scroll distance is the first footer child's width; a 300 px first child
                // scrolls the strip to x = 300.
                int firstWidth = llScroll.getChildAt(0).getMeasuredWidth();
                scrollView.scrollTo(firstWidth, 0);
            }
        }, 500);

        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
            }
        }, 1500);
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cached here because onStart passes it to the CropView constructor.
        context = getContext();
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    public void setCropCallback(CropCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Resets all eleven buttons to black_50, then colors the one at index with bg_main2. index
     * must be 0 to 10, and buttons must already be filled by onStart.
     */
    public void highlightButton(int index) {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setTextColor(ContextCompat.getColor(getContext(), R.color.black_50));
        }

        buttons[index].setTextColor(ContextCompat.getColor(getContext(), R.color.bg_main2));
    }

    /**
     * button1 to button11 map to modes 0 to 10, and the same index is highlighted; for example
     * button4 sets mode 3 and highlights buttons[3]. Unknown ids do nothing.
     */
    public void myClickHandler(View v) {
        int id = v.getId();
        if (id == R.id.button1) {
            cropView.setMode(0);
            highlightButton(0);
        } else if (id == R.id.button2) {
            cropView.setMode(1);
            highlightButton(1);
        } else if (id == R.id.button3) {
            cropView.setMode(2);
            highlightButton(2);
        } else if (id == R.id.button4) {
            cropView.setMode(3);
            highlightButton(3);
        } else if (id == R.id.button5) {
            cropView.setMode(4);
            highlightButton(4);
        } else if (id == R.id.button6) {
            cropView.setMode(5);
            highlightButton(5);
        } else if (id == R.id.button7) {
            cropView.setMode(6);
            highlightButton(6);
        } else if (id == R.id.button8) {
            cropView.setMode(7);
            highlightButton(7);
        } else if (id == R.id.button9) {
            cropView.setMode(8);
            highlightButton(8);
        } else if (id == R.id.button10) {
            cropView.setMode(9);
            highlightButton(9);
        } else if (id == R.id.button11) {
            cropView.setMode(10);
            highlightButton(10);
        } else if (id ==  R.id.button_ok || id == R.id.button_apply_action) {
            confirmCrop();
        } else if (id ==  R.id.button_cancel_action) {
            cancelCrop();
        }

    }

    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            myClickHandler(v);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        imagePath = null;

        // Set before the early return, so a restart that keeps the existing view still enables
        // confirm and cancel.
        active = true;
        // A restart keeps the crop view of this fragment's view, with its mode and frame.
        if (cropView != null && cropView.getParent() == requireView().findViewById(R.id.crop_view_container)) {
            return;
        }

        // The area is the full display width, and the height minus 156 raw pixels; a 1080 x 2340
        // display gives 1080 x 2184.
        int areaWidth = getResources().getDisplayMetrics().widthPixels;
        int areaHeight = getResources().getDisplayMetrics().heightPixels - 56 - 100;

        cropView = new CropView(context, imagePath, areaWidth, areaHeight, sourceBitmap, 1);
        RelativeLayout viewContainer = requireView().findViewById(R.id.crop_view_container);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Both rules center the crop view in the container, in each direction.
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        viewContainer.addView(cropView, imageParams );

        // Rebuilt together with each new CropView, so highlightButton always targets the buttons
        // in the current view.
        buttons = new Button[11];
        buttons[0] = requireView().findViewById(R.id.button1);
        buttons[1] = requireView().findViewById(R.id.button2);
        buttons[2] = requireView().findViewById(R.id.button3);
        buttons[3] = requireView().findViewById(R.id.button4);
        buttons[4] = requireView().findViewById(R.id.button5);
        buttons[5] = requireView().findViewById(R.id.button6);
        buttons[6] = requireView().findViewById(R.id.button7);
        buttons[7] = requireView().findViewById(R.id.button8);
        buttons[8] = requireView().findViewById(R.id.button9);
        buttons[9] = requireView().findViewById(R.id.button10);
        buttons[10] = requireView().findViewById(R.id.button11);

        for (Button b: buttons) {
            b.setOnClickListener(clickListener);
        }

        // The ok, apply and cancel buttons share the mode buttons' listener; myClickHandler tells
        // them apart by id.
        requireView().findViewById(R.id.button_ok).setOnClickListener(clickListener);
        requireView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);
        requireView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);
        // A new crop view begins in mode 0 with the first button highlighted.
        highlightButton(0);
        cropView.setMode(0);
    }
}
