// Stand-in for the ONE store in-app purchase SDK, as called by OneStorePayManager. The real SDK is an
// AAR that talks to the ONE store app, which cannot be reached here. A purchase flow ends UNPAID;
// only tests may make it paid, through PurchaseClient.setPaidForTests.
package com.gaa.sdk.iap;

/** One purchase as ONE store reports it. */
public class PurchaseData {
    public static final int PURCHASE_STATE_PURCHASED = 0;
    public static final int PURCHASE_STATE_UNPAID = 1;

    private final String orderId;
    private final String productId;
    private final String developerPayload;
    private final long purchaseTime;
    private final int purchaseState;

    public PurchaseData(String orderId, String productId, String developerPayload, long purchaseTime, int purchaseState) {
        this.orderId = orderId;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
