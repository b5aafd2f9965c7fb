/*
 * Gathers column values for one local_track row in the inherited values holder and ties them to
 * the local_track URI. Each setter stores its value under the matching LocalTrackColumns name and
 * returns this, so a row can be built in one chained expression.
 */
package net.obrarix.provider.localtrack;

import android.net.Uri;
import net.obrarix.provider.base.ContentValuesBuilder;

public final class LocalTrackContentValues extends ContentValuesBuilder {
    @Override
    public Uri getContentUri() {
        // Tells the inherited builder which table these values belong to.
        return LocalTrackColumns.CONTENT_URI;
    }

    /**
     * Stores the track id as a String, unlike the numeric ids taken by the ringtone and wallpaper
     * builders.
     */
    public LocalTrackContentValues setTrackId(String value) {
        values.put(LocalTrackColumns.TRACK_ID, value);
        return this;
    }

    public LocalTrackContentValues setTitle(String value) {
        values.put(LocalTrackColumns.TITLE, value);
        return this;
    }

    public LocalTrackContentValues setArtist(String value) {
        values.put(LocalTrackColumns.ARTIST, value);
        return this;
    }

    public LocalTrackContentValues setArtistLogo(String value) {
        values.put(LocalTrackColumns.ARTIST_LOGO, value);
        return this;
    }

    public LocalTrackContentValues setAlbumLogo(String value) {
        values.put(LocalTrackColumns.ALBUM_LOGO, value);
        return this;
    }

    public LocalTrackContentValues setFile(String value) {
        values.put(LocalTrackColumns.FILE, value);
        return this;
    }

    public LocalTrackContentValues setType(String value) {
        values.put(LocalTrackColumns.TYPE, value);
        return this;
    }

}
