// Stand-in for the Google Mobile Ads SDK (AdMob), members as called by RewardAd and AdmobManagerImpl.
// The real SDK is an AAR that fetches ads from Google servers, which cannot be reached here; this
// stand-in loads and shows a rewarded ad locally and grants the reward.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private MobileAds() {
    }

    /** Completes at once (on the main looper) with no adapters. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }
}
