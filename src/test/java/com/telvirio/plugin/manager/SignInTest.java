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
import com.telvirio.ui.dialog.BKLoginDialog;

import org.cocos2dx.javascript.SDKWrapper;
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

    private void launchAndLogIn() {
        activity = launch();
        AtomicReference<JSONObject> got = gameLogin();
        waitFor(() -> got.get() != null, "the first login");
    }

    private SdkServer.Account account(String uid) {
        return server.accounts().stream().filter(a -> a.uid.equals(uid)).findFirst().get();
    }

    private String bind(int type) {
        List<String> got = new ArrayList<>();
        TelviRio.getInstance().bindAccount(activity, type, recorder(got));
        waitFor(() -> !got.isEmpty(), "the bind answer");
        return got.get(0);
    }

    private String uid() {
        return SDKManager.getInstance().getLoginBean().getUid();
    }

    @Test
    public void a_bindGoogleAndFacebookToTheLoggedInAccount() {
        launchAndLogIn();
        SdkServer.Account me = account(uid());
        assertEquals("ok:account_bind", bind(1));
        assertTrue(me.bound.containsKey("google"));
        // the user centre page's bind button (JS bridge)
        WebView page = new WebView(activity);
        new PlatformJsInterface(null, page).toBindAccount("2");
        waitFor(() -> me.bound.containsKey("facebook"), "the page's Facebook bind");
        assertEquals(LoginManager.USER_ID, me.bound.get("facebook"));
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
        me.bound.remove("facebook");
        other.bound.put("facebook", LoginManager.USER_ID);
        assertEquals("ok:has_bind", bind(2));
        LoginHistoryBean saved = HistoryManager.getInstance().getLastest();
        assertEquals(other.uname, saved.getUserName());
        assertEquals(other.validJwtString, saved.getValidJwtString());
    }

    private BKLoginDialog reopenLoginDialog(AtomicReference<JSONObject>[] answer) {
        Dialog before = ShadowDialog.getLatestDialog();
        SDKWrapper.getInstance().getSDKClass().logout();
        answer[0] = gameLogin();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BKLoginDialog && ShadowDialog.getLatestDialog() != before, "the login dialog");
        return (BKLoginDialog) ShadowDialog.getLatestDialog();
    }

    private View view(Dialog d, String name) {
        return d.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void b_providerButtonsSignInAndLogInAsThatUser() {
        launchAndLogIn();
        AtomicReference<JSONObject>[] answer = new AtomicReference[1];
        String[][] providers = {{"google", "5"}, {"facebook", "6"}, {"naver", "7"}};
        for (String[] p : providers) {
            BKLoginDialog dialog = reopenLoginDialog(answer);
            view(dialog, "act_login_" + p[0]).performClick();
            waitFor(() -> answer[0].get() != null, p[0] + " login");
            JSONObject game = answer[0].get();
            assertEquals(0, game.getIntValue("code"));
            assertTrue(p[0], account(game.getString("openId")).bound.containsKey(p[0]));
            assertEquals(p[0], server.lastRequest("/api/Accounts/Login").get("thirdparty"));
            // logged in with the provider's LoginType
            FirebaseAnalytics.Event login = FirebaseAnalytics.EVENTS.stream().filter(e -> e.name.equals("login")).reduce((x, y) -> y).get();
            assertEquals(p[0], p[1], login.params.getString("login_type"));
        }

        // a failed Google sign-in and a cancelled Facebook sign-in show their message and the dialog again
        BKLoginDialog dialog = reopenLoginDialog(answer);
        FirebaseAuth.setFailureForTests("google unavailable");
        LoginManager.setCancelForTests(true);
        try {
            view(dialog, "act_login_google").performClick();
            waitFor(() -> "google unavailable".equals(ShadowToast.getTextOfLatestToast()), "the failure message");
            assertEquals(View.VISIBLE, view(dialog, "act_login_root").getVisibility());
            view(dialog, "act_login_facebook").performClick();
            waitFor(() -> "cancel".equals(ShadowToast.getTextOfLatestToast()), "the cancel message");
            assertEquals(View.VISIBLE, view(dialog, "act_login_root").getVisibility());
            assertTrue(dialog.isShowing());
            assertEquals(null, answer[0].get()); // the game still waits for a login
        } finally {
            FirebaseAuth.setFailureForTests(null);
            LoginManager.setCancelForTests(false);
        }
    }
}
