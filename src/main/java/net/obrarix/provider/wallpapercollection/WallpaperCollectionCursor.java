/*
 * Wraps a query cursor over wallpaper collection rows and adds nothing to the base wrapper.
 */
package net.obrarix.provider.wallpapercollection;

import android.database.Cursor;

import net.obrarix.provider.base.CursorWrapper;

public final class WallpaperCollectionCursor extends CursorWrapper {

    public WallpaperCollectionCursor(Cursor cursor) {
        super(cursor);
    }

}
