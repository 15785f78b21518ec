package com.telvirio.protocol.param;

import com.facebook.AccessToken;

/**
 * Facebook sign-in data, sent Base64-encoded as LoginParams.thirddata for an account bind.
 */
public class FaceBookParams {

    private String userId;
    // AccessToken.getToken()
    private String token;
    // the second value the sign-in hands back with the AccessToken
    private String fbToken;

    public FaceBookParams(AccessToken accessToken, String fbToken) {
        this.userId = accessToken.getUserId();
        this.token = accessToken.getToken();
        this.fbToken = fbToken;
    }
}
