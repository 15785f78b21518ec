// Stand-in for the Play In-App Review API, as called by OverSeaSDKImpl.appraise. The real library is
// an AAR that asks the Play Store app, which is not present here; the review flow completes locally.
package com.google.android.play.core.review;

public class ReviewException extends Exception {
    private final int errorCode;

    public ReviewException(int errorCode) {
        super("Review error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
