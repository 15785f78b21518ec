// Stand-in for Firebase Authentication (Google sign-in), as called by OtherLoginManager (and
// GetTokenResult by GoogleParams / SDKManager). The real SDK is an AAR that signs in through Google
// Play services, which cannot be reached here; this sign-in answers at once with a Google user.
package com.google.firebase.auth;

/** The signed-in user's ID token. */
public class GetTokenResult {
    private final String token;

    public GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
