/*
 * Declares onComplete, a no-argument hook called to signal that some work has finished.
 */
package com.ixtevik.mobponto.views.callbacks;

public interface Callback {
    void onComplete();
}
