/*
 * Keeps one payment's state in fields of a shared singleton. oneStorePlay fills payInfo and
 * payList, the server reply fills orderId, and launch sets purchasing. The purchase listener, the
 * pay-back request and onActivityResult all read these fields later. A second oneStorePlay before
 * the first ends replaces that state. The PurchaseClient is built once and reused; payDestory ends
 * its connection but keeps the object, so a later payment connects again through startConnection.
 */
package com.telvirio.plugin.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseData;
import com.telvirio.TelviRio;
import com.telvirio.assistlib.utils.Base64Encoder;
import com.telvirio.assistlib.utils.GsonUtil;
import com.telvirio.baselib.network.NetworkCallback;
import com.telvirio.config.GlobalConfig;
import com.telvirio.data.PayInfo;
import com.telvirio.plugin.manager.tool.SDKType;
import com.telvirio.protocol.bean.AdBean;
import com.telvirio.protocol.bean.BaseBean;
import com.telvirio.protocol.bean.CenterToPayBean;
import com.telvirio.protocol.bean.GetPayBean;
import com.telvirio.protocol.param.CenterToPayParams;
import com.telvirio.protocol.param.PayBackParams;

import java.util.List;

/**
 * ONE store billing for paytype "onestore": server order (SDK_PAY_GET), ONE store purchase flow,
 * then the purchase is reported (SDK_PAY_BACK, paymold "onestore") and consumed once the server
 * accepts it. A flow that does not end paid is reported as an order error and a failed payment.
 */
public class OneStorePayManager {
    private static final String TAG = "OneStorePayManager";
    // Request code of the ONE store purchase screen when it returns through the activity.
    public static final int REQUEST_CODE_PURCHASE = 1101;

    /**
     * Built on the first startPurchase with that call's activity and kept for every later payment.
     */
    private PurchaseClient purchaseClient;
    private PayInfo payInfo;
    private GetPayBean.PayList payList;
    /**
     * Empty until SDK_PAY_GET succeeds; it is also the id that notifyToServiceWithErr sends in
     * order-error reports.
     */
    private String orderId = "";
    /**
     * True only between opening the purchase screen and receiving its result, so onActivityResult
     * ignores returns outside a flow.
     */
    private boolean purchasing = false;

    private static class OneStoreBuilder {
        public static final OneStorePayManager INSTANCE = new OneStorePayManager();
    }

    public static OneStorePayManager getInstance() {
        return OneStoreBuilder.INSTANCE;
    }

    //ONE store 支付生成订单信息
    public void oneStorePlay(final Activity activity, final PayInfo payInfo, final GetPayBean.PayList payList) {
        this.payInfo = payInfo;
        this.payList = payList;
        CenterToPayParams payParams = GooglePayManager.orderParams(payInfo, payList);
        HttpManager.getInstance().postByRsa(SDKType.SDK_PAY_GET, activity, payParams, new NetworkCallback<BaseBean<CenterToPayBean>>() {
            @Override
            public void onFailure(Throwable e) {
                // No order exists yet, so only the game is told; no order-error report is posted.
                payFailed(e.getMessage());
            }

            @Override
            public void onResponse(BaseBean<CenterToPayBean> result, String rawData) {
                if (result.getCode() == 200 && result.getData() != null) {
                    orderId = result.getData().getBillno();
                    // For example, server id A1 maps to billno G7; putting the same server id
                    // again replaces the earlier bill number.
                    GlobalConfig.cpOrderIds.put(orderId, payInfo.getBillno());
                    // AdManager hears of the checkout before the store screen opens, tagged with
                    // the ONE store pay type.
                    AdManager.getInstance().checkout(payInfo.getAmount(), payInfo.getProducatId(), payList.getCurrency(), orderId,
                            payInfo.getDescription(), payInfo.getServerId(), PayBackParams.PayType.ONESTORE.getType());
                    startPurchase(activity);
                } else {
                    payFailed(result.getMsg());
                }
            }
        });
    }

