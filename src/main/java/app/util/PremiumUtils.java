package app.util;

import android.content.Context;

/** The premium (in-app purchase) check. There is no billing service here: it answers unpaid. */
public class PremiumUtils {
    public static boolean isPremium(Context context) {
        return false;
    }
}
