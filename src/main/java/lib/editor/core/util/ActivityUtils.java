/*
 * Switches the host window's full-screen flag off and on around a panel; resetState also hides the
 * keyboard through AppUtils before clearing the flag.
 */
package lib.editor.core.util;

import android.app.Activity;
import android.view.WindowManager;

import app.ui.editor.util.AppUtils;

/**
 * The window state of a screen that hosts full-screen panels: reset gives the screen back (no
 * keyboard, status bar shown); restore puts the full-screen panel's state back.
 */
public class ActivityUtils {
    public static void resetState(Activity activity) {
        AppUtils.hideKeyboard(activity);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Only sets the full-screen flag again; the keyboard stays hidden.
     */
    public static void restoreState(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
