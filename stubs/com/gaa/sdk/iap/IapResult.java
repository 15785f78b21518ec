// Stand-in for the ONE store in-app purchase SDK, as called by OneStorePayManager. The real SDK is an
// AAR that talks to the ONE store app, which cannot be reached here. A purchase flow ends UNPAID;
// only tests may make it paid, through PurchaseClient.setPaidForTests.
package com.gaa.sdk.iap;

/** Response code and message of a ONE store call. */
public class IapResult {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_SERVICE_UNAVAILABLE = 2;

    private final int responseCode;
    private final String message;

    public IapResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return responseCode == RESULT_OK;
    }
}
