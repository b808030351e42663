/*
 * Static premium checks: isPremium is fixed to false, so shouldShowToolHint always returns true.
 */
package app.util;

import android.content.Context;

/** The premium (in-app purchase) check. There is no billing service here: it answers unpaid. */
public class PremiumUtils {
    public static boolean isPremium(Context context) {
        return false;
    }

    /** Refreshes the purchase state; with no billing service it stays unpaid. */
    public static void update(android.app.Activity activity) {
    }

    /** The editors' tool bar plays its scroll hint for users without premium. */
    public static boolean shouldShowToolHint(Context context) {
        return !isPremium(context);
    }
}
