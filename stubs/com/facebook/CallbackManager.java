// Stand-in for the Facebook SDK (share part), as called by ShareManager. The real SDK is an AAR that
// opens the Facebook app or web dialog, which cannot be reached here; sharing completes locally.
package com.facebook;

import android.content.Intent;

/** Routes activity results to Facebook dialogs; the stand-in dialogs answer directly, so nothing is routed. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
