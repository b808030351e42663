/*
 * Each open call adds a panel fragment to containerId under a fixed tag and wires the caller's
 * listener to it; the caller later passes the panel's bitmap and that tag to process. process
 * saves the bitmap as a PNG in the app's private storage, removes the tagged panel and starts
 * CutActivity for a result, so CutActivity reads the picture from that file rather than from the
 * intent.
 */
package lib.editor.core.helper;

import android.content.Intent;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garreza.photo.activity.CutActivity;

import java.io.IOException;
import java.io.OutputStream;

import app.ui.editor.BlurFragment;
import app.ui.editor.MotionFragment;

/**
 * Runs a picture through the home screen's effect panels: opens the colour splash or motion panel
 * on it, in the activity's container, and hands the panel's result on to the cut-out screen.
 */
public class PhotoProcessor {
    public static final String BLUR_TAG = "blur_fragment";
    public static final String MOTION_TAG = "motion_fragment";

    public final FragmentActivity activity;
    public final int containerId;

    public PhotoProcessor(FragmentActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    /** BlurFragment in the given mode ("colorSplash": brushes the colours back onto a grey copy). */
    public void openColorSplash(String mode, Bitmap bitmap, BlurFragment.BlurListener listener) {
        BlurFragment fragment = BlurFragment.newInstance(mode);
        fragment.setBitmap(bitmap);
        fragment.setListener(listener);
        // Uses add rather than replace, so the panel lies over whatever the container already
        // shows.
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, BLUR_TAG).commitAllowingStateLoss();
    }

    public void openMotion(Bitmap bitmap, MotionFragment.MotionCallback callback) {
        MotionFragment fragment = MotionFragment.newInstance();
        fragment.setSourceBitmap(bitmap);
        fragment.setCallback(callback);
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, MOTION_TAG).commitAllowingStateLoss();
    }

    /**
     * Closes the panel with the tag and opens the cut-out screen (request requestCode) on the
     * result, handed over in the private file that screen reads.
     */
    public void process(Bitmap bitmap, String tag, int requestCode) {
        try (OutputStream out = activity.openFileOutput(CutActivity.TEMP_FILE, FragmentActivity.MODE_PRIVATE)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the panel stays open and CutActivity is not started.
            return;
        }
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A tag with no panel, such as one already closed, skips the removal and still starts
        // CutActivity.
        if (panel != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(panel).commitAllowingStateLoss();
        }
        activity.startActivityForResult(new Intent(activity, CutActivity.class), requestCode);
    }
}
