// Stand-in for Firebase Authentication (Google sign-in), as called by OtherLoginManager (and
// GetTokenResult by GoogleParams / SDKManager). The real SDK is an AAR that signs in through Google
// Play services, which cannot be reached here; this sign-in answers at once with a Google user.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/**
 * Google sign-in. signInWithGoogle answers on the main thread with the fixed stand-in user
 * {@link #USER_ID} of provider "google.com" and a new ID token.
 */
public class FirebaseAuth {
    public static final String USER_ID = "google_stand_in_user";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public interface SignInCallback {
        void onSuccess(FirebaseUser user);

        void onFailure(String message);
    }

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public void signInWithGoogle(Activity activity, final SignInCallback callback) {
        Log.i("FirebaseAuthStandIn", "signInWithGoogle");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                currentUser = new FirebaseUser(USER_ID, "google.com", USER_ID + "@gmail.example", "gid-" + UUID.randomUUID());
                callback.onSuccess(currentUser);
            }
        });
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
