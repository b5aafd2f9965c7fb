/*
 * When run, scrolls the scrollView of the WallpaperLoadCallback's host horizontally to half the
 * width of the captured display.
 */
package net.obrarix.ui;

import android.view.Display;

final class WallpaperScrollRunnable implements Runnable {
    private final WallpaperLoadCallback callback;
    private final Display display;

    private WallpaperScrollRunnable(WallpaperLoadCallback wallpaperLoadCallback, Display display) {
        this.callback = wallpaperLoadCallback;
        this.display = display;
    }

    @Override
    public void run() {
        // Integer division: a display 1080 pixels wide gives scrollTo(540, 0), and one 1081 wide
        // also gives 540. The vertical position is always set to 0.
        callback.activity.scrollView.scrollTo(display.getWidth() / 2, 0);
    }

    public static Runnable create(WallpaperLoadCallback wallpaperLoadCallback, Display display) {
        return new WallpaperScrollRunnable(wallpaperLoadCallback, display);
    }
}
