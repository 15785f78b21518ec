/*
 * Sends install, registration, login, role, checkout and purchase events to ThinkingData, Firebase
 * Analytics, Facebook app events and AppsFlyer through one lazily created singleton. init must run
 * before anything else: it opens the SharedPreferences, creates the ThinkingData instance, the
 * Firebase and Facebook loggers and starts AppsFlyer, and login, register and logCustomEvent use
 * these fields without null checks. login and register record account_type and last_login_time,
 * and setRole caches the RoleInfo; ttPublicParams reads all of these to refresh the ThinkingData
 * super properties before events are tracked. The first-install and first-login flags live in
 * SharedPreferences and survive restarts, while roleCall and userCall gate their work once per
 * process.
 */
package com.telvirio.plugin.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.telvirio.TelviRio;
import com.telvirio.SdkInitializer;
import com.telvirio.assistlib.utils.AppInfoUtils;
import com.telvirio.baselib.network.NetworkCallback;
import com.telvirio.baselib.network.NetworkClient;
import com.telvirio.config.GlobalConfig;
import com.telvirio.data.RoleInfo;
import com.telvirio.event.tracker.EventTracker;
import com.telvirio.plugin.manager.tool.LoginType;
import com.telvirio.plugin.manager.tool.SDKType;
import com.telvirio.protocol.bean.AdBean;
import com.telvirio.protocol.bean.BaseBean;
import com.telvirio.protocol.param.BaseParams;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every analytics handle and per-session value in a single instance, so all callers share
 * the same distinct id, login type and role.
 */
public class AdManager {


    /**
     * Name of the private SharedPreferences file that holds the install flag, the install time,
     * the first-login flag and the per-uid registration entries.
     */
    private final String dk_ad_info = "dk_ad_info";
    /**
     * Boolean key set once the af_install event has been sent, so init sends that event only on
     * the first launch after data is created.
     */
    private final String ad_key = "firstInstall";
    /**
     * Key for the formatted install time; init reads it on every start so purchase can report
     * af_install_time.
     */
    private final String ad_time_key = "time";
    /**
     * Boolean key set when the ThinkingData "active" event has been tracked; login and register
     * share it, so whichever runs first sends that event.
     */
    private final String ad_first_login = "first_login";
    /**
     * Suffix added to the uid to build the key that stores the registration login type, e.g. uid
     * "1001" gives key "1001reg".
     */
    private final String reg = "reg";
    private final String TAG = "AdManager";
    /**
     * Stays null until init runs, so login and register must not be called before init.
     */
    private SharedPreferences spf = null;

    /**
     * Returns the single instance, which the nested holder class creates on first access; JVM
     * class initialization makes that creation happen only once.
     */
    public static AdManager getInstance() {
        return AdBuilder.INSTANCE;
    }

    private static class AdBuilder {
        public static final AdManager INSTANCE = new AdManager();
    }

    /**
     * Created in init from the Application and used by login, register, purchase, logCustomEvent
     * and reportPay.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Facebook logger created in init; checkout uses it for the initiated-checkout event and
     * purchase uses it for logPurchase.
     */
    AppEventsLogger fbLogger;
    /**
     * account_type holds the last LoginType string from login or register; purchase sends it to
     * AppsFlyer and ttPublicParams puts it in the super properties.
     */
    private String account_type = "", reg_type = "";
    /**
     * ThinkingData instance created in init; setRole, purchase and checkout check it for null, but
     * the other methods call it directly.
     */
    private ThinkingAnalyticsSDK mTaSdk;
    /**
     * Role for the current session: setRole sets it, logout clears it, and ttPublicParams and
     * ttAtOnce read its server and role fields.
     */
    private RoleInfo mRoleInfo = null;

    /**
     * distinctId is read from ThinkingData once in init and sent to every service as
     * ta_distinct_id; af_install_time comes from preferences; last_login_time is refreshed by each
     * login and register.
     */
    private String distinctId = "", af_install_time = "", last_login_time = "";
    /**
     * Shared formatter for every time property, giving local device time to the second.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * In-memory flags that limit ttUserProp and ttAtOnce to one run each per process; nothing
     * resets them, so a later login or role in the same process does not resend those properties.
     */
    private boolean userCall = false, roleCall = false;

