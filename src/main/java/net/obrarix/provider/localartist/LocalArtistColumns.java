/*
 * Names the local_artist table's columns and its content URI so the builder, cursor and selection
 * classes of this package can refer to them.
 */
package net.obrarix.provider.localartist;

import android.net.Uri;
import android.provider.BaseColumns;

public final class LocalArtistColumns implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://net.obrarix.provider/local_artist");

    public static final String _ID = "_id";

    public static final String NAME = "name";

    public static final String TYPE = "type";

    public static final String LOGO = "logo";

    public static final String[] PROJECTION = new String[] { _ID, NAME, TYPE, LOGO };
}
