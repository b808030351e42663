/*
 * Callback that learns whether a native ad request loaded or failed.
 */
package app.ads.core.nativead.loader;

public interface NativeAdListener {
    void onAdLoaded(Object ad);

    void onAdFailed();
}
