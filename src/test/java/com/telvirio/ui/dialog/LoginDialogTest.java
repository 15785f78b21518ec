/*
 * Covers the login dialog that opens when the game logs in again after a logout, and each path out
 * of it: account login, the history drop-down, registration with and without an emailed code,
 * password reset, and the visitor account with email binding. Every test starts from
 * openLoginDialog, which stores in game the reference through which the game's next login answer
 * arrives. awaitGameLogin then checks that answer against the fake SdkServer's account. The
 * prefixes a_ to g_ fix the run order under NAME_ASCENDING.
 */
package com.telvirio.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telvirio.TelviRio;
import com.telvirio.plugin.manager.HistoryManager;
import com.telvirio.ui.view.AccountPopWindow;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import sdkserver.SdkServer;
import support.StartHarness;

/** Logout, then the login dialog the next login opens, and each of its parts. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginDialogTest extends StartHarness {
    /**
     * The game's answer to the login that opened the dialog; it stays null until that login
     * completes, and each openLoginDialog or logoutThenLogin call replaces the reference.
     */
    private AtomicReference<JSONObject> game;
    /**
     * Receives the user listener's logout status, set only once openLoginDialog has registered the
     * listener.
     */
    private final AtomicReference<String> loggedOut = new AtomicReference<>();

    /** Launch, auto login (a new visitor), the game's logout, and the next login: the login dialog. */
    private BKLoginDialog openLoginDialog() {
        launchAndLogin();
        // Registered after the first login and before the logout, so the status it records is the
        // logout's.
        TelviRio.getInstance().setUserListener(loggedOut::set);
        game = logoutThenLogin();
        return (BKLoginDialog) ShadowDialog.getLatestDialog();
    }

    /** The tip dialog on top shows this string resource. */
    static void assertTip(String name) {
        // Reads the latest dialog, so it must be called right after the action that opens the tip;
        // it then taps the tip's ok button so the next step works on the dialog beneath.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof BKTipDialog);
        assertEquals(string(name), ((TextView) view(tip, "dia_tip_content")).getText().toString());
        click(tip, "dia_tip_ok");
    }

    private void awaitGameLogin(String uid) {
        // Polls because the answer arrives asynchronously; code 0, the account's uid as openId and
        // its gametoken as token mark a successful login for that account.
        waitFor(() -> game.get() != null, "login answer");
        assertEquals(0, game.get().getIntValue("code"));
        assertEquals(uid, game.get().getString("openId"));
        assertEquals(accountByUid(uid).gametoken, game.get().getString("token"));
    }

    @Test
    public void a_logoutThenAccountLoginWithWrongAndRightPassword() {
        SdkServer.Account ann = server.addAccount("ann@example.com", "secret1");
        BKLoginDialog dialog = openLoginDialog();
        assertEquals("success", loggedOut.get());
        // The logout request is sent asynchronously, so the test waits for the fake server to
        // record it.
        waitFor(() -> server.lastRequest("/Api/Common/loginOut") != null, "logout request");
        // The logout request carries the session token, checked here only by its "tk" prefix.
        assertTrue(server.lastRequest("/Api/Common/loginOut").get("token").startsWith("tk"));
        assertTrue(dialog.isShowing());

        type(dialog, "act_login_email", ann.uname);
        type(dialog, "act_login_pwd", "wrong-pwd");
        click(dialog, "act_login_login");
        // A refused password shows the server's message as a toast, keeps the dialog open and
        // sends no answer to the game.
        waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()), "wrong password refused");
        assertTrue(dialog.isShowing());
        assertNull(game.get());

        type(dialog, "act_login_pwd", "secret1");
        click(dialog, "act_login_login");
        awaitGameLogin(ann.uid);
        assertFalse(dialog.isShowing());
        // The password reaches the login endpoint exactly as typed.
        assertEquals("secret1", server.lastRequest("/api/Accounts/Login").get("password"));
    }

    @Test
    public void b_accountDropDownFillsAHistoryAccount() {
        BKLoginDialog dialog = openLoginDialog();
        // The newest history entry is the account from the automatic first login, so picking row 0
        // should fill its user name.
        String guest = HistoryManager.getInstance().getLastest().getUserName();
        ((CheckBox) view(dialog, "act_login_more_account")).setChecked(true);
        // Checking the more-account box opens the popup, which Robolectric records as the latest
        // popup window.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop instanceof AccountPopWindow && pop.isShowing());
        ListView list = view(pop.getContentView(), "popwin_account_list");
        // One list row per history account.
        assertEquals(HistoryManager.getInstance().getAll().size(), list.getAdapter().getCount());
        // getView builds row 0 and performClick acts as a tap on it, which closes the popup and
        // fills the email field.
        list.getAdapter().getView(0, null, list).performClick();
        assertFalse(pop.isShowing());
        assertEquals(guest, ((TextView) view(dialog, "act_login_email")).getText().toString());

        click(dialog, "act_login_login");
        awaitGameLogin(server.account(guest).uid);
        // The password sent is the one stored for that account, so the history entry supplies it
        // without typing.
        assertEquals(server.account(guest).password, server.lastRequest("/api/Accounts/Login").get("password"));
    }

    @Test
    public void c_registerRefusesUnequalPasswordsThenRegisters() {
        BKLoginDialog login = openLoginDialog();
        click(login, "act_login_register");
        Dialog reg = ShadowDialog.getLatestDialog();
        assertTrue(reg instanceof BKRegisterDialog);
        // With email verification off on the server, the code row is hidden.
        assertEquals(View.GONE, view(reg, "act_register_code_root").getVisibility());
        type(reg, "act_register_email", "bob@example.com");
        type(reg, "act_register_pwd", "secret2");
        type(reg, "act_register_pwd_again", "secret3");
        ((CheckBox) view(reg, "act_register_select")).setChecked(true);
        click(reg, "act_register_register");
        // Unequal passwords are refused with a tip, and the register dialog stays for another try.
        assertTip("bk_pwd_defferent");

        type(reg, "act_register_pwd_again", "secret2");
        click(reg, "act_register_register");
        // Registration is followed by an automatic game login for the new account, after which
        // both dialogs close.
        waitFor(() -> server.account("bob@example.com") != null, "registration");
        awaitGameLogin(server.account("bob@example.com").uid);
        assertEquals("secret2", server.account("bob@example.com").password);
        assertFalse(reg.isShowing());
        assertFalse(login.isShowing());
    }

    @Test
    public void d_registerWithAnEmailCode() {
        // Turns on email verification for this test only; the finally block turns it off again so
        // the later tests see the server as before.
        server.setEmailVerify("1");
        try {
            click(openLoginDialog(), "act_login_register");
            Dialog reg = ShadowDialog.getLatestDialog();
            assertEquals(View.VISIBLE, view(reg, "act_register_code_root").getVisibility());
            type(reg, "act_register_email", "cy@example.com");
            click(reg, "act_register_send_code");
            // The mailed code is readable on the fake server only after the send request arrives,
            // so the test polls for it.
            waitFor(() -> server.lastCode("cy@example.com") != null, "the mailed code");
            type(reg, "act_register_code", server.lastCode("cy@example.com"));
            type(reg, "act_register_pwd", "secret4");
            type(reg, "act_register_pwd_again", "secret4");
            ((CheckBox) view(reg, "act_register_select")).setChecked(true);
            click(reg, "act_register_register");
            waitFor(() -> server.account("cy@example.com") != null, "registration");
            awaitGameLogin(server.account("cy@example.com").uid);
            // With verification on, the register request carries reg_type "2".
            assertEquals("2", server.lastRequest("/api/Accounts/Register").get("reg_type"));
            assertEquals("cy@example.com", server.account("cy@example.com").email);
        } finally {
            server.setEmailVerify("0");
        }
    }

    @Test
    public void e_forgotPasswordResetsThenTheNewPasswordLogsIn() {
        SdkServer.Account dee = server.addAccount("dee@example.com", "oldpwd1");
        BKLoginDialog login = openLoginDialog();
        click(login, "act_login_forget_pwd");
        Dialog forget = ShadowDialog.getLatestDialog();
        assertTrue(forget instanceof BKForgetPwdDialog);
        type(forget, "act_forget_account", dee.uname);
        click(forget, "act_forget_send_code");
        waitFor(() -> server.lastCode(dee.uname) != null, "the mailed code");
        type(forget, "act_forget_pwd", "newpwd1");
        type(forget, "act_forget_pwd_again", "newpwd1");
        assertFalse(view(forget, "act_forget_send_code").isEnabled()); // typing does not end the countdown
        click(forget, "act_forget_alter");
        // Without the code the reset is refused with a tip asking for it.
        assertTip("bk_input_code");

        type(forget, "act_forget_code", server.lastCode(dee.uname));
        click(forget, "act_forget_alter");
        waitFor(() -> !forget.isShowing(), "reset");
        // The fake server updates the account object in place, so dee now holds the new password.
        assertEquals("newpwd1", dee.password);
        // The login form is shown again once the reset dialog closes.
        assertEquals(View.VISIBLE, view(login, "act_login_root").getVisibility());

        type(login, "act_login_email", dee.uname);
        type(login, "act_login_pwd", "newpwd1");
        click(login, "act_login_login");
        awaitGameLogin(dee.uid);
    }

    @Test
    public void f_visitorAccountWithEmailBindingProtocolsAndAgreement() {
        BKLoginDialog login = openLoginDialog();
        // Counting the accounts first lets the wait below detect the one the visitor button
        // registers.
        int accounts = server.accounts().size();
        click(login, "act_login_visitor");
        Dialog visitor = ShadowDialog.getLatestDialog();
        assertTrue(visitor instanceof BKVisitorLoginDialog);
        TextView shownAccount = (TextView) view(visitor, "act_visitor_account");
        waitFor(() -> server.accounts().size() > accounts && shownAccount.length() > 0, "visitor account");
        // The newest server account is the visitor just created, and the dialog shows its name and
        // password.
        SdkServer.Account guest = server.accounts().get(server.accounts().size() - 1);
        assertEquals(guest.uname, shownAccount.getText().toString());
        assertEquals(guest.password, ((TextView) view(visitor, "act_visitor_pwd")).getText().toString());

        click(visitor, "act_visitor_protocol_user");
        // one of the page's images failing to load leaves the page shown
        WebView page = view(ShadowDialog.getLatestDialog(), "dia_protocol_webv");
        // The proxy answers false for isForMainFrame and null for every other method, so the error
        // reads as one for a sub-resource rather than the page itself.
        shadowOf(page).getWebViewClient().onReceivedError(page, (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? false : null), null);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertProtocol("bk_protocol_server", server.baseUrl() + "/page/useragree");
        click(visitor, "act_visitor_protocol_policy");
        assertProtocol("bk_protocol_policy", server.baseUrl() + "/page/agree");

        click(visitor, "act_visitor_bind_email");
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind instanceof BKBindEmailDialog);
        type(bind, "dia_email_email", "eve@example.com");
        click(bind, "dia_email_send_code");
        waitFor(() -> server.lastCode("eve@example.com") != null, "the mailed code");
        type(bind, "dia_email_pwd", "evepwd1");
        // Picks a code that differs from the mailed one: "111111" if the server mailed "000000",
        // otherwise "000000".
        type(bind, "dia_email_code", "000000".equals(server.lastCode("eve@example.com")) ? "111111" : "000000");
        click(bind, "dia_email_alter");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BKTipDialog, "wrong code refused");
        assertEquals("wrong verification code", ((TextView) view(ShadowDialog.getLatestDialog(), "dia_tip_content")).getText().toString());
        click(ShadowDialog.getLatestDialog(), "dia_tip_ok");
        // After the refusal the bind dialog stays with its submit button enabled again for a
        // retry.
        assertTrue(bind.isShowing() && view(bind, "dia_email_alter").isEnabled());
        type(bind, "dia_email_code", server.lastCode("eve@example.com"));
        click(bind, "dia_email_alter");
        waitFor(() -> !bind.isShowing(), "email bound");
        // Binding closes the bind dialog and shows a tip on top, dismissed here.
        click(ShadowDialog.getLatestDialog(), "dia_tip_ok");
        assertEquals("eve@example.com", guest.email);
        // The visitor dialog now shows the password set while binding.
        assertEquals("evepwd1", ((TextView) view(visitor, "act_visitor_pwd")).getText().toString());

        click(visitor, "act_visitor_enter_game");
        // Entering without the agreement box checked is refused with a tip, and no login reaches
        // the game.
        assertTip("bk_protocol_agree");
        assertNull(game.get());
        ((CheckBox) view(visitor, "act_visitor_select")).setChecked(true);
        click(visitor, "act_visitor_enter_game");
        awaitGameLogin(guest.uid);
        assertFalse(visitor.isShowing());
        assertFalse(login.isShowing());
        // The history keeps the new password for the visitor account.
        assertEquals("evepwd1", HistoryManager.getInstance().getLastest().getPwd());
    }

    @Test
    public void g_anUnboundVisitorEnteringAgainLogsInWithoutANewRegistration() {
        enterAsVisitor(openLoginDialog());
        // Counts the register events in FirebaseAnalytics.EVENTS; the count must not grow when the
        // same visitor enters again.
        long registrations = FirebaseAnalytics.EVENTS.stream().filter(e -> e.name.equals("register")).count();
        game = logoutThenLogin();
        enterAsVisitor((BKLoginDialog) ShadowDialog.getLatestDialog()); // the same, cached account
        assertEquals(registrations, FirebaseAnalytics.EVENTS.stream().filter(e -> e.name.equals("register")).count());
    }

    private void enterAsVisitor(BKLoginDialog login) {
        click(login, "act_login_visitor");
        Dialog visitor = ShadowDialog.getLatestDialog();
        // The enter button is enabled only once the visitor account has arrived, so the test waits
        // for it.
        waitFor(() -> view(visitor, "act_visitor_enter_game").isEnabled(), "visitor account");
        ((CheckBox) view(visitor, "act_visitor_select")).setChecked(true);
        click(visitor, "act_visitor_enter_game");
        waitFor(() -> game.get() != null, "login answer");
    }

    private static void assertProtocol(String title, String url) {
        Dialog p = ShadowDialog.getLatestDialog();
        assertTrue(p instanceof BKProtocolDialog);
        assertEquals(string(title), ((TextView) view(p, "dia_protocol_title")).getText().toString());
        // The protocol dialog loads the given URL, and its back button closes it.
        assertEquals(url, shadowOf((android.webkit.WebView) view(p, "dia_protocol_webv")).getLastLoadedUrl());
        click(p, "dia_protocol_back");
        assertFalse(p.isShowing());
    }
}
