package net.obrarix.provider.wallpaper;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import net.obrarix.provider.base.SelectionBuilder;

/**
 * Selection builder for the wallpaper table.
 */
public final class WallpaperSelection extends SelectionBuilder<WallpaperSelection> {
    @Override
    protected Uri getContentUri() {
        return WallpaperColumns.CONTENT_URI;
    }

    /**
     * Query the given content resolver using this selection.
     * @param contentResolver The content resolver to query.
     * @return A {@code WallpaperCursor} object, which is positioned before the first entry, or null.
     */
    public WallpaperCursor query(ContentResolver contentResolver) {
        // Uses all columns and no sort order; a null cursor from the resolver is passed back as
        // null.
        Cursor cursor = contentResolver.query(buildUri(), null, getSelection(), getSelectionArgs(), null);
        if (cursor == null) {
            return null;
        }
        return new WallpaperCursor(cursor);
    }

    public WallpaperSelection whereId(long... values) {
        where("wallpaper._id", toStrings(values));
        return this;
    }

    public WallpaperSelection whereWallpaperId(Long... values) {
        where(WallpaperColumns.WALLPAPER_ID, values);
        return this;
    }

    /**
     * The opposite of whereWallpaperId: passes the same boxed ids to whereNot.
     */
    public WallpaperSelection whereWallpaperIdNot(Long... values) {
        whereNot(WallpaperColumns.WALLPAPER_ID, values);
        return this;
    }

    /**
     * Filters by collection; chaining it with the other where methods adds another condition to
     * the same builder.
     */
    public WallpaperSelection whereCollectionId(Long... values) {
        where(WallpaperColumns.COLLECTION_ID, values);
        return this;
    }
}
