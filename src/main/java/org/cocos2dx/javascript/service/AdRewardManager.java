/*
 * Shows a rewarded video ad and turns its outcome into a one-shot result for the script side.
 * showRewardAd stores the caller's callback, then asks the ad SDK, on the UI thread, to show a
 * RewardVideo ad with adListner. adListner tells SDKWrapper when the ad is shown. On reward or
 * error it resolves the stored callback with a JSONObject whose success field is 0 for reward and
 * 1 for error. The callback field is the only shared state, so a second showRewardAd before the
 * first settles replaces the earlier callback, which is then never called.
 */
package org.cocos2dx.javascript.service;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.telvirio.TelviRio;
import com.telvirio.ad.AdState;
import com.telvirio.ad.AdType;
import com.telvirio.listener.AdListner;
import com.lorretec.xkdmx.Promise;

import org.cocos2dx.javascript.SDKWrapper;

public class AdRewardManager {
    private static final String TAG = "AdRewardManager";
    private Activity mActivity;
    /**
     * Set by showRewardAd and cleared just before use; null means no caller is waiting, so later
     * reward or error events only log.
     */
    private Promise.ValueCallback2 mRewardedVideoCallback;

    private AdListner adListner = new AdListner() {
        @Override
        public void adState(AdState state) {
            switch (state) {
                case AD_LOAD:
                    Log.d(TAG, "激励广告-加载!");
                    return;
                case AD_SHOW:
                    Log.d(TAG, "激励广告-展示!");
                    // Showing does not settle the callback; only reward or error does.
                    SDKWrapper.getInstance().rewardAdShowCallbackNative();
                    return;
                case AD_CLICK:
                    Log.d(TAG, "激励广告-点击!");
                    return;
                case AD_REWARD:
                    Log.d(TAG, "激励广告-发放奖励!");
                    if (AdRewardManager.this.mRewardedVideoCallback != null) {
                        JSONObject result = new JSONObject();
                        result.put("success", 0);
                        // Clear the callback before invoking it so it fires only once
                        Promise.ValueCallback2 callback = AdRewardManager.this.mRewardedVideoCallback;
                        AdRewardManager.this.mRewardedVideoCallback = null;
                        callback.accept(result);
                        return;
                    }
                    return;
                // Error uses success 1 and consumes the callback the same way reward does, so
                // whichever of the two arrives first decides the result.
                case AD_ERROR:
                    Log.d(TAG, "激励广告-加载异常!");
                    if (AdRewardManager.this.mRewardedVideoCallback != null) {
                        JSONObject result = new JSONObject();
                        result.put("success", 1);
                        Promise.ValueCallback2 callback = AdRewardManager.this.mRewardedVideoCallback;
                        AdRewardManager.this.mRewardedVideoCallback = null;
                        callback.accept(result);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };

    public AdRewardManager(Activity activity) {
        this.mActivity = activity;
        initListener();
    }

    public void destroy() {
    }

    public void initListener() {
        Log.d(TAG, "initListener");
    }

    /**
     * The callback is stored on the calling thread before the show request is posted, so it is in
     * place by the time the SDK starts the ad.
     */
    public void showRewardAd(Promise.ValueCallback2 revardCallback, int orientation) {
        Log.d(TAG, "showRewardAd");
        this.mRewardedVideoCallback = revardCallback;
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread makes this call run on the UI thread, and the same listener object
                // is reused for every show.
                TelviRio.getInstance().showAd(AdRewardManager.this.mActivity, AdType.RewardVideo, AdRewardManager.this.adListner);
            }
        });
    }
}
