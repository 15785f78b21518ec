// Stand-in for Firebase Authentication (Google sign-in), as called by OtherLoginManager (and
// GetTokenResult by GoogleParams / SDKManager). The real SDK is an AAR that signs in through Google
// Play services, which cannot be reached here; this sign-in answers at once with a Google user.
package com.google.firebase.auth;

/** A signed-in user. */
public class FirebaseUser {
    private final String uid;
    private final GetTokenResult idToken;

    public FirebaseUser(String uid, String token) {
        this.uid = uid;
        this.idToken = new GetTokenResult(token);
    }

    public String getUid() {
        return uid;
    }

    public GetTokenResult getIdToken() {
        return idToken;
    }
}
