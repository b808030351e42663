/*
 * Hands out ad unit ids read from string resources through one shared instance.
 */
package app.ads.core.nativead.loader;

import android.content.Context;

import beautyroom.beauty.body.photoeditor.R;

/** The ad unit ids of the app's settings. */
public class AdConfigManager {
    private static final AdConfigManager INSTANCE = new AdConfigManager();

    public static AdConfigManager getInstance() {
        return INSTANCE;
    }

    /** Empty when no native ad unit is configured. */
    public String getNativeAdId(Context context) {
        // Returned as stored in the resources; AdUtils treats an empty id as no unit and reports
        // failure at once.
        return context.getString(R.string.native_ad_unit_id);
    }
}
