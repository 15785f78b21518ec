/*
 * Tests account binding and provider sign-in through TelviRio, the user-centre page's JS bridge,
 * and the login dialog's buttons. a_ binds Google and Facebook to the logged-in account, makes a
 * provider sign-in fail, and moves the Facebook user to another account to get has_bind, which
 * saves that account as the newest login. b_ logs out and back in through each provider button,
 * then checks the server's bound providers, its Login request and the analytics login_type. It
 * ends with a failed and a cancelled sign-in that leave the dialog up. activity is set by each
 * test's own launch.
 */
package com.telvirio.plugin.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.telvirio.TelviRio;
import com.telvirio.listener.PlatformJsInterface;
import com.telvirio.protocol.bean.LoginHistoryBean;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import sdkserver.SdkServer;
import support.StartHarness;

/** Sign-in through the login dialog's provider buttons, and binding providers to the logged-in account. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // a_ binds the stand-in Google user before b_ signs in with it
public class SignInTest extends StartHarness {
    private Activity activity;

    /**
     * Answers are "ok:..." or "fail:..." strings collected by recorder; only the first answer is
     * returned. In these tests type 1 binds Google and type 2 binds Facebook.
     */
    private String bind(int type) {
        List<String> got = new ArrayList<>();
        TelviRio.getInstance().bindAccount(activity, type, recorder(got));
        waitFor(() -> !got.isEmpty(), "the bind answer");
        return got.get(0);
    }

    private String uid() {
        // The uid of the SDK's current login.
        return SDKManager.getInstance().getLoginBean().getUid();
    }

    @Test
    public void a_bindGoogleAndFacebookToTheLoggedInAccount() {
        activity = launchAndLogin();
        SdkServer.Account me = accountByUid(uid());
        assertEquals("ok:account_bind", bind(1));
        assertTrue(me.bound.containsKey("google"));
        // the user centre page's bind button (JS bridge)
        WebView page = new WebView(activity);
        // "2" here binds Facebook, like bind(2).
        new PlatformJsInterface(null, page).toBindAccount("2");
        waitFor(() -> me.bound.containsKey("facebook"), "the page's Facebook bind");
        assertEquals(LoginManager.USER_ID, me.bound.get("facebook"));
        // After the bind, the page is told to reload its info through JavaScript.
        waitFor(() -> "window.clientToH5.reloadInfo()".equals(org.robolectric.Shadows.shadowOf(page).getLastEvaluatedJavascript()), "page reload");

        // a failed provider sign-in fails the bind
        FirebaseAuth.setFailureForTests("google unavailable");
        try {
            assertEquals("fail:google unavailable", bind(1));
        } finally {
            FirebaseAuth.setFailureForTests(null);
        }

        // 10001: the Facebook user now belongs to another account; the SDK saves that account
        SdkServer.Account other = server.addAccount("other@mail.example", "pw123456");
        // The Facebook binding moves from one account to the other under the server's lock.
        synchronized (server) {
            me.bound.remove("facebook");
            other.bound.put("facebook", LoginManager.USER_ID);
        }
        // A provider user who is already bound elsewhere still answers ok, with has_bind.
        assertEquals("ok:has_bind", bind(2));
        LoginHistoryBean saved = HistoryManager.getInstance().getLastest();
        assertEquals(other.uname, saved.getUserName());
        assertEquals(other.validJwtString, saved.getValidJwtString());
    }

    @Test
    public void b_providerButtonsSignInAndLogInAsThatUser() {
        activity = launchAndLogin();
        // Each row is a provider button and the login_type the analytics login event must carry.
        String[][] providers = {{"google", "5"}, {"facebook", "6"}, {"naver", "7"}};
        for (String[] p : providers) {
            // The reference is filled when the game gets its login answer.
            AtomicReference<JSONObject> answer = logoutThenLogin();
            click(ShadowDialog.getLatestDialog(), "act_login_" + p[0]);
            waitFor(() -> answer.get() != null, p[0] + " login");
            JSONObject game = answer.get();
            assertEquals(0, game.getIntValue("code"));
            assertTrue(p[0], accountByUid(game.getString("openId")).bound.containsKey(p[0]));
            // The Login request names the provider in thirdparty.
            assertEquals(p[0], server.lastRequest("/api/Accounts/Login").get("thirdparty"));
            // logged in with the provider's LoginType
            FirebaseAnalytics.Event login = FirebaseAnalytics.EVENTS.stream().filter(e -> e.name.equals("login")).reduce((x, y) -> y).get();
            assertEquals(p[0], p[1], login.params.getString("login_type"));
        }

        // a failed Google sign-in and a cancelled Facebook sign-in show their message and the dialog again
        AtomicReference<JSONObject> answer = logoutThenLogin();
        Dialog dialog = ShadowDialog.getLatestDialog();
        FirebaseAuth.setFailureForTests("google unavailable");
        LoginManager.setCancelForTests(true);
        try {
            click(dialog, "act_login_google");
            waitFor(() -> "google unavailable".equals(ShadowToast.getTextOfLatestToast()), "the failure message");
            assertEquals(View.VISIBLE, view(dialog, "act_login_root").getVisibility());
            click(dialog, "act_login_facebook");
            waitFor(() -> "cancel".equals(ShadowToast.getTextOfLatestToast()), "the cancel message");
            assertEquals(View.VISIBLE, view(dialog, "act_login_root").getVisibility());
            assertTrue(dialog.isShowing());
            assertEquals(null, answer.get()); // the game still waits for a login
        } finally {
            FirebaseAuth.setFailureForTests(null);
            LoginManager.setCancelForTests(false);
        }
    }
}
