/*
 * onReceive ignores the intent's content and fires onStart, then onFinish, back to back in the
 * same call; with no listener set, the broadcast is dropped.
 */
package lib.common.core.media.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hears the "remote config is ready" broadcast that NetworkMonitor sends and tells its listener. */
public class ProcessReceiver extends BroadcastReceiver {
    /**
     * NetworkMonitor sends this action restricted to the app's own package.
     */
    public static final String ACTION = "com.frmart.photoframe.PROCESS_RESPONSE";

    public interface Listener {
        void onStart();

        void onFinish();
    }

    public Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onStart();
            listener.onFinish();
        }
    }
}
