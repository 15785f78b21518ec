/*
 * A process-wide singleton that checks how a host app calls the SDK's entry points and logs each
 * call through EventTracker, but only while logging or tracking is switched on. Callers report
 * each entry point by name to onMethodCalled. That method first requires that onAppCreate has run
 * and that the call is on the main thread. It then removes the name from a static list of methods
 * not yet called, and for each method logs the arguments and throws IllegalArgumentException when
 * required values are missing. The initialized and loggedIn flags, set by "initInterface" and
 * "login", gate later calls: a missing init only logs a warning, while a missing login throws for
 * payment and upRoleData. Switching either option on starts a timer that logs the names still
 * uncalled every 30 seconds for ten minutes.
 */
package com.telvirio.core;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.telvirio.assistlib.utils.GsonUtil;
import com.telvirio.data.PayInfo;
import com.telvirio.event.tracker.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class ApiCallTracker {

    /**
     * Starts with every tracked name, and onMethodCalled removes each one as it is reported, so
     * what remains is the never-called list the timer prints.
     */
    private static List<String> pendingMethods = new ArrayList<>();

    static {
        pendingMethods.add("initInterface");
        pendingMethods.add("login");
        pendingMethods.add("payment");
        pendingMethods.add("setUserListener");
        pendingMethods.add("logout");
        pendingMethods.add("upRoleData");
        pendingMethods.add("exit");
        pendingMethods.add("onStart");
        pendingMethods.add("onCreate");
        pendingMethods.add("onStop");
        pendingMethods.add("onDestroy");
        pendingMethods.add("onResume");
        pendingMethods.add("onPause");
        pendingMethods.add("onRestart");
        pendingMethods.add("onNewIntent");
        pendingMethods.add("onActivityResult");
        pendingMethods.add("onKeyDown");
        pendingMethods.add("onConfigurationChanged");
        pendingMethods.add("onRequestPermissionsResult");
    }

    //------------只在日志输入开启时生效--------------
    private static boolean loggingEnabled = false;
    /**
     * Either this flag or loggingEnabled being true is enough for onMethodCalled to run its
     * checks.
     */
    private static boolean trackingEnabled = false;
    /**
     * Created on the first enable and never reset to null, so a later enable does not start a
     * second timer. new Handler() binds to the calling thread's Looper, so that first enable must
     * run on a thread that has one.
     */
    private static Handler timerHandler;
    private static Runnable timerTask;
    /**
     * Total time covered so far, in milliseconds, advanced by 30000 on each tick; being static, it
     * is never reset.
     */
    private static long elapsedMillis;

    /**
     * Set only by onAppCreate; until then checkCallState throws on every checked call.
     */
    private boolean applicationCreated = false;
    private boolean initialized = false;
    /**
     * 调用登录方法后标记为true
     * 主要用于CP调用其他接口之前必须先进行登录
     */
    private boolean loggedIn = false;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private ApiCallTracker() {
    }

    /**
     * Synchronized because both setters call it. The null check means only the first enabling call
     * schedules the task, and passing false never cancels a timer that is already running.
     */
    private static synchronized void scheduleUncalledLog(boolean enable) {
        if (enable && timerHandler == null) {
            timerHandler = new Handler();
            timerTask = new Runnable() {

                @Override
                public void run() {
                    EventTracker.getInstance().logArray(null, "当前SDK未调用方法：", pendingMethods.toArray());
                    // Trace: after tick n the value is 30000·n, so the 20th tick reaches 600000,
                    // stops rescheduling, and at most 20 lists are logged over ten minutes.
                    elapsedMillis += 30000;
                    if (elapsedMillis < 10 * 60 * 1000) {
                        timerHandler.postDelayed(timerTask, 30000);
                    } else {
                        // No further run is queued at this point; removing the task just ensures
                        // nothing remains pending.
                        timerHandler.removeCallbacks(timerTask);
                    }
                }
            };
            timerHandler.postDelayed(timerTask, 30000);
        }
    }

    public static void setLoggingEnabled(boolean isLoggingEnabled) {
        Log.e("dddgeg", "=====444" + isLoggingEnabled);
        loggingEnabled = isLoggingEnabled;
        EventTracker.getInstance().setLogEnabled(loggingEnabled);
        // Turning logging on also starts the uncalled-method timer, exactly as tracking does.
        scheduleUncalledLog(loggingEnabled);
    }

    public static void setTrackingEnabled(boolean tracking) {
        trackingEnabled = tracking;
        EventTracker.getInstance().setTrackEnabled(trackingEnabled);
        scheduleUncalledLog(trackingEnabled);
    }

    /**
     * Both checks throw IllegalArgumentException, so the reported SDK call aborts. The thread
     * check compares the current thread's id with the main Looper's thread id.
     */
    private void checkCallState() {
        if (!applicationCreated) {
            throw new IllegalArgumentException("没有继承DoKiApplication 或 DoKiApplication 的 onCreate 未执行");
        }
        if (Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId()) {
            throw new IllegalArgumentException("SDK方法请在UI主线程运行， 方法调用信息：" + EventTracker.getInstance().getStackInfo(6));
        }
    }

    /**
     * The holder class is initialized on the first call, and JVM class initialization guarantees a
     * single instance even when first calls happen concurrently.
     */
    public static ApiCallTracker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Only sets the flag that checkCallState requires.
     */
    public void onAppCreate(Application application) {
        applicationCreated = true;
    }

    public void onMethodCalled(String method, Object... args) {
        // With both switches off, nothing below runs, so validation and the initialized and
        // loggedIn flags only change while logging or tracking is on.
        if (!loggingEnabled && !trackingEnabled) {
            return;
        }
        checkCallState();
        // remove(Object) drops the matching entry once and does nothing for a name that is already
        // gone, such as a repeated onResume.
        if (pendingMethods != null) {
            pendingMethods.remove(method);
        }
        // A name with no case still counts as called above but logs nothing here;
        // "setUserListener" is one example.
        switch (method) {

            case "initInterface":
                // Set before validation, so the flag is already true even if the check below
                // throws.
                initialized = true;
                // Arguments are expected as appid, appkey, activity and listener; the appkey is
                // logged as six asterisks unless it is empty.
                EventTracker.getInstance().logInfo("appid: " + args[0].toString(), "appkey: " + (TextUtils.isEmpty(args[1].toString()) ? "" : "******")
                        , "activity is null: " + (args[2] == null)
                        , "listener is null: " + (args[3] == null));
                // args[0] and args[1] must be non-null, because toString is called on them; an
                // empty appid or appkey throws here.
                if (TextUtils.isEmpty(args[0].toString()) || TextUtils.isEmpty(args[1].toString())) {
                    throw new IllegalArgumentException("初始化参数有误，请检查 dksdk.properties 文件参数配置或初始化方法！");
                }
                break;
            case "login":
                // A missing init only logs a warning, and the login check still continues.
                checkInitialized();
                EventTracker.getInstance().logInfo("activity is null: " + (args[0] == null), "listener is null: " + (args[1] == null));
                if (args[0] == null || args[1] == null) {
                    throw new IllegalArgumentException("登录方法login必要参数缺失，请检查！");
                }
                // Set only after both the activity and the listener are non-null; nothing in this
                // class resets it, not even logout.
                loggedIn = true;
                break;
            case "payment":
                checkInitialized();
                checkLoggedIn();
                // Arguments are expected as activity, PayInfo and listener; the PayInfo is
                // serialized to JSON for the log.
                PayInfo paymentInfo = (PayInfo) args[1];
                EventTracker.getInstance().logInfo("activity is null: " + (args[0] == null)
                        , "listener is null: " + (args[2] == null)
                        , "payInfo: " + GsonUtil.getInstance().toJson(paymentInfo));
                // Both subject and billno must be non-empty, otherwise the payment call aborts.
                if (TextUtils.isEmpty(paymentInfo.getSubject()) || TextUtils.isEmpty(paymentInfo.getBillno())) {
                    throw new IllegalArgumentException("payment 方法中 PaymentInfo 必要参数错误,请检查！  ==>检查方式：subject参数不能空 或 billno不能为空");
                }
                break;
            case "upRoleData":
                checkInitialized();
                checkLoggedIn();
                // args[1] must be non-null, because toString is called on it.
                EventTracker.getInstance().logInfo("context is null:" + (args[0] == null), "roleData: " + args[1].toString());
                break;
            case "logout":
                // logout requires init (as a warning only) but not login.
                checkInitialized();
                break;
            case "onStart":
                EventTracker.getInstance().logInfo("onStart");
                break;
            case "onCreate":
                EventTracker.getInstance().logInfo("onCreate");
                break;
            case "onStop":
                EventTracker.getInstance().logInfo("onStop");
                break;
            case "onDestroy":
                EventTracker.getInstance().logInfo("onDestory");
                break;
            case "onResume":
                EventTracker.getInstance().logInfo("onResume");
                break;
            case "onPause":
                EventTracker.getInstance().logInfo("onPause");
                break;
            case "onRestart":
                EventTracker.getInstance().logInfo("onRestart");
                break;
            case "onNewIntent":
                EventTracker.getInstance().logInfo("onNewIntent");
                break;
            case "onActivityResult":
                EventTracker.getInstance().logInfo("onActivityResult");
                break;
            case "onKeyDown":
                EventTracker.getInstance().logInfo("onKeyDown");
                break;
            case "onConfigurationChanged":
                EventTracker.getInstance().logInfo("onConfigurationChanged");
                break;
            case "onRequestPermissionsResult":
                EventTracker.getInstance().logInfo("onRequestPermissionsResult");
                break;
            case "exit":
                // exit is gated on neither init nor login and only logs whether its arguments are
                // null.
                EventTracker.getInstance().logInfo("activity is null:" + (args[0] == null), "listener is null:" + (args[1] == null));
                break;
        }
    }

    /**
     * Only logs a warning, unlike checkLoggedIn, which throws.
     */
    public void checkInitialized() {
        if (!initialized) {
            EventTracker.getInstance().logWarning("调用其他接口之前，请确保 SDK 先初始化！！！");
        }
    }

    /**
     * Throws, so payment and upRoleData abort if login has not yet been reported.
     */
    public void checkLoggedIn() {
        if (!loggedIn) {
            throw new IllegalArgumentException("请先登录！！！");
        }
    }

    /**
     * Loaded on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final ApiCallTracker INSTANCE = new ApiCallTracker();
    }
}
