package net.obrarix.provider.genre;

import android.database.Cursor;
import net.obrarix.provider.base.CursorWrapper;

/**
 * Typed cursor over genre rows; it adds no getters of its own.
 */
public final class GenreCursor extends CursorWrapper {
    public GenreCursor(Cursor cursor) {
        super(cursor);
    }
}
