/*
 * Wraps a wallpaper cursor and adds one getter that reads downloading as a non-null boolean.
 */
package net.obrarix.provider.wallpaper;

import android.database.Cursor;
import net.obrarix.provider.base.CursorWrapper;

public final class WallpaperCursor extends CursorWrapper {
    public WallpaperCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Cannot be {@code null}.
     */
    public boolean isDownloading() {
        // A null value raises an exception naming the column instead of failing on a bare
        // unboxing.
        Boolean value = getBoolean(WallpaperColumns.DOWNLOADING);
        if (value == null) {
            throw new NullPointerException("The value of 'downloading' in the database was null, which is not allowed according to the model definition");
        }
        return value;
    }
}
