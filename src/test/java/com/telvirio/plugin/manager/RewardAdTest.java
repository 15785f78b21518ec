package com.telvirio.plugin.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.javascript.service.AdRewardManager;
import org.cocos2dx.lib.CocosJavascriptJavaBridge;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import support.StartHarness;

/** Rewarded ad: the game's showRewardAd through AdRewardManager, TelviRio.showAd and AdmobManagerImpl. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // c_ leaves the ad plugin (a process singleton) refusing
public class RewardAdTest extends StartHarness {

    private static JSONObject showFromGame() {
        return await(SDKWrapper.getInstance().getSDKClass().showRewardAd(0, 0), "the game's ad answer");
    }

    private static List<String> logs(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
    }

    @Test
    public void a_rewardReachesTheGameAndTheNextAdIsPreloaded() {
        launch();
        assertEquals(0, showFromGame().getIntValue("success"));
        assertTrue(CocosJavascriptJavaBridge.received.stream().anyMatch(js -> js.contains("rewardAdShowCallback")));
        // the shown ad is used up; the next one loads 2 s later
        idleFor(3_000);
        assertEquals(0, showFromGame().getIntValue("success"));
        assertEquals(Arrays.asList("show unit id ca-app-pub-xkdmx/reward-1", "show unit id ca-app-pub-xkdmx/reward-2"),
                logs("RewardedAdStandIn", "show"));
        // shown once, the ad is gone: a show before the next load is answered with an error
        assertEquals(1, showFromGame().getIntValue("success"));
    }

    @Test
    public void b_failedLoadsStopReloadingOnceEachIdFailed() {
        RewardedAd.setFailLoadsForTests(true);
        try {
            launch();
            idleFor(10_000);
            int failed = logs("RewardedAdStandIn", "load failed").size();
            idleFor(10_000);
            assertEquals(failed, logs("RewardedAdStandIn", "load failed").size());
        } finally {
            RewardedAd.setFailLoadsForTests(false);
        }
    }

    @Test
    public void c_errorsAnswerOnceEachAndAfterThreeTheAdIsRefusedAtOnce() {
        RewardedAd.setFailLoadsForTests(true);
        try {
            AppActivity activity = launch(); // the first preload fails: error 1
            AdRewardManager ads = new AdRewardManager(activity);
            List<Object> answers = new ArrayList<>();
            int loads = logs("AdRewardManager", "激励广告-加载!").size();
            for (int i = 1; i <= 3; i++) {
                ads.showRewardAd(answers::add, 0);
                waitFor(() -> true, "idle");
                assertEquals(i, answers.size());
                assertEquals(1, ((JSONObject) answers.get(i - 1)).getIntValue("success"));
            }
            // loads work again, but after three errors no preload runs and showReward refuses at once
            RewardedAd.setFailLoadsForTests(false);
            idleFor(5_000);
            assertEquals(1, showFromGame().getIntValue("success"));
            waitFor(() -> true, "idle");
            assertEquals(3, answers.size());
            // only the first two calls reached the ad (AD_LOAD); the later ones were refused before it
            assertEquals(loads + 2, logs("AdRewardManager", "激励广告-加载!").size());
        } finally {
            RewardedAd.setFailLoadsForTests(false);
        }
    }
}
