/*
 * Forwards the TelviRio calls to the plugin managers, guarding init, login, logout, payment and
 * exit with bits in the shared static SDKManager.mFlag. initInterface sets bit 2 and needs
 * nothing, login needs bit 65536, logout and payment need bit 131072, and exit only checks its own
 * bit 16. A refused call records its message through EventTracker and, where a listener is taken,
 * sends the same text to onFail. mActivity holds the activity from initInterface, onCreate or the
 * latest onResume, and jumpUrl launches from it. Every lifecycle callback is recorded with
 * ApiCallTracker, but only some are forwarded.
 */
package com.telvirio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.telvirio.ad.AdState;
import com.telvirio.ad.AdType;
import com.telvirio.assistlib.utils.AppInfoUtils;
import com.telvirio.config.GlobalConfig;
import com.telvirio.core.ApiCallTracker;
import com.telvirio.data.LPDetailsInfo;
import com.telvirio.data.LoginInfo;
import com.telvirio.data.PayInfo;
import com.telvirio.data.RoleInfo;
import com.telvirio.event.tracker.EventTracker;
import com.telvirio.listener.AdListner;
import com.telvirio.listener.BKInf;
import com.telvirio.listener.BKListener;
import com.telvirio.listener.UserListener;
import com.telvirio.plugin.listener.AdInf;
import com.telvirio.plugin.manager.AdManager;
import com.telvirio.plugin.manager.AdmobManagerInf;
import com.telvirio.plugin.manager.GooglePayManager;
import com.telvirio.plugin.manager.NaverManagerInf;
import com.telvirio.plugin.manager.SDKManager;
import com.telvirio.plugin.manager.ShareManager;
import com.telvirio.share.ShareType;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.List;

public class OverSeaSDKImpl extends TelviRio {
    private final static String TAG = "OverSeaSDKImpl";
    /**
     * Null until initInterface, onCreate or onResume runs; jumpUrl dereferences it, so it must be
     * set before then.
     */
    private Activity mActivity = null;

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    // 状态位已设置则拒绝重复调用，否则设置状态位
    private boolean addFlag(int flag, String errMsg) {
        // Test-and-set: a bit already present means the guarded call ran before, so it is refused.
        // Example: with mFlag = 65536, addFlag(4) sees 65536 & 4 == 0, adds bit 4 and returns
        // true; a second addFlag(4) sees bit 4 set and returns false. Nothing in this class clears
        // a bit.
        if ((SDKManager.mFlag & flag) != 0) {
            EventTracker.getInstance().track(6, errMsg);
            return false;
        } else {
            SDKManager.addFlag(flag);
            return true;
        }
    }
    // 检查所需状态位是否已设置
    private boolean checkFlag(int flag, String errMsg) {
        // Only reads mFlag; this class never adds bit 65536 or 131072 itself, so checks on them
        // pass only once other code has set them.
        if ((flag & SDKManager.mFlag) == 0) {
            EventTracker.getInstance().track(6, errMsg);
            return false;
        }
        return true;
    }
    /**
     * synchronized on this instance keeps the test-and-set in addFlag from interleaving with the
     * other synchronized guarded calls.
     */
    @Override
    public synchronized void initInterface(Activity activity, BKListener listener) {
        // Bit 2 is set before anything else runs, so a second call is refused even if sdkInit
        // later fails.
        if (!addFlag(2, "Do not call initialization repeatedly")) {
            listener.onFail("Do not call initialization repeatedly");
            return;
        }
        // Unlike the other recorded calls, this one also records the app id and key.
        ApiCallTracker.getInstance().onMethodCalled("initInterface", AppInfoUtils.getAppId(), AppInfoUtils.getAppKey(), activity, listener);
        // Stored before sdkInit so getActivity already returns this activity while initialization
        // runs.
        mActivity = activity;
        GlobalConfig.sdkReady = true;
        SDKManager.getInstance().sdkInit(mActivity, listener);
    }

    @Override
    public synchronized void login(Activity activity, BKInf<LoginInfo> listener) {
        // The init check runs before the repeat check, so a login refused for missing init does
        // not set bit 4 and can be retried.
        if (!checkFlag(65536, "Please call initialization first")) {
            listener.onFail("Please call initialization first");
            return;
        }
        if (!addFlag(4, "Do not call login repeatedly")) {
            listener.onFail("Do not call login repeatedly");
            return;
        }

        ApiCallTracker.getInstance().onMethodCalled("login", activity, listener);
        SDKManager.getInstance().sdkLogin(activity, listener);
    }


