package com.telvirio.event.tracker;

import android.util.Log;

/**
 * The SDK's one event tracker and debug log (the callers' several EventTracker imports all name
 * this class). Everything goes to android.util.Log under the tag "EventTracker".
 * log* calls are written while logging is on; track* calls (SDK events) while tracking or
 * logging is on. Both start off; ApiCallTracker switches them (openLog turns logging on).
 */
public class EventTracker {
    private static final String TAG = "EventTracker";
    private static final String SEPARATOR = " | ";

    private volatile boolean logEnabled = false;
    private volatile boolean trackEnabled = false;

    private static class SingletonHolder {
        private static final EventTracker INSTANCE = new EventTracker();
    }

    public static EventTracker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private EventTracker() {
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public void setTrackEnabled(boolean enabled) {
        trackEnabled = enabled;
    }

    private boolean tracking() {
        return trackEnabled || logEnabled;
    }

    // ---------------- tracked SDK events ----------------

    /**
     * A coded SDK event; code 6 is a call-order error.
     */
    public void track(int code, String msg) {
        if (!tracking()) return;
        if (code == 6) {
            Log.w(TAG, "track [" + code + "] " + msg);
        } else {
            Log.d(TAG, "track [" + code + "] " + msg);
        }
    }

    public void track(String event, Object... details) {
        if (!tracking()) return;
        Log.d(TAG, "track " + join(event, details));
    }

    public void trackError(String event, String detail) {
        if (!tracking()) return;
        Log.e(TAG, "track " + join(event, detail));
    }

    public void trackTagged(String tag, String event, String... details) {
        if (!tracking()) return;
        Log.d(TAG, "track [" + tag + "] " + join(event, (Object[]) details));
    }

    public void trackEvent(String event, Object... details) {
        track(event, details);
    }

    // ---------------- debug log ----------------

    public void log(String event, Object... details) {
        if (!logEnabled) return;
        Log.d(TAG, join(event, details));
    }

    public void logMessage(String msg) {
        if (!logEnabled) return;
        Log.d(TAG, msg);
    }

    public void logEvent(String event, String detail) {
        log(event, detail);
    }

    public void logInfo(String... lines) {
        if (!logEnabled) return;
        Log.i(TAG, join(null, (Object[]) lines));
    }

    public void logWarning(String msg) {
        if (!logEnabled) return;
        Log.w(TAG, msg);
    }

    /**
     * Logs the title, then each element on its own line. A null tag means "EventTracker".
     */
    public void logArray(String tag, String title, Object[] items) {
        if (!logEnabled) return;
        String logTag = tag == null ? TAG : tag;
        Log.d(logTag, title + " (" + (items == null ? 0 : items.length) + ")");
        if (items == null) return;
        for (int i = 0; i < items.length; i++) {
            Log.d(logTag, "  [" + i + "] " + items[i]);
        }
    }

    /**
     * "Class.method(File:line)" of one frame of the current stack. depth counts as in
     * Thread.getStackTrace() on Android: 0 and 1 are the VM's own frames, 2 is this method,
     * 3 its caller, and so on. "" when the stack is not that deep.
     */
    public String getStackInfo(int depth) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // stack[0] is this method, which is frame 2 in the counting above
        int index = depth - 2;
        if (index < 0 || index >= stack.length) {
            return "";
        }
        StackTraceElement e = stack[index];
        return e.getClassName() + "." + e.getMethodName() + "(" + e.getFileName() + ":" + e.getLineNumber() + ")";
    }

    private static String join(String head, Object... parts) {
        StringBuilder sb = new StringBuilder();
        if (head != null) {
            sb.append(head);
        }
        if (parts != null) {
            for (Object part : parts) {
                if (sb.length() > 0) sb.append(SEPARATOR);
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
