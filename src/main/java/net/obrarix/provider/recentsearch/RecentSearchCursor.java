/*
 * Wraps a raw cursor over recent_search rows in the package's cursor wrapper and adds no getters
 * of its own.
 */
package net.obrarix.provider.recentsearch;

import android.database.Cursor;
import net.obrarix.provider.base.CursorWrapper;

public final class RecentSearchCursor extends CursorWrapper {
    public RecentSearchCursor(Cursor cursor) {
        super(cursor);
    }

}
