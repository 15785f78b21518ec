// Stand-in for the Facebook Login SDK, as called by OtherLoginManager (and AccessToken by FaceBookParams).
// The real SDK is an AAR that signs in through the Facebook app or web page, which cannot be reached
// here; this sign-in answers at once with a Facebook user.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

/**
 * Facebook sign-in. logIn answers on the main thread with a LoginResult for the fixed stand-in
 * user {@link #USER_ID} and a new token.
 */
public class LoginManager {
    public static final String USER_ID = "fb_stand_in_user";
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;
    private static volatile boolean cancelForTests;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** For tests only: while on, logIn ends cancelled (onCancel); off restores success. */
    public static void setCancelForTests(boolean cancel) {
        cancelForTests = cancel;
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> cb = callback;
        final boolean cancel = cancelForTests;
        Log.i("FacebookLoginStandIn", "logIn permissions=" + permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancel) {
                    if (cb != null) {
                        cb.onCancel();
                    }
                    return;
                }
                if (cb != null) {
                    cb.onSuccess(new LoginResult(new AccessToken("fb-" + UUID.randomUUID(), USER_ID)));
                }
            }
        });
    }

}
