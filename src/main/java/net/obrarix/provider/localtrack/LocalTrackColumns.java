/*
 * Names the local_track table's columns and its content URI, which LocalTrackContentValues,
 * LocalTrackCursor and LocalTrackSelection use for writing, reading and filtering rows.
 */
package net.obrarix.provider.localtrack;

import android.net.Uri;
import android.provider.BaseColumns;

public final class LocalTrackColumns implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://net.obrarix.provider/local_track");

    public static final String _ID = "_id";

    public static final String TRACK_ID = "track_id";

    public static final String TITLE = "title";

    public static final String ARTIST = "artist";

    public static final String ARTIST_LOGO = "artist_logo";

    public static final String ALBUM_LOGO = "album_logo";

    public static final String FILE = "file";

    public static final String TYPE = "type";

    /**
     * Holds all eight column names in declaration order, with the id first.
     */
    public static final String[] PROJECTION = new String[] { _ID, TRACK_ID, TITLE, ARTIST, ARTIST_LOGO, ALBUM_LOGO, FILE, TYPE };
}
