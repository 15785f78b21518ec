/*
 * Loads and shows one rewarded ad with the Google Mobile Ads SDK and reports each step to an AdInf
 * listener as a state value. preLoad must run first: it saves the listener and, once loading
 * succeeds, keeps the ad and sets its server-side verification data and full-screen callbacks.
 * show then displays the kept ad and reports AD_REWARD when the user earns the reward. The field
 * holding the ad is cleared when loading fails, when the ad is dismissed or when it fails to show,
 * so each loaded ad is shown at most once and a new preLoad is needed before the next show. States
 * reported are AD_LOAD, AD_ERROR, AD_CLICK, AD_SHOW and AD_REWARD; a dismissal reports nothing.
 */
package com.telvirio.plugin.adtype;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.telvirio.plugin.listener.AdInf;
import com.telvirio.plugin.manager.AdmobManagerInf;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

public class RewardAd {
    /**
     * Null until a load succeeds and again after the ad is dismissed or fails to show; show checks
     * this to decide between showing and reporting AD_ERROR.
     */
    private RewardedAd mRewardedAd;
    /**
     * Used by show; the load callbacks instead capture the parameter given to the same preLoad
     * call, so a later preLoad with a new listener does not redirect callbacks of an earlier load.
     */
    private AdInf inf;

    public void preLoad(Activity activity, String id, AdInf inf) {
        this.inf = inf;
        RewardedAd.load(activity, id, new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        mRewardedAd = null;
                        if (null != inf) {
                            inf.adState(AdmobManagerInf.State.AD_ERROR);
                        }
                        Log.d("AdmobManagerImpl", "onAdFailedToLoad=" + adError.toString());
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        Log.d("AdmobManagerImpl", "onAdLoaded" + rewardedAd.toString());
                        mRewardedAd = rewardedAd;
                        ServerSideVerificationOptions serverSideVerificationOptions =
                                new ServerSideVerificationOptions.Builder()
                                        .setCustomData("SAMPLE_CUSTOM_DATA_STRING")
                                        .build();
                        // Verification options are set on every loaded ad before it can be shown.
                        rewardedAd.setServerSideVerificationOptions(serverSideVerificationOptions);
                        if (null != inf) {
                            inf.adState(AdmobManagerInf.State.AD_LOAD);
                        }
                        if (mRewardedAd != null) {
                            // Callbacks are attached at load time so they are already in place
                            // when show is called.
                            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdClicked() {
                                    if (null != inf) {
                                        inf.adState(AdmobManagerInf.State.AD_CLICK);
                                    }
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    mRewardedAd = null;
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                    super.onAdFailedToShowFullScreenContent(adError);
                                    mRewardedAd = null;
                                    if (null != inf) {
                                        inf.adState(AdmobManagerInf.State.AD_ERROR);
                                    }
                                }

                                @Override
                                public void onAdImpression() {
                                    super.onAdImpression();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    if (null != inf) {
                                        inf.adState(AdmobManagerInf.State.AD_SHOW);
                                    }
                                }
                            });
                        }
                    }
                });
    }

    public void show(Activity activity) {
        // Calling show before a load finishes, after a failed load, or a second time after the ad
        // was shown and dismissed finds null here and reports AD_ERROR instead.
        if (mRewardedAd != null) {
            mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    Log.d("AdmobManagerImpl", "The user earned the reward.");
                    if (null != inf) {
                        inf.adState(AdmobManagerInf.State.AD_REWARD);
                    }
                    rewardItem.getAmount();
                    rewardItem.getType();
                }
            });
        } else {
            if (null != inf) {
                inf.adState(AdmobManagerInf.State.AD_ERROR);
            }
            Log.d("AdmobManagerImpl", "The rewarded ad wasn't ready yet.");
        }
    }

}
