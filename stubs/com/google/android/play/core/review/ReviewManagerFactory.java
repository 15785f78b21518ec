// Stand-in for the Play In-App Review API, as called by OverSeaSDKImpl.appraise. The real library is
// an AAR that asks the Play Store app, which is not present here; the review flow completes locally.
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
