/*
 * Popup menu handler that forwards each chosen item to WallpaperActivity.handleMenuItemClick for
 * the activity captured at creation.
 */
package net.obrarix.ui;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

final class WallpaperMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    private final WallpaperActivity activity;

    private WallpaperMenuItemListener(WallpaperActivity wallpaperActivity) {
        this.activity = wallpaperActivity;
    }

    public static PopupMenu.OnMenuItemClickListener create(WallpaperActivity wallpaperActivity) {
        return new WallpaperMenuItemListener(wallpaperActivity);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return WallpaperActivity.handleMenuItemClick(this.activity, menuItem);
    }
}
