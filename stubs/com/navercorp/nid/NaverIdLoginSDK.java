// Stand-in for the Naver Login SDK, as called by NaverManagerImpl and OtherLoginManager. The real SDK
// is an AAR that signs in through the Naver app or web page, which cannot be reached here; this
// sign-in answers at once with a Naver user once the SDK has been initialised.
package com.navercorp.nid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

/**
 * initialize keeps the client credentials; authenticate answers on the main thread with the fixed
 * stand-in user {@link #USER_ID} and a new access token, or onFailure when not initialised.
 */
public class NaverIdLoginSDK {
    public static final String USER_ID = "naver_stand_in_user";
    private static final NaverIdLoginSDK INSTANCE = new NaverIdLoginSDK();
    private String clientId;
    private String accessToken;

    public interface OAuthLoginCallback {
        void onSuccess();

        void onFailure(int httpStatus, String message);
    }

    private NaverIdLoginSDK() {
    }

    public static NaverIdLoginSDK getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
        Log.i("NaverLoginStandIn", "initialize clientId=" + clientId + " name=" + clientName);
    }

    public boolean isInitialized() {
        return !TextUtils.isEmpty(clientId);
    }

    public void authenticate(Context context, final OAuthLoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isInitialized()) {
                    callback.onFailure(-1, "naver sdk not initialized");
                    return;
                }
                accessToken = "nv-" + UUID.randomUUID();
                callback.onSuccess();
            }
        });
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** Id of the signed-in user (the real SDK reads it from the profile API). */
    public String getUserId() {
        return accessToken == null ? null : USER_ID;
    }

}
