/*
 * handleResult drives the callback in a fixed order on the calling thread: start, path lookup,
 * end, then the ready call only when a path was found. setCallback must run first, since callback
 * is used without a null check.
 */
package lib.common.core.media.image.util.picker;

import android.app.Activity;
import android.content.Intent;

import photo.editor.core.util.PathUtils;

/**
 * Turns a gallery pick into a readable image file: the callback hears when loading starts and ends,
 * then, with imagePath set, that the picture is ready.
 */
public class ImagePicker {
    public interface PickerCallback {
        /** Loading starts: the host shows its progress. */
        void onLoadStart();

        /** Loading ended, ready or not: the host hides its progress. */
        void onLoadEnd();

        /** imagePath names the picked picture. */
        void onSourceChosen();
    }

    public final Activity activity;
    public PickerCallback callback;
    public String imagePath;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(PickerCallback callback) {
        this.callback = callback;
    }

    /** The result of the pick started with requestCode; a result without a picture ends the load only. */
    public void handleResult(Intent data, int requestCode) {
        callback.onLoadStart();
        // A missing intent or URI leaves imagePath null, so a failed pick also clears any earlier
        // path.
        imagePath = data == null || data.getData() == null ? null : PathUtils.getRealPath(activity, data.getData());
        // Progress is hidden before onSourceChosen, so the host reads imagePath with its progress
        // already gone.
        callback.onLoadEnd();
        if (imagePath != null) {
            callback.onSourceChosen();
        }
    }
}
