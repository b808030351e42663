package app.ui.editor.util;

public class ScreenUtils {
    public static int screenWidth;
    public static int screenHeight;

    /** Fills screenWidth and screenHeight from the activity's display. */
    public static void setupScreen(android.app.Activity activity) {
        android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
