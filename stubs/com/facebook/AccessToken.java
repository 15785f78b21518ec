// Stand-in for the Facebook Login SDK, as called by OtherLoginManager (and AccessToken by FaceBookParams).
// The real SDK is an AAR that signs in through the Facebook app or web page, which cannot be reached
// here; this sign-in answers at once with a Facebook user.
package com.facebook;

/** The signed-in Facebook user's token and user id. */
public class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + "}";
    }
}
