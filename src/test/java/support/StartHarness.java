package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.telvirio.listener.BKListener;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.SDKWrapper;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/**
 * The host's part of a test: the SDK server stand-in on this machine (the base URL setting points the
 * SDK at it before the application starts), the package's signing certificate that every installed
 * app has, the launch of AppActivity, and waiting for the network threads and the main looper.
 */
public abstract class StartHarness {
    protected static SdkServer server;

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
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // bit 2 (init running) is cleared when this launch's init has answered
        waitFor(() -> (com.telvirio.plugin.manager.SDKManager.mFlag & (2 | 65536)) == 65536, "SDK init");
        return controller.get();
    }

    /** The game's login through SDKWrapper (XKSDKClass); the answer lands in the returned reference. */
    protected static AtomicReference<JSONObject> gameLogin() {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        SDKWrapper.getInstance().getSDKClass().login().then(v -> {
            answer.set((JSONObject) v);
            return null;
        });
        return answer;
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

    /** Runs the main looper and lets the network threads work until the condition holds. */
    public static void waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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
