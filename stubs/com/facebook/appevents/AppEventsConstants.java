// Stand-in for the Facebook SDK app events, as called by AdManager. The real SDK is an AAR that sends
// events to Facebook servers, which cannot be reached here; this stand-in keeps and logs what it receives.
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_NAME_INITIATED_CHECKOUT = "fb_mobile_initiated_checkout";

    private AppEventsConstants() {
    }
}
