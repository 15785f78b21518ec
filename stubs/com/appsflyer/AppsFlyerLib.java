// Stand-in for the AppsFlyer SDK, as called by AdManager. The real SDK is an AAR that sends events to
// AppsFlyer servers, which cannot be reached here; this stand-in keeps and logs what it receives.
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    /**
     * One received call: call = method name ("init", "start", "setCustomerUserId", "logEvent"),
     * name = event name (the dev key for init/start, the user id for setCustomerUserId),
     * params = a copy of the event values (null for the other calls).
     */
    public static final class Event {
        public final String call;
        public final String name;
        public final Map<String, Object> params;

        Event(String call, String name, Map<String, Object> params) {
            this.call = call;
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return call + " " + name + (params == null ? "" : " " + params);
        }
    }

    /** Everything received, in order; tests may read and clear it. */
    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        keep(new Event("init", devKey, null));
        return this;
    }

    /** Reports success on the main looper. */
    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        keep(new Event("start", devKey, null));
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onSuccess);
        }
    }

    public void setCustomerUserId(String id) {
        keep(new Event("setCustomerUserId", id, null));
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        keep(new Event("logEvent", eventName, eventValues == null ? null : new HashMap<>(eventValues)));
    }

    private static void keep(Event e) {
        EVENTS.add(e);
        Log.i("AppsFlyerLib", e.toString());
    }
}
