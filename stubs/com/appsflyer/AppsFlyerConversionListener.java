// Stand-in for the AppsFlyer SDK, as called by AdManager. The real SDK is an AAR that sends events to
// AppsFlyer servers, which cannot be reached here; this stand-in keeps and logs what it receives.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
