/*
 * Forwards game requests to the TelviRio singleton and turns its callbacks into Promise results.
 * login and pay store their resolve callback in fields inherited from SDKClass, then call
 * loginInner or payInner. The SDK later answers through bkLoginListener or payListener, which
 * report via onLoginSucc, onLoginError, onPaySucc or onPayError. showRewardAd delegates to
 * AdRewardManager, appRaise and getPrepayParam settle their own promises, and reportMessage maps
 * event names to role-data or custom-event reports. Each lifecycle method runs the superclass
 * version first, then passes the same event on to the SDK.
 */
package org.cocos2dx.javascript.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.telvirio.TelviRio;
import com.telvirio.data.LoginInfo;
import com.telvirio.data.PayInfo;
import com.telvirio.data.RoleInfo;
import com.telvirio.listener.BKInf;
import com.telvirio.listener.BKListener;
import com.telvirio.plugin.manager.tool.Currency;
import com.lorretec.xkdmx.Promise;
import com.lorretec.xkdmx.AppConfig;
import com.lorretec.xkdmx.DeviceUtils;

/**
 * Bridges SDKClass to TelviRio for login, payment, rewarded ads, event reporting and lifecycle
 * forwarding. init must run first, because it sets mainActive and telviRio. initAdSdk must run
 * before showRewardAd.
 */
public class XKSDKClass extends SDKClass {
    private static final String TAG = "XKSDK";
    /**
     * Created only through initAdSdk and initAdLoader; null until then, which is why onDestroy
     * checks it.
     */
    private AdRewardManager mAdRewardManager;
    private Activity mainActive = null;
    /**
     * Sent as the app id both in login results and in getPrepayParam's order info.
     */
    private String appId = "9";
    private String authCodeKey = "authCode";
    private String openIdKey = "openId";
    /**
     * Overwritten on each successful login with the uid the SDK returns.
     */
    private String _openId = "";
    TelviRio telviRio = null;
    private BKInf<LoginInfo> bkLoginListener = new BKInf<LoginInfo>() {
        @Override
        public void onFail(String message) {
            Log.i(XKSDKClass.TAG, "onFailed: ");
            Log.i(XKSDKClass.TAG, "onFailed: 2 ====== " + message);
            // The SDK's failure message is passed on unchanged to the inherited onLoginError.
            XKSDKClass.this.onLoginError(message);
        }

        @Override
        public void onSuccess(LoginInfo loginData, String message) {
            Log.i(XKSDKClass.TAG, "onSuccess: ");
            // The uid is saved before the result is built, so onLoginSucc and later reads of
            // _openId see the same value.
            XKSDKClass.this._openId = loginData.getUid();
            JSONObject json = new JSONObject();
            json.put("time", loginData.getTime());
            json.put("isTest", AppConfig.isTestEnv());
            // The extra JSON carries the login time, the test-environment flag and the app
            // signature MD5 from DeviceUtils; the signature is also logged, but only in test
            // builds.
            json.put("sign", DeviceUtils.getSignatureMd5(XKSDKClass.this.mainActive));
            if (AppConfig.isTestEnv()) {
                Log.d(XKSDKClass.TAG, "sign: " + DeviceUtils.getSignatureMd5(XKSDKClass.this.mainActive));
            }
            // The SDK's game token is the third argument, next to appId and the stored uid.
            XKSDKClass.this.onLoginSucc(XKSDKClass.this.appId, XKSDKClass.this._openId, loginData.getGametoken(), json);
        }
    };
    private BKListener payListener = new BKListener() {
        @Override
        public void onFail(String errorCode) {
            Log.i(XKSDKClass.TAG, "ReunionPayListener: error " + errorCode);
            // The error code goes through as received; the success message is not passed on.
            XKSDKClass.this.onPayError(errorCode);
        }

        @Override
        public void onSuccess(String message) {
            Log.i(XKSDKClass.TAG, "ReunionPayListener: succeed");
            XKSDKClass.this.onPaySucc();
        }
    };

    // Falls back to the current time when "loginTime" is missing or unreadable
    private long parseLoginTime(JSONObject json) {
        // The default is taken before parsing, so a failed read reports the time of this call.
        // fastjson's getLong returns a boxed Long: a missing loginTime gives null, unboxing it
        // throws, and the catch returns the default.
        long defaultValue = System.currentTimeMillis();
        try {
            try {
                return json.getLong("loginTime");
            } catch (Exception e) {
                e.printStackTrace();
                return defaultValue;
            }
        } catch (Throwable th) {
        }
        return defaultValue;
    }

    @Override
    public String firstName() {
        return "doki_";
    }

    @Override
    public int infullType() {
        return 100000;
    }

    @Override
    public Activity getContext() {
        return this.mainActive;
    }

    @Override
    public String getMac() {
        return DeviceUtils.getDeviceId(this.mainActive);
    }

    @Override
    public void init(Activity ac) {
        this.mainActive = ac;
        this.telviRio = TelviRio.getInstance();
    }

