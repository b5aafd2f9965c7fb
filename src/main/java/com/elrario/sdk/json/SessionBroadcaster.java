/*
 * Posts each session event to the main looper's queue, where the callback set at the moment the
 * post runs, if any, receives it, so a callback set or cleared in between decides who hears it.
 */
package com.elrario.sdk.json;

import android.os.Handler;
import android.os.Looper;

import com.elrario.sdk.DiscoveryCallback;
import com.elrario.sdk.FailureType;
import com.elrario.sdk.SessionType;
import com.elrario.sdk.parser.MatchProvider;

/**
 * Hands what a session learns to the app's callback, on the main thread; with no callback set,
 * nothing is told.
 */
public enum SessionBroadcaster {
    INSTANCE;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that a value set from any thread is seen on the main thread when a posted event
     * runs.
     */
    private volatile DiscoveryCallback callback;

    public void setCallback(DiscoveryCallback callback) {
        this.callback = callback;
    }

    public void dispatchMatch(final SessionType type, final MatchProvider provider) {
        handler.post(() -> {
            // Read once into a local so the null check and the call use the same callback.
            DiscoveryCallback target = callback;
            if (target != null) {
                target.onMatch(type, provider);
            }
        });
    }

    public void dispatchFailure(final SessionType type, final FailureType failure) {
        handler.post(() -> {
            DiscoveryCallback target = callback;
            if (target != null) {
                target.onFailure(type, failure);
            }
        });
    }

    public void dispatchEnded(final SessionType type) {
        handler.post(() -> {
            DiscoveryCallback target = callback;
            if (target != null) {
                target.onSessionEnded(type);
            }
        });
    }
}
