package com.ironsource.mobilcore.discovery.listeners;

/**
 * Receives the result of an asynchronous call.
 */
public interface Callback<T> {
    void onResult(T result);
}
