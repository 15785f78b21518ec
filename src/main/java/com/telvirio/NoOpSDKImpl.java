/*
 * Stands in for the SDK so that TelviRio callers keep working without the configured
 * implementation: every method returns at once and changes nothing outside this object except
 * openLog. initInterface, login, payment, exit and upRoleData pass their arguments to
 * ApiCallTracker. logout, setUserListener and the lifecycle callbacks pass only their name, and
 * the methods from logCustomEvent on record nothing. The only state is the activity kept by
 * initInterface.
 */
package com.telvirio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.telvirio.ad.AdType;
import com.telvirio.core.ApiCallTracker;
import com.telvirio.data.LPDetailsInfo;
import com.telvirio.data.LoginInfo;
import com.telvirio.data.PayInfo;
import com.telvirio.data.RoleInfo;
import com.telvirio.listener.AdListner;
import com.telvirio.listener.BKInf;
import com.telvirio.listener.BKListener;
import com.telvirio.listener.UserListener;
import com.telvirio.share.ShareType;

import java.util.List;

/**
 * Fallback that TelviRio.getInstance stores when the configured implementation cannot be created.
 * Calls are at most recorded with ApiCallTracker, and no listener passed to any method is ever
 * invoked, so callers waiting on a callback receive none.
 */
public class NoOpSDKImpl extends TelviRio {
    /**
     * Set only by initInterface; onCreate and onResume leave it alone here, so getActivity returns
     * null until initInterface has been called.
     */
    private Activity activity = null;

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public String getAgent(Context context) {
        // Ignores context and returns an empty agent rather than null.
        return "";
    }

    @Override
    public void initInterface(Activity activity, BKListener listener) {
        // No guard here: every call, repeats included, is recorded and replaces the stored
        // activity.
        ApiCallTracker.getInstance().onMethodCalled("initInterface", activity, listener);
        this.activity = activity;
    }

    @Override
    public void login(Activity activity, BKInf<LoginInfo> listener) {
        // There is no init or repeat check, so login is accepted in any order and any number of
        // times.
        ApiCallTracker.getInstance().onMethodCalled("login", activity, listener);
    }

    @Override
    public void logout() {
        ApiCallTracker.getInstance().onMethodCalled("logout");
    }


    @Override
    public void payment(Activity activity, PayInfo info, BKListener listener) {
        ApiCallTracker.getInstance().onMethodCalled("payment", activity, info, listener);
    }

    @Override
    public void exit(Activity activity, BKListener listener) {
        ApiCallTracker.getInstance().onMethodCalled("exit", activity, listener);
    }

    @Override
    public void upRoleData(Activity activity, RoleInfo info) {
        ApiCallTracker.getInstance().onMethodCalled("upRoleData", activity, info);
    }

    @Override
    public void setUserListener(UserListener listener) {
        // The listener is neither stored nor recorded; only the method name is.
        ApiCallTracker.getInstance().onMethodCalled("setUserListener");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the name is recorded; the request code, result code and data are dropped.
        ApiCallTracker.getInstance().onMethodCalled("onActivityResult");
    }

    @Override
    public void onNewIntent(Intent intent) {
        ApiCallTracker.getInstance().onMethodCalled("onNewIntent");
    }

    @Override
    public void onDestroy(Activity activity) {
        ApiCallTracker.getInstance().onMethodCalled("onDestroy");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ApiCallTracker.getInstance().onMethodCalled("onConfigurationChanged");
    }

    @Override
    public void onStop(Activity activity) {
        ApiCallTracker.getInstance().onMethodCalled("onStop");
    }

    @Override
    public void onStart(Activity activity) {
        ApiCallTracker.getInstance().onMethodCalled("onStart");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ApiCallTracker.getInstance().onMethodCalled("onRequestPermissionsResult");
    }

    @Override
    public void onResume(Activity activity) {
        ApiCallTracker.getInstance().onMethodCalled("onResume");
    }

    @Override
    public void onRestart(Activity activity) {
        ApiCallTracker.getInstance().onMethodCalled("onRestart");
    }

    @Override
    public void onPause(Activity activity) {
        ApiCallTracker.getInstance().onMethodCalled("onPause");
    }

    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        ApiCallTracker.getInstance().onMethodCalled("onKeyDown");
    }

    @Override
    public void onCreate(Activity activity) {
        ApiCallTracker.getInstance().onMethodCalled("onCreate");
    }

    /**
     * From here on, methods other than openLog do not even record the call with ApiCallTracker.
     */
    @Override
    public void logCustomEvent(Context context, String eventName, Bundle params) {

    }

    @Override
    public void delAccount(Activity activity, BKListener listener) {

    }

    @Override
    public void bindAccount(Activity activity, int bindType, BKListener listener) {

    }

    @Override
    public void queryLocalGoods(Activity context, List<String> productIds, BKInf<List<LPDetailsInfo>> listener) {

    }
    @Override
    public void preRegister(Activity context,final BKListener listener) {

    }

    @Override
    public void share(Activity activity, ShareType shareType, Uri uri, BKListener bkListener) {

    }

    @Override
    public void openLog(boolean isOpen) {
        // The one call that still takes effect: it changes a class-level setting on
        // ApiCallTracker, the same call OverSeaSDKImpl makes.
        ApiCallTracker.setLoggingEnabled(isOpen);
    }

    @Override
    public void openGame(Activity activity) {

    }

    /**
     * No ad is shown for any AdType, and listener gets no AdState, not even AD_ERROR.
     */
    @Override
    public void showAd(Activity activity, AdType adtype, AdListner listener) {
    }

}
