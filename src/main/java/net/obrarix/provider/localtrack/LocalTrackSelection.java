/*
 * Builds a filter over local_track rows by type: whereType hands its values to the inherited where
 * and returns this for chaining.
 */
package net.obrarix.provider.localtrack;

import android.net.Uri;
import net.obrarix.provider.base.SelectionBuilder;

public final class LocalTrackSelection extends SelectionBuilder<LocalTrackSelection> {
    @Override
    protected Uri getContentUri() {
        return LocalTrackColumns.CONTENT_URI;
    }

    public LocalTrackSelection whereType(String... values) {
        where(LocalTrackColumns.TYPE, values);
        return this;
    }
}
