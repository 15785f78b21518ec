package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.cocos2dx.javascript.service.SDKClass;
import org.cocos2dx.javascript.service.XKSDKClass;
import org.cocos2dx.lib.CocosJavascriptJavaBridge;

/**
 * Holds the game's channel SDK (XKSDKClass) and forwards the activity lifecycle to it.
 * init must run first, from the launcher activity's onCreate.
 */
public class SDKWrapper {
    private static final String TAG = "SDKWrapper";
    // JS run when a rewarded ad is on screen; the game may define the function or not
    static final String JS_REWARD_AD_SHOW = "window.rewardAdShowCallback && window.rewardAdShowCallback();";

    private static final SDKWrapper INSTANCE = new SDKWrapper();

    private SDKClass sdkClass;

    private SDKWrapper() {
    }

    public static SDKWrapper getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        sdkClass = new XKSDKClass();
        sdkClass.init(activity);
        // XKSDKClass.onCreate hands the activity to the SDK (ads are set up there)
        sdkClass.onCreate();
        sdkClass.initAdSdk();
    }

    public SDKClass getSDKClass() {
        return sdkClass;
    }

    /** Tells the JS game that the rewarded ad is showing. */
    public void rewardAdShowCallbackNative() {
        Log.d(TAG, "rewardAdShowCallbackNative");
        CocosJavascriptJavaBridge.evalString(JS_REWARD_AD_SHOW);
    }

    public void onStart() {
        sdkClass.onStart();
    }

    public void onResume() {
        sdkClass.onResume();
    }

    public void onPause() {
        sdkClass.onPause();
    }

    public void onStop() {
        sdkClass.onStop();
    }

    public void onRestart() {
        sdkClass.onRestart();
    }

    public void onDestroy() {
        sdkClass.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        sdkClass.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sdkClass.onActivityResult(requestCode, resultCode, data);
    }
}
