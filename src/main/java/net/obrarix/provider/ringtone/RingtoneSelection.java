package net.obrarix.provider.ringtone;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import net.obrarix.provider.base.SelectionBuilder;

/**
 * Selection builder for the ringtone table.
 */
public final class RingtoneSelection extends SelectionBuilder<RingtoneSelection> {
    @Override
    protected Uri getContentUri() {
        return RingtoneColumns.CONTENT_URI;
    }

    /**
     * Query the given content resolver using this selection.
     * @param contentResolver The content resolver to query.
     * @return A {@code RingtoneCursor} object, which is positioned before the first entry, or null.
     */
    public RingtoneCursor query(ContentResolver contentResolver, String sortOrder) {
        // The sort order is passed through as given; null leaves the order to the provider.
        Cursor cursor = contentResolver.query(buildUri(), null, getSelection(), getSelectionArgs(), sortOrder);
        // ContentResolver.query may return null, and callers must check for it.
        if (cursor == null) {
            return null;
        }
        return new RingtoneCursor(cursor);
    }

    public RingtoneSelection whereId(long... values) {
        where("ringtone._id", toStrings(values));
        return this;
    }

    public RingtoneSelection whereRingtoneId(long... values) {
        where(RingtoneColumns.RINGTONE_ID, toStrings(values));
        return this;
    }

    public RingtoneSelection whereRingtoneIdNot(long... values) {
        whereNot(RingtoneColumns.RINGTONE_ID, toStrings(values));
        return this;
    }

    public RingtoneSelection whereRingtoneIdIsZero() {
        where(RingtoneColumns.RINGTONE_ID, 0L);
        return this;
    }

    public RingtoneSelection whereRingtoneIdIsNotZero() {
        // The opposite of whereRingtoneIdIsZero: passes 0 to whereNot for ringtone_id.
        whereNot(RingtoneColumns.RINGTONE_ID, 0L);
        return this;
    }

    public RingtoneSelection whereSongId(long... values) {
        where(RingtoneColumns.SONG_ID, toStrings(values));
        return this;
    }

    public RingtoneSelection whereSongIdNot(long... values) {
        whereNot(RingtoneColumns.SONG_ID, toStrings(values));
        return this;
    }

    /**
     * Rows with no downloaded file.
     */
    public RingtoneSelection whereNotLocal() {
        where(RingtoneColumns.LOCAL_FILE, (Object) null);
        return this;
    }

    /**
     * Rows the server has not given back yet: an upload stores the server's short url.
     */
    public RingtoneSelection whereNotUploaded() {
        where(RingtoneColumns.URL_SHORT, (Object) null);
        return this;
    }

    public RingtoneSelection whereType(String... values) {
        where(RingtoneColumns.TYPE, values);
        return this;
    }

    /**
     * Typed ids are boxed Longs and are passed to where without string conversion.
     */
    public RingtoneSelection whereTypedId(Long... values) {
        where(RingtoneColumns.TYPED_ID, values);
        return this;
    }
}
