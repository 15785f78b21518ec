package com.telvirio.plugin.manager;

import android.app.Activity;
import android.text.TextUtils;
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
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) {
            Log.e(TAG, "naver client id or secret is empty");
            return;
        }
        NaverIdLoginSDK.getInstance().initialize(activity, clientId, clientSecret, clientName);
        Log.e(TAG, "naver init, client=" + clientName);
    }
}
