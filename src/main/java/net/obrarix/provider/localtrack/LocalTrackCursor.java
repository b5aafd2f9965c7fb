/*
 * Wraps a raw cursor over local_track rows in the package's cursor wrapper and adds no getters of
 * its own.
 */
package net.obrarix.provider.localtrack;

import android.database.Cursor;
import net.obrarix.provider.base.CursorWrapper;

public final class LocalTrackCursor extends CursorWrapper {
    public LocalTrackCursor(Cursor cursor) {
        super(cursor);
    }

}
