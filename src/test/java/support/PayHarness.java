package support;

import android.app.Dialog;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.lorretec.xkdmx.Promise;
import com.telvirio.adapter.BKMultiPayAdapter;
import com.telvirio.plugin.manager.SDKManager;
import com.telvirio.ui.dialog.BKPayDialog;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.javascript.service.XKSDKClass;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;
import sdkserver.SdkServer;

/** The game's side of a payment: launch and pay through XKSDKClass, and the pay dialog. */
public abstract class PayHarness extends StartHarness {
    protected AppActivity activity;
    protected XKSDKClass game;

    /** Launches as a fresh process would (the SDK's pay and login flags outlive a test method). */
    @Override
    protected AppActivity launch() {
        SDKManager.delFlag(8, 131072);
        BillingClient.resetForTests();
        ThinkingAnalyticsSDK.EVENTS.clear();
        activity = super.launch();
        game = (XKSDKClass) SDKWrapper.getInstance().getSDKClass();
        return activity;
    }

    /** The game's pay call for 4.99 (product com.doki.xkdmx.499) with its order number. */
    protected Promise pay(String billno) {
        JSONObject good = new JSONObject();
        good.put("notifyUrl", server.baseUrl() + "/notify");
        JSONObject user = new JSONObject();
        user.put("amount", 499);
        user.put("subject", "Gems");
        user.put("desc", "100 gems");
        user.put("userId", "77");
        user.put("userName", "hero");
        user.put("userLevel", 3);
        return game.pay(499, billno, "", good, user);
    }

    /** The last pay dialog shown (a busy indicator may be shown over it), or null. */
    protected static BKPayDialog payDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof BKPayDialog) return (BKPayDialog) shown.get(i);
        }
        return null;
    }

    /** Waits for the pay dialog's channel list and returns its adapter. */
    protected BKMultiPayAdapter channels() {
        waitFor(() -> payDialog() != null && ((ListView) view(payDialog(), "act_pay_mode")).getAdapter() != null, "pay channels");
        return (BKMultiPayAdapter) ((ListView) view(payDialog(), "act_pay_mode")).getAdapter();
    }

    /** Picks the channel in the pay dialog and presses pay. */
    protected void payWith(String paytype) {
        BKMultiPayAdapter a = channels();
        ListView list = view(payDialog(), "act_pay_mode");
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i).getPaytype().equals(paytype)) a.getView(i, null, list).performClick();
        }
        click(payDialog(), "act_pay_pay");
    }

    /** The game pays through this channel of the pay dialog; returns what the game hears. */
    protected JSONObject payThrough(String billno, String paytype) {
        AtomicReference<JSONObject> r = answer(pay(billno));
        payWith(paytype);
        waitFor(() -> r.get() != null, "pay answer");
        return r.get();
    }

    /** Waits until the server stand-in has received n requests to this path; returns the last. */
    protected static SdkServer.Request request(String path, int n) {
        waitFor(() -> count(path) >= n, path);
        return server.lastRequest(path);
    }
}
