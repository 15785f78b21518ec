package com.telvirio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.telvirio.TelviRio;
import com.telvirio.data.PayInfo;
import com.telvirio.listener.BKListener;
import com.telvirio.plugin.manager.SDKManager;
import com.telvirio.ui.dialog.BKPayDialog;

import org.cocos2dx.javascript.SDKWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import support.StartHarness;

/** openLog(true): ApiCallTracker's call-order checks on the SDK's entry calls. */
@RunWith(RobolectricTestRunner.class)
public class ApiCallTrackerTest extends StartHarness {
    private static final BKListener NONE = recorder(new ArrayList<>()); // answers unused

    private static JSONObject login() {
        return await(SDKWrapper.getInstance().getSDKClass().login(), "the game's login answer");
    }

    private static List<String> logs() {
        return ShadowLog.getLogsForTag("EventTracker").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static PayInfo pay(String subject, String billno) {
        return new PayInfo().setProducatId("com.doki.xkdmx.499").setAmount("4.99").setCurrency("USD").setSubject(subject).setBillno(billno);
    }

    @Test
    public void openLogChecksCallOrderArgumentsAndThreadAndListsUncalledMethods() throws Exception {
        Activity activity = launch();
        assertEquals(0, login().getIntValue("code")); // logged in before the log was opened
        TelviRio.getInstance().openLog(true);

        // the tracker has seen no login: a payment throws
        IllegalArgumentException noLogin = assertThrows(IllegalArgumentException.class,
                () -> TelviRio.getInstance().payment(activity, pay("Gems", "cp-1"), NONE));
        assertEquals("请先登录！！！", noLogin.getMessage());

        // nor an init (initInterface ran with the log off): a login is only warned about
        assertEquals(0, login().getIntValue("code"));
        assertTrue(logs().contains("调用其他接口之前，请确保 SDK 先初始化！！！"));

        // payment needs a subject and a billno (a refused payment leaves the SDK's payment bit set: cleared before each call)
        for (PayInfo bad : new PayInfo[]{pay("", "cp-1"), pay("Gems", "")}) {
            SDKManager.delFlag(8);
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> TelviRio.getInstance().payment(activity, bad, NONE));
            assertTrue(e.getMessage(), e.getMessage().contains("subject参数不能空 或 billno不能为空"));
        }
        SDKManager.delFlag(8);
        TelviRio.getInstance().payment(activity, pay("Gems", "cp-1"), NONE);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof BKPayDialog && d.isShowing()));

        // an SDK call off the main thread throws
        AtomicReference<Throwable> offMain = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try {
                TelviRio.getInstance().onPause(activity);
            } catch (Throwable e) {
                offMain.set(e);
            }
        });
        t.start();
        t.join();
        assertTrue(String.valueOf(offMain.get()), offMain.get() instanceof IllegalArgumentException && offMain.get().getMessage().contains("UI主线程"));

        // every 30 s the methods not yet called are logged
        idleFor(31_000);
        List<String> logs = logs();
        int at = logs.indexOf(logs.stream().filter(m -> m.startsWith("当前SDK未调用方法：")).findFirst().get());
        List<String> uncalled = logs.subList(at + 1, logs.size()).stream().filter(m -> m.startsWith("  ["))
                .map(m -> m.substring(m.indexOf("] ") + 2)).collect(Collectors.toList());
        assertTrue(uncalled.toString(), uncalled.contains("exit") && uncalled.contains("setUserListener"));
        assertFalse(uncalled.toString(), uncalled.contains("login") || uncalled.contains("payment"));
    }
}
