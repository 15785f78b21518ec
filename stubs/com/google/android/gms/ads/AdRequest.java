// Stand-in for the Google Mobile Ads SDK (AdMob), members as called by RewardAd and AdmobManagerImpl.
// The real SDK is an AAR that fetches ads from Google servers, which cannot be reached here; this
// stand-in loads and shows a rewarded ad locally and grants the reward.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
