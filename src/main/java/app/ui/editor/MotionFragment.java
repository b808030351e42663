/*
 * Lets the user build a motion effect on a bitmap and returns the result through MotionCallback.
 * The caller sets the source bitmap and callback through the setters before the view is created.
 * onCreateView scales the bitmap to fit between the header and the footer and hosts it in a
 * MotionView. The seek bar sets the image count, with a floor of 1 and a start of 5. When the
 * MotionView reports that editing ended, the footer and eraser appear. The eraser writes the
 * cropped bitmap to a private file and starts CutActivity; its result is read back from that same
 * file into the MotionView. Apply reports the edited bitmap, or a dismissal if nothing was edited.
 */
package app.ui.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import beautyroom.beauty.body.photoeditor.R;

import com.garreza.photo.activity.CutActivity;

import app.photo.editor.util.BitmapUtils;
import app.util.MotionView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MotionFragment extends Fragment implements View.OnClickListener, MotionView.MotionViewListener {
    public FragmentActivity activity;
    /**
     * Must be set before onCreateView, which replaces it with a resized copy sized to the screen.
     */
    public Bitmap sourceBitmap;
    /**
     * May be null and is cleared in onDetach, so every use checks it first.
     */
    public MotionCallback callback;
    public View rootView;

    public ImageButton applyButton;
    public LinearLayout footer;
    public AppCompatSeekBar seekBar;
    public TextView countText;
    public LinearLayout linearLayout;
    public LinearLayout.LayoutParams motionViewParams;

    public MotionView motionView;

    /**
     * Progress 0 or 1 both set a count of 1, so the MotionView never gets fewer than one image.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress <= 1) {
                countText.setText(String.valueOf(1));
                motionView.setImageCount(1);
            } else {
                countText.setText(String.valueOf(progress));
                motionView.setImageCount(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * The arguments bundle is empty; the bitmap and callback are supplied through the setters
     * instead.
     */
    public static MotionFragment newInstance() {
        MotionFragment fragment = new MotionFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reports dismissal with true, while cancel and an unedited apply report false.
     */
    public void handleBack() {
        if (callback != null) {
            callback.onMotionDismissed(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        rootView = inflater.inflate(R.layout.fragment_motion, container, false);

        applyButton = rootView.findViewById(R.id.button_apply_action);
        rootView.findViewById(R.id.button_cancel_action).setOnClickListener(this);
        rootView.findViewById(R.id.btnReset).setOnClickListener(this);
        rootView.findViewById(R.id.btnEraser).setOnClickListener(this);

        linearLayout = rootView.findViewById(R.id.linear);
        FrameLayout applyHeader = rootView.findViewById(R.id.apply_header);
        footer = rootView.findViewById(R.id.footer);

        seekBar = rootView.findViewById(R.id.seekBar);
        countText = rootView.findViewById(R.id.tvCount);

        seekBar.setOnSeekBarChangeListener(seekBarListener);

        applyButton.setOnClickListener(this);
        Toast.makeText(activity, getResources().getString(R.string.toast_draw), Toast.LENGTH_LONG).show();

        int displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        int displayHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        int toolbarHeight = (int) getResources().getDimension(R.dimen.header_height);
        int supportFooterHeight = (int) getResources().getDimension(R.dimen.header_height);
        // Fits the bitmap into the full width and the height left after the two bars, both of
        // which use header_height.
        sourceBitmap = BitmapUtils.resize(sourceBitmap, displayWidth, displayHeight - supportFooterHeight - toolbarHeight);

        // Center the scaled bitmap between the header and the footer
        int verticalGap = (displayHeight - supportFooterHeight - toolbarHeight - sourceBitmap.getHeight()) / 2;
        // For example, a
        // 1080x1920 display, two 150 px bars and a 1080x1200 bitmap give (1920 - 300 - 1200) / 2 =
        // 210 vertically and 0 horizontally.
        int horizontalGap = (displayWidth - sourceBitmap.getWidth()) / 2;

        motionView = new MotionView(getContext(), sourceBitmap, this);
        motionViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // The top and bottom margins are the same. With the numbers from the example above, each
        // is 210 + 150 = 360 px.
        motionViewParams.setMargins(horizontalGap, verticalGap + toolbarHeight, horizontalGap, verticalGap + toolbarHeight);
        linearLayout.addView(motionView, motionViewParams);

        // The header is raised above the MotionView that was just added after it.
        applyHeader.bringToFront();

        // The footer stays hidden until onEditingEnded.
        footer.setVisibility(View.INVISIBLE);
        // setProgress runs the listener when the value changes, and the listener sets the count on
        // motionView, so this must come after motionView is created.
        seekBar.setProgress(5);
        countText.setText("5");

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2312 is the request code the eraser passes to startActivityForResult, and the file name
        // matches the one the eraser writes before launching.
        if (requestCode == 2312 && resultCode == Activity.RESULT_OK && data != null) {
            if (motionView != null) {
                try (FileInputStream stream = activity.openFileInput("tmp191119")) {
                    Bitmap cropBitmap = BitmapFactory.decodeStream(stream);
                    motionView.setCroppedBitmap(cropBitmap);
                } catch (IOException e) {
                    // A read error is only printed, and the MotionView keeps its previous cropped
                    // bitmap.
                    e.printStackTrace();
                }
            }
        }
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    public void setCallback(MotionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping these references lets the null checks in onClick and handleBack stop late
        // clicks from reaching a released view or callback.
        callback = null;
        motionView = null;
        rootView = null;
    }

    @Override
    public void onEditingEnded() {
        // Called by the MotionView when the user finishes drawing; it shows the eraser button and
        // the seek-bar footer.
        rootView.findViewById(R.id.btnEraser).setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_apply_action:
                if (motionView == null) {
                    return;
                }

                // With no edits, apply acts like cancel and reports a dismissal with false.
                if (motionView.isEdited()) {
                    Bitmap bitmap = motionView.getEditedBitmap();

                    if (callback != null) {
                        callback.onMotionApplied(bitmap);
                    }
                } else if (callback != null) {
                    callback.onMotionDismissed(false);
                }
                break;
            case R.id.button_cancel_action:
                if (callback != null) {
                    callback.onMotionDismissed(false);
                }
                break;
            case R.id.btnReset:
                if (motionView != null) {
                    motionView.reset();

                    // Resetting hides the footer again until the next onEditingEnded.
                    rootView.findViewById(R.id.footer).setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.btnEraser:
                if (motionView != null) {
                    Bitmap cropBitmap = motionView.getCroppedBitmap();
                    ArrayList<Point> points = (ArrayList) motionView.getPointsList();

                    // Pass the cropped bitmap to CutActivity through a private temp file
                    try (FileOutputStream stream = activity.openFileOutput("tmp191119", FragmentActivity.MODE_PRIVATE)) {
                        // On a write error CutActivity is not launched. PNG ignores the quality
                        // value of 100.
                        if (!cropBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                            return;
                        }

                        stream.flush();
                    } catch (Exception e) {
                        return;
                    }

                    // CutActivity gets the crop path, the MotionView's points and its bounds. The
                    // result comes back to onActivityResult under request code 2312.
                    Intent intent = new Intent(activity, CutActivity.class);
                    intent.putParcelableArrayListExtra("crop_path", points);
                    intent.putExtra("from", 999);
                    intent.putParcelableArrayListExtra("points", motionView.getListPoint());
                    intent.putExtra("boundLeft", motionView.getBoundLeft());
                    intent.putExtra("boundTop", motionView.getBoundTop());
                    startActivityForResult(intent, 2312);
                }
                break;
        }
    }

    /**
     * onMotionDismissed receives true from handleBack and false from cancel or an unedited apply.
     * onMotionApplied receives the MotionView's edited bitmap.
     */
    public interface MotionCallback {
        void onMotionDismissed(boolean isPanel);
        void onMotionApplied(Bitmap bitmap);
    }

    /** The glitch tool's listener: told the edited picture on Save, or that editing was left on Back. */
    public interface EditListener {
        void onEdited(Bitmap bitmap);

        void onCancel(boolean canceled);
    }
}
