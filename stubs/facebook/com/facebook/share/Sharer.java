// Stand-in for the Facebook SDK's Sharer.
package com.facebook.share;

public interface Sharer {

    /**
     * Empty here; the SDK's Sharer.Result carries the post id.
     */
    class Result {
    }
}
