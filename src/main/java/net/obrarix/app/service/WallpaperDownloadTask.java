/*
 * Wraps one wallpaper download request, its URL, id and title, as a Runnable. create captures them
 * with the service, and run passes them to the service's handleAction on whichever thread runs the
 * task.
 */
package net.obrarix.app.service;

final class WallpaperDownloadTask implements Runnable {

    private final WallpaperDownloadService service;
    private final String url;
    private final long wallpaperId;
    private final String title;

    private WallpaperDownloadTask(WallpaperDownloadService service, String url, long wallpaperId, String title) {
        this.service = service;
        this.url = url;
        this.wallpaperId = wallpaperId;
        this.title = title;
    }

    /**
     * Callers get a plain Runnable, and with the constructor private this is the only way to build
     * one.
     */
    public static Runnable create(WallpaperDownloadService service, String url, long wallpaperId, String title) {
        return new WallpaperDownloadTask(service, url, wallpaperId, title);
    }

    @Override
    public final void run() {
        // Delegates to the service's handleAction, and the captured values are passed through
        // unchanged.
        service.handleAction(url, wallpaperId, title);
    }
}
