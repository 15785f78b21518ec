package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorretec.xkdmx.Promise;
import com.telvirio.common.utils.ResourceUtils;
import com.telvirio.listener.BKListener;
import com.telvirio.ui.dialog.BKLoginDialog;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.SDKWrapper;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;
import sdkserver.SdkServer;

/**
 * The host's part of a test: the SDK server stand-in on this machine (the base URL setting points the
 * SDK at it before the application starts), the package's signing certificate that every installed
 * app has, the launch of AppActivity, and waiting for the network threads and the main looper.
 */
public abstract class StartHarness {
    protected static SdkServer server;
    /** The last launch's activity, to drive its lifecycle. */
    protected ActivityController<AppActivity> controller;

    @BeforeClass
    public static void startServer() {
        server = SdkServer.start();
        System.setProperty("telvirio.base_url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signPackage() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("308201a23082010ba003020102")};
    }

    /** Launches the game's activity as Android does and waits until the SDK's init has answered. */
    protected AppActivity launch() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        // bit 2 (init running) is cleared when this launch's init has answered
        waitFor(() -> (com.telvirio.plugin.manager.SDKManager.mFlag & (2 | 65536)) == 65536, "SDK init");
        return controller.get();
    }

    /** Launches, then the game's login (a new visitor or the saved account); fails unless the game hears code 0. */
    protected AppActivity launchAndLogin() {
        AppActivity activity = launch();
        JSONObject login = await(SDKWrapper.getInstance().getSDKClass().login(), "login");
        if (login.getIntValue("code") != 0) throw new AssertionError("login: " + login);
        return activity;
    }

    /** The game's login through SDKWrapper (XKSDKClass); the answer lands in the returned reference. */
    protected static AtomicReference<JSONObject> gameLogin() {
        return answer(SDKWrapper.getInstance().getSDKClass().login());
    }

    /** The game's logout, then its next login, which opens the login dialog (waited for); the login's answer lands in the returned reference. */
    protected static AtomicReference<JSONObject> logoutThenLogin() {
        Dialog before = ShadowDialog.getLatestDialog();
        SDKWrapper.getInstance().getSDKClass().logout();
        AtomicReference<JSONObject> answer = gameLogin();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BKLoginDialog && ShadowDialog.getLatestDialog() != before, "the login dialog");
        return answer;
    }

    /** What the promise resolves to lands in the returned reference. */
    protected static AtomicReference<JSONObject> answer(Promise p) {
        AtomicReference<JSONObject> r = new AtomicReference<>();
        p.then(v -> {
            r.set((JSONObject) v);
            return null;
        });
        return r;
    }

    /** Waits until the promise resolves (then() sees only resolutions: a rejection times out); returns its value, null allowed. */
    protected static JSONObject await(Promise p, String what) {
        AtomicReference<Object[]> r = new AtomicReference<>();
        p.then(v -> {
            r.set(new Object[]{v});
            return null;
        });
        waitFor(() -> r.get() != null, what);
        return (JSONObject) r.get()[0];
    }

    /** The server stand-in's account with this uid. */
    protected static SdkServer.Account accountByUid(String uid) {
        return server.accounts().stream().filter(a -> a.uid.equals(uid)).findFirst().get();
    }

    /** How many requests the server stand-in has received to this path. */
    protected static long count(String path) {
        return server.requests().stream().filter(q -> q.path.equalsIgnoreCase(path)).count();
    }

    /** The params of the last ThinkingData event of this call ("track", "user_set") and name (null: any), or null. */
    protected static org.json.JSONObject ta(String call, String name) {
        synchronized (ThinkingAnalyticsSDK.EVENTS) {
            return ThinkingAnalyticsSDK.EVENTS.stream().filter(e -> e.call.equals(call) && (name == null || name.equals(e.name)))
                    .reduce((a, b) -> b).map(e -> e.params).orElse(null);
        }
    }

    /** The view with this resource name in the dialog / under the view. */
    public static <T extends View> T view(Dialog d, String name) {
        return d.findViewById(ResourceUtils.getId(d.getContext(), name, "id"));
    }

    public static <T extends View> T view(View parent, String name) {
        return parent.findViewById(ResourceUtils.getId(parent.getContext(), name, "id"));
    }

    public static void type(Dialog d, String name, String text) {
        ((TextView) view(d, name)).setText(text);
    }

    public static void click(Dialog d, String name) {
        view(d, name).performClick();
    }

    /** The string resource with this name. */
    public static String string(String name) {
        return ResourceUtils.getString(RuntimeEnvironment.getApplication(), name);
    }

    /** A BKListener that adds what it hears to answers ("ok:" + msg / "fail:" + msg). */
    public static BKListener recorder(List<String> answers) {
        return new BKListener() {
            @Override
            public void onSuccess(String msg) {
                answers.add("ok:" + msg);
            }

            @Override
            public void onFail(String msg) {
                answers.add("fail:" + msg);
            }
        };
    }

    /** Lets the main looper's clock run on (delayed posts: floating button, notices, timers). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper and lets the network threads work until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition, String what) {
        waitFor(condition, what, 10_000);
    }

    public static void waitFor(BooleanSupplier condition, String what, long timeoutMillis) {
        poll(condition, what, timeoutMillis, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    /** As waitFor, but runs the main looper's tasks one at a time, to stop between two posted steps. */
    public static void stepUntil(BooleanSupplier condition, String what) {
        poll(condition, what, 10_000, () -> {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
        });
    }

    private static void poll(BooleanSupplier condition, String what, long timeoutMillis, Runnable step) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step.run();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
