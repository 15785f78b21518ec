// Stand-in for the Play In-App Review API, as called by OverSeaSDKImpl.appraise. The real library is
// an AAR that asks the Play Store app, which is not present here; the review flow completes locally.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Both steps succeed, unless a test has set a request error code. */
public class ReviewManager {
    private static volatile int requestErrorCode;
    private static volatile boolean launchCanceled;

    ReviewManager() {
    }

    /** For tests only: a non-zero code makes requestReviewFlow fail with a ReviewException of that code; 0 restores success. */
    public static void setRequestErrorForTests(int errorCode) {
        requestErrorCode = errorCode;
    }

    /** For tests only: while on, launchReviewFlow ends cancelled; off restores success. */
    public static void setLaunchCanceledForTests(boolean canceled) {
        launchCanceled = canceled;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        int code = requestErrorCode;
        if (code != 0) {
            Log.d("ReviewStandIn", "requestReviewFlow fails with " + code);
            return Tasks.forException(new ReviewException(code));
        }
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        if (launchCanceled) {
            Log.d("ReviewStandIn", "review flow cancelled");
            return Tasks.forCanceled();
        }
        Log.d("ReviewStandIn", "review flow shown and closed");
        return Tasks.forResult(null);
    }
}