    @Override
    public Promise login() {
        return new Promise(new Promise.PromiseExecutor() {
            @Override
            public void execute(Promise.ValueCallback2 r, Promise.ValueCallback2 reject) {
                // Only the resolve callback is kept, in the inherited mloginCallback; the outcome
                // arrives later through bkLoginListener.
                XKSDKClass.this.mloginCallback = r;
                XKSDKClass.this.loginInner();
            }
        });
    }

    @Override
    protected void loginInner() {
        Log.i(TAG, "loginInner: ");
        this.telviRio.login(this.mainActive, this.bkLoginListener);
    }

    @Override
    public void logout() {
        doLogout();
    }

    @Override
    protected void doLogout() {
        super.doLogout();
        this.telviRio.logout();
    }

    @Override
    public Promise pay(final int rmbCents, final String outTradeNo, final String deliverData, final JSONObject goodInfo, final JSONObject userInfo) {
        return new Promise(new Promise.PromiseExecutor() {
            @Override
            public void execute(Promise.ValueCallback2 r, Promise.ValueCallback2 reject) {
                XKSDKClass.this.mPayCallback = r;
                // The timeout starts before payInner, so it is already running if payInner throws
                // or the SDK never answers.
                XKSDKClass.this.startPayTimeout(60L);
                XKSDKClass.this.payInner(rmbCents, outTradeNo, deliverData, goodInfo, userInfo);
            }
        });
    }

    @Override
    protected void payInner(final int rmbCents, String outTradeNo, String deliverData, JSONObject goodInfo, JSONObject userInfo) {
        if (AppConfig.isTestEnv()) {
            Log.i(TAG, "payInner: " + userInfo.toJSONString());
        }
        // Amounts come from userInfo in cents: an amount of 990 gives 9.9 here and the product id
        // com.doki.xkdmx.990 below.
        double amount = userInfo.getDouble("amount") / 100.0d;
        String productId = "com.doki.xkdmx." + userInfo.getInteger("amount");
        String productName = userInfo.getString("subject");
        String productDesc = userInfo.getString("desc");
        String notifyUrl = goodInfo.getString("notifyUrl");
        String mUserId = userInfo.getString("userId");
        String mUserName = userInfo.getString("userName");
        // getInteger returns a boxed Integer, so assigning it to int throws when userLevel is
        // missing.
        int mUserLevel = userInfo.getInteger("userLevel");
        if (AppConfig.isTestEnv()) {
            Log.i(TAG, "payInner: amount ===== " + amount);
            Log.i(TAG, "payInner: productId ===== " + productId);
            Log.i(TAG, "payInner: productName ===== " + productName);
            Log.i(TAG, "payInner: productDesc ===== " + productDesc);
            Log.i(TAG, "payInner: notifyUrl ===== " + notifyUrl);
            Log.i(TAG, "payInner: returnUrl ===== " + notifyUrl);
        }
        // The order is always in USD with server id 1 and outTradeNo as the bill number. Amount is
        // sent as the string of the double, for example "9.9", and the role fields come from
        // userInfo.
        PayInfo mPayInfo = new PayInfo().setProducatId(productId).setCurrency(Currency.USD.getCurrency()).setBillno(outTradeNo).setServerId("1").setServerName("海外服").setAmount(String.valueOf(amount)).setExtrainfo("Shawk").setSubject(productName).setDescription(productDesc).setRoleName(mUserName).setRoleId(mUserId).setRoleLevel(String.valueOf(mUserLevel));
        // The result comes back through payListener, which reports via onPaySucc or onPayError.
        this.telviRio.payment(this.mainActive, mPayInfo, this.payListener);
    }

    @Override
    public Promise getPrepayParam(int payWay, String outTradeNo, String deliverData) {
        // Resolves at once with appId and the agent id from AppConfig; nothing is requested from
        // the SDK.
        JSONObject orderInfo = new JSONObject();
        orderInfo.put("appId", this.appId);
        orderInfo.put("channelId", AppConfig.getAgentId());
        Log.i(TAG, "getPrepayParam: appId ===== " + this.appId);
        Log.i(TAG, "getPrepayParam: channelId ===== " + AppConfig.getAgentId());
        return Promise.resolve(orderInfo);
    }

    @Override
    public Promise showRewardAd(final int orientation, final int limitType) {
        return new Promise(new Promise.PromiseExecutor() {
            @Override
            public void execute(Promise.ValueCallback2 resolve, Promise.ValueCallback2 reject) {
                // Only resolve is handed to the manager, so an ad error also resolves, with
                // success 1 in the result, rather than rejecting.
                XKSDKClass.this.mAdRewardManager.showRewardAd(resolve, limitType);
            }
        });
    }

    @Override
    public Promise appRaise() {
        return new Promise(new Promise.PromiseExecutor() {
            @Override
            public void execute(final Promise.ValueCallback2 resolve, final Promise.ValueCallback2 reject) {
                // Unlike login and pay, this promise settles directly: SDK success resolves and
                // failure rejects, both with null.
                XKSDKClass.this.telviRio.appraise(XKSDKClass.this.mainActive, new BKListener() {
                    @Override
                    public void onSuccess(String message) {
                        resolve.accept(null);
                    }

                    @Override
                    public void onFail(String massage) {
                        reject.accept(null);
                    }
                });
            }
        });
    }

