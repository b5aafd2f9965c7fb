/*
 * Collects name, type and logo values for a local_artist row into the inherited values holder.
 * Each setter returns this, so calls can be chained.
 */
package net.obrarix.provider.localartist;

import android.net.Uri;
import net.obrarix.provider.base.ContentValuesBuilder;

public final class LocalArtistContentValues extends ContentValuesBuilder {
    @Override
    public Uri getContentUri() {
        // Points the inherited builder at the local_artist URI.
        return LocalArtistColumns.CONTENT_URI;
    }

    public LocalArtistContentValues setName(String value) {
        values.put(LocalArtistColumns.NAME, value);
        return this;
    }

    public LocalArtistContentValues setType(String value) {
        values.put(LocalArtistColumns.TYPE, value);
        return this;
    }

    public LocalArtistContentValues setLogo(String value) {
        values.put(LocalArtistColumns.LOGO, value);
        return this;
    }

}
