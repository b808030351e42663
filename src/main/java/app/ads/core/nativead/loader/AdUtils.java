/*
 * Entry points for the ads the editors use. Native ads load through AdLoader when a unit id is
 * given and report to a NativeAdListener; with an empty id the failure is posted to the main
 * thread instead. Rewarded and interstitial calls never show anything: the rewarded listener hears
 * that no ad is available, and the interstitial callback runs at once, so callers continue
 * straight away.
 */
package app.ads.core.nativead.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

import lib.ads.rewarded.AdCallback;
import lib.ads.rewarded.RewardListener;

/** Native, rewarded and interstitial ads. No ad unit is configured here, so no ad loads. */
public class AdUtils {
    public interface RewardResultListener {
        void onRewardResult(boolean rewarded);
    }

    /**
     * A static field, so the listener outlives the screen that set it until it is replaced.
     */
    public static RewardResultListener rewardResultListener;

    /** Loads one native ad of the unit; without a unit the listener is told it failed. */
    public static void loadNativeAd(FragmentActivity activity, String adUnitId, NativeAdListener listener) {
        if (TextUtils.isEmpty(adUnitId)) {
            // Posted rather than called directly, so the failure arrives on the main thread after
            // the caller has returned.
            new Handler(Looper.getMainLooper()).post(listener::onAdFailed);
            return;
        }
        new AdLoader.Builder(activity, adUnitId)
                .forUnifiedNativeAd(listener::onAdLoaded)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        listener.onAdFailed();
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /** Receives whether the next rewarded ad was watched to its end. */
    public static void setRewardResultListener(FragmentActivity activity, RewardResultListener listener) {
        rewardResultListener = listener;
    }

    /** No rewarded ad unit is configured, so no ad is ever ready. */
    public static void showRewardedAd(FragmentActivity activity, RewardListener listener) {
        listener.onAdUnavailable();
    }

    /** No interstitial is ever ready: the callback runs at once. */
    public static void showInterstitial(Context context, AdCallback callback) {
        // A null callback is allowed and simply skipped.
        if (callback != null) callback.onComplete();
    }

    /** A sponsor ad in the frame; the frame is hidden when no ad loads. */
    public static void showAd(FragmentActivity activity, android.widget.FrameLayout frame, int count, String adUnitId) {
        loadNativeAd(activity, adUnitId, new NativeAdListener() {
            @Override
            public void onAdLoaded(Object ad) {
                // Only the frame's visibility changes here; the ad object is not put into the
                // frame.
                frame.setVisibility(android.view.View.VISIBLE);
            }

            @Override
            public void onAdFailed() {
                frame.setVisibility(android.view.View.GONE);
            }
        });
    }
}
