/*
 * Reports whether the device has a connected network, using an application context that init must
 * store first; until then isConnected answers false.
 */
package app.ui.editor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /** The application context; set by init() when a screen that asks starts. */
    public static Context context;

    public static void init(Context context) {
        // Keeps the application context rather than the calling screen, so the static field does
        // not hold on to that screen.
        NetworkUtils.context = context.getApplicationContext();
    }

    public static boolean isConnected() {
        if (context == null) return false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
