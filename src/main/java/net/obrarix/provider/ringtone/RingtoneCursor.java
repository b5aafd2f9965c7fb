/*
 * Wraps a ringtone cursor and adds getters for the columns that must not be null: the id,
 * ringtone_id and song_id as longs, and downloading and is_logo as booleans. Each getter reads a
 * boxed value through an inherited nullable lookup and turns null into an exception naming the
 * column.
 */
package net.obrarix.provider.ringtone;

import android.database.Cursor;
import net.obrarix.provider.base.CursorWrapper;

public final class RingtoneCursor extends CursorWrapper {
    public RingtoneCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Cannot be {@code null}.
     */
    public long getId() {
        // Reads _id through the inherited nullable lookup; a null becomes an exception naming the
        // column instead of an unexplained unboxing failure.
        Long value = getLongOrNull(RingtoneColumns._ID);
        if (value == null) {
            throw new NullPointerException("The value of '_id' in the database was null, which is not allowed according to the model definition");
        }
        return value;
    }

    /**
     * Cannot be {@code null}.
     */
    public long getRingtoneId() {
        // A row whose ringtone_id was set through RingtoneContentValues.setRingtoneId holds a
        // non-null long here.
        Long value = getLongOrNull(RingtoneColumns.RINGTONE_ID);
        if (value == null) {
            throw new NullPointerException("The value of 'ringtone_id' in the database was null, which is not allowed according to the model definition");
        }
        return value;
    }

    /**
     * Cannot be {@code null}.
     */
    public long getSongId() {
        Long value = getLongOrNull(RingtoneColumns.SONG_ID);
        if (value == null) {
            throw new NullPointerException("The value of 'song_id' in the database was null, which is not allowed according to the model definition");
        }
        return value;
    }

    /**
     * Cannot be {@code null}.
     */
    public boolean isDownloading() {
        // Reads downloading as a Boolean; how a stored value maps to true or false is left to the
        // inherited getBoolean.
        Boolean value = getBoolean(RingtoneColumns.DOWNLOADING);
        if (value == null) {
            throw new NullPointerException("The value of 'downloading' in the database was null, which is not allowed according to the model definition");
        }
        return value;
    }

    /**
     * Cannot be {@code null}.
     */
    public boolean isLogo() {
        // Reads the is_logo column, not the logo column, despite the method's name.
        Boolean value = getBoolean(RingtoneColumns.IS_LOGO);
        if (value == null) {
            throw new NullPointerException("The value of 'is_logo' in the database was null, which is not allowed according to the model definition");
        }
        return value;
    }
}
