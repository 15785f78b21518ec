// Stand-in for the Facebook SDK app events, as called by AdManager. The real SDK is an AAR that sends
// events to Facebook servers, which cannot be reached here; this stand-in keeps and logs what it receives.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    /**
     * One received call: call = method name, name = event name ("fb_mobile_purchase" for
     * logPurchase), params = a copy of the Bundle; amount and currency are set for logPurchase.
     */
    public static final class Event {
        public final String call;
        public final String name;
        public final Bundle params;
        public final BigDecimal amount;
        public final Currency currency;

        Event(String call, String name, Bundle params, BigDecimal amount, Currency currency) {
            this.call = call;
            this.name = name;
            this.params = params;
            this.amount = amount;
            this.currency = currency;
        }

        @Override
        public String toString() {
            return call + " " + name + " " + params + (amount == null ? "" : " " + amount + " " + currency);
        }
    }

    /** Everything received, in order; tests may read and clear it. */
    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        keep(new Event("logEvent", eventName, copy(parameters), null, null));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        keep(new Event("logPurchase", "fb_mobile_purchase", copy(parameters), purchaseAmount, currency));
    }

    private static Bundle copy(Bundle b) {
        return b == null ? null : new Bundle(b);
    }

    private static void keep(Event e) {
        EVENTS.add(e);
        Log.i("AppEventsLogger", e.toString());
    }
}
