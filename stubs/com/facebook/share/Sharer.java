// Stand-in for the Facebook SDK (share part), as called by ShareManager. The real SDK is an AAR that
// opens the Facebook app or web dialog, which cannot be reached here; sharing completes locally.
package com.facebook.share;

public interface Sharer {
    /** Outcome of a share: the id of the created post. */
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

    }
}
