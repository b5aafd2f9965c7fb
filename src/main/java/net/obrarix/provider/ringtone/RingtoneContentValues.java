/*
 * Builds ringtone row values in the inherited holder and can apply them to existing rows through
 * update, filtered by a RingtoneSelection. Primitive parameters (ringtone_id, song_id,
 * downloading, update_at, is_logo) can never write null, which matches the columns that
 * RingtoneCursor refuses to read as null. The boxed Long parameters let the other numeric columns
 * be written as null. Every setter returns this for chaining.
 */
package net.obrarix.provider.ringtone;

import android.content.ContentResolver;
import android.net.Uri;
import net.obrarix.provider.base.ContentValuesBuilder;

public final class RingtoneContentValues extends ContentValuesBuilder {
    @Override
    public Uri getContentUri() {
        return RingtoneColumns.CONTENT_URI;
    }

    /**
     * Updates row(s) using the values stored in this object and the given selection.
     * @param contentResolver The content resolver to use.
     * @param where The selection to use (can be {@code null}).
     */
    public int update(ContentResolver contentResolver, RingtoneSelection where) {
        // When where is null, both the selection and the args are null, so no filter reaches the
        // provider; otherwise both come from the same RingtoneSelection, which keeps placeholders
        // and args in step. Unlike query, it targets CONTENT_URI rather than the selection's built
        // URI. It returns the row count that ContentResolver.update reports.
        return contentResolver.update(RingtoneColumns.CONTENT_URI, getValues(), where == null ? null : where.getSelection(), where == null ? null : where.getSelectionArgs());
    }

    /**
     * Takes a primitive long, so a ringtone_id written here is never null, as
     * RingtoneCursor.getRingtoneId expects; RingtoneSelection.whereRingtoneIdIsZero treats 0 as a
     * distinct value to look for.
     */
    public RingtoneContentValues setRingtoneId(long value) {
        values.put(RingtoneColumns.RINGTONE_ID, value);
        return this;
    }

    public RingtoneContentValues setSongId(long value) {
        values.put(RingtoneColumns.SONG_ID, value);
        return this;
    }

    /**
     * Takes a boxed Long, unlike the two ids above, so a null artist id is passed through to
     * values.
     */
    public RingtoneContentValues setArtistId(Long value) {
        values.put(RingtoneColumns.ARTIST_ID, value);
        return this;
    }

    public RingtoneContentValues setTitle(String value) {
        values.put(RingtoneColumns.TITLE, value);
        return this;
    }

    public RingtoneContentValues setArtist(String value) {
        values.put(RingtoneColumns.ARTIST, value);
        return this;
    }

    /**
     * Fullsize and the three timing setters below take boxed Long, so each of them accepts null.
     */
    public RingtoneContentValues setFullsize(Long value) {
        values.put(RingtoneColumns.FULLSIZE, value);
        return this;
    }

    public RingtoneContentValues setDuration(Long value) {
        values.put(RingtoneColumns.DURATION, value);
        return this;
    }

    public RingtoneContentValues setStartPos(Long value) {
        values.put(RingtoneColumns.START_POS, value);
        return this;
    }

    public RingtoneContentValues setTrackDuration(Long value) {
        values.put(RingtoneColumns.TRACK_DURATION, value);
        return this;
    }

    public RingtoneContentValues setLogo(String value) {
        values.put(RingtoneColumns.LOGO, value);
        return this;
    }

    public RingtoneContentValues setUrlMp3(String value) {
        values.put(RingtoneColumns.URL_MP3, value);
        return this;
    }

    public RingtoneContentValues setUrlMp3Preview(String value) {
        values.put(RingtoneColumns.URL_MP3_PREVIEW, value);
        return this;
    }

    public RingtoneContentValues setUrlShort(String value) {
        values.put(RingtoneColumns.URL_SHORT, value);
        return this;
    }

    public RingtoneContentValues setLocalFile(String value) {
        values.put(RingtoneColumns.LOCAL_FILE, value);
        return this;
    }

    public RingtoneContentValues setType(String value) {
        values.put(RingtoneColumns.TYPE, value);
        return this;
    }

    public RingtoneContentValues setTypedId(Long value) {
        values.put(RingtoneColumns.TYPED_ID, value);
        return this;
    }

    /**
     * The primitive parameter keeps downloading from being written as null, which
     * RingtoneCursor.isDownloading would reject.
     */
    public RingtoneContentValues setDownloading(boolean value) {
        values.put(RingtoneColumns.DOWNLOADING, value);
        return this;
    }

    /**
     * Takes a primitive long, so update_at cannot be set to null through this builder.
     */
    public RingtoneContentValues setUpdateAt(long value) {
        values.put(RingtoneColumns.UPDATE_AT, value);
        return this;
    }

    /**
     * The primitive parameter keeps is_logo non-null, as RingtoneCursor.isLogo requires.
     */
    public RingtoneContentValues setIsLogo(boolean value) {
        values.put(RingtoneColumns.IS_LOGO, value);
        return this;
    }

}
