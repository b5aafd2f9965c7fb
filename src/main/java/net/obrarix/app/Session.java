package net.obrarix.app;

/**
 * State kept for the running process only. origin, when set, is where the user came from and
 * overrides the origin a ringtone page was opened with.
 */
public final class Session {

    public static String origin;
}
