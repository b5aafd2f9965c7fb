/*
 * Collects wallpaper row values in the inherited holder and can apply them to existing rows
 * through update, filtered by a WallpaperSelection. The ids take boxed Long and may be null, while
 * update_at and downloading take primitives and cannot. Every setter returns this so calls can be
 * chained.
 */
package net.obrarix.provider.wallpaper;

import android.content.ContentResolver;
import android.net.Uri;
import net.obrarix.provider.base.ContentValuesBuilder;

public final class WallpaperContentValues extends ContentValuesBuilder {
    @Override
    public Uri getContentUri() {
        return WallpaperColumns.CONTENT_URI;
    }

    /**
     * Updates row(s) using the values stored in this object and the given selection.
     * @param contentResolver The content resolver to use.
     * @param where The selection to use (can be {@code null}).
     */
    public int update(ContentResolver contentResolver, WallpaperSelection where) {
        // When where is null, no selection or args reach the provider; otherwise both come from
        // one WallpaperSelection, so they stay matched. It returns the count that
        // ContentResolver.update reports and targets CONTENT_URI directly.
        return contentResolver.update(WallpaperColumns.CONTENT_URI, getValues(), where == null ? null : where.getSelection(), where == null ? null : where.getSelectionArgs());
    }

    /**
     * Takes a boxed Long, so wallpaper_id may be written as null; WallpaperSelection also filters
     * this column with boxed Long values.
     */
    public WallpaperContentValues setWallpaperId(Long value) {
        values.put(WallpaperColumns.WALLPAPER_ID, value);
        return this;
    }

    public WallpaperContentValues setCollectionId(Long value) {
        values.put(WallpaperColumns.COLLECTION_ID, value);
        return this;
    }

    public WallpaperContentValues setPreview(String value) {
        values.put(WallpaperColumns.PREVIEW, value);
        return this;
    }

    public WallpaperContentValues setImageHd(String value) {
        values.put(WallpaperColumns.IMAGE_HD, value);
        return this;
    }

    public WallpaperContentValues setImageFhd(String value) {
        values.put(WallpaperColumns.IMAGE_FHD, value);
        return this;
    }

    public WallpaperContentValues setImageQhd(String value) {
        values.put(WallpaperColumns.IMAGE_QHD, value);
        return this;
    }

    public WallpaperContentValues setUpdateAt(long value) {
        values.put(WallpaperColumns.UPDATE_AT, value);
        return this;
    }

    /**
     * The primitive parameter keeps downloading non-null, as WallpaperCursor.isDownloading
     * requires.
     */
    public WallpaperContentValues setDownloading(boolean value) {
        values.put(WallpaperColumns.DOWNLOADING, value);
        return this;
    }

}