    @Override
    public synchronized void logout() {
        // logout takes no listener, so a refusal here is visible only through EventTracker.
        if (!checkFlag(131072, "Please call login first")) {
            return;
        }
        // Bit 32 is set on the first accepted logout and nothing here clears it, so later logouts
        // are refused silently.
        if (!addFlag(32, "Do not call logout repeatedly")) {
            return;
        }
        ApiCallTracker.getInstance().onMethodCalled("logout");
        SDKManager.getInstance().sdkLogout();
    }



    @Override
    public synchronized void payment(Activity activity, PayInfo info, BKListener listener) {
        if (!checkFlag(131072, "Please call login first")) {
            listener.onFail("Please call login first");
            return;
        }
        // Bit 8 is set on the first accepted payment, so while it stays set every further payment,
        // even for a different PayInfo, fails with the repeat message.
        if (!addFlag(8, "Do not call payment repeatedly")) {
            listener.onFail("Do not call payment repeatedly");
            return;
        }
        ApiCallTracker.getInstance().onMethodCalled("payment", activity, info, listener);
        SDKManager.getInstance().sdkPay(activity, info, listener);
    }

    @Override
    public synchronized void exit(Activity activity, final BKListener listener) {
        // exit checks no prerequisite, so it is accepted even before initInterface; only a second
        // exit is refused.
        if (!addFlag(16, "Do not call exit repeatedly")) {
            listener.onFail("Do not call exit repeatedly");
            return;
        }
        ApiCallTracker.getInstance().onMethodCalled("exit", activity, listener);
        SDKManager.getInstance().sdkExit(activity, listener);
    }

    @Override
    public void upRoleData(Activity activity, RoleInfo info) {
        // No repeat guard and no listener: role data may be sent any number of times once bit
        // 131072 is set, and a refusal is silent apart from EventTracker.
        if (!checkFlag(131072, "Please call login first")) {
            return;
        }
        ApiCallTracker.getInstance().onMethodCalled("upRoleData", activity, info);
        SDKManager.getInstance().sdkUpRoleData(activity, info);
    }

