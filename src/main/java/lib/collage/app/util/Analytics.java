/*
 * Keeps process-wide static state: logClick increments a shared click count, and logScreen records
 * the latest screen name.
 */
package lib.collage.app.util;

/**
 * Stand-in for the usage analytics service, which can't be had here: it only counts the clicks.
 */
public class Analytics {
    public static int clicks;

    public static void logClick() {
        clicks++;
    }

    /** The last screen the user opened. */
    public static String screen;

    public static void logScreen(android.app.Activity activity, String name) {
        screen = name;
    }
}
