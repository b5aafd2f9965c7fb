/*
 * Builds a filter over local_artist rows by type: whereType hands its values to the inherited
 * where and returns this for chaining.
 */
package net.obrarix.provider.localartist;

import android.net.Uri;
import net.obrarix.provider.base.SelectionBuilder;

public final class LocalArtistSelection extends SelectionBuilder<LocalArtistSelection> {
    @Override
    protected Uri getContentUri() {
        return LocalArtistColumns.CONTENT_URI;
    }

    public LocalArtistSelection whereType(String... values) {
        where(LocalArtistColumns.TYPE, values);
        return this;
    }
}
