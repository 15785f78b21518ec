// Stand-in for the Play In-App Review API, as called by OverSeaSDKImpl.appraise. The real library is
// an AAR that asks the Play Store app, which is not present here; the review flow completes locally.
package com.google.android.play.core.review;

/** Opaque token handed from requestReviewFlow to launchReviewFlow. */
public class ReviewInfo {
    ReviewInfo() {
    }
}
