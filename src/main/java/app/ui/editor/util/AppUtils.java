package app.ui.editor.util;

public class AppUtils {

    /** A file:// Uri when fileUri is set, else a content:// Uri of the app's FileProvider that other apps may be granted. */
    public static android.net.Uri getFileUri(android.content.Context context, java.io.File file, boolean fileUri) {
        if (fileUri) {
            return android.net.Uri.fromFile(file);
        }
        return androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
