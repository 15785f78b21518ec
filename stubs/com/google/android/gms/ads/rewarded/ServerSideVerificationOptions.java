// Stand-in for the Google Mobile Ads SDK (AdMob), members as called by RewardAd and AdmobManagerImpl.
// The real SDK is an AAR that fetches ads from Google servers, which cannot be reached here; this
// stand-in loads and shows a rewarded ad locally and grants the reward.
package com.google.android.gms.ads.rewarded;

public class ServerSideVerificationOptions {
    final String customData;

    private ServerSideVerificationOptions(String customData) {
        this.customData = customData;
    }

    public static final class Builder {
        private String customData;

        public Builder() {
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(customData);
        }
    }
}
