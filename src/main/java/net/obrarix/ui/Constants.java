package net.obrarix.ui;

/**
 * Broadcast actions the ringtone page listens to.
 */
final class Constants {

    /** Sent by the download service when a ringtone has been stored as the user's. */
    static final String RECEIVER_DOWNLOAD_FINISHED = "action.ringtone.downloaded";

    /** Sent by the client when an uploaded ringtone got its id on the server. */
    static final String RECEIVER_RINGTONE_CHANGED = "action.ringtone.uploaded";
}
