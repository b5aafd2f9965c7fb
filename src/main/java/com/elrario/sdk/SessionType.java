package com.elrario.sdk;

/**
 * How a listening session was started: by the app in the foreground, forced by the app (a match
 * is asked for now), or in the background.
 */
public enum SessionType {
    FOREGROUND,
    FORCED,
    BACKGROUND
}
