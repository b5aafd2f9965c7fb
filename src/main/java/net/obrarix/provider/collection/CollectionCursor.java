package net.obrarix.provider.collection;

import android.database.Cursor;
import net.obrarix.provider.base.CursorWrapper;

/**
 * Typed cursor over collection rows; it adds no getters of its own.
 */
public final class CollectionCursor extends CursorWrapper {
    public CollectionCursor(Cursor cursor) {
        super(cursor);
    }
}
