// Stand-in for Firebase Authentication (Google sign-in), as called by OtherLoginManager (and
// GetTokenResult by GoogleParams / SDKManager). The real SDK is an AAR that signs in through Google
// Play services, which cannot be reached here; this sign-in answers at once with a Google user.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Google sign-in. signInWithGoogle answers on the main thread with the fixed stand-in user
 * {@link #USER_ID} and that user's ID token.
 */
public class FirebaseAuth {
    public static final String USER_ID = "google_stand_in_user";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static volatile String failureForTests;

    public interface SignInCallback {
        void onSuccess(FirebaseUser user);

        void onFailure(String message);
    }

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** For tests only: while non-null, signInWithGoogle fails with this message; null restores success. */
    public static void setFailureForTests(String message) {
        failureForTests = message;
    }

    public void signInWithGoogle(Activity activity, final SignInCallback callback) {
        Log.i("FirebaseAuthStandIn", "signInWithGoogle");
        final String failure = failureForTests;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    callback.onFailure(failure);
                    return;
                }
                // the ID token identifies the user (as a real one does through its subject)
                callback.onSuccess(new FirebaseUser(USER_ID, "gid-" + USER_ID));
            }
        });
    }

}
