/*
 * Checks what a logged-in player reaches from the floating button: the user centre web dialog, its
 * signed URL, and the JavaScript bridge its page calls. Later steps log out from the centre, check
 * that the button returns after a new login or in a new activity, and check the notice and update
 * dialogs that follow a login. Tests run in name order, and b_ relies on a_ having ended with a
 * switch-account logout.
 */
package com.telvirio.ui.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telvirio.TelviRio;
import com.telvirio.assistlib.utils.AppInfoUtils;
import com.telvirio.crypto.digest.SignUtils;
import com.telvirio.listener.PlatformJsInterface;
import com.telvirio.ui.view.BKFloatView;

import org.cocos2dx.javascript.SDKWrapper;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import sdkserver.SdkServer;
import support.StartHarness;

/** After a login: the floating button, the user centre with its JS bridge, the notices and the update check. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UserCentreTest extends StartHarness {

    /**
     * Pops the next activity start recorded on the application, so each call consumes one intent.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void a_floatButtonOpensTheSignedUserCentreAndItsBridgeWorks() {
        Activity activity = launch();
        // The automatic login through the game wrapper; await waits for its answer.
        JSONObject game = await(SDKWrapper.getInstance().getSDKClass().login(), "login");
        // Idles past the delay after login so the float button can be shown before it is checked.
        idleFor(1100);
        SdkServer.Account me = accountByUid(game.getString("openId"));
        BKFloatView floatView = BKFloatView.getInstance(activity);
        assertTrue(floatView.isShown());

        view(floatView, "float_iv_logo").performClick();
        Dialog centre = ShadowDialog.getLatestDialog();
        assertTrue(centre instanceof BKPaltformWebDialog && centre.isShowing());
        WebView web = view(centre, "act_web_webv");
        ShadowWebView shadowWeb = shadowOf(web);
        Uri page = Uri.parse(shadowWeb.getLastLoadedUrl());
        // Dropping the query leaves the base user page URL, and uid and token identify the
        // logged-in account.
        assertEquals(server.baseUrl() + "/page/user", page.buildUpon().clearQuery().build().toString());
        assertEquals(me.uid, page.getQueryParameter("uid"));
        assertEquals(me.gametoken, page.getQueryParameter("token"));
        // Recomputes the sign from every other query value in key order, joined with no separator,
        // then the app's sign key, through SignUtils.sign. For uid=42 and token=tkA the keys sort
        // as token, uid, so the signed text is "tkA42" followed by the key.
        Map<String, String> sorted = new TreeMap<>();
        for (String k : page.getQueryParameterNames()) {
            if (!k.equals("sign")) sorted.put(k, page.getQueryParameter(k));
        }
        assertEquals(SignUtils.sign(String.join("", sorted.values()) + AppInfoUtils.getSignKey()), page.getQueryParameter("sign"));

        // The bridge is the object the page reaches under the name "android".
        PlatformJsInterface bridge = (PlatformJsInterface) shadowWeb.getJavascriptInterface("android");
        // toBrowser hands the URL to an outside browser as an ACTION_VIEW intent.
        bridge.toBrowser(server.baseUrl() + "/page/service", "1");
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.baseUrl() + "/page/service", browser.getDataString());
        // goBrowser opens the URL in an in-app WebDialog instead; the short idle lets any posted
        // work run before the dialog is read.
        bridge.goBrowser(server.baseUrl() + "/page/ad", "2");
        idleFor(10);
        Dialog web2 = ShadowDialog.getLatestDialog();
        assertTrue(web2 instanceof WebDialog);
        assertEquals(server.baseUrl() + "/page/ad", shadowOf((WebView) view(web2, "act_web_webv")).getLastLoadedUrl());
        web2.dismiss();

        // the page's image pick: permission granted, the picker's answer reaches the chooser
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        // The chooser is expected to start an ACTION_PICK intent, and the callback stores whatever
        // URIs it is given.
        shadowWeb.getWebChromeClient().onShowFileChooser(web, (ValueCallback<Uri[]>) picked::set, null);
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // Delivers the picker's result to the activity, which passes the image on to the chooser
        // callback as a one-element array.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, picked.get());

        // The centre's exit entry opens the exit dialog; continue closes it and leaves the centre
        // open.
        click(centre, "act_exit_ll");
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof BKExitDialog && exit.isShowing());
        click(exit, "dia_exit_contiue");
        assertFalse(exit.isShowing());

        bridge.closePopup();
        assertFalse(centre.isShowing());

        // switch account, from a user centre opened as the tap opens it (taps are 3 s apart, real time)
        Dialog again = new BKPaltformWebDialog(activity, com.telvirio.config.GlobalConfig.webUrl);
        again.show();
        AtomicReference<String> loggedOut = new AtomicReference<>();
        TelviRio.getInstance().setUserListener(loggedOut::set);
        ((PlatformJsInterface) shadowOf((WebView) view(again, "act_web_webv")).getJavascriptInterface("android")).toSwitchCount();
        // Lets the switch run: it closes the centre, reports "success" to the user listener,
        // detaches the float button and sends the logout request.
        idleFor(600);
        assertFalse(again.isShowing());
        assertEquals("success", loggedOut.get());
        assertFalse(floatView.isAttachedToWindow());
        waitFor(() -> server.lastRequest("/Api/Common/loginOut") != null, "logout request");
    }

    @Test
    public void b_afterALogoutAndANewLoginTheFloatButtonOpensTheNewAccountsCentre() {
        SdkServer.Account bob = server.addAccount("bob@example.com", "secret2");
        Activity activity = launch();
        AtomicReference<JSONObject> game = logoutThenLogin(); // after a_'s switch account, as after a game's logout
        Dialog login = ShadowDialog.getLatestDialog();
        type(login, "act_login_email", bob.uname);
        type(login, "act_login_pwd", "secret2");
        click(login, "act_login_login");
        waitFor(() -> game.get() != null, "login");
        idleFor(1100);

        BKFloatView floatView = BKFloatView.getInstance(activity);
        assertTrue(floatView.isShown());
        view(floatView, "float_iv_logo").performClick();
        Dialog centre = ShadowDialog.getLatestDialog();
        assertTrue(centre instanceof BKPaltformWebDialog && centre.isShowing());
        Uri page = Uri.parse(shadowOf((WebView) view(centre, "act_web_webv")).getLastLoadedUrl());
        assertEquals(bob.uid, page.getQueryParameter("uid"));
        assertEquals(bob.gametoken, page.getQueryParameter("token"));

        // the activity ends while the process lives on: the next one's login shows a button of its own
        centre.dismiss();
        // Destroying the first activity before launching a second checks that
        // BKFloatView.getInstance returns a button tied to the new activity, not to the destroyed
        // one.
        controller.destroy();
        Activity next = launch();
        await(SDKWrapper.getInstance().getSDKClass().login(), "login in the next activity");
        idleFor(1100);
        assertTrue(BKFloatView.getInstance(next).getContext() == next && BKFloatView.getInstance(next).isShown());
    }

    @Test
    public void c_noticesThenTheUpdateDialog() {
        SdkServer.Account ann = server.addAccount("ann@example.com", "secret1");
        // The server returns two notices and an update; the finally block restores no notices and
        // no update so that other tests are unaffected.
        server.setNotices("Event A", "Event B").setUpdate(true, 2);
        try {
            launch();
            AtomicReference<JSONObject> game = logoutThenLogin();
            idleFor(10);
            Dialog login = ShadowDialog.getLatestDialog();
            type(login, "act_login_email", ann.uname);
            type(login, "act_login_pwd", "secret1");
            click(login, "act_login_login");
            waitFor(() -> game.get() != null, "login");
            // The notice dialog appears some time after the login, so the test idles past that
            // delay.
            idleFor(2100);

            Dialog notice = ShadowDialog.getLatestDialog();
            assertTrue(notice instanceof BKNoticelDialog && notice.isShowing());
            assertEquals("Event A", ((TextView) view(notice, "dia_notice_title")).getText().toString());
            WebView noticeWeb = view(notice, "dia_notice_webv");
            // The notice title travels URL-encoded in the page query, with the space becoming "+".
            assertEquals(server.baseUrl() + "/page/notice?title=Event+A", shadowOf(noticeWeb).getLastLoadedUrl());
            RadioGroup tabs = view(notice, "dia_notice_rg_root");
            ((RadioButton) tabs.getChildAt(2)).setChecked(true); // tab, divider, tab
            assertEquals("Event B", ((TextView) view(notice, "dia_notice_title")).getText().toString());
            click(notice, "dia_notice_back");

            // Closing the notices leads to the update dialog, polled because it opens
            // asynchronously.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof BKUpdatelDialog, "update dialog");
            Dialog update = ShadowDialog.getLatestDialog();
            assertEquals("New version", ((TextView) view(update, "dia_update_title")).getText().toString());
            assertEquals(server.baseUrl() + "/page/update", shadowOf((WebView) view(update, "dia_update_webv")).getLastLoadedUrl());
            click(update, "dia_update_now");
            // The update-now button starts a view intent for the download page.
            assertEquals(server.baseUrl() + "/page/download", nextStarted().getDataString());
        } finally {
            server.setNotices().setUpdate(false, 1);
        }
    }
}
