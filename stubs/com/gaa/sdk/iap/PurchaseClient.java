// Stand-in for the ONE store in-app purchase SDK, as called by OneStorePayManager. The real SDK is an
// AAR that talks to the ONE store app, which cannot be reached here. A purchase flow ends UNPAID;
// only tests may make it paid, through PurchaseClient.setPaidForTests.
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;

/**
 * ONE store purchase client: connect, launch a purchase flow (answered through the
 * PurchasesUpdatedListener on the main thread), consume, disconnect.
 */
public class PurchaseClient {
    private static final String TAG = "OneStoreStandIn";
    private static volatile boolean paidForTests = false;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected = false;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(IapResult result, java.util.List<PurchaseData> purchases);
    }

    public interface StateListener {
        void onSetupFinished(IapResult result);

        void onServiceDisconnected();
    }

    public interface ConsumeListener {
        void onConsumeResponse(IapResult result, PurchaseData purchaseData);
    }

    /** What to buy: product id and the developer payload (the SDK's order number). */
    public static class PurchaseFlowParams {
        private final String productId;
        private final String developerPayload;

        public PurchaseFlowParams(String productId, String developerPayload) {
            this.productId = productId;
            this.developerPayload = developerPayload;
        }
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(listener);
        }
    }

    private PurchaseClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** FOR TESTS ONLY: true makes the next purchase flows end PURCHASED instead of UNPAID. */
    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    public void startConnection(final StateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                stateListener.onSetupFinished(new IapResult(IapResult.RESULT_OK, "ok"));
            }
        });
    }

    public boolean isReady() {
        return connected;
    }

    public void launchPurchaseFlow(Activity activity, final PurchaseFlowParams params) {
        Log.i(TAG, "launchPurchaseFlow product=" + params.productId + " payload=" + params.developerPayload);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    listener.onPurchasesUpdated(new IapResult(IapResult.RESULT_SERVICE_UNAVAILABLE, "not connected"), null);
                    return;
                }
                int state = paidForTests ? PurchaseData.PURCHASE_STATE_PURCHASED : PurchaseData.PURCHASE_STATE_UNPAID;
                PurchaseData data = new PurchaseData("ONE" + System.currentTimeMillis(), params.productId,
                        params.developerPayload, System.currentTimeMillis(), state);
                listener.onPurchasesUpdated(new IapResult(IapResult.RESULT_OK, state == PurchaseData.PURCHASE_STATE_PURCHASED ? "ok" : "unpaid"),
                        Collections.singletonList(data));
            }
        });
    }

    public void consumeAsync(final PurchaseData purchaseData, final ConsumeListener consumeListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(new IapResult(IapResult.RESULT_OK, "ok"), purchaseData);
            }
        });
    }

    public void endConnection() {
        connected = false;
    }
}
