package com.telvirio.plugin.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.telvirio.TelviRio;
import com.telvirio.assistlib.utils.GsonUtil;
import com.telvirio.assistlib.utils.Base64Encoder;
import com.telvirio.baselib.network.NetworkCallback;
import com.telvirio.data.LPDetailsInfo;
import com.telvirio.data.PayInfo;
import com.telvirio.event.tracker.EventTracker;
import com.telvirio.config.GlobalConfig;
import com.telvirio.listener.BKInf;
import com.telvirio.listener.BKListener;
import com.telvirio.plugin.manager.tool.SDKType;
import com.telvirio.protocol.bean.AdBean;
import com.telvirio.protocol.bean.BaseBean;
import com.telvirio.protocol.bean.CenterToPayBean;
import com.telvirio.protocol.bean.GetPayBean;
import com.telvirio.protocol.bean.PayCacheBean;
import com.telvirio.protocol.param.CenterToPayParams;
import com.telvirio.protocol.param.PayBackParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayManager {

    private final String TAG = "GooglePayManager";
    /**
     * Name of the private preferences file that holds the three records keyed below; it is opened
     * lazily by createSharedP.
     */
    private final String EXNAME = "bk_pay_err_info";
    /**
     * Key for the Base64-encoded JSON of a PayCacheBean whose server report is not yet confirmed;
     * an empty string means nothing is pending.
     */
    private final String KEY1 = "unconfirmed_order";
    /**
     * Key for reported order ids, each followed by the literal marker IBOKEI, newest first because
     * addSuccessId prepends.
     */
    private final String SID = "success_id";
    /**
     * Key for a boolean that is true while a billing screen was launched and no result has been
     * handled; checkPayHistory and the timer read it.
     */
    private final String NEED_QUERY = "need_query";
    private final String KEY2 = "not_consumed_order";
    private final String separator = "&&";

    /**
     * Opened once by createSharedP; every reader and writer returns early while it is null, so
     * cache and flag writes made before any context is supplied are dropped.
     */
    private SharedPreferences preferences;

    /**
     * billingClient handles real purchases, consumes and acknowledgements; preBillingClient serves
     * only preRegister, and queryBillingClient serves only queryLocalGoods, whose purchase
     * listener ignores updates.
     */
    private BillingClient billingClient, preBillingClient, queryBillingClient;
    private boolean connectSuc = false;
    //记录订单号,避免在某些设备支付后回调多次导致上报多次
    private List<String> successIds;
    /**
     * Each listener is built once and reused on every startConnection; the first may query history
     * on connect, the second always does.
     */
    private BillingClientStateListener mBillingClientStateListener, mtHistoryStateListener;
    //GP订单号
    private String googlePayId = "GP0", amount = "", orderId = "STID",
            shopId = "", currency = "",
            productId="", subscription = "", serverId = "";

    /**
     * The JVM initialises this holder class once, on first access, so getInstance always returns
     * the same instance without locking.
     */
    private static class PayBuilder {
        public static final GooglePayManager INSTANCE = new GooglePayManager();
    }

    public static GooglePayManager getInstance() {
        return PayBuilder.INSTANCE;
    }

    /**
     * Opens the preferences only on the first call and loads successIds at the same time, so
     * successIds stays null until some call supplies a context.
     */
    private void createSharedP(Context context) {
        if(preferences != null) {
            return;
        }
        preferences = context.getSharedPreferences(EXNAME, Context.MODE_PRIVATE);
        getSuccessIds();
    }

    /**
     * Splits the stored string on the marker and keeps at most eight ids; when more are stored,
     * the loop reaches index 8, rewrites the preference with just those eight and stops. Example:
     * ten stored ids load ids 0 to 7 and shrink the stored list to them, while exactly eight load
     * with no rewrite. String.split drops the trailing empty piece left by the final marker.
     */
    public void getSuccessIds() {
        successIds = new ArrayList<>();
        if(preferences == null) {
            return;
        }
        String content = preferences.getString(SID, "");
        if(TextUtils.isEmpty(content)) {
            return;
        }
        String[] ids = content.split("IBOKEI");
        int i = 0;
        for (String id : ids) {
            if (i >= 8) {
                StringBuilder sb = new StringBuilder();
                for (String s : successIds) {
                    if(TextUtils.isEmpty(s)) {
                        continue;
                    }
                    sb.append(s).append("IBOKEI");
                }
                preferences.edit().putString(SID, sb.toString()).apply();
                break;
            }
            successIds.add(id);
            ++i;
        }
    }

    /**
     * Order matters: preferences and successIds must exist before checkUnconfirmed reads them, and
     * billingClient must exist because a confirmed resend consumes through it. The connection
     * listener may then query history once connected.
     */
    public void init(Activity activity) {
        createSharedP(activity);
        createBillingClient(activity);
        createBillingClientStateListener(activity);
        checkUnconfirmed();
        billingClient.startConnection(mBillingClientStateListener);
    }

    /**
     * One-shot 10-second wait started by checkPayHistory; onTick does nothing since the interval
     * equals the duration. Other code calls onFinish directly after clearing the need-query flag,
     * which then only resets timeRunning, so startPay is allowed again before the ten seconds end.
     */
    private CountDownTimer mTimer = new CountDownTimer(10000, 10000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            timeRunning = false;
            // The flag is cleared before connecting so that a second onFinish, such as the real
            // timer expiry after an early direct call, does not start another history query.
            if(getNeedQuery(TelviRio.getInstance().getActivity())) {
                setPayHistory(TelviRio.getInstance().getActivity(), false);
                if(billingClient == null) {
                    createBillingClient(TelviRio.getInstance().getActivity());
                }
                createHistoryStateListener(TelviRio.getInstance().getActivity());
                // startConnection with the history listener runs queryAndConsumePurchase once
                // setup finishes, whatever the setup result.
                billingClient.startConnection(mtHistoryStateListener);
            }
        }
    };

    /**
     * Every failure path reports to the game through this method, always with the success flag
     * false.
     */
    public void payFailed(String errMsg) {
        SDKManager.getInstance().callForPay(errMsg, false);
    }

    public void clearSuccessId() {
    }

    //断开所有计费连接并取消计时
    public void payDestory() {
        // The client references stay set, so a later init or payResume reuses these same objects
        // instead of building new ones.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        if (queryBillingClient != null) {
            queryBillingClient.endConnection();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    //上一次支付失败的情况判断支付记录
    public void payResume(Activity activity) {
        // When billingClient is missing, init starts a fresh connection, and query runs after a
        // fixed 3-second delay in place of waiting for the setup callback; otherwise the existing
        // client is queried at once.
        if(billingClient == null) {
            init(activity);
            CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }
                @Override
                public void onFinish() {
                    query();
                }
            };
            countDownTimer.start();
        } else {
            query();
        }
    }

    /**
     * Looks up localized INAPP product details and reports them through the listener; a null or
     * empty id list fails at once without touching billing.
     */
    public void queryLocalGoods(Activity activity, List<String> productIds, BKInf<List<LPDetailsInfo>> listener){
        if(productIds == null || productIds.size() < 1) {
            String msg = "查询本地化商品失败， "+"productIds参数异常！";
            EventTracker.getInstance().logMessage(msg);
            listener.onFail("查询本地化商品失败， "+"productIds 参数异常！");
            return;
        }
        // Built on first use only; its purchase listener is empty because this client never
        // launches a payment.
        if(queryBillingClient == null) {
            queryBillingClient = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

                }
            }).enablePendingPurchases().build();
        }
        // A new connection is started on every call, and the product query runs on setup finished
        // without checking the setup result, so a failed setup surfaces through the query's
        // response code.
        queryBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                listener.onFail("onBillingServiceDisconnected");
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                List<LPDetailsInfo> linfos = new ArrayList<>();
                //创建商品参数
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                //商品ID和类型
                params.setSkusList(productIds).setType(BillingClient.SkuType.INAPP);
                //查询商品
                queryBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if (skuDetailsList.size() > 0) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            // Taiwan dollar prices have a plain dollar sign
                                            // replaced, so a price shown as $30.00 becomes
                                            // NT$30.00; other currencies pass through unchanged.
                                            LPDetailsInfo detailsInfo = new LPDetailsInfo().setPrice("TWD".equals(skuDetails.getPriceCurrencyCode()) ? skuDetails.getPrice().replace("$", "NT$") : skuDetails.getPrice())
                                                    .setTitle(skuDetails.getTitle()).setType(skuDetails.getType()).setPriceCurrencyCode(skuDetails.getPriceCurrencyCode()).setDescription(skuDetails.getDescription())
                                                    .setPriceAmountMicros(skuDetails.getPriceAmountMicros()).setProductId(skuDetails.getSku());
                                            linfos.add(detailsInfo);
                                            Log.e(TAG, "LPDetailsInfo=" + GsonUtil.getInstance().toJson(detailsInfo));
                                        }
                                        listener.onSuccess(linfos, "success");
                                    } else {
                                        //商品为空
                                        listener.onFail("skuDetailsList is empty");
                                        Log.e(TAG, "skuDetailsList is empty.");
                                    }
                                } else {
                                    // A failed lookup also files an order error for whatever
                                    // orderId the last payment left in the field, or the default
                                    // STID if no order was made.
                                    notifyToServiceWithErr(null, "", orderId, "");
                                    //获取商品详情失败
                                    listener.onFail(billingResult.getDebugMessage());
                                    Log.e(TAG, "Get SkuDetails Failed,Msg=" + billingResult.getDebugMessage());
                                }
                            }
                        });
            }
        });
    }

    // The SDK_PAY_GET order of a payment and channel (the web and ONE store channels send it too).
    public static CenterToPayParams orderParams(PayInfo payInfo, GetPayBean.PayList payList) {
        return new CenterToPayParams()
                .setAmount(payInfo.getAmount())  //原支付金额
                .setPayChar(payList.getPaytype())   // 支付渠道
                .setActualAmount(payList.getMoney())    //实际支付金额
                .setBillno(payInfo.getBillno()) //游戏透传billno
                .setCommodityId(payInfo.getProducatId())  //要购买的商品ID
                .setExtraInfo(payInfo.getExtrainfo())  //游戏透传字段
                .setCurrency(payInfo.getCurrency()) //支付渠道来源币种
                .setRoleId(payInfo.getRoleId())
                .setRoleLevel(payInfo.getRoleLevel())
                .setRoleName(payInfo.getRoleName())
                .setServerId(payInfo.getServerId())
                .setActual_currency(payList.getCurrency())
                .setSubject(payInfo.getSubject())
                .setGoods_title(payList.getGoods_title());
    }

    //谷歌支付生成订单信息
    public void googlePlay(PayInfo payInfo, GetPayBean.PayList payList) {
        // Resets googlePayId so that query does not skip a purchase matched by an earlier
        // payment's order id; the other fields set here are read later by notifyToService's
        // analytics call.
        googlePayId = "GP0";
        currency = payInfo.getCurrency();
        subscription = payInfo.getDescription();
        productId = payInfo.getProducatId();
        CenterToPayParams payParams = orderParams(payInfo, payList);
        Log.d("telvirio_debug", "parma=" + GsonUtil.getInstance().toJson(payParams));
        HttpManager.getInstance().postByRsa(SDKType.SDK_PAY_GET, TelviRio.getInstance().getActivity(), payParams, new NetworkCallback<BaseBean<CenterToPayBean>>() {

            @Override
            public void onFailure(Throwable e) {
                EventTracker.getInstance().logEvent("pay error", e.getMessage());
                //返回支付失败原因
                payFailed(e.getMessage());
            }

            @Override
            public void onResponse(BaseBean<CenterToPayBean> commonResultBean, String rawData) {
                EventTracker.getInstance().logEvent("pay rawData", rawData);
                // amount, orderId, shopId and serverId are written only after the server accepts
                // the order, because the purchase listener reads them when Google reports the
                // result.
                if(commonResultBean.getCode() == 200) {
                    //1. 获取服务端发送的订单号直接走支付
                    amount = payInfo.getAmount();
                    orderId = commonResultBean.getData().getBillno();
                    shopId = payInfo.getProducatId();
                    serverId = payInfo.getServerId();
                    // Maps the server order id to the game's billno so other code can find the
                    // game's own order from the server id.
                    GlobalConfig.cpOrderIds.put(orderId, payInfo.getBillno());
                    //进行第三方订单结构监测日志记录
                    AdManager.getInstance().checkout(amount, shopId, payList.getCurrency(), orderId, payInfo.getDescription(), serverId, payInfo.getPayType());
                    // Launches on the activity TelviRio currently holds, not on an activity passed
                    // in by the caller.
                    startPay(TelviRio.getInstance().getActivity(), payInfo.getProducatId());
                } else {
                    //返回结果给游戏
                    payFailed(commonResultBean.getMsg());
                }
            }
        });
    }

    /**
     * Consumes every purchased but unconsumed INAPP item and reports each one; the listener can
     * therefore be called once per purchase, with onSuccess carrying the purchase as JSON.
     */
    public void preRegister(Activity activity, BKListener listener) {
        if(preBillingClient == null) {
            preBillingClient = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                    Log.e("preRegister", "订单， onPurchasesUpdated=");
                }
            }).enablePendingPurchases().build();
        }
        Log.e("preRegister", "订单， preRegister=");
        preBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                listener.onFail("failed");
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // The query runs whatever the setup result was; a failed setup is expected to show
                // up as an empty list, which reports failure.
                preBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        if (null == list || list.size() < 1) {
                            //没有未消耗订单
                            listener.onFail("failed");
                            return;
                        }
                        //到这里,表示有未消耗订单
                        for (final Purchase purchase : list) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                Log.e("preRegister", "有未消耗订单， purchase=" + GsonUtil.getInstance().toJson(purchase));
                                //消耗订单
                                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                preBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(BillingResult billingResult, String s) {
                                        String logMess = "";
                                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                                            // Success is reported only after Google confirms the
                                            // consume, so the caller never gets an item that could
                                            // still be bought again.
                                            listener.onSuccess(GsonUtil.getInstance().toJson(purchase));
                                            logMess = "消耗成功， purchase=" + GsonUtil.getInstance().toJson(purchase);
                                        }else {
                                            listener.onFail("failed");
                                            logMess = "消耗失败， purchase=" + billingResult.getResponseCode();
                                        }
                                        Log.e("preRegister", logMess);
                                    }
                                });
                            }else {
                                listener.onFail("failed");
                                Log.e("preRegister", "消耗订单， PurchaseState=" + purchase.getPurchaseState());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Resends a purchase cached by the purchase listener whose server report never succeeded; back
     * is false, so the game gets no callback and the timer state is left untouched.
     */
    private void checkUnconfirmed() {
        if(preferences == null) {
            return;
        }
        String str = preferences.getString(KEY1, "");
        if(!TextUtils.isEmpty(str)) {
            // The stored value is Base64 of the JSON that addCache wrote, so decoding reverses
            // that order.
            PayCacheBean cacheBean = GsonUtil.getInstance().fromJson(Base64Encoder.decode(str), PayCacheBean.class);
            notifyToService(false, cacheBean.getPurchase(), cacheBean.getAmount(), cacheBean.getOrderId(), cacheBean.getShopId());
        }
    }

    private void clearCache(String kk) {
        if(preferences == null) {
            return;
        }
        // Writes an empty string in place of removing the key, which checkUnconfirmed treats as no
        // pending order.
        preferences.edit().putString(kk, "").apply();
    }

    private void addCache(String kk, Object object) {
        if(preferences == null) {
            return;
        }
        // Stored as Base64 of the Gson JSON; checkUnconfirmed relies on this exact encoding to
        // read it back.
        preferences.edit().putString(kk, Base64Encoder.encode(GsonUtil.getInstance().toJson(object).getBytes())).apply();
    }

    /**
     * Prepends the id and rewrites the whole list; the list in memory is not capped here, only
     * trimmed to eight the next time getSuccessIds loads it.
     */
    public void addSuccessId(String id) {
        if(successIds == null || preferences == null) {
            return;
        }
        successIds.add(0, id);
        StringBuilder sb = new StringBuilder();
        for (String successId : successIds) {
            sb.append(successId).append("IBOKEI");
        }
        preferences.edit().putString(SID, sb.toString()).apply();
    }

    private synchronized void createBillingClientStateListener(Activity activity) {
        if(mBillingClientStateListener != null) {
            return;
        }
        mBillingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Log.e(TAG, "onBillingSetupFinished=======BillingResult=");
                // While the history timer runs, or when the global switch is off, the connect-time
                // history query is skipped so it does not overlap the timer's own query.
                if(timeRunning || !GlobalConfig.queryHistoryOnConnect) {
                    return;
                }
                queryAndConsumePurchase(false);
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "onBillingServiceDisconnected=======");
            }
        };
    }

    private synchronized void createHistoryStateListener(Activity activity) {
        if(mtHistoryStateListener != null) {
            return;
        }
        mtHistoryStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Log.e(TAG, "history onBillingSetupFinished=======BillingResult=");
                // Always queries history on connect; this listener is only used by the timer path.
                queryAndConsumePurchase(true);
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "history onBillingServiceDisconnected=======");
            }
        };
    }

    private void createBillingClient(Context context) {
        if(billingClient != null) {
            return;
        }
        billingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                // A result counts as success only with an OK code and a non-null list;
                // cancellations and errors fall to the outer else branch.
                if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && purchases != null) {
                    // Each purchase in the list is handled separately, but notifyToService drops
                    // calls made within 3 seconds of the last one it accepted.
                    for (Purchase purchase : purchases) {
                        //防止漏单
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // Remembered so query can skip this purchase and not report it a
                            // second time through the history endpoint.
                            googlePayId = purchase.getOrderId();
                            Log.e(TAG, "Purchase success, " );
                            //确认尚未被确认的交易
                            if (!purchase.isAcknowledged()) {
                                // Acknowledged before reporting; the cache is written next, ahead
                                // of the network call, so the purchase survives a lost report and
                                // checkUnconfirmed resends it at the next init.
                                acknowledgePurchase(purchase);
                            }
                            // 将账单号缓存
                            addCache(KEY1, new PayCacheBean(amount, orderId, shopId, purchase));
                            //向service后台发送支付结果和信息
                            notifyToService(true, purchase, amount, orderId, shopId);
                        } else {
                            //支付结果未知
                            setPayHistory(TelviRio.getInstance().getActivity(), false);
                            // Any non-purchased state, such as pending, clears the need-query flag
                            // and releases the timer so a new payment may start.
                            if(timeRunning && mTimer != null) {
                                mTimer.onFinish();
                            }
                            // The error report carries only the order id, because no usable
                            // purchase is sent for this state.
                            notifyToServiceWithErr(null, "", orderId, "");
                            payFailed("failed");
                        }
                    }
                } else {
                    //支付失败
                    setPayHistory(TelviRio.getInstance().getActivity(), false);
                    // Same release as above: the flag is cleared first, so the direct onFinish
                    // call only resets timeRunning.
                    if(timeRunning && mTimer != null) {
                        mTimer.onFinish();
                    }
                    // Reports the current order as failed to the server before telling the game.
                    notifyToServiceWithErr(null, "", orderId, "");
                    payFailed("failed");
                    Log.e(TAG, "orderId=" +orderId);
                }
            }
        }).enablePendingPurchases().build();
    }

    //支付成功的处理
    private void notifyToService(boolean back, Purchase purchase,
                                 String gAmount, String gOrderId, String gShopId) {
        // Reports a purchase to the server, consumes it on success and, when back is true, tells
        // the game and releases the timer. Calls within 3000 ms of the last accepted one return at
        // once: with curTime at 1000, a call at 2500 is dropped and one at 4100 goes through.
        if (System.currentTimeMillis() - curTime < 3000) {
            return;
        }
        curTime = System.currentTimeMillis();
        // Order ids already in successIds skip every analytics call here and below, so a repeated
        // callback for the same order is not counted twice.
        if (!TextUtils.isEmpty(gOrderId) && !successIds.contains(gOrderId)) {
            AdManager.getInstance().payService(GsonUtil.getInstance().toJson(purchase), orderId, amount);
        }
        // The full purchase is sent as Base64 of its Gson JSON along with the cached amount, order
        // and product.
        PayBackParams backParams = new PayBackParams(gAmount, gOrderId, gShopId, Base64Encoder.encode(GsonUtil.getInstance().toJson(purchase).getBytes()), PayBackParams.PayType.GOOGLE);
        HttpManager.getInstance().postByRsa(SDKType.SDK_PAY_BACK, TelviRio.getInstance().getActivity(), backParams, new NetworkCallback<BaseBean<AdBean>>() {
            @Override
            public void onFailure(Throwable e) {
                // A network failure leaves the KEY1 cache in place, so the purchase is resent at
                // the next init.
                if (!TextUtils.isEmpty(gOrderId) && !successIds.contains(gOrderId)) {
                    AdManager.getInstance().payError(GsonUtil.getInstance().toJson(backParams), "", e.getMessage());
                }
                // Files an order error for this purchase as well as the payment report that
                // failed.
                notifyToServiceWithErr(purchase, gAmount, gOrderId, gShopId);
                Log.e(TAG, "ttt=" + e.getMessage());
                // Only the live payment path (back true) informs the game and clears the flag;
                // resends from checkUnconfirmed stay silent.
                if (back) {
                    payFailed(e.getMessage());
                    setPayHistory(TelviRio.getInstance().getActivity(), false);
                    if(timeRunning && mTimer != null) {
                        mTimer.onFinish();
                    }
                }
            }

            @Override
            public void onResponse(BaseBean<AdBean> commonResultBean, String rawData) {
                Log.e(TAG, "rrr=" + rawData);
                if (!TextUtils.isEmpty(gOrderId) && !successIds.contains(gOrderId)) {
                    AdManager.getInstance().payResponse(rawData, orderId, amount);
                }
                // The flag is cleared and the timer released on any server reply, before the code
                // is checked, because the purchase result has now been handled either way.
                if(back) {
                    setPayHistory(TelviRio.getInstance().getActivity(), false);
                    if(timeRunning && mTimer != null) {
                        mTimer.onFinish();
                    }
                }
                // Only code 200 clears the cache and consumes; any other code keeps the purchase
                // cached and unconsumed so it can be resent.
                if (commonResultBean.getCode() == 200) {
                    //1. 清除缓存
                    clearCache(KEY1);
                    //2. 向google发送消耗订单
                    consumePuchase(purchase);
                    if (back) {
                        SDKManager.getInstance().callForPay(commonResultBean.getMsg(), true);
                    }
                    //防止SDK其他地方重复执行
                    if (!TextUtils.isEmpty(gOrderId) && !successIds.contains(gOrderId)) {
                        AdManager.getInstance().purchase(TelviRio.getInstance().getActivity(), amount, productId,
                                currency, orderId, subscription, purchase.getPurchaseTime(), "google", serverId, commonResultBean.getData().getFirst_pay(), googlePayId);
                    }
                    // Recorded last, after the analytics checks above, so they still see the id as
                    // new on this first successful report.
                    addSuccessId(gOrderId);
                } else {
                    // A rejected report keeps the cache, files an order error and fails the game's
                    // call if this is the live payment.
                    if (!TextUtils.isEmpty(gOrderId) && !successIds.contains(gOrderId)) {
                        AdManager.getInstance().payError(rawData, "code=" + commonResultBean.getCode(), "");
                    }
                    notifyToServiceWithErr(purchase, gAmount, gOrderId, gShopId);
                    if (back) {
                        payFailed(commonResultBean.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Time of the last call notifyToService accepted; starting at 0 lets the first call always
     * pass the 3-second check.
     */
    private long curTime = 0l;
    //历史查询的订单需要通知后台
    private void notifyHistoryToService(List<String> hisPurchases) {
        // Wraps each purchase JSON as an object with the fields purchase and type set to google,
        // then sends the array Base64-encoded with empty amount, order and product; an entry whose
        // put throws is left out. An empty list still sends an empty array.
        JSONArray hisPurchases2 = new JSONArray();

        for (String purchase : hisPurchases) {
            try {
                JSONObject object = new JSONObject();
                object.put("purchase", purchase);
                object.put("type", "google");
                hisPurchases2.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //给后台发送历史订单
        PayBackParams backParams = new PayBackParams("", "", "", Base64Encoder.encode(hisPurchases2.toString().getBytes()), PayBackParams.PayType.GOOGLE);
        // Both outcomes are only logged; nothing is retried or cached for history reports.
        HttpManager.getInstance().postByRsa(SDKType.SDK_PAY_HISTORY_QUERY, TelviRio.getInstance().getActivity(), backParams, new NetworkCallback<BaseBean<Object>>() {
            @Override
            public void onFailure(Throwable e) {
                Log.e(TAG, "history ttt=" + e.getMessage());
            }

            @Override
            public void onResponse(BaseBean<Object> commonResultBean, String rawData) {
                Log.e(TAG, "history rrr=" + rawData);
            }
        });
    }

    /**
     * With a purchase, the full Base64 JSON is sent; without one, only the order id is, via the
     * two-argument PayBackParams constructor.
     */
    private void notifyToServiceWithErr(Purchase purchase, String amount, String orderId, String shopId) {
        PayBackParams backParams = null;
        if (purchase != null) {
            backParams = new PayBackParams(amount, orderId, shopId, Base64Encoder.encode(GsonUtil.getInstance().toJson(purchase).getBytes()), PayBackParams.PayType.GOOGLE);
        } else {
            backParams = new PayBackParams(orderId, PayBackParams.PayType.GOOGLE);
        }
        postOrderError(backParams);
    }

    // SDK_ORDER_ERR: the order did not end paid (OneStorePayManager reports through this too).
    void postOrderError(PayBackParams backParams) {
        // Fire and forget: both outcomes are only logged.
        HttpManager.getInstance().postByRsa(SDKType.SDK_ORDER_ERR, TelviRio.getInstance().getActivity(), backParams, new NetworkCallback<BaseBean<Object>>() {
            @Override
            public void onFailure(Throwable e) {
                Log.e(TAG, "err=" + e.getMessage());
            }

            @Override
            public void onResponse(BaseBean<Object> commonResultBean, String rawData) {
                Log.e(TAG, "err suc=" + rawData);
            }
        });
    }

    //发送消耗订单请求到google
    private void consumePuchase(Purchase purchase) {
        //初始化消耗参数
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        //发送消耗订单请求
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            //当onConsumeResponse参数为BillingResponseCode.OK时，消耗成功，其他为失败
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                // Only the outcome is logged; a failed consume is not retried here, so the
                // purchase stays unconsumed until query or a history query consumes it.
                Log.e(TAG, "onConsumeResponse, code=" + billingResult.getResponseCode());
                String log = "";
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    log = "onConsumeResponse,code=BillingResponseCode.OK";
                }else {
                    log = "onConsumeResponse=getDebugMessage==" + billingResult.getDebugMessage();
                }
                Log.e(TAG, log);
            }
        });
    }

    private void startPay(Activity activity, String productId) {
        if(timeRunning) {
            //历史订单查询中，不发起支付
            payFailed("close");
            return;
        }
        //通过查询订单获取订单详情
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        //创建商品参数
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        //商品ID和类型
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        //查询商品
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                List<SkuDetails> details = skuDetailsList;
                Log.e(TAG, "querySkuDetailsAsync=getResponseCode==" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "querySkuDetailsAsync=getResponseCode==" + billingResult.getResponseCode() + ",skuDetailsList.size=" + details.size());
                    if (details.size() > 0) {
                        for (SkuDetails skuDetails : details) {
                            boolean dealSuc = true;
                            Log.e(TAG, "Sku=" + skuDetails.getSku() + ",price=" + skuDetails.getPrice());
                            Log.e(TAG, "skuDetails=" + GsonUtil.getInstance().toJson(skuDetails));
                            //创建启动计费参数
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(orderId).build();
                            //启动google play谷歌支付
                            int resCode = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                            String log = "";
                            // After a successful launch the need-query flag is set, so a result
                            // lost when the app dies is recovered by the next checkPayHistory;
                            // after a failed launch the flag is cleared and an order error filed.
                            if(resCode == BillingClient.BillingResponseCode.OK) {
                                log = "成功启动google UI界面";
                            }else {
                                dealSuc = false;
                                notifyToServiceWithErr(null, "", orderId, "");
                                log = "LaunchBillingFlow Fail,code=" + resCode;
                            }
                            Log.e(TAG, log);
                            //开始支付时需要在本地记录Google Play支付的状态
                            setPayHistory(activity, dealSuc);
                        }
                    } else {
                        notifyToServiceWithErr(null, "", orderId, "");
                        payFailed(billingResult.getDebugMessage());
                        Log.e(TAG, "skuDetailsList is empty.");
                    }
                } else {
                    notifyToServiceWithErr(null, "", orderId, "");
                    payFailed(billingResult.getDebugMessage());
                    Log.e(TAG, "Get SkuDetails Failed,Msg=" + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * True from checkPayHistory starting the timer until onFinish runs; while true, startPay
     * refuses and the connect-time history query is skipped.
     */
    private boolean timeRunning = false;

    /**
     * Starts the 10-second timer only when the need-query flag is set and the timer is not already
     * running; synchronized so two callers cannot both start it. An exception resets timeRunning
     * so payments are not blocked.
     */
    public synchronized void checkPayHistory(Activity activity) {
        try {
            if(getNeedQuery(TelviRio.getInstance().getActivity())){
                if(timeRunning) {
                    return;
                }
                timeRunning = true;
                mTimer.start();
            }
        }catch (Exception e) {
            timeRunning = false;
            e.printStackTrace();
        }
    }

    /**
     * Opens the preferences itself, so the flag can be written even before init; apply updates the
     * in-memory value at once, which the timer's onFinish relies on.
     */
    public synchronized void setPayHistory(Activity activity, boolean needQ) {
        createSharedP(activity);
        if(preferences == null) {
            return;
        }
        preferences.edit().putBoolean(NEED_QUERY, needQ).apply();
    }

    /**
     * Returns false when no flag was ever written or the preferences could not be opened.
     */
    public boolean getNeedQuery(Activity activity) {
        createSharedP(activity);
        if(preferences == null) {
            return false;
        }
        return preferences.getBoolean(NEED_QUERY, false);
    }

    /**
     * Acknowledgement runs on billingClient and only logs the outcome; it must reach Google within
     * the library's window or the purchase is refunded, which is why it runs before the server
     * report.
     */
    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().
                setPurchaseToken(purchase.getPurchaseToken()).
                build();
        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.i(TAG, (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ?
                        "Acknowledge purchase success" :
                        ("Acknowledge purchase failed,code=" + billingResult.getResponseCode() + ",\nerrorMsg=" + billingResult.getDebugMessage())));
            }
        };
        billingClient.acknowledgePurchase(params, listener);
    }

    /**
     * Handles purchases still owned by the user: each purchased one is acknowledged if needed and
     * consumed, and those not matching the last handled order id go to the history endpoint. Does
     * nothing while billingClient is null.
     */
    private void query() {
        if (this.billingClient != null) {
            this.billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                    if (null == list || list.size() < 1) {
                        //不需要处理操作
                        return;
                    }
                    List<String> purchases = new ArrayList<>();
                    //到这里,表示有未消耗订单
                    for (final Purchase purchase : list) {
                        Log.e(TAG, "===query=1212====");
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            Log.e(TAG, "===query=====" + purchase.getOriginalJson());
                            // Skips the purchase already reported through notifyToService in this
                            // session; googlePayId starts at GP0 and is reset by each googlePlay
                            // call.
                            if(!googlePayId.equals(purchase.getOrderId())) {
                                purchases.add(purchase.getOriginalJson());
                            }

                            //确认尚未被确认的交易
                            if (!purchase.isAcknowledged()) {
                                acknowledgePurchase(purchase);
                            }
                            consumePuchase(purchase);
                        }
                    }
                    // The history endpoint is called only when something remains after the skip,
                    // unlike queryAndConsumePurchase.
                    if(purchases.size() > 0) {
                        notifyHistoryToService(purchases);
                    }
                }
            });
        }
    }

    /**
     * Walks the purchase history, acknowledging and consuming each purchased record and sending up
     * to four of them to the history endpoint; the back argument is not read.
     */
    private void queryAndConsumePurchase(boolean back) {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    Purchase purchase;
                    List<String> hisPurchase = new ArrayList<>();
                    for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                        try {
                            // Rebuilds a Purchase from the record's JSON and signature; a record
                            // whose JSON cannot be parsed is skipped through the catch.
                            purchase = new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // The cap applies only to what is sent: with six purchased
                                // records, all six are consumed but only the first four go to the
                                // server.
                                if(hisPurchase.size() < 4) {
                                    hisPurchase.add(purchase.getOriginalJson());
                                }
                                //确认尚未被确认的交易
                                if(!purchase.isAcknowledged()) {
                                    acknowledgePurchase(purchase);
                                }
                                consumePuchase(purchase);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Sends the list even when it is empty, whenever the history query itself
                    // succeeded.
                    notifyHistoryToService(hisPurchase);
                }
            }
        });
    }

}
