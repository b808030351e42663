/*
 * Gives the content server's base address, where a saved preference takes precedence over the
 * built-in string resource, and a fixed ad spacing for the shop.
 */
package app.ui.editor.helper;

import android.content.Context;

import beautyroom.beauty.body.photoeditor.R;

/** The content server's settings and the shop's ad layout. */
public class AppConfig {
    /** Preference that overrides the content server address of R.string.content_server_url. */
    public static final String PREFS = "app_config";
    public static final String KEY_SERVER_URL = "content_server_url";

    /**
     * Kept exactly as given; getAdsUrl returns it unchanged.
     */
    public String adsUrl;

    public AppConfig(String adsUrl) {
        this.adsUrl = adsUrl;
    }

    public String getAdsUrl() {
        return adsUrl;
    }

    /** Base URL of the content server (catalogue, house ads, thumbnails and packs), ending in "/". */
    public static String getServerUrl(Context context) {
        // The resource value is used only when the preference key is absent; a stored value is
        // returned as saved.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_SERVER_URL, context.getString(R.string.content_server_url));
    }

    /** Materials between two native ads in the shop list. */
    public static int getAdInterval() {
        return 5;
    }

    /** Shop list position of the first native ad. */
    public static int getFirstAdPosition() {
        return 2;
    }
}
