/*
 * Names the ringtone table's twenty columns and its content URI. RingtoneContentValues writes rows
 * by these names, RingtoneCursor reads the non-null ones back, and RingtoneSelection filters on
 * several of them, including null checks on local_file and url_short.
 */
package net.obrarix.provider.ringtone;

import android.net.Uri;
import android.provider.BaseColumns;

public final class RingtoneColumns implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://net.obrarix.provider/ringtone");

    public static final String _ID = "_id";

    public static final String RINGTONE_ID = "ringtone_id";

    public static final String SONG_ID = "song_id";

    public static final String ARTIST_ID = "artist_id";

    public static final String TITLE = "title";

    public static final String ARTIST = "artist";

    public static final String FULLSIZE = "fullsize";

    public static final String DURATION = "duration";

    public static final String START_POS = "start_pos";

    public static final String TRACK_DURATION = "track_duration";

    public static final String LOGO = "logo";

    public static final String URL_MP3 = "url_mp3";

    public static final String URL_MP3_PREVIEW = "url_mp3_preview";

    /**
     * A null in this column is what RingtoneSelection.whereNotUploaded matches.
     */
    public static final String URL_SHORT = "url_short";

    /**
     * A null in this column is what RingtoneSelection.whereNotLocal matches.
     */
    public static final String LOCAL_FILE = "local_file";

    public static final String TYPE = "type";

    public static final String TYPED_ID = "typed_id";

    public static final String DOWNLOADING = "downloading";

    public static final String UPDATE_AT = "update_at";

    public static final String IS_LOGO = "is_logo";

    /**
     * Lists all twenty names in declaration order; RingtoneSelection.query passes a null
     * projection instead, so the provider returns every column.
     */
    public static final String[] PROJECTION = new String[] { _ID, RINGTONE_ID, SONG_ID, ARTIST_ID, TITLE, ARTIST, FULLSIZE, DURATION, START_POS, TRACK_DURATION, LOGO, URL_MP3, URL_MP3_PREVIEW, URL_SHORT, LOCAL_FILE, TYPE, TYPED_ID, DOWNLOADING, UPDATE_AT, IS_LOGO };
}