    /**
     * Sets up all four services in order and then links them through one distinct id; it must
     * finish before any other method, since most of them dereference the fields set here.
     */
    public void init(Application application) {
        spf = application.getSharedPreferences(dk_ad_info, Context.MODE_PRIVATE);
        // ThinkingData is configured from the app id and server URL supplied by AppInfoUtils.
        TDConfig config = TDConfig.getInstance(application, AppInfoUtils.getTaAppId(), AppInfoUtils.getTaServerUrl());
        mTaSdk = ThinkingAnalyticsSDK.sharedInstance(config);
        Log.e("mTaSdk", "id=" + AppInfoUtils.getTaAppId() + "  url=" + AppInfoUtils.getTaServerUrl());
        mTaSdk.enableThirdPartySharing(1);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
        EventTracker.getInstance().log("init", "key=" + AppInfoUtils.getAfDevKey());
        // The conversion and attribution callbacks only log which callback fired; the attribution
        // data passed to them is not stored.
        AppsFlyerLib.getInstance().init(AppInfoUtils.getAfDevKey(), new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                EventTracker.getInstance().log("init", "onConversionDataSuccess=");
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                EventTracker.getInstance().log("init", "onConversionDataFail=");
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                EventTracker.getInstance().log("init", "onAppOpenAttribution=");
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                EventTracker.getInstance().log("init", "onAttributionFailure=");
            }
        }, application);
        // Starts AppsFlyer with the same dev key; success or the error code and description go
        // only to EventTracker.
        AppsFlyerLib.getInstance().start(application, AppInfoUtils.getAfDevKey(), new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                EventTracker.getInstance().log("init", "start= af success");
            }

            @Override
            public void onError(int errorCode, @NonNull String errorDesc) {
                EventTracker.getInstance().log("init", "start=onError", errorCode, errorDesc);
            }
        });
        fbLogger = AppEventsLogger.newLogger(application);
        // The ThinkingData distinct id becomes the shared key: it goes into the network base
        // params and becomes the AppsFlyer customer user id, so server calls and attribution
        // records can be joined on it.
        distinctId = mTaSdk.getDistinctId();
        Log.e("mTaSdk", "distinctId=" + distinctId);
        NetworkClient.getInstance().getParams(BaseParams.class).setDistinct_id(distinctId);
        AppsFlyerLib.getInstance().setCustomerUserId(mTaSdk.getDistinctId());
        // On a first launch this reads the default "" and is replaced just below; on later
        // launches it restores the stored time for purchase events.
        af_install_time = spf.getString(ad_time_key, "");
        // The install time and flag are written with apply(), which saves in the background,
        // before af_install is logged; clearing app data makes this branch, and the event, run
        // again.
        if (!spf.getBoolean(ad_key, false)) {
            af_install_time = format.format(new Date(System.currentTimeMillis()));
            spf.edit().putBoolean(ad_key, true).putString(ad_time_key, af_install_time).apply();
            Map<String, Object> installValues = new HashMap<>();
            installValues.put("ta_distinct_id", distinctId);
            installValues.put("af_install_time", af_install_time);
            AppsFlyerLib.getInstance().logEvent(application, "af_install", installValues);
        }
    }

    /**
     * Reports a login to all four services; ThinkingData login is called first so the active and
     * login events below are tied to GlobalConfig.uid.
     */
    public void login(Context context, LoginType type) {
        account_type = type.getType();
        mTaSdk.login(GlobalConfig.uid);
        last_login_time = format.format(new Date(System.currentTimeMillis()));
        Log.e("adddddddd", "reg_time=" + GlobalConfig.regTime);
        // Only the first login or register after install sends the "active" event, and it goes
        // before the login event because both calls run in this order.
        if (!spf.getBoolean(ad_first_login, false)) {
            spf.edit().putBoolean(ad_first_login, true).apply();
            thingingRep(1, "");
        }
        // Report type 2 tracks the ThinkingData login event and, once per process, sets the user's
        // registration properties.
        thingingRep(2, type.getType());
        String name = "login";
        Bundle bd = new Bundle();
        bd.putString("login_type", type.getType());
        bd.putString("uid", GlobalConfig.uid);
        bd.putString("uname", GlobalConfig.uname);
        bd.putString("channel", AppInfoUtils.getChannel());
        bd.putString("reg_time", GlobalConfig.regTime);
        // Firebase gets uname while the Facebook bundle below leaves it out; both use the same
        // event name "login".
        mFirebaseAnalytics.logEvent(name, bd);
        Bundle fbbd = new Bundle();
        fbbd.putString("login_type", type.getType());
        fbbd.putString("uid", GlobalConfig.uid);
        fbbd.putString("channel", AppInfoUtils.getChannel());
        fbbd.putString("reg_time", GlobalConfig.regTime);
        fbLogger.logEvent(name, fbbd);
        Map<String, Object> adBd = new HashMap<>();
        adBd.put("login_type", type.getType());
        adBd.put("reg_type", GlobalConfig.regType);
        adBd.put("uname", GlobalConfig.uname);
        adBd.put("uid", GlobalConfig.uid);
        adBd.put("reg_time", GlobalConfig.regTime);
        adBd.put("ta_distinct_id", distinctId);
        adBd.put("af_channel", AppInfoUtils.getChannel());
        // If type matches none of the listed constants, event stays an empty string and is still
        // passed to AppsFlyer's logEvent.
        String event = "";
        switch (type) {
            case ACCOUNT:
            // ACCOUNT and QUICK fall through to the same AppsFlyer event name.
            case QUICK:
                event = "af_login_success";
                break;
            case FACEBOOK:
                event = "af_login_facebook";
                break;
            case GOOGLE:
                event = "af_login_google";
                break;

            case VISITOR:
                event = "af_login_guest";
                break;
        }
        AppsFlyerLib.getInstance().logEvent(context, event, adBd);
        EventTracker.getInstance().log(name, "firebase=" + bd.toString(), "AppFlyer=" + adBd.toString());
    }

    /**
     * 登出
     */
    public void logout(Context context) {
        // Clears only the cached role; account_type, the ThinkingData login and the
        // once-per-process flags are kept.
        mRoleInfo = null;
    }

    /**
     * 角色信息提交
     */
    public void setRole(RoleInfo roleInfo) {
        // Cached for every scene, not only creation or level-up, so later super properties carry
        // the newest server and role.
        mRoleInfo = roleInfo;
        // Both role creation and level-up update the ThinkingData user profile; other scene ids
        // only update the cache.
        if (mTaSdk != null && roleInfo != null && (RoleInfo.CREATE_ROLE.equals(roleInfo.getSceneId()) || RoleInfo.LEVEL_UP.equals(roleInfo.getSceneId()))) {
            try {
                // Runs before the properties are built and relies on mRoleInfo having just been
                // set to this non-null roleInfo; it sends the server and role id only the first
                // time in a process.
                ttAtOnce();
                JSONObject role = new JSONObject();
                role.put("role_name", roleInfo.getRoleName());
                // An empty level becomes 0 and "12" becomes 12; a non-numeric level or vip throws
                // NumberFormatException, which is caught, so user_set is skipped while ttAtOnce
                // has already run.
                role.put("role_level", TextUtils.isEmpty(roleInfo.getRoleLevel()) ? 0 : Integer.parseInt(roleInfo.getRoleLevel()));
                role.put("vip_level", !TextUtils.isEmpty(roleInfo.getVip()) ? Integer.parseInt(roleInfo.getVip()) : 0);
                mTaSdk.user_set(role);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Role creation also refreshes the super properties and sends a create_role custom event
        // to all four services through logCustomEvent.
        if (mTaSdk != null && roleInfo != null && RoleInfo.CREATE_ROLE.equals(roleInfo.getSceneId())) {
            try {
                ttPublicParams(true);
                // This JSON object is only written to logcat; the event itself carries the bundle
                // built below.
                JSONObject role = new JSONObject();
                role.put("role_create_time", format.format(new Date(System.currentTimeMillis())));
                role.put("adid", SdkInitializer.getInstance().getAdid());
                Bundle bd = new Bundle();
                bd.putString("role_create_time", format.format(new Date(System.currentTimeMillis())));
                bd.putString("adid", SdkInitializer.getInstance().getAdid());
                // Uses the activity from TelviRio as context for the AppsFlyer call in
                // logCustomEvent.
                logCustomEvent(TelviRio.getInstance().getActivity(), "create_role", bd);
                Log.e("mTaSdk", "创角=" + role.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 内购事件
     *
     * @param price            价钱
     * @param product_id       商品id
     * @param priceCurrencyCode 货币类型
     * @param order_id         订单id
     * @param sub              订阅id
     * @param paytime          购买时间
     * @param pay_type         支付渠道
     * @param serviceId        服务器id
     * @param firstpay         是否首充
     */
    public void purchase(Context context, String price, String product_id, String priceCurrencyCode, String order_id, String sub, long paytime, String pay_type, String serviceId, String firstpay, String PaymentOrderId) {
        // The ThinkingData part is wrapped in its own try, so a failure there does not stop the
        // other services; the Firebase, Facebook and AppsFlyer parts below are not wrapped.
        if (mTaSdk != null) {
            try {
                ttPublicParams(true);
                JSONObject amountPpty = new JSONObject();
                // A price that does not parse is caught here, but the same parse at the Firebase
                // bundle below throws out of purchase, so no later event and no reportPay call
                // follows.
                amountPpty.put("price", Double.parseDouble(price));
                amountPpty.put("currency", priceCurrencyCode);
                amountPpty.put("pay_type", pay_type);
                amountPpty.put("purchase_time", format.format(new Date(paytime)));
                amountPpty.put("order_id", order_id);
                // firstpay counts as true only for the exact string "1"; null, "0" or "true" give
                // false.
                amountPpty.put("firstpay", "1".equals(firstpay));
                amountPpty.put("product_id", product_id);
                amountPpty.put("payment_order_id", PaymentOrderId);
                // The client order id is looked up by order_id; a missing or empty entry is sent
                // as "".
                amountPpty.put("cp_order_id", TextUtils.isEmpty(GlobalConfig.cpOrderIds.get(order_id)) ? "" : GlobalConfig.cpOrderIds.get(order_id));
                amountPpty.put("adid", SdkInitializer.getInstance().getAdid());
                mTaSdk.track("purchase", amountPpty);
                Log.e("mTaSdk", "付费=" + amountPpty.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Bundle bd = new Bundle();
        bd.putString("pay_type", pay_type);
        bd.putString("uid", GlobalConfig.uid);
        bd.putString("uname", GlobalConfig.uname);
        // Firebase receives the price as a double for value and as the original string for price
        // and introductory_price.
        bd.putDouble("value", Double.parseDouble(price));
        bd.putString("currency", priceCurrencyCode);
        bd.putString("quantity", "1");
        bd.putString("affiliation", pay_type);
        bd.putString("coupon", product_id);
        bd.putDouble("shipping", 0.00000);
        bd.putDouble("tax", 0.00000);
        bd.putString("transaction_id", order_id);
        bd.putString("price", price);
        bd.putString("product_id", product_id);
        bd.putString("introductory_price", price);
        bd.putString("subscription", sub);
        bd.putString("orderId", order_id);
        bd.putString("time", format.format(new Date(paytime)));
        bd.putString("channel", AppInfoUtils.getChannel());
        bd.putString("service_id", serviceId);
        mFirebaseAnalytics.logEvent("purchase", bd);
        Bundle fbBd = new Bundle();
        fbBd.putString("fb_currency", priceCurrencyCode);
        fbBd.putString("fb_content_type", "product");
        fbBd.putString("fb_content_id", product_id);
        fbBd.putString("fb_content", sub);
        fbBd.putDouble("_valueToSum", Double.parseDouble(price));
        fbBd.putInt("fb_num_items", 1);
        fbBd.putString("uid", GlobalConfig.uid);
        fbBd.putString("service_id", serviceId);
        // Currency.getInstance throws IllegalArgumentException for a code that is not an ISO 4217
        // currency; by then the Firebase event has already been logged.
        fbLogger.logPurchase(BigDecimal.valueOf(Double.parseDouble(price)), Currency.getInstance(priceCurrencyCode), fbBd);
        Map<String, Object> adBd = new HashMap<>();
        adBd.put("pay_type", pay_type);
        adBd.put("product_id", product_id);
        adBd.put("firstpay", "1".equals(firstpay));
        adBd.put("order_id", order_id);
        adBd.put("login_type", account_type);
        adBd.put("purchase_time", format.format(new Date(paytime)));
        adBd.put("currency", priceCurrencyCode);
        adBd.put("price", Double.parseDouble(price));
        adBd.put("uid", GlobalConfig.uid);
        adBd.put("uname", GlobalConfig.uname);
        adBd.put("appid", AppInfoUtils.getAppId());
        adBd.put("channel", AppInfoUtils.getChannel());
        adBd.put("adid", SdkInitializer.getInstance().getAdid());
        // time is the raw millisecond value, while purchase_time is the same instant formatted.
        adBd.put("time", paytime);
        adBd.put("service_id", serviceId);
        adBd.put("ta_distinct_id", distinctId);
        adBd.put("af_install_time", af_install_time);
        // af_revenue keeps the original price string, while price above is the parsed double.
        adBd.put("af_revenue", price);
        adBd.put("af_currency", priceCurrencyCode);
        adBd.put("af_order_id", order_id);
        adBd.put("af_channel", AppInfoUtils.getChannel());
        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", adBd);
        EventTracker.getInstance().log("purchase", "firebase=" + bd.toString(), "AppFlyer=" + adBd.toString());
        // The server report is the last step, reached only after the client-side events did not
        // throw.
        reportPay(priceCurrencyCode, price);
    }

    /**
     * 注册
     */
    public void register(Context context, LoginType type) {
        // Reports a registration; it sets up ThinkingData the same way as login and shares the
        // first-login flag, so a first registration also sends "active".
        account_type = type.getType();
        mTaSdk.login(GlobalConfig.uid);
        last_login_time = format.format(new Date(System.currentTimeMillis()));
        if (!spf.getBoolean(ad_first_login, false)) {
            spf.edit().putBoolean(ad_first_login, true).apply();
            thingingRep(1, "");
        }
        // Stores the registration time in milliseconds under the uid and the login type under uid
        // + "reg", e.g. "1001" and "1001reg", in the same preferences file as the install flags.
        spf.edit().putString(GlobalConfig.uid, System.currentTimeMillis() + "").putString(GlobalConfig.uid + reg, type.getType()).apply();
        // Report type 3 tracks the ThinkingData register event and sets the once-per-process user
        // properties.
        thingingRep(3, type.getType());
        String name = "register";
        Bundle bd = new Bundle();
        bd.putString("reg_type", type.getType());
        bd.putString("uid", GlobalConfig.uid);
        bd.putString("channel", AppInfoUtils.getChannel());
        bd.putString("uname", GlobalConfig.uname);
        mFirebaseAnalytics.logEvent(name, bd);
        Bundle fbbd = new Bundle();
        fbbd.putString("reg_type", type.getType());
        fbbd.putString("uid", GlobalConfig.uid);
        fbbd.putString("channel", AppInfoUtils.getChannel());
        // Facebook gets its standard registration event name, while Firebase uses "register".
        fbLogger.logEvent("fb_mobile_complete_registration", fbbd);
        Map<String, Object> adBd = new HashMap<>();
        // login_type is sent empty for a registration; the type goes in reg_type.
        adBd.put("login_type", "");
        adBd.put("reg_type", type.getType());
        adBd.put("reg_time", GlobalConfig.regTime);
        adBd.put("uname", GlobalConfig.uname);
        adBd.put("uid", GlobalConfig.uid);
        adBd.put("ta_distinct_id", distinctId);
        adBd.put("af_channel", AppInfoUtils.getChannel());
        AppsFlyerLib.getInstance().logEvent(context, "af_complete_registration", adBd);
        EventTracker.getInstance().log("register", "firebase=" + fbbd.toString(), "AppFlyer=" + adBd.toString());
    }

    /**
     * 自定义事件
     */
    public synchronized void logCustomEvent(Context context, String event, Bundle params) {

        mFirebaseAnalytics.logEvent(event, params);
        fbLogger.logEvent(event, params);
        JSONObject taProps = new JSONObject();
        Map<String, Object> afValues = new HashMap<>();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            // Values are copied as they are; AppsFlyer gets the same objects that the Bundle
            // holds.
            afValues.put(key, params.get(key));
            try {
                // Each key is put separately, so a value JSONObject rejects, such as a non-finite
                // double, drops only that key.
                taProps.put(key, params.get(key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            taProps.put("ta_distinct_id", distinctId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        afValues.put("ta_distinct_id", distinctId);

        // The super properties are refreshed just before track so that the latest role and login
        // data go with this event.
        ttPublicParams(false);
        mTaSdk.track(event, taProps);
        AppsFlyerLib.getInstance().logEvent(context, event, afValues);
        EventTracker.getInstance().log(event, "firebase=" + params.toString(), "AppFlyer=" + afValues.toString());

    }

    /**
     * cp订单下单前通知广告sdk
     *
     * @param price       价钱
     * @param productId   商品id
     * @param currency    货币
     * @param orderId     订单id
     * @param sub         订阅名称
     * @param serviceId   服务器id
     * @param paymentType 支付渠道
     */
    public void checkout(String price, String productId, String currency, String orderId, String sub, String serviceId, String paymentType) {
        // Sent before the order is placed: ThinkingData records pay_order and Facebook records an
        // initiated checkout; Firebase and AppsFlyer get nothing here.
        if (mTaSdk != null) {
            try {
                ttPublicParams(true);
                JSONObject props = new JSONObject();
                props.put("price", Double.parseDouble(price));
                props.put("currency", currency);
                props.put("payorrder_time", format.format(new Date(System.currentTimeMillis())));
                props.put("order_id", orderId);
                props.put("pay_type", paymentType);
                props.put("product_id", productId);
                props.put("adid", SdkInitializer.getInstance().getAdid());
                mTaSdk.track("pay_order", props);
                Log.e("mTaSdk", "下单=" + props.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Bundle fbBd = new Bundle();
        fbBd.putString("fb_currency", currency);
        fbBd.putString("fb_content_type", "default");
        fbBd.putInt("fb_num_items", 1);
        fbBd.putInt("fb_payment_info_available", 1);
        fbBd.putString("fb_content_id", productId);
        fbBd.putString("fb_order_id", orderId);
        fbBd.putString("fb_content", sub);
        fbBd.putString("uid", GlobalConfig.uid);
        fbBd.putString("service_id", serviceId);
        // This parse is outside the try, so a price that does not parse throws after the
        // ThinkingData event and before the Facebook event.
        fbBd.putDouble("_valueToSum", Double.parseDouble(price));
        fbLogger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, fbBd);
    }

    /**
     * 向服务器上报支付成功
     */
    private void reportPay(final String currency, final String price) {
        // Posts the payment report with no extra params, using the current activity; only when the
        // response's data says to inform does Firebase get purchase_sev with the client's price
        // and currency.
        HttpManager.getInstance().postByRsa(SDKType.SDK_PAY_REPORT_QUERY, TelviRio.getInstance().getActivity(), null, new NetworkCallback<BaseBean<AdBean>>() {
            @Override
            public void onResponse(BaseBean<AdBean> bean, String rawData) {
                if (bean.getData().isInform()) {
                    Bundle bd = new Bundle();
                    bd.putDouble("value", Double.parseDouble(price));
                    bd.putString("currency", currency);
                    mFirebaseAnalytics.logEvent("purchase_sev", bd);
                }
            }

            // A failed request sends no event and reports nothing.
            @Override
            public void onFailure(Throwable e) {

            }
        });
    }


    /**
     * Sends exit_pic with uid and uname through logCustomEvent, so all four services receive it.
     */
    public void exitPic(Context context) {
        Bundle bd = new Bundle();
        bd.putString("uid", GlobalConfig.uid);
        bd.putString("uname", GlobalConfig.uname);
        logCustomEvent(context, "exit_pic", bd);
    }

    /**
     * 支付请求
     */
    public void payService(String data, String order_id, String price) {
        // Sends to ThinkingData only, with price kept as a string; mTaSdk is not null-checked
        // here, so init must have run.
        try {
            JSONObject props = new JSONObject();
            props.put("data", data);
            props.put("order_id", order_id);
            props.put("price", price);
            mTaSdk.track("pay_service", props);
            Log.e("mTaSdk", "应答=" + props.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付错误请求
     */
    public void payError(String data, String message, String err) {
        // Sends the raw data, the message and the error text to ThinkingData as pay_error, with no
        // null check on mTaSdk.
        try {
            JSONObject props = new JSONObject();
            props.put("data", data);
            props.put("message", message);
            props.put("error_msg", err);
            mTaSdk.track("pay_error", props);
            Log.e("mTaSdk", "支付失败=" + props.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付应答
     */
    public void payResponse(String data, String order_id, String price) {
        // Same fields as payService but under the event name pay_response.
        try {
            JSONObject props = new JSONObject();
            props.put("data", data);
            props.put("order_id", order_id);
            props.put("price", price);
            mTaSdk.track("pay_response", props);
            Log.e("mTaSdk", "应答=" + props.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the super properties that ThinkingData attaches to every later track call; without a
     * cached role the server and role fields are "" and the levels 0.
     */
    private void ttPublicParams(boolean isReg) {
        try {
            String sid = "", sname = "", rid = "", rname = "", rlevel = "", vip = "";
            if (mRoleInfo != null) {
                sid = mRoleInfo.getServerId();
                sname = mRoleInfo.getServerName();
                rid = mRoleInfo.getRoleid();
                rname = mRoleInfo.getRoleName();
                rlevel = mRoleInfo.getRoleLevel();
                vip = mRoleInfo.getVip();
            }
            JSONObject publicProp = new JSONObject();
            publicProp.put("appid", AppInfoUtils.getAppId());
            publicProp.put("channel", AppInfoUtils.getChannel());
            publicProp.put("login_type", account_type);
            publicProp.put("uid", GlobalConfig.uid);
            publicProp.put("uname", GlobalConfig.uname);
            publicProp.put("sever", sid);
            publicProp.put("server_name", sname);
            publicProp.put("role_id", rid);
            publicProp.put("role_name", rname);
            // Payment totals are always sent as 0.
            publicProp.put("total_pay_num", 0);
            publicProp.put("total_pay_amount", 0);
            publicProp.put("reg_time", GlobalConfig.regTime);
            publicProp.put("reg_type", GlobalConfig.regType);
            // An empty level gives 0 and "25" gives 25; a non-numeric level or vip throws, the
            // catch below skips setSuperProperties, and the previous super properties stay in
            // place.
            publicProp.put("role_level", TextUtils.isEmpty(rlevel) ? 0 : Integer.parseInt(rlevel));
            publicProp.put("vip_level", !TextUtils.isEmpty(vip) ? Integer.parseInt(vip) : 0);
            Log.e("mTaSdk", "ttPublicParams=" + publicProp.toString());
            mTaSdk.setSuperProperties(publicProp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets the first server and role id on the ThinkingData user with user_setOnce; roleCall is
     * set before the work, so even a failed attempt is not retried in this process.
     */
    private synchronized void ttAtOnce() {
        if (roleCall) return;
        roleCall = true;
        try {
            JSONObject atOnce = new JSONObject();
            atOnce.put("sever", mRoleInfo.getServerId());
            atOnce.put("server_name", mRoleInfo.getServerName());
            atOnce.put("role_id", mRoleInfo.getRoleid());
            mTaSdk.user_setOnce(atOnce);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the registration and identity fields on the user once per process, on the first login
     * or register; last_login_time is the value that call has just stored.
     */
    private synchronized void ttUserProp() {
        if (userCall) return;
        userCall = true;
        try {
            JSONObject userProp = new JSONObject();
            userProp.put("reg_time", GlobalConfig.regTime);
            userProp.put("reg_type", GlobalConfig.regType);
            userProp.put("uid", GlobalConfig.uid);
            userProp.put("uname", GlobalConfig.uname);
            userProp.put("appid", AppInfoUtils.getAppId());
            userProp.put("channel", AppInfoUtils.getChannel());
            userProp.put("last_login_time", last_login_time);
            mTaSdk.user_setOnce(userProp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 投放数据上报
     */
    private synchronized void thingingRep(int reportType, String account_type) {
        try {
            ttPublicParams(false);
            JSONObject props = new JSONObject();
            props.put("adid", SdkInitializer.getInstance().getAdid());
            switch (reportType) {
                case 1:
                    props.put("install_time", format.format(new Date(System.currentTimeMillis())));
                    mTaSdk.track("active", props);
                    Log.e("mTaSdk", "激活=" + props.toString());
                    break;
                case 2:
                    // The user properties are set before the login event so that they are already
                    // on the user profile when the event arrives.
                    ttUserProp();
                    props.put("login_type", account_type);
                    props.put("login_time", format.format(new Date(System.currentTimeMillis())));
                    Log.e("mTaSdk", "登录=" + props.toString());
                    mTaSdk.track("login", props);
                    break;
                case 3:
                    ttUserProp();
                    props.put("login_type", account_type);
                    Log.e("mTaSdk", "注册=" + props.toString());
                    mTaSdk.track("register", props);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only the stored install time to logcat.
     */
    public synchronized void setAdid(Context context, String adid) {
        Log.e("AdManager", "af_install===" + af_install_time);
    }
}
