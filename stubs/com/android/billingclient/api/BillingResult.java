// Stand-in for Google Play Billing Library (4.x-7.x API, as called by GooglePayManager). The real
// library is an AAR that talks to the Play Store app, which is not present here; this stand-in
// answers locally and, by default, never reports a payment.
package com.android.billingclient.api;

/** Response code and message of one billing call. */
public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + responseCode + ", debugMessage=" + debugMessage + "}";
    }
}
