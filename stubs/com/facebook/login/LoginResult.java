// Stand-in for the Facebook Login SDK, as called by OtherLoginManager (and AccessToken by FaceBookParams).
// The real SDK is an AAR that signs in through the Facebook app or web page, which cannot be reached
// here; this sign-in answers at once with a Facebook user.
package com.facebook.login;

import com.facebook.AccessToken;

/** Result of a Facebook sign-in. */
public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
