package org.cocos2dx.javascript.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.lorretec.xkdmx.Promise;

/**
 * Base of the channel SDK seen by the Cocos game. Subclasses keep the resolver of a pending login
 * or pay promise in mloginCallback / mPayCallback; the onLogin* / onPay* methods settle it once
 * with a JSONObject:
 * login success {code:0, msg, appId, openId, token, extra}, login error {code:1, msg};
 * pay success {code:0, msg}, pay error {code:1, msg}, pay timeout {code:2, msg:"timeout"}.
 */
public abstract class SDKClass {
    private static final String TAG = "SDKClass";
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = 1;
    public static final int CODE_TIMEOUT = 2;

    protected Promise.ValueCallback2 mloginCallback;
    protected Promise.ValueCallback2 mPayCallback;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Settles the pending pay promise when no answer came in time
    private final Runnable payTimeoutTask = new Runnable() {
        @Override
        public void run() {
            Log.w(TAG, "pay timeout");
            settlePay(result(CODE_TIMEOUT, "timeout"));
        }
    };

    public abstract String firstName();

    public abstract int infullType();

    public abstract Activity getContext();

    public abstract String getMac();

    public abstract void init(Activity activity);

    public abstract Promise login();

    public abstract void logout();

    public abstract Promise pay(int rmbCents, String outTradeNo, String deliverData, JSONObject goodInfo, JSONObject userInfo);

    public abstract Promise getPrepayParam(int payWay, String outTradeNo, String deliverData);

    public abstract Promise showRewardAd(int orientation, int limitType);

    public abstract Promise appRaise();

    public abstract Promise reportMessage(String msgType, JSONObject data);

    public abstract void initAdSdk();

    protected abstract void loginInner();

    protected abstract void payInner(int rmbCents, String outTradeNo, String deliverData, JSONObject goodInfo, JSONObject userInfo);

    /**
     * Ends the session on the game side: a login answer arriving after this no longer settles the
     * old login promise.
     */
    protected void doLogout() {
        Log.i(TAG, "doLogout");
        mloginCallback = null;
    }

    public void onLoginSucc(String appId, String openId, String token, JSONObject extra) {
        JSONObject r = result(CODE_SUCCESS, "success");
        r.put("appId", appId);
        r.put("openId", openId);
        r.put("token", token);
        r.put("extra", extra);
        settleLogin(r);
    }

    public void onLoginError(String msg) {
        settleLogin(result(CODE_FAIL, msg));
    }

    public void onPaySucc() {
        settlePay(result(CODE_SUCCESS, "success"));
    }

    public void onPayError(String msg) {
        settlePay(result(CODE_FAIL, msg));
    }

    /**
     * (Re)starts the pay timeout; seconds is how long the pending pay promise may stay unanswered.
     */
    public void startPayTimeout(long seconds) {
        mainHandler.removeCallbacks(payTimeoutTask);
        mainHandler.postDelayed(payTimeoutTask, seconds * 1000L);
    }

    private void settleLogin(JSONObject r) {
        Promise.ValueCallback2 c = mloginCallback;
        mloginCallback = null;
        if (c == null) {
            Log.w(TAG, "login answer without a pending login: " + r);
            return;
        }
        c.accept(r);
    }

    private void settlePay(JSONObject r) {
        mainHandler.removeCallbacks(payTimeoutTask);
        Promise.ValueCallback2 c = mPayCallback;
        mPayCallback = null;
        if (c == null) {
            Log.w(TAG, "pay answer without a pending pay: " + r);
            return;
        }
        c.accept(r);
    }

    private static JSONObject result(int code, String msg) {
        JSONObject r = new JSONObject();
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }

    /* Lifecycle hooks; subclasses forward them to their SDK after calling super. */
    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
        // No pay answer is awaited once the activity is gone
        mainHandler.removeCallbacks(payTimeoutTask);
    }
}
