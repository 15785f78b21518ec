/*
 * Drives the game's pay call through XKSDKClass against the test server and checks how it ends.
 * Before login the call is refused. After login it opens a pay dialog listing the channels named
 * in the server's GetPay answer. The payment then settles as cancelled by the back button or key,
 * refused while one is already open, failed when the server refuses or lists nothing, or timed out
 * on the main looper's clock. The server is shared by the whole class, so each test's changes to
 * it are undone afterwards.
 */
package org.cocos2dx.javascript.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telvirio.adapter.BKMultiPayAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import sdkserver.SdkServer;
import support.PayHarness;

/** The game's pay call: the pay dialog with the server's channels, its refusals, cancel and timeout. */
@RunWith(RobolectricTestRunner.class)
public class PayBridgeTest extends PayHarness {

    @After
    public void defaults() {
        // Restores three channels and no GetPay failure, the setting the first test counts on.
        server.setPayChannels(1, "google", "onestore", "web").setFailure("/api/order/GetPay", 0, null);
    }

    @Test
    public void payDialogListsTheServersChannelsAndBackCancels() {
        launch();
        assertEquals("Please call login first", await(pay("CP-0"), "refusal").getString("msg"));
        JSONObject login = await(game.login(), "login");
        assertEquals(0, login.getIntValue("code"));

        // The answer is only captured, not awaited, since it comes when the dialog closes.
        AtomicReference<JSONObject> first = answer(pay("CP-1"));
        BKMultiPayAdapter channels = channels();
        // The 499 that pay() passes reaches the server as amount 4.99 and product
        // com.doki.xkdmx.499.
        SdkServer.Request list = server.lastRequest("/api/order/GetPay");
        assertEquals("4.99", list.get("amount"));
        assertEquals("com.doki.xkdmx.499", list.get("commodityid"));
        assertEquals(3, channels.getCount());
        // The adapter keeps the server's order, so the third channel is web.
        assertEquals("web", channels.getItem(2).getPaytype());
        Dialog dialog = payDialog();
        assertEquals("Item com.doki.xkdmx.499", ((TextView) view(dialog, "act_pay_goods")).getText().toString());
        assertEquals("USD 4.99", ((TextView) view(dialog, "act_pay_total")).getText().toString());

        click(dialog, "act_pay_back");
        waitFor(() -> first.get() != null, "cancel");
        // The back button settles the promise with code 1 and msg cancel, and closes the dialog.
        assertEquals(1, first.get().getIntValue("code"));
        assertEquals("cancel", first.get().getString("msg"));
        assertFalse(dialog.isShowing());

        // A payment while one runs is refused; the back key cancels the one that runs.
        pay("CP-2");
        // Waiting for the channel list makes sure CP-2 is running before CP-3 is tried.
        channels();
        Dialog second = payDialog();
        JSONObject refused = await(pay("CP-3"), "second payment");
        assertEquals("Do not call payment repeatedly", refused.getString("msg"));
        second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(second.isShowing());
        // A new payment reaching its channel list shows that the back key ended CP-2.
        pay("CP-4");
        assertEquals(3, channels().getCount());
    }

    @Test
    public void refusedOrEmptyChannelListEndsThePayment() {
        launchAndLogin();
        server.setFailure("/api/order/GetPay", SdkServer.NOT_LOGGED_IN, "not logged in");
        JSONObject refused = await(pay("CP-5"), "refused list");
        assertEquals(1, refused.getIntValue("code"));
        assertEquals("not logged in", refused.getString("msg"));

        // An empty channel list ends the payment with its own message.
        server.setFailure("/api/order/GetPay", 0, null).setPayChannels(1);
        assertEquals("no pay channel", await(pay("CP-6"), "empty list").getString("msg"));
    }

    @Test
    public void timeoutSettlesThePromiseAndPrepayParamNamesTheApp() {
        launchAndLogin();
        AtomicReference<JSONObject> paid = answer(pay("CP-7"));
        channels();
        // The timeout runs on the main looper's clock: there is no answer after 59 s, and code 2
        // by 60 s.
        idleFor(59_000);
        assertNull(paid.get());
        idleFor(1_000);
        assertEquals(2, paid.get().getIntValue("code"));
        assertEquals("timeout", paid.get().getString("msg"));

        JSONObject prepay = await(game.getPrepayParam(1, "CP-7", ""), "prepay");
        assertEquals("9", prepay.getString("appId"));
        assertEquals(13000001, prepay.getIntValue("channelId")); // the manifest's agent_id
    }
}
