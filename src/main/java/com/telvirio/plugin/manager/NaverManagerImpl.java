/*
 * Passes the client id, secret and name unchanged to NaverIdLoginSDK.initialize with the given
 * activity, then logs only the client name at error level.
 */
package com.telvirio.plugin.manager;

import android.app.Activity;
import android.util.Log;

import com.navercorp.nid.NaverIdLoginSDK;

/**
 * Initialises the Naver login SDK with the app's Naver client credentials (TelviRio.openGame).
 */
public class NaverManagerImpl extends NaverManagerInf {
    private static final String TAG = "NaverManagerImpl";

    public NaverManagerImpl() {
    }

    @Override
    public void init(Activity activity, String clientId, String clientSecret, String clientName) {
        NaverIdLoginSDK.getInstance().initialize(activity, clientId, clientSecret, clientName);
        Log.e(TAG, "naver init, client=" + clientName);
    }
}
