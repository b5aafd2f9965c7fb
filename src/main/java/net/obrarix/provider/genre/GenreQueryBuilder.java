/*
 * Points the shared selection builder at the genre table's URI; it declares no column filters of
 * its own.
 */
package net.obrarix.provider.genre;

import android.net.Uri;
import net.obrarix.provider.base.SelectionBuilder;

/**
 * Selection builder for the genre table.
 */
public final class GenreQueryBuilder extends SelectionBuilder<GenreQueryBuilder> {
    @Override
    protected Uri getContentUri() {
        return GenresContract.CONTENT_URI;
    }
}
