/*
 * Follows one SDK run from launch through the game's login, role report, custom purchase event and
 * a Google Play purchase. It checks that each step reaches the recorded event lists of AppsFlyer,
 * Firebase, AppEventsLogger and ThinkingAnalytics. Helpers read those lists under each list's own
 * lock and take the most recent matching event. The distinct id read from the install event must
 * appear again as ta_distinct_id on later AppsFlyer and ThinkingAnalytics events.
 */
package com.telvirio.plugin.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telvirio.TelviRio;
import com.telvirio.data.RoleInfo;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.javascript.service.SDKClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;
import support.StartHarness;

/** Analytics fan-out: install at startup, then the game's login, register, role, custom event and purchase. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends StartHarness {

    /**
     * Copies the list under its lock and scans the copy, so the last matching entry wins; when
     * nothing matches, the failure message holds the whole copy.
     */
    private static <T> T last(List<T> events, Predicate<T> match, String what) {
        List<T> copy;
        synchronized (events) {
            copy = new ArrayList<>(events);
        }
        T found = null;
        for (T e : copy) {
            if (match.test(e)) found = e;
        }
        assertNotNull(what + " in " + copy, found);
        return found;
    }

    /**
     * These three helpers return the params of the latest event with that name; for AppsFlyer only
     * logEvent calls count, since its list also records start and setCustomerUserId.
     */
    private static Bundle fb(String name) {
        return last(FirebaseAnalytics.EVENTS, e -> e.name.equals(name), "Firebase " + name).params;
    }

    private static Bundle facebook(String name) {
        return last(AppEventsLogger.EVENTS, e -> e.name.equals(name), "Facebook " + name).params;
    }

    private static Map<String, Object> af(String name) {
        return last(AppsFlyerLib.EVENTS, e -> "logEvent".equals(e.call) && e.name.equals(name), "AppsFlyer " + name).params;
    }

    /**
     * Counts under the same lock but over the live list, for checks that an event happened exactly
     * once.
     */
    private static long count(List<?> events, Predicate<Object> match) {
        synchronized (events) {
            return events.stream().filter(match).count();
        }
    }

    @Test
    public void installLoginRegisterRoleCustomEventAndPurchaseReachEveryStandIn() throws Exception {
        launch();
        Map<String, Object> install = af("af_install");
        String taId = (String) install.get("ta_distinct_id");
        assertTrue(!taId.isEmpty() && !((String) install.get("af_install_time")).isEmpty());
        assertEquals("xkdmx-af-dev-key", last(AppsFlyerLib.EVENTS, e -> "start".equals(e.call), "AF start").name);
        // AppsFlyer is started with the dev key, and its customer user id is the same distinct id
        // the install event carried.
        assertEquals(taId, last(AppsFlyerLib.EVENTS, e -> "setCustomerUserId".equals(e.call), "AF user id").name);
        // a restart with the same app data does not report the install again
        AdManager.getInstance().init(RuntimeEnvironment.getApplication());
        assertEquals(1, count(AppsFlyerLib.EVENTS, e -> "af_install".equals(((AppsFlyerLib.Event) e).name)));

        // first login: a new visitor account registers
        SDKClass game = SDKWrapper.getInstance().getSDKClass();
        String uid = await(game.login(), "login").getString("openId");
        String uname = accountByUid(uid).uname;
        // The new visitor's register reports login_type and reg_type 3, while the token login
        // below reports 2, and the ThinkingAnalytics login call is named with the uid.
        assertEquals("3", ta("track", "register").getString("login_type"));
        assertEquals(uid, last(ThinkingAnalyticsSDK.EVENTS, e -> e.call.equals("login"), "TA login").name);
        Bundle reg = fb("register");
        assertEquals("3", reg.getString("reg_type"));
        assertEquals(uid, reg.getString("uid"));
        assertEquals(uname, reg.getString("uname"));
        assertEquals("google", reg.getString("channel"));
        assertEquals(uid, facebook("fb_mobile_complete_registration").getString("uid"));
        Map<String, Object> afReg = af("af_complete_registration");
        assertEquals(uname, afReg.get("uname"));
        assertEquals(taId, afReg.get("ta_distinct_id"));

        // second login: the saved account logs in by token (QUICK)
        await(game.login(), "second login");
        assertEquals("2", ta("track", "login").getString("login_type"));
        assertEquals("2", fb("login").getString("login_type"));
        assertEquals(uid, facebook("login").getString("uid"));
        Map<String, Object> afLogin = af("af_login_success");
        assertEquals("2", afLogin.get("login_type"));
        assertEquals(uid, afLogin.get("uid"));
        // "active" is reported once per install, by whichever of register / login comes first
        assertEquals(1, count(ThinkingAnalyticsSDK.EVENTS, e -> "active".equals(((ThinkingAnalyticsSDK.Event) e).name)));

        // create role: role properties and create_role to all four
        JSONObject role = new JSONObject();
        role.put("userId", 7);
        role.put("userName", "Hero");
        role.put("userLevel", 3);
        role.put("regDate", 1700000000L);
        game.reportMessage("reportEventRegister", role);
        assertEquals("Hero", ta("user_set", null).getString("role_name"));
        assertEquals(3, ta("user_set", null).getInt("role_level"));
        assertTrue(fb("create_role").containsKey("role_create_time"));
        assertTrue(facebook("create_role").containsKey("adid"));
        assertEquals(taId, ta("track", "create_role").getString("ta_distinct_id"));
        assertEquals(taId, af("create_role").get("ta_distinct_id"));
        // a level-up whose level is not a number still reaches the server
        long roles = count("/api/Rolemember/Roleinfo");
        // Passes a null activity and the non-numeric level Lv.4; the wait only requires one more
        // Roleinfo request.
        TelviRio.getInstance().upRoleData(null, new RoleInfo().setSceneId(RoleInfo.LEVEL_UP).setRoleName("Hero").setRoleLevel("Lv.4"));
        waitFor(() -> count("/api/Rolemember/Roleinfo") > roles, "role upload");

        // the game's purchase report becomes the custom event InfullSuccess on all four
        JSONObject infull = JSONObject.parseObject("{\"orderID\":\"o-1\",\"price\":4.99,\"successTime\":1700000001,"
                + "\"baseInfo\":{\"goodsId\":\"g-1\",\"subject\":\"Gems\"}}");
        game.reportMessage("reportEventInfullSuccess", infull);
        // Field names can differ by sink: baseInfo's goodsId arrives in Firebase as goodsID, while
        // price, subject and orderID keep their names.
        assertEquals("g-1", fb("InfullSuccess").getString("goodsID"));
        assertEquals(4.99, facebook("InfullSuccess").getDouble("price"), 0);
        assertEquals("Gems", ta("track", "InfullSuccess").getString("subject"));
        assertEquals("o-1", af("InfullSuccess").get("orderID"));

        // a paid Google purchase: checkout, then purchase
        server.setPayChannels(0, "google");
        // Only the google pay channel is offered, and the billing client's next purchase is primed
        // with purchaseState 0.
        BillingClient.setNextPurchaseForTests("{\"orderId\":\"GPA.1\",\"purchaseToken\":\"pt-1\",\"purchaseState\":0}");
        JSONObject goods = JSONObject.parseObject("{\"notifyUrl\":\"http://game.example/notify\"}");
        JSONObject user = JSONObject.parseObject("{\"amount\":499,\"subject\":\"Gems\",\"desc\":\"100 gems\",\"userId\":\"7\",\"userName\":\"Hero\",\"userLevel\":3}");
        // The game passes amount 499 and cp order cp-1; the product id com.doki.xkdmx.499 and
        // value 4.99 checked below are not among these arguments.
        JSONObject paid = await(game.pay(499, "cp-1", "", goods, user), "pay");
        System.out.println("pay answer: " + paid);
        AppEventsLogger.Event checkout = last(AppEventsLogger.EVENTS, e -> e.name.equals("fb_mobile_initiated_checkout"), "Facebook checkout");
        assertEquals("com.doki.xkdmx.499", checkout.params.getString("fb_content_id"));
        assertEquals(4.99, checkout.params.getDouble("_valueToSum"), 0);
        assertEquals("com.doki.xkdmx.499", ta("track", "pay_order").getString("product_id"));
        // af_purchase is not read at once like the checkout events; the test waits until it has
        // been recorded.
        waitFor(() -> count(AppsFlyerLib.EVENTS, e -> "af_purchase".equals(((AppsFlyerLib.Event) e).name)) > 0, "af_purchase");
        Map<String, Object> purchase = af("af_purchase");
        org.json.JSONObject bought = ta("track", "purchase");
        // The server's newest order holds the SDK's billno, which both pay_order and purchase must
        // carry, alongside the game's cp-1 as cp_order_id.
        String billno = server.orders().get(server.orders().size() - 1).billno;
        assertEquals(billno, ta("track", "pay_order").getString("order_id"));
        assertEquals(billno, bought.getString("order_id"));
        assertEquals("cp-1", bought.getString("cp_order_id"));
        assertTrue(bought.getBoolean("firstpay"));
        assertEquals(true, purchase.get("firstpay"));
        assertEquals(uid, purchase.get("uid"));
        assertEquals("com.doki.xkdmx.499", fb("purchase").getString("product_id"));
        // The Facebook purchase is recorded as a logPurchase call, so its amount field is read
        // rather than a params bundle.
        assertEquals(4.99, last(AppEventsLogger.EVENTS, e -> e.call.equals("logPurchase"), "Facebook purchase").amount.doubleValue(), 0);
    }
}
