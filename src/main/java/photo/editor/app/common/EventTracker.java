/*
 * Writes each event name to the Android log at info level under the EventTracker tag; the context
 * argument is not used.
 */
package photo.editor.app.common;

import android.content.Context;
import android.util.Log;

/** Records which editor tools are used. No analytics service is reachable, so events go to the log. */
public class EventTracker {
    public static final String TAG = "EventTracker";

    public static void track(Context context, String event) {
        Log.i(TAG, event);
    }
}