    private void startPurchase(final Activity activity) {
        // The listener is attached once, when the client is built, and reads whichever payment's
        // fields are current when results arrive.
        if (purchaseClient == null) {
            purchaseClient = PurchaseClient.newBuilder(activity).setListener(new PurchaseClient.PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(IapResult result, List<PurchaseData> purchases) {
                    // Cleared first, so a later onActivityResult for the same screen does not
                    // report this flow a second time.
                    purchasing = false;
                    if (result.isSuccess() && purchases != null && purchases.size() > 0) {
                        // Each purchase is handled on its own, so a list with one paid and one
                        // unpaid entry produces both a success and a failure report.
                        for (PurchaseData purchase : purchases) {
                            if (purchase.getPurchaseState() == PurchaseData.PURCHASE_STATE_PURCHASED) {
                                notifyToService(purchase);
                            } else {
                                Log.e(TAG, "purchase not paid, state=" + purchase.getPurchaseState());
                                notifyToServiceWithErr();
                                payFailed("unpaid");
                            }
                        }
                    } else {
                        Log.e(TAG, "purchase failed, code=" + result.getResponseCode() + " msg=" + result.getMessage());
                        notifyToServiceWithErr();
                        // A user cancel reaches the game as "cancel" and any other error as
                        // "failed"; the store's message goes only to the log.
                        payFailed(result.getResponseCode() == IapResult.RESULT_USER_CANCELED ? "cancel" : "failed");
                    }
                }
            }).build();
        }
        if (purchaseClient.isReady()) {
            launch(activity);
            return;
        }
        // Asynchronous: launch runs only from onSetupFinished, after the connection is up.
        purchaseClient.startConnection(new PurchaseClient.StateListener() {
            @Override
            public void onSetupFinished(IapResult result) {
                if (result.isSuccess()) {
                    launch(activity);
                } else {
                    notifyToServiceWithErr();
                    payFailed(result.getMessage());
                }
            }

            @Override
            public void onServiceDisconnected() {
                Log.e(TAG, "onServiceDisconnected");
            }
        });
    }

    private void launch(Activity activity) {
        // Set before launching, so onActivityResult can tell a return from this flow apart from
        // other results with the same request code.
        purchasing = true;
        // The SDK order number travels as the developer payload.
        purchaseClient.launchPurchaseFlow(activity, new PurchaseClient.PurchaseFlowParams(payInfo.getProducatId(), orderId));
    }

    //支付成功后通知服务端，服务端确认后消耗
    private void notifyToService(final PurchaseData purchase) {
        // Amount, product id and order id are copied into finals before the request, so the reply
        // uses this payment's values even if the fields change.
        final String amount = payInfo.getAmount();
        final String shopId = payInfo.getProducatId();
        final String gOrderId = orderId;
        // The whole purchase is serialized with Gson and then Base64-encoded for the report.
        PayBackParams backParams = new PayBackParams(amount, gOrderId, shopId,
                Base64Encoder.encode(GsonUtil.getInstance().toJson(purchase).getBytes()), PayBackParams.PayType.ONESTORE);
        HttpManager.getInstance().postByRsa(SDKType.SDK_PAY_BACK, TelviRio.getInstance().getActivity(), backParams, new NetworkCallback<BaseBean<AdBean>>() {
            @Override
            public void onFailure(Throwable e) {
                notifyToServiceWithErr();
                payFailed(e.getMessage());
            }

            @Override
            public void onResponse(BaseBean<AdBean> result, String rawData) {
                if (result.getCode() == 200) {
                    // Consumption starts only after the server accepts the purchase. Its result is
                    // only logged, and the game hears of success without waiting for it.
                    purchaseClient.consumeAsync(purchase, new PurchaseClient.ConsumeListener() {
                        @Override
                        public void onConsumeResponse(IapResult iapResult, PurchaseData purchaseData) {
                            Log.e(TAG, "onConsumeResponse, code=" + iapResult.getResponseCode());
                        }
                    });
                    SDKManager.getInstance().callForPay(result.getMsg(), true);
                    // first_pay becomes "" when the reply carries no data; the store's own order
                    // id is passed beside the SDK order id.
                    AdManager.getInstance().purchase(TelviRio.getInstance().getActivity(), amount, shopId, payList.getCurrency(), gOrderId,
                            payInfo.getDescription(), purchase.getPurchaseTime(), PayBackParams.PayType.ONESTORE.getType(), payInfo.getServerId(),
                            result.getData() == null ? "" : result.getData().getFirst_pay(), purchase.getOrderId());
                } else {
                    // Server rejected the report: the purchase is not consumed, an order error is
                    // posted and the game gets the server message.
                    notifyToServiceWithErr();
                    payFailed(result.getMsg());
                }
            }
        });
    }

    private void notifyToServiceWithErr() {
        GooglePayManager.getInstance().postOrderError(new PayBackParams(orderId, PayBackParams.PayType.ONESTORE));
    }

    private void payFailed(String msg) {
        // A null or empty message becomes "failed", so the game always receives a non-empty
        // reason.
        SDKManager.getInstance().callForPay(TextUtils.isEmpty(msg) ? "failed" : msg, false);
    }

    //断开 ONE store 连接
    public void payDestory() {
        if (purchaseClient != null) {
            purchaseClient.endConnection();
        }
        purchasing = false;
    }

    // The ONE store screen closed without a purchase result: the flow ends as not paid.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes and any return outside a flow, for example a result that
        // arrives after the listener has already cleared purchasing.
        if (requestCode != REQUEST_CODE_PURCHASE || !purchasing) {
            return;
        }
        // RESULT_OK is left to the purchase listener, which reports that outcome itself.
        if (resultCode != Activity.RESULT_OK) {
            purchasing = false;
            notifyToServiceWithErr();
            payFailed("cancel");
        }
    }
}
