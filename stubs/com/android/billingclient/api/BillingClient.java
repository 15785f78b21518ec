// Stand-in for Google Play Billing Library (4.x-7.x API, as called by GooglePayManager). The real
// library is an AAR that talks to the Play Store app, which is not present here; this stand-in
// answers locally and, by default, never reports a payment.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Billing client. Every answer is delivered asynchronously on the main looper.
 * A billing flow ends unpaid (USER_CANCELED, no purchase) unless a test has called
 * {@link #setNextPurchaseForTests(String)}. Held (unconsumed) purchases and the purchase history
 * are kept per process, like the Play Store keeps them per device; both start empty.
 */
public class BillingClient {
    private static final String TAG = "BillingStandIn";
    private static final String SIGNATURE = "stand-in-signature";

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    // Process-wide store: purchase token -> purchase JSON, and the history of purchase JSONs.
    private static final Map<String, String> held = new LinkedHashMap<>();
    private static final List<String> history = new ArrayList<>();
    // sku -> {priceAmountMicros, currency}
    private static final Map<String, Object[]> prices = new HashMap<>();
    private static String nextPurchaseJson;

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    // ---- test-only hooks (no production code calls these) ----

    /**
     * For tests only: the next launchBillingFlow (on any client) delivers a PURCHASED purchase built
     * from this JSON (keys orderId, productId, purchaseToken, purchaseTime, purchaseState (0 =
     * purchased), acknowledged, obfuscatedAccountId; productId and obfuscatedAccountId are taken from
     * the flow when absent). The purchase is also held and added to the history. Null clears it.
     */
    public static synchronized void setNextPurchaseForTests(String purchaseJson) {
        nextPurchaseJson = purchaseJson;
    }

    /**
     * For tests only: holds an unconsumed purchase (and adds it to the history), as if it had been
     * bought earlier and never consumed.
     */
    public static synchronized void holdPurchaseForTests(String purchaseJson) throws JSONException {
        JSONObject o = new JSONObject(purchaseJson);
        held.put(o.optString("purchaseToken"), purchaseJson);
        history.add(purchaseJson);
    }

    /** For tests only: sets the price querySkuDetailsAsync reports for a product. */
    public static synchronized void setSkuPriceForTests(String sku, long priceAmountMicros, String currencyCode) {
        prices.put(sku, new Object[]{priceAmountMicros, currencyCode});
    }

    /** For tests only: forgets prices, held purchases, history and any pending test purchase. */
    public static synchronized void resetForTests() {
        held.clear();
        history.clear();
        prices.clear();
        nextPurchaseJson = null;
    }

    // ---- client API ----

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            post(() -> responseListener.onSkuDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skusList) {
            list.add(details(sku, params.skuType));
        }
        post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), list));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        if (!ready) {
            post(() -> responseListener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String json : held.values()) {
                try {
                    list.add(new Purchase(json, SIGNATURE));
                } catch (JSONException e) {
                    Log.w(TAG, "bad held purchase " + json);
                }
            }
        }
        post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        if (!ready) {
            post(() -> responseListener.onPurchaseHistoryResponse(disconnected(), null));
            return;
        }
        List<PurchaseHistoryRecord> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String json : history) {
                list.add(new PurchaseHistoryRecord(json, SIGNATURE));
            }
        }
        post(() -> responseListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), list));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean removed;
        synchronized (BillingClient.class) {
            removed = ready && held.remove(params.purchaseToken) != null;
        }
        BillingResult r = !ready ? disconnected() : removed ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        Log.d(TAG, "consume " + params.purchaseToken + " -> " + r.getResponseCode());
        post(() -> responseListener.onConsumeResponse(r, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener responseListener) {
        boolean found = false;
        synchronized (BillingClient.class) {
            String json = ready ? held.get(params.purchaseToken) : null;
            if (json != null) {
                try {
                    held.put(params.purchaseToken, new JSONObject(json).put("acknowledged", true).toString());
                    found = true;
                } catch (JSONException e) {
                    Log.w(TAG, "bad held purchase " + json);
                }
            }
        }
        BillingResult r = !ready ? disconnected() : found ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        post(() -> responseListener.onAcknowledgePurchaseResponse(r));
    }

    /** Opens the (absent) purchase screen: returns OK, then reports the outcome to the listener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        String json;
        synchronized (BillingClient.class) {
            json = nextPurchaseJson;
            nextPurchaseJson = null;
        }
        if (json == null) {
            Log.d(TAG, "billing flow for " + (params.skuDetails == null ? null : params.skuDetails.getSku())
                    + " ends unpaid");
            post(() -> listener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED, "User canceled (billing stand-in: unpaid)"), null));
            return result(BillingResponseCode.OK, "");
        }
        final List<Purchase> bought = new ArrayList<>();
        try {
            JSONObject o = new JSONObject(json);
            if (!o.has("productId") && params.skuDetails != null) {
                o.put("productId", params.skuDetails.getSku());
            }
            if (!o.has("obfuscatedAccountId") && params.obfuscatedAccountId != null) {
                o.put("obfuscatedAccountId", params.obfuscatedAccountId);
            }
            String full = o.toString();
            synchronized (BillingClient.class) {
                held.put(o.optString("purchaseToken"), full);
                history.add(full);
            }
            bought.add(new Purchase(full, SIGNATURE));
        } catch (JSONException e) {
            Log.w(TAG, "bad test purchase " + json);
        }
        Log.d(TAG, "billing flow delivers test purchase " + bought);
        post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), bought));
        return result(BillingResponseCode.OK, "");
    }

    // ---- helpers ----

    private static SkuDetails details(String sku, String type) {
        long micros;
        String currency;
        synchronized (BillingClient.class) {
            Object[] p = prices.get(sku);
            if (p != null) {
                micros = (Long) p[0];
                currency = (String) p[1];
            } else {
                // Default: $0.99 .. $19.99, fixed by the product id.
                micros = (99L + 100L * Math.floorMod(sku.hashCode(), 20)) * 10_000L;
                currency = "USD";
            }
        }
        String amount = String.format(Locale.US, "%.2f", micros / 1_000_000.0);
        String symbol;
        try {
            symbol = Currency.getInstance(currency).getSymbol(Locale.US);
            if (symbol.endsWith("$")) {
                symbol = "$";
            }
        } catch (IllegalArgumentException e) {
            symbol = currency + " ";
        }
        return new SkuDetails(sku, type, symbol + amount, micros, currency, sku, "Product " + sku);
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
