/*
 * Names the wallpaper table's columns and its content URI. The wallpaper builder, cursor and
 * selection use them to write, read and filter rows by wallpaper id, collection id and image URLs.
 */
package net.obrarix.provider.wallpaper;

import android.net.Uri;
import android.provider.BaseColumns;

public final class WallpaperColumns implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://net.obrarix.provider/wallpaper");

    public static final String _ID = "_id";

    public static final String WALLPAPER_ID = "wallpaper_id";

    public static final String COLLECTION_ID = "collection_id";

    public static final String PREVIEW = "preview";

    public static final String IMAGE_HD = "image_hd";

    public static final String IMAGE_FHD = "image_fhd";

    public static final String IMAGE_QHD = "image_qhd";

    public static final String UPDATE_AT = "update_at";

    public static final String DOWNLOADING = "downloading";

    /**
     * Lists all nine names; WallpaperSelection.query passes a null projection instead, so the
     * provider returns every column.
     */
    public static final String[] PROJECTION = new String[] { _ID, WALLPAPER_ID, COLLECTION_ID, PREVIEW, IMAGE_HD, IMAGE_FHD, IMAGE_QHD, UPDATE_AT, DOWNLOADING };
}
