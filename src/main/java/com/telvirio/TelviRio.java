/*
 * Defines the SDK's public API as an abstract class and hands out one process-wide implementation.
 * getInstance asks SDKImplBaseFactory for a class name and loads that class by reflection. On any
 * failure it falls back to NoOpSDKImpl, so it never returns null. Most methods are abstract;
 * jumpUrl, appraise and openProcotol have do-nothing defaults that subclasses may override.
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

public abstract class TelviRio {
    /**
     * volatile so that the unlocked read in getInstance sees a fully built instance.
     */
    private volatile static TelviRio telviRio;
    /**
     * Tag compared in OverSeaSDKImpl.jumpUrl to choose the Play Store path; it is public and not
     * final, so assigning it changes which tag matches.
     */
    public static String URL_GOOGLE = "url_google";

    public static TelviRio getInstance() {
        // Double-checked locking: the unlocked test skips synchronization once the instance is
        // set, and the second test inside the lock stops two threads from both creating one.
        if (telviRio == null) {
            synchronized (TelviRio.class) {
                if (telviRio == null) {
                    try {
                        String className = SDKImplBaseFactory.getInstance().getImplClass();
                        // Any exception lands in the catch below: the factory's
                        // IllegalArgumentException, a missing class, or a class that is not a
                        // TelviRio subclass (ClassCastException).
                        telviRio = (TelviRio) Class.forName(className).newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The fallback is stored, so a failed load is not retried on later calls.
                        telviRio = new NoOpSDKImpl(); // 设置默认实现的地方
                    }
                }
            }
        }
        return telviRio;
    }

    public abstract Activity getActivity();

    public abstract void initInterface(Activity activity, BKListener listener);

    public abstract void login(Activity activity, BKInf<LoginInfo> listener);

    public abstract void logout();
    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void upRoleData(Activity activity, RoleInfo info);

    public abstract void payment(Activity activity, PayInfo info, BKListener listener);

    public abstract void exit(Activity activity, BKListener listener);

    public abstract void onNewIntent(Intent intent);

    public abstract void onDestroy(Activity activity);

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void onStop(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onResume(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onKeyDown(int keyCode, KeyEvent event);

    public abstract void setUserListener(UserListener listener);

    public abstract void onCreate(Activity activity);

    /**
     * Default ignores both arguments; OverSeaSDKImpl overrides it.
     */
    public void jumpUrl(String url, String jumpUrl){}

    /**
     * Default returns false; none of the implementations here overrides it.
     */
    public boolean openProcotol(){
        return false;
    }
    public abstract void logCustomEvent(Context context, String eventName, Bundle params);

    public abstract void delAccount(Activity activity, BKListener listener);

    public abstract void bindAccount(Activity activity,int loginType, BKListener listener);

    public abstract void queryLocalGoods(Activity activity, List<String> productIds, BKInf<List<LPDetailsInfo>> listener);

    /**
     * Default does nothing and never calls listener; OverSeaSDKImpl overrides it with the in-app
     * review flow.
     */
    public void appraise(Activity activity,BKListener listener){

    }
    public abstract void share(Activity activity, ShareType type, Uri uri,BKListener bkListener);

    public abstract void preRegister(Activity activity,BKListener listener);

    public abstract void openLog(boolean isOpen);
    public abstract void openGame(Activity activity);
    public abstract String getAgent(Context context);
    public abstract void showAd(Activity activity, AdType adtype, AdListner listener);

}
