/*
 * Removes one fixed private file by name through Context.deleteFile; a missing file is no error,
 * and the false this returns is ignored.
 */
package photo.editor.core.util;

import android.content.Context;

/** State one editing session leaves behind for the next screen. */
public class SessionUtils {
    /** Private file through which the cut-out screen hands its result to the frame editor. */
    public static final String CUT_RESULT_FILE = "tmp191119";

    /** Drops the session's cut-out result, so a later editor does not pick it up. */
    public static void reset(Context context) {
        context.deleteFile(CUT_RESULT_FILE);
    }
}
