// Stand-in for Firebase Analytics, as called by AdManager. The real SDK is an AAR that sends events to
// Google's servers, which are not served here; this stand-in keeps and logs what it receives.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    /** One received call: call = method name, name = event name, params = a copy of the Bundle. */
    public static final class Event {
        public final String call;
        public final String name;
        public final Bundle params;

        Event(String call, String name, Bundle params) {
            this.call = call;
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return call + " " + name + " " + params;
        }
    }

    /** Everything received, in order; tests may read and clear it. */
    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Event e = new Event("logEvent", name, params == null ? null : new Bundle(params));
        EVENTS.add(e);
        Log.i("FirebaseAnalytics", e.toString());
    }
}
