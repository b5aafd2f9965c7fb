/*
 * Interface for reporting an operation's outcome as success or failure.
 */
package com.ironsource.hoolappapis.callbacks;

public interface Callback {
    void onSuccess();

    void onFailure();
}
