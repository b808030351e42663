/*
 * The two outcomes of a rewarded-ad request: an ad is showing, or none is available.
 */
package lib.ads.rewarded;

/** What happens when a rewarded ad is asked for. */
public interface RewardListener {
    void onAdShowing();

    void onAdUnavailable();
}
