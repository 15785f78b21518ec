// Stand-in for Google Play services availability, as called by SdkInitializer. The real class is in
// an AAR and checks the Google Play services app, which is not present here; the stand-in reports it
// available so the advertising-id path runs.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
