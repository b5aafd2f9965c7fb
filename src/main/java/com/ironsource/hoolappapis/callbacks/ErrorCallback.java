/*
 * Listener told when an operation starts and, on error, given a text description.
 */
package com.ironsource.hoolappapis.callbacks;

public interface ErrorCallback {
    void onStart();

    void onError(String description);
}
