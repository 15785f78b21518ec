// Stand-in for Google Play Billing Library (4.x-7.x API, as called by GooglePayManager). The real
// library is an AAR that talks to the Play Store app, which is not present here; this stand-in
// answers locally and, by default, never reports a payment.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
