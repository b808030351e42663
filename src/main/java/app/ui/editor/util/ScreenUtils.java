/*
 * Keeps the screen size in static fields filled by setupScreen and derives panel sizes from it;
 * before setupScreen runs, the pager and content heights are 0 and the item size is 1.
 */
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

    /** Height of a panel's header strip: 48dp. */
    public static int getHeaderHeight() {
        // Uses the system display density, so 48dp comes to 96 pixels at density 2.
        return Math.round(48 * android.content.res.Resources.getSystem().getDisplayMetrics().density);
    }

    /** Height of the sticker pages: a third of the screen (after setupScreen). */
    public static int getPagerHeight() {
        return screenHeight / 3;
    }

    /** Height of the grid on one sticker page: the whole page. */
    public static int getContentHeight() {
        return getPagerHeight();
    }

    /** Width of one colour in the pen's colour grid: eight to a row. */
    public static int getItemSize() {
        // Never below 1 pixel, even before setupScreen; a 1080-pixel-wide screen gives 135.
        return Math.max(1, screenWidth / 8);
    }

    public static int getScreenHeight() {
        return screenHeight;
    }
}
