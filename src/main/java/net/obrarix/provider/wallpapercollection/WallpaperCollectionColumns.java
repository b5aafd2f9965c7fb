/*
 * Defines the content URI and the column list for wallpaper collection rows, which the selection
 * and values builders in this package use.
 */
package net.obrarix.provider.wallpapercollection;

import android.net.Uri;
import android.provider.BaseColumns;

public final class WallpaperCollectionColumns implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://net.obrarix.provider/wallpaper_collection");

    public static final String[] COLUMNS = {
        "_id",
        "collection_id",
        "name",
        "logo"
    };

}
