/*
 * reload fetches config.json on a new thread, then posts to the main thread to load the catalogue;
 * only inside loadMaterials' completion does it set launchState and send the broadcast that
 * ProcessReceiver hears.
 */
package lib.editor.core.network;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import app.data.AppData;
import app.ui.editor.helper.AppConfig;
import lib.common.core.media.receiver.ProcessReceiver;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the remote config from the content server: the launch state (config.json: 0 = up to date,
 * 1 = an update is offered, 2 = an update is required) and the catalogue (AppData.loadMaterials).
 * Once both have arrived it sets AppData.launchState and sends the PROCESS_RESPONSE broadcast; on a
 * network or format error nothing changes and nothing is sent.
 */
public class NetworkMonitor {
    public final Context context;

    public NetworkMonitor(Context context) {
        // Only the application context is kept, so the background thread holds no activity.
        this.context = context.getApplicationContext();
    }

    public void reload() {
        String url = AppConfig.getServerUrl(context) + "config.json";
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                // A non-success status ends the thread quietly, like any exception below.
                if (!response.isSuccessful()) return;
                int launchState = new JSONObject(response.body().string()).getInt("launch_state");
                handler.post(() -> AppData.loadMaterials(context, () -> {
                    // launchState is applied only when the catalogue really loaded, so a failed
                    // load keeps the old state.
                    if (AppData.materialData != null) {
                        AppData.launchState = launchState;
                        // setPackage limits the broadcast to this app's own receivers.
                        context.sendBroadcast(new Intent(ProcessReceiver.ACTION)
                                .addCategory(Intent.CATEGORY_DEFAULT).setPackage(context.getPackageName()));
                    }
                }));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
