/*
 * Adds name-based getters to a cursor that turn SQL NULL into a Java null instead of 0, false or
 * an empty value.
 */
package net.obrarix.provider.base;

import android.database.Cursor;

/**
 * Cursor wrapper that reads columns by name, giving null for SQL NULL.
 */
public abstract class CursorWrapper extends android.database.CursorWrapper {

    public CursorWrapper(Cursor cursor) {
        super(cursor);
    }

    public String getStringOrNull(String colName) {
        // Throws IllegalArgumentException for a column missing from the cursor, which keeps a
        // missing column apart from a NULL value.
        int index = getColumnIndexOrThrow(colName);
        if (isNull(index)) return null;
        return getString(index);
    }

    public Integer getInteger(String colName) {
        int index = getColumnIndexOrThrow(colName);
        if (isNull(index)) return null;
        return getInt(index);
    }

    public Long getLongOrNull(String colName) {
        int index = getColumnIndexOrThrow(colName);
        if (isNull(index)) return null;
        return getLong(index);
    }

    public Boolean getBoolean(String colName) {
        int index = getColumnIndexOrThrow(colName);
        if (isNull(index)) return null;
        // Any nonzero int counts as true, so 2 gives true.
        return getInt(index) != 0;
    }
}
