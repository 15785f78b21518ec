// Stand-in for the Facebook SDK (share part), as called by ShareManager. The real SDK is an AAR that
// opens the Facebook app or web dialog, which cannot be reached here; sharing completes locally.
package com.facebook.share.model;

/** Common supertype of the shareable contents. */
public abstract class ShareContent {
    ShareContent() {
    }
}
