/*
 * Runs Google Play payments through the SDK against the test server and a test BillingClient. A
 * purchase is queued or held on the client, the game pays, and the tests check the orders and
 * requests the server saw, the analytics events, and the consume lines logged under the billing
 * tag. Each test first notes the error-report count and the manager's answer-log count, so
 * awaitErrorReportAnswers waits only for this test's reports. After each test, the pay channels
 * are restored and both forced failures are cleared. NAME_ASCENDING fixes the order, so directPay
 * through serverRefusals follow the delivered purchase.
 */
package com.telvirio.plugin.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.google.gson.Gson;
import com.telvirio.TelviRio;
import com.telvirio.data.LPDetailsInfo;
import com.telvirio.listener.BKInf;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import sdkserver.SdkServer;
import support.PayHarness;

/** Google Play billing from the game's pay call, local prices, pre-registration and the pending-purchase checks. */
// Purchases within 3 s of each other are dropped: the delivered purchase runs first, the refusals last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest extends PayHarness {

    @After
    public void defaults() {
        // server is static and shared by every test, so a failure one test forces on CenterToPay
        // or orderInform would refuse the next test's orders unless it is cleared here; code 0
        // with a null message sets no failure.
        server.setPayChannels(1, "google", "onestore", "web").setFailure("/api/order/CenterToPay", 0, null)
                .setFailure("/api/order/orderInform", 0, null);
    }

    private static String purchase(String token) {
        // The token is both the orderId suffix and the purchaseToken, so tests can find it later
        // in paydata and in the consume log line; purchaseState 0 is the purchased state.
        return "{\"orderId\":\"GPA." + token + "\",\"purchaseToken\":\"" + token + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0}";
    }

    private static SdkServer.Order order(String cpBillno) {
        // Returns the first order with this cpBillno, or null when there is none; calling equals
        // on the argument keeps an order with a null cpBillno from throwing.
        return server.orders().stream().filter(o -> cpBillno.equals(o.cpBillno)).findFirst().orElse(null);
    }

    private static boolean consumed(String token) {
        // Matches only the exact line "consume <token> -> 0", so a consume that ended with any
        // other result code does not count.
        return ShadowLog.getLogsForTag("BillingStandIn").stream().anyMatch(l -> l.msg.equals("consume " + token + " -> 0"));
    }

    /**
     * Baselines taken before each test: the server's order-error report count and the manager's
     * answer-log count.
     */
    private long errorReports, errorAnswers;

    @Before
    public void noteErrorReports() {
        errorReports = count("/api/member/orderInformerror");
        errorAnswers = errorAnswers();
    }

    /** The client's last callback of a payment: the answer to its order error report, logged by GooglePayManager. */
    private static long errorAnswers() {
        // Answers are the manager's log lines that start with "err=" or "err suc=".
        return ShadowLog.getLogsForTag("GooglePayManager").stream().filter(l -> l.msg.startsWith("err=") || l.msg.startsWith("err suc=")).count();
    }

    /** Every order error report of this test has been answered on the client: nothing of the payment is in flight. */
    private void awaitErrorReportAnswers() {
        // Waits until the answers added since the baseline are at least the reports added since
        // it; for example, with a baseline of 2 reports and 5 answers, one new report makes the
        // target 6 answers.
        waitFor(() -> errorAnswers() - errorAnswers >= count("/api/member/orderInformerror") - errorReports, "the order error reports' answers");
    }

    @Test
    public void deliveredPurchaseIsPaidBackConsumedAndAnnounced() throws Exception {
        launchAndLogin();
        // The next purchase flow the SDK launches returns this purchase.
        BillingClient.setNextPurchaseForTests(purchase("tok-1"));
        JSONObject paid = payThrough("CP-G1", "google");
        assertEquals(0, paid.getIntValue("code"));

        SdkServer.Order o = order("CP-G1");
        assertEquals("google", server.lastRequest("/api/order/CenterToPay").get("paychar"));
        // orderInform names the server's billno, not the game's CP-G1.
        assertEquals(o.billno, server.lastRequest("/api/order/orderInform").get("orderid"));
        assertTrue(o.paid);
        assertEquals("google", o.paymold);
        assertTrue(o.paydata.contains("tok-1"));
        // Consuming comes after the payment is reported, so it is awaited rather than asserted at
        // once.
        waitFor(() -> consumed("tok-1"), "consume");
    }

    @Test
    public void directPayUnpaidFlowReportsTheErrorAndFails() throws Exception {
        launchAndLogin();
        // With only google and a first argument of 0, the pay dialog is skipped (asserted next).
        // No purchase is queued, so the flow ends unpaid.
        server.setPayChannels(0, "google");
        JSONObject failed = await(pay("CP-G2"), "pay");
        assertFalse(payDialog().isShowing());
        assertEquals(1, failed.getIntValue("code"));
        assertEquals("failed", failed.getString("msg"));
        SdkServer.Order o = order("CP-G2");
        assertFalse(o.paid);
        waitFor(() -> order("CP-G2").error, "order error report");
        assertEquals("google", server.lastRequest("/api/member/orderInformerror").get("paymold"));
        // The pay_order event carries the server's billno.
        assertEquals(o.billno, ta("track", "pay_order").getString("order_id"));
        // Until every error report is answered the payment may still be running, so checking for a
        // missing purchase event any sooner could pass before a late event arrives.
        awaitErrorReportAnswers();
        assertNull(ta("track", "purchase"));
    }

    @Test
    public void serverRefusalsEndThePaymentAndKeepThePurchase() throws Exception {
        launchAndLogin();
        server.setFailure("/api/order/CenterToPay", SdkServer.NOT_LOGGED_IN, "not logged in");
        JSONObject refused = payThrough("CP-G3", "google");
        assertEquals("not logged in", refused.getString("msg"));

        // A purchase within 3 s of the last reported one is dropped (one time field for all purchases).
        Thread.sleep(3100);
        // CenterToPay succeeds again, and orderInform is now refused as an unknown order.
        server.setFailure("/api/order/CenterToPay", 0, null).setFailure("/api/order/orderInform", SdkServer.NO_ORDER, "order not found");
        BillingClient.setNextPurchaseForTests(purchase("tok-3"));
        JSONObject failed = payThrough("CP-G4", "google");
        assertEquals("order not found", failed.getString("msg"));
        waitFor(() -> order("CP-G4").error, "order error report");
        // The error report carries the purchase data, so the refused purchase can still be traced.
        assertTrue(server.lastRequest("/api/member/orderInformerror").get("paydata").length() > 0);
        awaitErrorReportAnswers();
        // The purchase is not consumed when the server refuses it.
        assertFalse(consumed("tok-3"));
    }

    @Test
    public void localPricesShowTaiwanDollarsAndRefuseAnEmptyList() {
        launch();
        // Prices are in micro-units, 1,000,000 per unit: 150,000,000 is 150.00, shown as
        // NT$150.00, and 4,990,000 is 4.99, shown as $4.99.
        BillingClient.setSkuPriceForTests("p.twd", 150_000_000L, "TWD");
        BillingClient.setSkuPriceForTests("p.usd", 4_990_000L, "USD");
        List<Object> got = new ArrayList<>();
        // Each answer is appended, success data or failure message, so got.get(0) and got.get(1)
        // belong to the first and second query.
        BKInf<List<LPDetailsInfo>> listener = new BKInf<List<LPDetailsInfo>>() {
            @Override
            public void onSuccess(List<LPDetailsInfo> data, String msg) {
                got.add(data);
            }

            @Override
            public void onFail(String msg) {
                got.add(msg);
            }
        };
        TelviRio.getInstance().queryLocalGoods(activity, Arrays.asList("p.twd", "p.usd"), listener);
        waitFor(() -> got.size() == 1, "prices");
        @SuppressWarnings("unchecked")
        List<LPDetailsInfo> prices = (List<LPDetailsInfo>) got.get(0);
        // LPDetailsInfo has no getters: the game reads it as JSON.
        String json = new Gson().toJson(prices);
        assertTrue(json, json.contains("\"price\":\"NT$150.00\"") && json.contains("\"price\":\"$4.99\""));

        // An empty list is refused at once: the message is read with no wait, and it names
        // productIds.
        TelviRio.getInstance().queryLocalGoods(activity, new ArrayList<>(), listener);
        assertTrue(((String) got.get(1)).contains("productIds"));
    }

    @Test
    public void preRegisterConsumesPendingPurchasesOrFails() throws Exception {
        launch();
        List<String> got = new ArrayList<>();
        // A held purchase is not returned by a flow; it is pending for a purchase query to find.
        BillingClient.holdPurchaseForTests(purchase("tok-pre"));
        TelviRio.getInstance().preRegister(activity, recorder(got));
        waitFor(() -> got.size() == 1, "pre-registration");
        // On success the answer starts with "ok:" and carries the purchase data.
        assertTrue(got.get(0), got.get(0).startsWith("ok:") && got.get(0).contains("tok-pre"));
        assertTrue(consumed("tok-pre"));

        // The held purchase was consumed above, so nothing is pending and the call fails.
        TelviRio.getInstance().preRegister(activity, recorder(got));
        waitFor(() -> got.size() == 2, "no purchase");
        assertEquals("fail:failed", got.get(1));
    }

    @Test
    public void onResumeReportsPendingPurchasesAndPausesPaymentsWhileHistoryIsChecked() throws Exception {
        launchAndLogin();
        // Later requests are numbered from this baseline: before + 1 comes from onResume, and
        // before + 2 comes after the pause.
        long before = count("/api/order/ordersHistory");
        BillingClient.holdPurchaseForTests(purchase("tok-held"));
        // A pay flow left open when the app went away (NEED_QUERY stays set).
        GooglePayManager.getInstance().setPayHistory(activity, true);
        game.onResume();
        String paydata = request("/api/order/ordersHistory", (int) before + 1).get("paydata");
        // paydata is Base64 (MIME) text holding the pending purchases.
        assertTrue(new String(Base64.getMimeDecoder().decode(paydata), StandardCharsets.UTF_8).contains("tok-held"));
        waitFor(() -> consumed("tok-held"), "consume");

        // While the history check runs, a pay call is answered "close" without paying.
        JSONObject paused = payThrough("CP-G5", "google");
        assertEquals("close", paused.getString("msg"));
        // After 10 s of idle time a second history request follows, and NEED_QUERY is cleared.
        idleFor(10_000);
        request("/api/order/ordersHistory", (int) before + 2);
        assertFalse(GooglePayManager.getInstance().getNeedQuery(activity));
    }
}
