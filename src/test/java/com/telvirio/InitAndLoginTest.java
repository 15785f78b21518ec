/*
 * Drives the SDK's init, the game's automatic visitor and history-token login, role reporting and
 * account deletion against the harness's SdkServer under Robolectric. The class fixes the test
 * order by name, and the init failure and user_float changes made in c_ and g_ are undone in
 * finally blocks. Most SDK calls answer asynchronously, so tests wait with waitFor or await, then
 * inspect server.lastRequest, the server's accounts, HistoryManager and bits of SDKManager.mFlag.
 * Refusals for calls made twice, or made before init, come back synchronously inside the call.
 */
package com.telvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;
import com.telvirio.data.LoginInfo;
import com.telvirio.listener.BKInf;
import com.telvirio.plugin.manager.HistoryManager;
import com.telvirio.plugin.manager.SDKManager;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.SDKWrapper;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import sdkserver.SdkServer;
import support.StartHarness;

/** Init, the game's auto login (new visitor / history token), role upload and account deletion. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InitAndLoginTest extends StartHarness {

    @Test
    public void a_initKeepsBeanTokenAndConfigAndRefusesACallWhileOneRuns() {
        Activity activity = launch();
        List<String> first = new ArrayList<>(), second = new ArrayList<>();
        TelviRio.getInstance().initInterface(activity, recorder(first));
        // This second initInterface is made before the first has answered, so it is refused inside
        // the call, which is why second.get(0) is read without waiting.
        TelviRio.getInstance().initInterface(activity, recorder(second));
        assertEquals("fail:Do not call initialization repeatedly", second.get(0));
        waitFor(() -> !first.isEmpty(), "init answer");

        assertEquals("ok:ok", first.get(0));
        // Bit 65536 of mFlag is set after this successful init; c_ checks that it stays clear when
        // init fails.
        assertTrue((SDKManager.mFlag & 65536) != 0);
        assertEquals(1, SDKManager.getInstance().getInitBean().getUser_float());
        // b_ expects the register request to carry this same init token.
        assertTrue(SDKManager.getInstance().getInitBean().getToken().startsWith("init"));
        // The config's agreement pages are expected at the server's base URL plus their paths.
        assertEquals(server.baseUrl() + "/page/agree", SDKManager.getInstance().getConfigBean().getAgree());
        assertEquals(server.baseUrl() + "/page/useragree", SDKManager.getInstance().getConfigBean().getUseragree());
    }

    @Test
    public void b_visitorLoginThenHistoryTokenLogin() {
        launch();
        String initToken = SDKManager.getInstance().getInitBean().getToken();
        // Awaits the game-side login promise, which here registers through /api/Accounts/Register;
        // its openId is mapped back to the server account by accountByUid.
        JSONObject game = await(SDKWrapper.getInstance().getSDKClass().login(), "visitor login");
        // the registration carries the init's token and the advertising id
        assertEquals(initToken, server.lastRequest("/api/Accounts/Register").get("token"));
        assertFalse(server.lastRequest("/api/Accounts/Register").get("adid").isEmpty());

        String uid = game.getString("openId");
        SdkServer.Account guest = accountByUid(uid);
        assertTrue(game.getJSONObject("extra").getLongValue("time") > 0);
        // is_first 1: kept in the history
        assertEquals(guest.uname, HistoryManager.getInstance().getLastest().getUserName());
        assertEquals(guest.validJwtString, HistoryManager.getInstance().getLastest().getValidJwtString());

        // second login, through the SDK API: the history's token login
        AtomicReference<LoginInfo> info = new AtomicReference<>();
        // This login answers asynchronously, so the call just below arrives while it is still
        // running and is refused at once with the repeat message.
        TelviRio.getInstance().login(activity(), new BKInf<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo data, String msg) {
                info.set(data);
            }

            @Override
            public void onFail(String msg) {
                throw new AssertionError(msg);
            }
        });
        AtomicReference<String> refused = new AtomicReference<>();
        TelviRio.getInstance().login(activity(), new BKInf<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo data, String msg) {
            }

            @Override
            public void onFail(String msg) {
                refused.set(msg);
            }
        });
        assertEquals("Do not call login repeatedly", refused.get());
        waitFor(() -> info.get() != null, "history login");
        // The history login sends the saved user name with logintype 999, and the LoginInfo must
        // carry the server account's uid and gametoken.
        SdkServer.Request req = server.lastRequest("/api/Accounts/Login");
        assertEquals("999", req.get("logintype"));
        assertEquals(guest.uname, req.get("uname"));
        assertEquals(uid, info.get().getUid());
        assertEquals(server.account(guest.uname).gametoken, info.get().getGametoken());
    }

    @Test
    public void c_loginBeforeInitIsRefused() {
        // Makes the init endpoint answer 500, then builds AppActivity directly rather than calling
        // launch(), so the start's own init fails; finally clears the failure.
        server.setFailure("/api/Common/SdkInit", 500, "init down");
        try {
            long inits = count("/api/Common/SdkInit");
            Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
            // Waits for a new init request and for bit 2 of mFlag to be clear, then checks that
            // bit 65536 was never set.
            waitFor(() -> count("/api/Common/SdkInit") > inits && (SDKManager.mFlag & 2) == 0, "failed init");
            assertEquals(0, SDKManager.mFlag & 65536);
            AtomicReference<String> answer = new AtomicReference<>();
            // The refusal is delivered inside login, so answer can be read without waiting.
            TelviRio.getInstance().login(activity, new BKInf<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo data, String msg) {
                    answer.set("ok");
                }

                @Override
                public void onFail(String msg) {
                    answer.set(msg);
                }
            });
            assertEquals("Please call initialization first", answer.get());
        } finally {
            server.setFailure("/api/Common/SdkInit", 0, null);
        }
    }

    @Test
    public void d_reportMessageUploadsTheRole() {
        launch();
        String uid = await(SDKWrapper.getInstance().getSDKClass().login(), "login").getString("openId");
        int before = server.roles().size();
        org.cocos2dx.javascript.service.SDKClass sdk = SDKWrapper.getInstance().getSDKClass();
        // Three events give three scenes: reportEventLogin gives enterServer with loginTime
        // 1700000000, reportEventRegister gives createRole, and EVENT_ENTER_GAME gives enterGame,
        // the last two with regDate 1690000000 as rolecTime.
        sdk.reportMessage("reportEventLogin", JSONObject.parseObject("{userId:7,userName:'Ann',userLevel:3,loginTime:1700000000}"));
        sdk.reportMessage("reportEventRegister", JSONObject.parseObject("{userId:7,userName:'Ann',userLevel:1,regDate:1690000000}"));
        sdk.reportMessage("EVENT_ENTER_GAME", JSONObject.parseObject("{userId:7,userName:'Ann',userLevel:4,regDate:1690000000}"));
        waitFor(() -> server.roles().size() == before + 3, "three roles");

        // requests travel on parallel threads: match each expected role by its scene
        List<JsonObject> roles = server.roles().subList(before, before + 3);
        // Each row is scene, roleLevel and rolecTime; roleId 7, roleName Ann, serverId 1 and the
        // logged-in uid must be the same in all three.
        String[][] expected = {{"enterServer", "3", "1700000000"}, {"createRole", "1", "1690000000"}, {"enterGame", "4", "1690000000"}};
        for (String[] e : expected) {
            JsonObject r = roles.stream().filter(x -> e[0].equals(x.get("sceneId").getAsString())).findFirst().get();
            assertEquals(e[1], r.get("roleLevel").getAsString());
            assertEquals(e[2], r.get("rolecTime").getAsString());
            assertEquals("7", r.get("roleId").getAsString());
            assertEquals("Ann", r.get("roleName").getAsString());
            assertEquals("1", r.get("serverId").getAsString());
            assertEquals(uid, r.get("uid").getAsString());
        }
    }

    @Test
    public void e_delAccountDeletesTheLastAccountThenHasNoneToDelete() {
        launchAndLogin();
        String uname = HistoryManager.getInstance().getLastest().getUserName();

        List<String> result = new ArrayList<>();
        // Deleting the only account removes it on the server, empties the history and clears bit
        // 131072 of mFlag.
        TelviRio.getInstance().delAccount(activity(), recorder(result));
        waitFor(() -> !result.isEmpty(), "delete answer");
        assertEquals("ok:account deleted", result.get(0));
        assertNull(server.account(uname));
        assertFalse(HistoryManager.getInstance().hasHistory());
        assertEquals(0, SDKManager.mFlag & 131072);

        result.clear();
        TelviRio.getInstance().delAccount(activity(), recorder(result));
        // With no account left, the delete fails at once with an empty message, so it is read
        // without waiting.
        assertEquals("fail:", result.get(0));
        // a role report after the deletion (no login) is refused before it reaches the server:
        // an init sent after it has been answered, and the report is not there
        SDKWrapper.getInstance().getSDKClass().reportMessage("reportEventLogin", JSONObject.parseObject("{userId:8,userName:'Bo',userLevel:3}"));
        // Counts inits before the new initInterface, so the check below proves exactly one more
        // init was sent after the report call.
        long inits = count("/api/Common/SdkInit");
        result.clear();
        TelviRio.getInstance().initInterface(activity(), recorder(result));
        waitFor(() -> !result.isEmpty(), "the later init's answer");
        assertEquals(inits + 1, count("/api/Common/SdkInit"));
        assertTrue(server.roles().stream().noneMatch(r -> "8".equals(r.get("roleId").getAsString())));
    }

    @Test
    public void f_anExpiredHistoryTokenFailsTheGamesLogin() {
        launchAndLogin();
        // Rewrites the account's token under the server's lock, since the server also handles
        // requests off the test thread; the next history login then sends an expired token.
        synchronized (server) {
            server.account(HistoryManager.getInstance().getLastest().getUserName()).validJwtString = "jwt.expired";
        }
        JSONObject again = await(SDKWrapper.getInstance().getSDKClass().login(), "history login answer");
        // The game's login resolves rather than rejects, carrying code 1 and the expiry text, and
        // bit 4 of mFlag stays clear.
        assertEquals(1, again.getIntValue("code"));
        assertEquals("login expired, please log in again", again.getString("msg"));
        assertEquals(0, SDKManager.mFlag & 4);
    }

    @Test
    public void g_noFloatingButtonWhenInitSaysUserFloat0() {
        // Init now answers user_float 0, so after 1.1 s of idling the floating view is still GONE;
        // finally restores 1, the value a_ asserts.
        server.setUserFloat(0);
        try {
            Activity activity = launchAndLogin();
            idleFor(1100);
            assertEquals(android.view.View.GONE, com.telvirio.ui.view.BKFloatView.getInstance(activity).getVisibility());
        } finally {
            server.setUserFloat(1);
        }
    }

    /**
     * Returns the activity held by the SDK singleton, so tests need not keep the one returned by
     * launch().
     */
    private static Activity activity() {
        return TelviRio.getInstance().getActivity();
    }
}
