package lib.editor.core.util;

import android.app.Activity;

/**
 * Ties an editor helper to the screen that made it.
 */
public class CollageBinding {
    public final Activity activity;

    public CollageBinding(Activity activity) {
        this.activity = activity;
    }
}
