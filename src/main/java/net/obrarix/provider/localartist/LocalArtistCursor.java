/*
 * Wraps a raw cursor over local_artist rows in the package's cursor wrapper and adds no getters of
 * its own.
 */
package net.obrarix.provider.localartist;

import android.database.Cursor;
import net.obrarix.provider.base.CursorWrapper;

public final class LocalArtistCursor extends CursorWrapper {
    public LocalArtistCursor(Cursor cursor) {
        super(cursor);
    }

}
