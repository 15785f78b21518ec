/*
 * Tests ONE store payments with the test PurchaseClient, which leaves every purchase unpaid unless
 * setPaidForTests(true) is called; the @After method resets it to unpaid. Each test compares
 * order-error reports with a count taken first and reads the newest order the server saw. The last
 * test delivers the purchase screen's result itself through the game's onActivityResult.
 */
package com.telvirio.plugin.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.gaa.sdk.iap.PurchaseClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

import sdkserver.SdkServer;
import support.PayHarness;

/** ONE store: the order, the purchase flow (unpaid unless a test pays it) and the purchase screen's activity result. */
@RunWith(RobolectricTestRunner.class)
public class OneStorePayTest extends PayHarness {
    private static final String ERR = "/api/member/orderInformerror";

    @After
    public void unpaid() {
        PurchaseClient.setPaidForTests(false);
    }

    private static SdkServer.Order lastOrder() {
        // The newest order is last; with no orders this throws, since the index would be -1.
        return server.orders().get(server.orders().size() - 1);
    }

    @Test
    public void unpaidFlowReportsTheOrderErrorAndFails() {
        launchAndLogin();
        long errors = count(ERR);
        JSONObject failed = payThrough("CP-O1", "onestore");
        assertEquals(1, failed.getIntValue("code"));
        assertEquals("unpaid", failed.getString("msg"));
        SdkServer.Order o = lastOrder();
        assertEquals("onestore", o.paychar);
        assertFalse(o.paid);
        // The report numbered errors + 1 is the first one this test caused.
        SdkServer.Request err = request(ERR, (int) errors + 1);
        assertEquals(o.billno, err.get("orderid"));
        assertEquals("onestore", err.get("paymold"));
    }

    @Test
    public void paidFlowIsPaidBackAndAnnounced() throws Exception {
        launchAndLogin();
        PurchaseClient.setPaidForTests(true);
        assertEquals(0, payThrough("CP-O2", "onestore").getIntValue("code"));
        SdkServer.Order o = lastOrder();
        assertTrue(o.paid);
        assertEquals("onestore", o.paymold);
        org.json.JSONObject bought = ta("track", "purchase");
        assertEquals("CP-O2", bought.getString("cp_order_id"));
        assertEquals("onestore", bought.getString("pay_type"));
    }

    @Test
    public void purchaseScreenClosedWithoutResultCancelsThePayment() throws Exception {
        launchAndLogin();
        long errors = count(ERR);
        AtomicReference<JSONObject> heard = answer(pay("CP-O3"));
        channels();
        // The purchase client logs a line when its screen is launched, so a count taken before
        // choosing the channel marks that launch.
        int launches = ShadowLog.getLogsForTag("OneStoreStandIn").size();
        payWith("onestore");
        // Step the looper until the purchase screen is up, before its outcome (the next task) is delivered.
        stepUntil(() -> ShadowLog.getLogsForTag("OneStoreStandIn").size() > launches, "the purchase screen");
        // RESULT_CANCELED with null data, under the manager's own request code, stands for a
        // screen closed with no result.
        game.onActivityResult(OneStorePayManager.REQUEST_CODE_PURCHASE, Activity.RESULT_CANCELED, null);
        waitFor(() -> heard.get() != null, "cancel");
        assertEquals("cancel", heard.get().getString("msg"));
        assertEquals(lastOrder().billno, request(ERR, (int) errors + 1).get("orderid"));
    }
}
