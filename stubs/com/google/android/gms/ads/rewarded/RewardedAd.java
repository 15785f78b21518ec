// Stand-in for the Google Mobile Ads SDK (AdMob), members as called by RewardAd and AdmobManagerImpl.
// The real SDK is an AAR that fetches ads from Google servers, which cannot be reached here; this
// stand-in loads and shows a rewarded ad locally and grants the reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * A rewarded ad. load() succeeds for a non-empty unit id (fails with a LoadAdError otherwise, or
 * always while {@link #setFailLoadsForTests(boolean)} is on). show() reports shown, impression, the
 * reward (1 "reward") and dismissed, in that order, on the main looper. An ad shows only once.
 */
public class RewardedAd {
    private static final String TAG = "RewardedAdStandIn";
    private static volatile boolean failLoads;

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** For tests only: while on, every load fails with a LoadAdError. */
    public static void setFailLoadsForTests(boolean fail) {
        failLoads = fail;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            RewardedAdLoadCallback loadCallback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(adUnitId) || failLoads) {
            Log.d(TAG, "load failed for unit id '" + adUnitId + "'");
            main.post(() -> loadCallback.onAdFailedToLoad(new LoadAdError(3,
                    TextUtils.isEmpty(adUnitId) ? "Invalid ad unit id" : "No fill", "com.google.android.gms.ads")));
            return;
        }
        Log.d(TAG, "loaded unit id " + adUnitId);
        main.post(() -> loadCallback.onAdLoaded(new RewardedAd(adUnitId)));
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        final FullScreenContentCallback cb = fullScreenContentCallback;
        final boolean again = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (again) {
                if (cb != null) {
                    cb.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.",
                            "com.google.android.gms.ads"));
                }
                return;
            }
            Log.d(TAG, "show unit id " + adUnitId);
            if (cb != null) {
                cb.onAdShowedFullScreenContent();
                cb.onAdImpression();
            }
            rewardListener.onUserEarnedReward(new RewardItem() {
                @Override
                public int getAmount() {
                    return 1;
                }

                @Override
                public String getType() {
                    return "reward";
                }
            });
            if (cb != null) {
                cb.onAdDismissedFullScreenContent();
            }
        });
    }

    @Override
    public String toString() {
        return "RewardedAd{adUnitId=" + adUnitId + "}";
    }
}
