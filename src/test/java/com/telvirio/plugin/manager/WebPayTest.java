/*
 * Tests web pay: choosing "web" opens BKPayWebDialog on the server's pay page, and the page is
 * closed by its JS pay-back or its back button. Each close leads to an order query (demandorder)
 * about 15 s later, for the page's order and for orders kept in the cacheOrderid preference.
 * Queried orders leave the cache. heard holds the game's answer to the page opened last.
 */
package com.telvirio.plugin.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telvirio.ui.dialog.BKPayWebDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import sdkserver.SdkServer;
import support.PayHarness;

/** Web pay: the server's pay page, its JS pay-back and back button, and the order query behind them. */
@RunWith(RobolectricTestRunner.class)
public class WebPayTest extends PayHarness {
    private static final String QUERY = "/api/member/demandorder";

    private AtomicReference<JSONObject> heard;

    private BKPayWebDialog openPayPage(String billno) {
        // Registers for the game's answer, then chooses the web channel in the pay dialog.
        heard = answer(pay(billno));
        payWith("web");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BKPayWebDialog, "pay page");
        return (BKPayWebDialog) ShadowDialog.getLatestDialog();
    }

    private static String ord(SdkServer.Request query) {
        // ord is Base64 (MIME) text of the queried orders.
        return new String(Base64.getMimeDecoder().decode(query.get("ord")), StandardCharsets.UTF_8);
    }

    /** The order query runs 15 s after the page closes (a real sleep on a thread of its own). */
    private static SdkServer.Request query(long before, int n) {
        // The 30 s timeout covers the 15 s wait before the query.
        waitFor(() -> count(QUERY) >= before + n, "the order query", 30_000);
        return server.lastRequest(QUERY);
    }

    @Test
    public void payPageClosedByItsPayBackOrBackButtonQueriesTheOrder() throws Exception {
        launchAndLogin();
        long before = count(QUERY);
        // A refused order opens no page and adds no query, so the two queries awaited below come
        // from the two pages.
        server.setFailure("/api/order/CenterToPay", SdkServer.NOT_LOGGED_IN, "not logged in");
        assertEquals("not logged in", payThrough("CP-W0", "web").getString("msg"));
        server.setFailure("/api/order/CenterToPay", 0, null);

        BKPayWebDialog page = openPayPage("CP-W1");
        SdkServer.Order paid = server.orders().get(server.orders().size() - 1);
        assertEquals("web", paid.paychar);
        WebView web = view(page, "act_web_webv");
        assertEquals(server.baseUrl() + "/page/pay?billno=" + paid.billno, shadowOf(web).getLastLoadedUrl());
        assertEquals("Payment center", ((TextView) view(page, "act_web_title")).getText().toString());
        // Marked paid on the server before the pay-back, so the later query finds the order paid.
        server.setOrderPaid(paid.billno);
        Object bridge = shadowOf(web).getJavascriptInterface("AndroidWebView");
        // Called reflectively, since only the JavaScript interface object is at hand here, not its
        // class.
        bridge.getClass().getMethod("JavaScriptPayBack", String.class).invoke(bridge, paid.billno);
        waitFor(() -> heard.get() != null, "pay-back answer");
        assertEquals("close", heard.get().getString("msg"));
        assertFalse(page.isShowing());

        Dialog second = openPayPage("CP-W2");
        SdkServer.Order unpaid = server.orders().get(server.orders().size() - 1);
        // an order an earlier run left unconfirmed, whose number begins with this one's; the back button queries this one only
        String earlier = unpaid.billno + "7||{\"billno\":\"" + unpaid.billno + "7\",\"amount\":\"4.99\"}&&";
        // Appended to the existing cache, not put in its place.
        PayManager.sharedata.edit().putString("cacheOrderid", PayManager.sharedata.getString("cacheOrderid", "") + earlier).commit();
        click(second, "act_web_back");
        waitFor(() -> heard.get() != null, "back answer");
        assertEquals(1, heard.get().getIntValue("code"));

        query(before, 2);
        // Combines the first query after the baseline with the latest one, so both pages' orders
        // are checked.
        String ords = ord(server.requests().stream().filter(r -> r.path.equalsIgnoreCase(QUERY)).skip(before).findFirst().get()) + ord(server.lastRequest(QUERY));
        assertTrue(ords, ords.contains(paid.billno) && ords.contains(unpaid.billno));
        waitFor(() -> ta("track", "purchase") != null, "purchase analytics");
        org.json.JSONObject bought = ta("track", "purchase");
        assertEquals(paid.billno, bought.getString("order_id"));
        assertEquals("web", bought.getString("pay_type"));
        // The queried orders are removed, and only the entry written above remains.
        waitFor(() -> PayManager.sharedata.getString("cacheOrderid", "").equals(earlier), "only the earlier order left in the cache");
    }

    @Test
    public void orderCachedBeforeARestartIsQueriedAfterTheNextLogin() throws Exception {
        // What an earlier run left: an order whose query it did not live to make.
        RuntimeEnvironment.getApplication().getSharedPreferences("pay_list_billno", 0).edit()
                .putString("cacheOrderid", "SO-OLD||{\"billno\":\"SO-OLD\",\"amount\":\"4.99\",\"currency\":\"USD\",\"payType\":\"web\"}&&").commit();
        // Dropping the manager makes the next launch build a new one, which reads the preference
        // written above.
        PayManager.payManager = null;
        long before = count(QUERY);
        launchAndLogin();
        // Inside ord the cached billno appears as "oid".
        assertTrue(ord(query(before, 1)).contains("\"oid\":\"SO-OLD\""));
        waitFor(() -> PayManager.sharedata.getString("cacheOrderid", "").isEmpty(), "order cache emptied");
    }
}
