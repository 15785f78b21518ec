package com.telvirio.protocol.param;

import com.google.firebase.auth.GetTokenResult;

/**
 * Google (Firebase auth) sign-in token, sent Base64-encoded as LoginParams.thirddata for an
 * account bind.
 */
public class GoogleParams {

    private String token;

    public GoogleParams(GetTokenResult result) {
        this.token = result.getToken();
    }
}
