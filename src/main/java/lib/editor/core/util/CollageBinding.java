/*
 * Keeps one progress dialog per activity, made on the first open call and reused after that; close
 * dismisses it only while it is showing.
 */
package lib.editor.core.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Ties an editor helper to the screen that made it, and shows that screen's progress while a
 * picture loads.
 */
public class CollageBinding {
    public final Activity activity;
    public ProgressDialog progress;

    public CollageBinding(Activity activity) {
        this.activity = activity;
    }

    public void open() {
        if (progress == null) {
            progress = new ProgressDialog(activity);
            // The user cannot dismiss it by tapping, so it stays up until close is called.
            progress.setCancelable(false);
        }
        progress.show();
    }

    public void close() {
        // Calling close before any open, or twice in a row, does nothing.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