    @Override
    public Promise reportMessage(String msgTyp, JSONObject data) {
        // msgTyp is first mapped to a small code, and the code then picks the report. Any other
        // name leaves the code at -1, sends nothing and still resolves; a null msgTyp throws
        // NullPointerException in the string switch.
        byte type;
        String orderId;
        switch (msgTyp) {
            case "reportEventLogin":
                type = 0;
                break;
            case "reportEventInfullSuccess":
                type = 1;
                break;
            case "reportEventRegister":
                type = 2;
                break;
            case "EVENT_ENTER_GAME":
                type = 3;
                break;
            default:
                type = -1;
                break;
        }
        switch (type) {
            case 0:
                int mUserId = data.getInteger("userId");
                String mUserName = data.getString("userName");
                int mUserLevel = data.getInteger("userLevel");
                // Login alone goes through parseLoginTime, so a missing loginTime is reported as
                // the current time, while register and enter-game read regDate directly.
                long loginTime = parseLoginTime(data);
                RoleInfo mRoleInfo = new RoleInfo().setSceneId(RoleInfo.ENTER_SERVER).setRoleId(String.valueOf(mUserId)).setRoleName(mUserName).setRoleLevel(String.valueOf(mUserLevel)).setServerId("1").setServerName("海外服").setRolecTime(String.valueOf(loginTime));
                this.telviRio.upRoleData(this.mainActive, mRoleInfo);
                break;
            case 1:
                // A purchase success is logged as the custom event InfullSuccess. price uses
                // getDoubleValue, which yields 0 when absent, and successTime is sent as a string.
                JSONObject baseInfo = data.getJSONObject("baseInfo");
                orderId = data.getString("orderID");
                String goodsId = baseInfo.getString("goodsId");
                String subject = baseInfo.getString("subject");
                double orderPrice = data.getDoubleValue("price");
                long successTime = data.getLong("successTime");
                Bundle bundle = new Bundle();
                bundle.putString("orderID", orderId);
                bundle.putString("goodsID", goodsId);
                bundle.putString("subject", subject);
                bundle.putDouble("price", orderPrice);
                bundle.putString("successTime", String.valueOf(successTime));
                this.telviRio.logCustomEvent(this.mainActive, "InfullSuccess", bundle);
                break;
            case 2:
                int mUserId2 = data.getInteger("userId");
                String mUserName2 = data.getString("userName");
                int mUserLevel2 = data.getInteger("userLevel");
                long regDate = data.getLong("regDate");
                // Registration reports the role with scene CREATE_ROLE and regDate as its time.
                RoleInfo mRoleInfo2 = new RoleInfo().setSceneId(RoleInfo.CREATE_ROLE).setRoleId(String.valueOf(mUserId2)).setRoleName(mUserName2).setRoleLevel(String.valueOf(mUserLevel2)).setServerId("1").setServerName("海外服").setRolecTime(String.valueOf(regDate));
                this.telviRio.upRoleData(this.mainActive, mRoleInfo2);
                break;
            case 3:
                int mUserId3 = data.getInteger("userId");
                String mUserName3 = data.getString("userName");
                int mUserLevel3 = data.getInteger("userLevel");
                long regDate2 = data.getLong("regDate");
                // Same fields as registration, but with scene ENTER_GAME.
                RoleInfo mRoleInfo3 = new RoleInfo().setSceneId(RoleInfo.ENTER_GAME).setRoleId(String.valueOf(mUserId3)).setRoleName(mUserName3).setRoleLevel(String.valueOf(mUserLevel3)).setServerId("1").setServerName("海外服").setRolecTime(String.valueOf(regDate2));
                this.telviRio.upRoleData(this.mainActive, mRoleInfo3);
                break;
            default:
                break;
        }
        // Resolves with null once the report has been handed to the SDK, whatever msgTyp was.
        return Promise.resolve(null);
    }

    public void initAdLoader() {
        // Each call replaces any earlier manager, along with any pending ad callback that manager
        // held.
        this.mAdRewardManager = new AdRewardManager(this.mainActive);
    }

    @Override
    public void onStart() {
        // Superclass first, then the SDK's matching hook with mainActive; the other lifecycle
        // methods below follow the same order.
        super.onStart();
        this.telviRio.onStart(this.mainActive);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.telviRio.onCreate(this.mainActive);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.telviRio.onResume(this.mainActive);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.telviRio.onActivityResult(this.mainActive, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This is the one hook that passes only the intent to the SDK, not the activity.
        this.telviRio.onNewIntent(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.telviRio.onStop(this.mainActive);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.telviRio.onPause(this.mainActive);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        this.telviRio.onRestart(this.mainActive);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad manager is destroyed before the SDK's own onDestroy runs.
        if (this.mAdRewardManager != null) {
            this.mAdRewardManager.destroy();
        }
        this.telviRio.onDestroy(this.mainActive);
    }

    @Override
    public void initAdSdk() {
        initAdLoader();
    }
}
