package net.obrarix.provider.genre;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names and content URI for the genre table.
 */
public final class GenresContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://net.obrarix.provider/genre");

    /**
     * The genre's id on the server, stored as text.
     */
    public static final String EXT_ID = "ext_id";

    public static final String NAME = "name";

    public static final String LOGO = "logo";
}
