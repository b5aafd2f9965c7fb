/*
 * Wraps one ringtone download request as a Runnable that can be handed to a thread or executor.
 * create captures the service and the request values, and run later forwards them unchanged to the
 * service's handleAction, so the download work happens on whichever thread runs the task.
 */
package net.obrarix.app.service;

import android.net.Uri;

final class RingtoneDownloadTask implements Runnable {

    private final RingtoneDownloadService service;
    private final String url;
    private final long ringtoneId;
    private final String title;
    private final int type;
    private final Uri uri;
    private final String fileName;

    private RingtoneDownloadTask(RingtoneDownloadService service, String url, long ringtoneId,
                                 String title, int type, Uri uri, String fileName) {
        this.service = service;
        this.url = url;
        this.ringtoneId = ringtoneId;
        this.title = title;
        this.type = type;
        this.uri = uri;
        this.fileName = fileName;
    }

    /**
     * The constructor is private, so this factory is the only way to build a task, and callers get
     * back a plain Runnable.
     */
    public static Runnable create(RingtoneDownloadService service, String url, long ringtoneId, String title, int type, Uri uri, String fileName) {
        return new RingtoneDownloadTask(service, url, ringtoneId, title, type, uri, fileName);
    }

    @Override
    public final void run() {
        // All work is delegated to the service's handleAction, so this task holds no
        // state of its own beyond its arguments.
        service.handleAction(url, ringtoneId, title, type, uri, fileName);
    }
}
