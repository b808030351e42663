/*
 * Holds app-wide state that the screens read as static fields. loadMaterials fetches the catalogue
 * JSON on a background thread and turns each entry into a StickerItem through parseItem. parseItem
 * also checks the app's files folder to see whether that pack is already on the device. The parsed
 * list and the ads config are then published together on the main thread. MaterialData wraps the
 * list and derives its views: packs by position and kinds in order. Readers must expect config and
 * materialData to be null until a load has succeeded.
 */
package app.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import app.ui.editor.helper.AppConfig;
import app.ui.editor.view.material.BrushAsset;
import lib.editor.core.model.StickerItem;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppData {
    /** Null until the content server's catalogue has been read. */
    public static AppConfig config;
    /** The shop catalogue; null until it has been read. */
    public static MaterialData materialData;
    /** Width the material lists are laid out in; 0 = the screen's. */
    public static float fixedWidth;
    /** Start-up state from the remote config: -1 = not loaded yet, 0 = up to date, 1 = update offered, 2 = update required. */
    public static int launchState = -1;

    public static class MaterialData {
        public final List<BrushAsset> materials;

        public MaterialData(List<BrushAsset> materials) {
            this.materials = materials;
        }

        public List<BrushAsset> getMaterials() {
            return materials;
        }

        /** The catalogue's packs by their position in it. */
        public java.util.Map<Integer, StickerItem> getMap() {
            // A LinkedHashMap keeps catalogue order. The keys are positions in the full list, so
            // they can have gaps: with a non-StickerItem at index 1, the keys run 0, 2, 3 and so
            // on.
            java.util.Map<Integer, StickerItem> map = new java.util.LinkedHashMap<>();
            for (int i = 0; i < materials.size(); i++) {
                if (materials.get(i) instanceof StickerItem) {
                    map.put(i, (StickerItem) materials.get(i));
                }
            }
            return map;
        }

        /** The material kinds, in catalogue order. */
        public LinkedHashSet<String> getTopics() {
            // A duplicate kind is kept only at its first place. For example, the kinds sticker,
            // frame, sticker give [sticker, frame].
            LinkedHashSet<String> topics = new LinkedHashSet<>();
            for (BrushAsset item : materials) {
                topics.add(item.getTypeName());
            }
            return topics;
        }
    }

    /**
     * Reads the catalogue (materials.json) from the content server into config and materialData,
     * then runs onDone on the main thread; on a network or format error both stay as they were.
     */
    public static void loadMaterials(Context context, Runnable onDone) {
        // The application context is taken so the background thread keeps no hold on the calling
        // activity.
        Context appContext = context.getApplicationContext();
        String url = AppConfig.getServerUrl(appContext) + "materials.json";
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // execute() blocks, which is why this runs on its own thread. Try-with-resources
            // closes the response on every path.
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                // A non-2xx reply is thrown so it ends in the same catch as a network or parse
                // failure.
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                JSONObject json = new JSONObject(response.body().string());
                JSONArray array = json.getJSONArray("materials");
                List<BrushAsset> items = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // A non-object entry makes getJSONObject throw, which drops the whole
                    // catalogue rather than just that entry.
                    items.add(parseItem(appContext, array.getJSONObject(i)));
                }
                AppConfig adConfig = new AppConfig(json.optString("ads_url"));
                // Both fields are set in one main-thread task. A main-thread reader therefore
                // never sees a new config with old materials, or the other way round.
                handler.post(() -> {
                    config = adConfig;
                    materialData = new MaterialData(items);
                    onDone.run();
                });
            } catch (Exception e) {
                // onDone still runs on failure so the caller can go on; config and materialData
                // keep whatever they held before.
                handler.post(onDone);
            }
        }).start();
    }

    static StickerItem parseItem(Context context, JSONObject json) {
        StickerItem item = new StickerItem();
        item.name = json.optString("name");
        item.packageName = json.optString("package");
        item.typeName = json.optString("type");
        item.pro = json.optBoolean("pro");
        item.thumbnailUrl = json.optString("thumbnail");
        item.downloadUrl = json.optString("download");
        // The editors read downloaded packs from files/s (stickers), files/f (frames) and files/bg.
        String dir = "frame".equals(item.typeName) ? "f" : "background".equals(item.typeName) ? "bg" : "s";
        File folder = new File(context.getFilesDir(), dir + "/" + item.packageName);
        item.folder = folder.getAbsolutePath();
        // list() returns null when the folder does not exist yet.
        String[] files = folder.list();
        // The state is 2 when the pack folder holds at least one file and 1 otherwise, so an empty
        // left-over folder counts as not downloaded.
        item.setDownloadState(files != null && files.length > 0 ? 2 : 1);
        return item;
    }

    /** The sticker tint colours of the frame editor's colour strip. */
    public static int[] hairColors = {0xFF3E2723, 0xFF6D4C41, 0xFFA1887F, 0xFFFFD54F, 0xFFFF7043, 0xFFE53935,
            0xFFAD1457, 0xFF7B1FA2, 0xFF3949AB, 0xFF039BE5, 0xFF00897B, 0xFF43A047, 0xFF9E9E9E, 0xFF212121};
}
