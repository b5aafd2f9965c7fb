package com.elrario.sdk;

import com.elrario.sdk.parser.MatchProvider;

/**
 * What the app hears from a listening session, always on the main thread.
 */
public interface DiscoveryCallback {
    void onSessionEnded(SessionType type);

    void onMatch(SessionType type, MatchProvider provider);

    void onFailure(SessionType type, FailureType failureType);
}
