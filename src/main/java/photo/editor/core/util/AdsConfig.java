/*
 * A static flag that starts false and can be reassigned by any code; isAdsEnabled simply reads it.
 */
package photo.editor.core.util;

/** Whether the editor screens request ads. No ad network is reachable here, so they do not. */
public class AdsConfig {
    public static boolean adsEnabled = false;

    public static boolean isAdsEnabled() {
        return adsEnabled;
    }
}
