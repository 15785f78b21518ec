// Stand-in for the Facebook SDK (share part), as called by ShareManager. The real SDK is an AAR that
// opens the Facebook app or web dialog, which cannot be reached here; sharing completes locally.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
