/*
 * Names the recent_search table's single query column, its id and its content URI for the
 * recent-search classes.
 */
package net.obrarix.provider.recentsearch;

import android.net.Uri;
import android.provider.BaseColumns;

public final class RecentSearchColumns implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://net.obrarix.provider/recent_search");

    public static final String _ID = "_id";

    public static final String QUERY = "query";

    public static final String[] PROJECTION = new String[] { _ID, QUERY };
}
