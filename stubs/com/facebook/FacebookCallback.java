// Stand-in for the Facebook SDK (share part), as called by ShareManager. The real SDK is an AAR that
// opens the Facebook app or web dialog, which cannot be reached here; sharing completes locally.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
