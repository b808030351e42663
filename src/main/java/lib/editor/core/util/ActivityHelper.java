/*
 * Static helpers that start a screen by its class, with or without a bundle of extras, and show a
 * short toast from a string resource id.
 */
package lib.editor.core.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/** Starts screens and shows short messages. */
public class ActivityHelper {
    public static void openActivity(Context context, Class<?> activity) {
        context.startActivity(new Intent(context, activity));
    }

    public static void openActivityWithBundle(Context context, Class<?> activity, Bundle bundle) {
        // putExtras copies the bundle's entries onto the intent, so the started screen reads them
        // from its own intent.
        context.startActivity(new Intent(context, activity).putExtras(bundle));
    }

    public static void showToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }
}
