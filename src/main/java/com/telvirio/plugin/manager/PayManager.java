/*
 * Keeps track of payment orders until the server confirms them, so results are still reported
 * after a restart. Pending orders are kept in memory and also stored in SharedPreferences as one
 * string of "orderid||json&&" entries. newestPay saves an order and starts a query after a 15
 * second delay. cacheQuery sends one query for every stored order. The server reply leads to
 * paySuccess or payFail, which notify SDKManager and AdManager and clear the order. getInstance
 * must run first because it sets the static preferences and map.
 */
package com.telvirio.plugin.manager;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.telvirio.TelviRio;
import com.telvirio.assistlib.utils.GsonUtil;
import com.telvirio.assistlib.utils.Base64Encoder;
import com.telvirio.baselib.network.NetworkCallback;
import com.telvirio.config.GlobalConfig;
import com.telvirio.data.PayInfo;
import com.telvirio.plugin.manager.tool.SDKType;
import com.telvirio.protocol.bean.BaseBean;
import com.telvirio.protocol.param.PayParam;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {
    /**
     * Preferences key that holds the string of pending orders.
     */
    final String keyCache = "cacheOrderid";
    static final String filename = "pay_list_billno";
    static final String TAG = "PayManager";

    /**
     * Last id passed to newestPay; a repeated call with the same id is ignored.
     */
    private String cOrderId = "";

    /**
     * Returns an empty string when the key is missing, so callers check the result with
     * TextUtils.isEmpty.
     */
    private String getData(String key) {
        return sharedata.getString(key, "");
    }

    static PayManager payManager;

    private PayManager() {
    }

    /**
     * The first call binds the preferences to TelviRio's current activity, so that activity must
     * exist by then. The map starts empty and is filled by newestPay or by parsing the cache.
     */
    public static PayManager getInstance() {
        if (payManager == null) {
            payManager = new PayManager();
            sharedata = TelviRio.getInstance().getActivity().getSharedPreferences(filename, 0);
            map = new ConcurrentHashMap<>();
        }
        return payManager;
    }

    static Map<String, PayInfo> map;

    static SharedPreferences sharedata;

    /**
     * orderid is either one bare id or the whole stored string; toJson handles both. If the thread
     * is interrupted during the 15 second sleep, no query is sent.
     */
    private void payResult(String orderid, boolean isShow) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(15 * 1000);
                    queryResultFromServer(toJson(orderid), isShow);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Purchase tracking only happens when the map holds the order, which newestPay or toJson must
     * have put there in this process. isShow only decides whether SDKManager gets the callback.
     */
    private void paySuccess(String orderId, String firstPay, boolean isShow) {
        Log.e(TAG, "paySuccess=" + orderId);
        Log.e(TAG, "paySuccess=" + (map.get(orderId) != null));
        if (isShow) {
            SDKManager.getInstance().callForPay("success", true);
        }
        if (!TextUtils.isEmpty(orderId) && map.get(orderId) != null) {
            PayInfo info = map.get(orderId);
            AdManager.getInstance().purchase(TelviRio.getInstance().getActivity(), info.getAmount(), info.getProducatId(), info.getCurrency(), orderId, info.getDescription(), System.currentTimeMillis(), info.getPayType(), info.getServerId(), firstPay, "");
            remove(orderId);
        }
    }

    /**
     * The server-error and network-failure paths pass an empty id, so only the callback fires and
     * nothing is removed.
     */
    private void payFail(String orderId, boolean isShow) {
        if (isShow) {
            SDKManager.getInstance().callForPay("fail", false);
        }
        if (!TextUtils.isEmpty(orderId)) {
            remove(orderId);
        }
    }

    /**
     * The ConcurrentHashMap key iterator supports remove, so this drops every key equal to orderid
     * while other threads keep using the map.
     */
    private void remove(String orderid) {
        Iterator<String> it = map.keySet().iterator();
        while (it.hasNext()) {
            String temp = it.next();
            if (temp.equals(orderid)) {
                it.remove();
            }
        }
    }

    /**
     * Drops the entry whose order id is orderid. The remaining entries are rewritten, each still
     * ending in "&&".
     */
    private void removeData(String key, String orderid) {
        String data = getData(key);
        if (TextUtils.isEmpty(data)) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // split drops the trailing empty piece, so "a||{..}&&b||{..}&&" gives two entries.
        // Matching the prefix with "||" keeps order "12" from removing "123||...".
        String array[] = data.split("&&");
        for (String is : array) {
            if (!is.startsWith(orderid + "||")) {
                stringBuilder.append(is).append("&&");
            }
        }
        SharedPreferences.Editor editor = sharedata.edit();
        editor.putString(key, stringBuilder.toString());
        editor.apply();
    }

    /**
     * Reads the current string and appends one entry: "a||{..}&&" plus order b becomes
     * "a||{..}&&b||{..}&&".
     */
    private void saveData(String key, String orderid, PayInfo payInfo) {
        SharedPreferences.Editor editor = sharedata.edit();
        StringBuilder stringBuilder = new StringBuilder();
        String data = getData(key);
        if (!TextUtils.isEmpty(data)) {
            stringBuilder.append(data);
        }

        stringBuilder.append(orderid).append("||").append(GsonUtil.getInstance().toJson(payInfo)).append("&&");
        editor.putString(key, stringBuilder.toString());
        editor.apply();
    }

    /**
     * Input without "&&" is taken as one bare id from newestPay. Otherwise each stored entry is
     * split at "||" and its PayInfo is put back into the map, so a success after a restart can
     * still be tracked. For example, "a||{..}&&" becomes [{"oid":"a"}].
     */
    private String toJson(String orderids) {
        JSONArray ordArray = new JSONArray();

        JSONObject jsonObject;

        if (!orderids.contains("&&")) {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("oid", orderids);
                ordArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            String[] array = orderids.split("&&");
            for (String is : array) {
                if (!TextUtils.isEmpty(is)) {
                    try {
                        String othis = is.substring(0, is.indexOf("||"));
                        jsonObject = new JSONObject();
                        jsonObject.put("oid", othis);
                        PayInfo payInfo = GsonUtil.getInstance().fromJson(is.substring(is.indexOf("||") + 2), PayInfo.class);
                        map.put(othis, payInfo);
                        ordArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return ordArray.toString();
    }

    /**
     * Same as cacheQuery, except that any exception is caught and printed.
     */
    public void cacheOrderid() {
        try {
            cacheQuery();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With isShow false, results for stored orders are never sent to SDKManager's pay callback.
     */
    public void cacheQuery() {
        String ords = getData(keyCache);
        if (!TextUtils.isEmpty(ords)) {
            payResult(ords, false);
        }
    }

    /**
     * synchronized makes the cOrderId check and update atomic. The order is stored before the
     * query is scheduled, so it survives a restart, and it is put in the map before paySuccess
     * looks it up.
     */
    public synchronized void newestPay(String cordid, PayInfo payInfo, boolean isShow) {
        if (cOrderId.equals(cordid)) {
            return;
        }
        cOrderId = cordid;
        saveData(keyCache, cordid, payInfo);
        map.put(cordid, payInfo);
        payResult(cordid, isShow);
    }

    public void queryResultFromServer(final String orderArray, final boolean isShow) {
        // The JSON order array is Base64-encoded into the ord field. The token is read from
        // SDKManager's login bean, so a login bean must be present.
        final String ord = Base64Encoder.encode(orderArray.getBytes());
        final PayParam payParam = new PayParam();
        payParam.setAppid(GlobalConfig.appId);
        payParam.setToken(SDKManager.getInstance().getLoginBean().getToken());
        payParam.setOrd(ord);
        HttpManager.getInstance().postByRsa(SDKType.SDK_QUERY_ORDER, TelviRio.getInstance().getActivity(), payParam, new NetworkCallback<BaseBean<List<Object>>>() {
            @Override
            public void onResponse(BaseBean<List<Object>> data, String response) {
                Log.e(TAG, "onResponse=" + response);
                AdManager.getInstance().payResponse(response, orderArray, "more");
                if (data.getCode() == 200) {
                    for (Object bean : data.getData()) {
                        try {
                            Log.e(TAG, "toJson=" + GsonUtil.getInstance().toJson(bean));
                            // Each item goes through a Gson-to-JSON round trip so its fields can
                            // be read with optString and optBoolean.
                            JSONObject jsonObject = new JSONObject(GsonUtil.getInstance().toJson(bean));
                            // The stored entry is removed whatever its status, so later cache
                            // queries will not check it again.
                            removeData(keyCache, jsonObject.optString("order_id"));
                            if (jsonObject.optBoolean("status")) {
                                paySuccess(jsonObject.optString("order_id"), jsonObject.optString("first_pay"), isShow);
                            } else {
                                AdManager.getInstance().payError(response, "code=" + data.getCode(), "");
                                payFail(jsonObject.optString("order_id"), isShow);
                            }
                            // The map entry is cleared whichever branch ran.
                            remove(jsonObject.optString("order_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A non-200 code leaves every stored entry in place, so a later cacheQuery
                    // retries them.
                    AdManager.getInstance().payError(response, "code=" + data.getCode(), "");
                    payFail("", isShow);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // On network failure the stored entries also stay, and the sent parameters are
                // passed to AdManager for logging.
                AdManager.getInstance().payError(GsonUtil.getInstance().toJson(payParam), "", throwable.getMessage());
                Log.e(TAG, "onFailure=" + throwable.getMessage());
                payFail("", isShow);
            }
        });
    }

}
