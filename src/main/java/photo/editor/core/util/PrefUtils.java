package photo.editor.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The editor's own settings, such as the sticker eraser's size and hardness. */
public class PrefUtils {
    public static final String PREFS = "editor_settings";

    public static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return get(context).getInt(key, defaultValue);
    }
}
