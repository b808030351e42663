/*
 * Two callbacks the home screen implements, with no arguments or results.
 */
package lib.common.core.media.ads;

/** What the home screen hears from its ads and its list. */
public interface HomeCallback {
    void onInterstitialClosed();

    void onHomeRefresh();
}