    @Override
    public void setUserListener(UserListener listener) {
        // No flag check, so the listener can be registered before initInterface.
        ApiCallTracker.getInstance().onMethodCalled("setUserListener");
        SDKManager.getInstance().sdkSetUserListener(listener);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ApiCallTracker.getInstance().onMethodCalled("onActivityResult");
        // Both managers get every result; an exception from either is printed and swallowed, and
        // one thrown by SDKManager means ShareManager is skipped.
        try {
            SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
            ShareManager.getInstance().onActivityResult(activity,requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        ApiCallTracker.getInstance().onMethodCalled("onNewIntent");
    }

    @Override
    public void onDestroy(Activity activity) {
        ApiCallTracker.getInstance().onMethodCalled("onDestroy");
        SDKManager.getInstance().onDestroy(activity);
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
        SDKManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume(Activity activity) {
        ApiCallTracker.getInstance().onMethodCalled("onResume");
        // Keeps mActivity on the most recently resumed activity, which jumpUrl then launches from.
        mActivity = activity;
        SDKManager.getInstance().onResume(activity);
        GooglePayManager.getInstance().payResume(activity);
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
        // Sets mActivity and sdkReady as initInterface does but adds no flag bit, so initInterface
        // is still accepted afterwards.
        mActivity = activity;
        GlobalConfig.sdkReady = true;
        ApiCallTracker.getInstance().onMethodCalled("onCreate");
        // The only call to AdmobManagerInf.init in this class; showAd later uses the same
        // singleton.
        AdmobManagerInf.getInstance().init(activity);
    }

    @Override
    public void logCustomEvent(Context context, String eventName, Bundle params) {
        AdManager.getInstance().logCustomEvent(context, eventName, params);
    }

    @Override
    public void delAccount(Activity activity, BKListener listener) {
        // No flag check and no ApiCallTracker record, unlike the guarded account calls;
        // bindAccount below behaves the same way.
        SDKManager.getInstance().delAccount(activity, listener);
    }

    @Override
    public void bindAccount(Activity activity,int loginType, BKListener listener) {
        SDKManager.getInstance().bindAccount(activity, loginType, listener);
    }

    @Override
    public String getAgent(Context context) {
        // Ignores context; the value comes from AppInfoUtils.
        return AppInfoUtils.getAgent();
    }

    @Override
    public void appraise(Activity activity, BKListener bkListener) {
        // Two asynchronous steps: requestReviewFlow yields a ReviewInfo, and only on success is
        // launchReviewFlow started with it. Each branch ends in exactly one bkListener callback.
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Only a cancelled launch is reported as a failure; any other completion
                        // goes to onSuccess("success").
                        if (task.isCanceled()) {
                            Log.e(TAG, "appraise isCanceled");
                            bkListener.onFail("cancel");
                        } else {
                            bkListener.onSuccess("success");
                        }
                    }
                });
            } else {
                // The failure is reported as the ReviewException error code turned into text; for
                // example, code -1 becomes "-1".
                ReviewException reviewException = (ReviewException) task.getException();
                bkListener.onFail(""+reviewException.getErrorCode());
            }
        });
    }

    @Override
    public void jumpUrl(String urlTag, String jumpUrl) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // URL_GOOGLE.equals tolerates a null urlTag; any other tag opens jumpUrl directly.
        if(URL_GOOGLE.equals(urlTag)){
            String packageName = mActivity.getPackageName();
            intent.setData(Uri.parse("market://details?id=" + packageName));
            if (intent.resolveActivity(mActivity.getPackageManager()) != null) {// 可以接收
                Log.e(TAG,"market="+jumpUrl);
                intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            } else {
                intent.setData(Uri.parse(jumpUrl));
            }
        }else{
            intent.setData(Uri.parse(jumpUrl));
        }
        // mActivity must be non-null here; startActivity throws ActivityNotFoundException if
        // nothing handles the final intent.
        mActivity.startActivity(intent);
    }


    @Override
    public void queryLocalGoods(Activity context, List<String> productIds, BKInf<List<LPDetailsInfo>> listener) {
        // No init or login check here; GooglePayManager does the query and reports to listener.
        GooglePayManager.getInstance().queryLocalGoods(context, productIds, listener);
    }

    @Override
    public void preRegister(Activity context,final BKListener listener) {
        GooglePayManager.getInstance().preRegister(context,listener);
    }

    @Override
    public synchronized void share(Activity activity, ShareType shareType, Uri uri,BKListener listener){
        // synchronized like the guarded calls, but with no flag check and no ApiCallTracker
        // record.
        ShareManager.getInstance().share(activity, shareType,uri, listener);
    }

    @Override
    public void showAd(Activity activity, AdType adtype, AdListner listener) {
        // Only RewardVideo is handled; for any other AdType nothing is shown and listener is never
        // called.
        switch (adtype){
            case RewardVideo:
                AdmobManagerInf.getInstance().showReward(activity, new AdInf() {
                    @Override
                    public void adState(AdmobManagerInf.State state) {
                        // Each AdmobManagerInf.State is mapped to the AdState of the same name. A
                        // null listener is allowed and simply gets nothing, and any state outside
                        // these five is ignored.
                        switch (state){
                            case AD_LOAD:
                                if(listener!=null){
                                    listener.adState(AdState.AD_LOAD);
                                }
                                break;
                            case AD_SHOW:
                                if(listener!=null){
                                    listener.adState(AdState.AD_SHOW);
                                }
                                break;
                            case AD_ERROR:
                                if(listener!=null){
                                    listener.adState(AdState.AD_ERROR);
                                }
                                break;
                            case AD_CLICK:
                                if(listener!=null){
                                    listener.adState(AdState.AD_CLICK);
                                }
                                break;
                            case AD_REWARD:
                                if(listener!=null){
                                    listener.adState(AdState.AD_REWARD);
                                }
                                break;
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void openLog(boolean isOpen) {
        // Changes a class-level setting on ApiCallTracker rather than anything in this instance.
        ApiCallTracker.setLoggingEnabled(isOpen);
    }

    @Override
    public void openGame(Activity activity){
        // Reads the three Naver client values from AppInfoUtils and passes them to
        // NaverManagerInf.init; there is no flag check and nothing is recorded.
        String clientId = AppInfoUtils.getNaverClientId();
        String clientSecret = AppInfoUtils.getNaverClientSecret();
        String clientName = AppInfoUtils.getNaverClientName();
        NaverManagerInf.getInstance().init(activity,clientId,clientSecret,clientName);
    }

}
