// Stand-in for the AppsFlyer SDK, as called by AdManager. The real SDK is an AAR that sends events to
// AppsFlyer servers, which cannot be reached here; this stand-in keeps and logs what it receives.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int errorCode, String errorDesc);
}
