package net.obrarix.provider.recentsearch;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import net.obrarix.provider.base.SelectionBuilder;

/**
 * Selection builder for the recent_search table.
 */
public final class RecentSearchSelection extends SelectionBuilder<RecentSearchSelection> {
    @Override
    protected Uri getContentUri() {
        return RecentSearchColumns.CONTENT_URI;
    }

    /**
     * Query the given content resolver using this selection.
     * @param contentResolver The content resolver to query.
     * @return A {@code RecentSearchCursor} object, which is positioned before the first entry, or null.
     */
    public RecentSearchCursor query(ContentResolver contentResolver, String sortOrder) {
        // The sort order is passed through as given; null leaves the order to the provider.
        Cursor cursor = contentResolver.query(buildUri(), null, getSelection(), getSelectionArgs(), sortOrder);
        // ContentResolver.query may return null, and callers must check for it.
        if (cursor == null) {
            return null;
        }
        return new RecentSearchCursor(cursor);
    }

    public RecentSearchSelection whereId(long... values) {
        where("recent_search._id", toStrings(values));
        return this;
    }
}
