// Stand-in for Google Play Billing Library (4.x-7.x API, as called by GooglePayManager). The real
// library is an AAR that talks to the Play Store app, which is not present here; this stand-in
// answers locally and, by default, never reports a payment.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase read from its JSON. Keys read: orderId, purchaseToken, purchaseTime, purchaseState
 * (Play's JSON values: 0 = purchased, 4 = pending, anything else unspecified) and acknowledged.
 * Only the JSON text and signature are fields, so Gson serialises it as {originalJson, signature}.
 */
public final class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final String originalJson;
    private final String signature;
    private transient JSONObject parsed;

    public Purchase(String json, String signature) throws JSONException {
        this.originalJson = json;
        this.signature = signature;
        this.parsed = new JSONObject(json);
    }

    private JSONObject json() {
        // Gson-built copies skip the transient field; parse again on demand.
        if (parsed == null) {
            try {
                parsed = new JSONObject(originalJson);
            } catch (JSONException e) {
                parsed = new JSONObject();
            }
        }
        return parsed;
    }

    public String getOrderId() {
        return json().optString("orderId");
    }

    public String getPurchaseToken() {
        return json().optString("purchaseToken");
    }

    public long getPurchaseTime() {
        return json().optLong("purchaseTime");
    }

    public int getPurchaseState() {
        switch (json().optInt("purchaseState", 1)) {
            case 0:
                return PurchaseState.PURCHASED;
            case 4:
                return PurchaseState.PENDING;
            default:
                return PurchaseState.UNSPECIFIED_STATE;
        }
    }

    public boolean isAcknowledged() {
        return json().optBoolean("acknowledged", true);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
