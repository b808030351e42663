/*
 * A single callback, run when the ad flow ends.
 */
package lib.ads.rewarded;

/** Runs once an ad has been shown or skipped. */
public interface AdCallback {
    void onComplete();
}
