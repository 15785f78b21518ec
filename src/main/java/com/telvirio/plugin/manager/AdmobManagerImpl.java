/*
 * Runs rewarded video ads through the Google Mobile Ads SDK. init starts the SDK, and once the SDK
 * reports completion it reads the dk_adids.json asset into an AdBean and preloads the first reward
 * ad unit. showReward stores the caller's listener in admobInf and shows the preloaded ad. States
 * from RewardAd come back through mAdInf, which forwards them to that listener and, after a reward
 * or an error, queues the next preload two seconds later on mHandler. rewardCount rotates through
 * the reward_video list, while errorCount halts preloading after repeated failures. init must run
 * before showReward, because mHandler and rewardAd are created only there.
 */
package com.telvirio.plugin.manager;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.telvirio.plugin.adtype.AdBean;
import com.telvirio.plugin.adtype.RewardAd;
import com.telvirio.plugin.listener.AdInf;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AdmobManagerImpl extends AdmobManagerInf {
    public static final String TAG = "AdmobManagerImpl";
    /**
     * Listener of the current showReward call; it is cleared after AD_REWARD or AD_ERROR, so each
     * call hears its outcome once.
     */
    protected AdInf admobInf;
    private RewardAd rewardAd;
    private AdBean adBean;
    private Activity mActivity;
    private Handler mHandler;
    /**
     * Index of the next reward_video entry to preload; getCurRewardCount wraps it back to 0.
     */
    private int rewardCount = 0;
    /**
     * Errors reported through mAdInf since the last AD_LOAD; at 3 or more, showReward fails at
     * once and no further preload is made.
     */
    private int errorCount = 0;
    /**
     * Passed to RewardAd.preLoad, so every ad state passes through here before it reaches
     * admobInf.
     */
    private final AdInf mAdInf = new AdInf() {
        @Override
        public void adState(State state) {
            // An AD_LOAD state clears the error streak.
            if (state == State.AD_LOAD) {
                errorCount = 0;
            }
            if (admobInf != null) {
                admobInf.adState(state);
            }
            if (state == State.AD_REWARD || state == State.AD_ERROR) {
                if (state == State.AD_ERROR) {
                    errorCount = errorCount + 1;
                }
                // Dropped before the delayed preload, so states from that preload reach no caller
                // until showReward sets a new listener.
                admobInf = null;
                // Preload the next reward ad after a short delay
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A result of -1 ends the preload chain for good, since nothing else here
                        // calls preLoad after init.
                        int index = getCurRewardCount();
                        if(index == -1){
                            return;
                        }
                        Log.i(TAG,
                            "adBean=" + adBean.getReward_video().get(index));
                        rewardAd.preLoad(mActivity, adBean.getReward_video().get(index),mAdInf);
                    }
                },2000);
            }
        }
    };

    /**
     * Picks the reward_video index to preload next, or returns -1 when there is no list or the
     * error limit is reached. With a list of 2 and errorCount 2, it resets errorCount to 0 and
     * returns -1. With a list of 3, errorCount 0 and rewardCount 3, rewardCount wraps to 0, the
     * method returns 0, and rewardCount is left at 1.
     */
    private int getCurRewardCount() {
        if (adBean == null || adBean.getReward_video() == null || adBean.getReward_video().size() < 1) {
            return -1;
        }
        Log.e(TAG,"errorCount:" + errorCount);
        if(errorCount >= 3){
            return -1;
        }else {
            if(errorCount >= adBean.getReward_video().size()){
                errorCount = 0;
                return -1;
            }
        }
        if (rewardCount >= adBean.getReward_video().size()) {
            rewardCount = 0;
        }
        return rewardCount++;
    }

    @Override
    public void init(final Activity act) {
        Log.i(TAG, "init==");
        this.mActivity = act;
        // Built on the calling thread, which therefore needs a Looper; mAdInf posts its delayed
        // preloads here.
        mHandler = new Handler();
        MobileAds.initialize(act, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

                Log.i(TAG, "onInitializationComplete==" + initializationStatus.getAdapterStatusMap());
                InputStream inputStream = null;
                ByteArrayOutputStream byteArrayOutputStream = null;
                try {
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    // On an IOException, adBean keeps its previous value and the check below
                    // decides whether anything is preloaded.
                    inputStream = act.getAssets().open("dk_adids.json");
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        byteArrayOutputStream.write(buffer, 0, len);
                    }
                    adBean = new Gson().fromJson(byteArrayOutputStream.toString(), AdBean.class);
                } catch (IOException e) {
                    Log.i(TAG, "e=" + e.getMessage());
                    e.printStackTrace();
                } finally {
                    Log.i(TAG, "finally=");
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (byteArrayOutputStream != null) {
                            byteArrayOutputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Preloads only when the asset yielded a non-empty reward_video list; otherwise
                // rewardAd stays null and showReward reports AD_ERROR.
                if (adBean != null && adBean.getReward_video() != null && adBean.getReward_video().size() > 0) {
                    rewardAd = new RewardAd();
                    int index = getCurRewardCount();
                    if(index == -1){
                        return;
                    }
                    Log.i(TAG, "adBean=" + adBean.getReward_video().get(index));
                    rewardAd.preLoad(act, adBean.getReward_video().get(index),mAdInf);
                }
            }

        });
    }

    @Override
    public void showReward(Activity mActivity, AdInf adInf) {
        Log.i(TAG, "showReward==");
        // Fails at once with AD_ERROR after three errors, without touching admobInf or mActivity.
        if(errorCount >= 3){
            adInf.adState(State.AD_ERROR);
            return;
        }
        this.mActivity = mActivity;
        this.admobInf = adInf;
        // This AD_LOAD goes straight to the caller rather than through mAdInf, so it does not
        // reset errorCount.
        adInf.adState(State.AD_LOAD);
        if(rewardAd != null){
            rewardAd.show(mActivity);
        } else {
            // No RewardAd exists yet (initialization not finished, or no ad units), so the caller
            // gets AD_ERROR and no listener is kept.
            this.admobInf = null;
            adInf.adState(State.AD_ERROR);
        }
    }
}
