package net.obrarix.provider.genre;

import android.net.Uri;
import net.obrarix.provider.base.ContentValuesBuilder;

/**
 * Builds the column values for a genre row; the setters chain by returning this.
 */
public final class GenresContentValues extends ContentValuesBuilder {
    @Override
    public Uri getContentUri() {
        return GenresContract.CONTENT_URI;
    }

    public GenresContentValues setId(String value) {
        values.put(GenresContract.EXT_ID, value);
        return this;
    }

    public GenresContentValues setName(String value) {
        values.put(GenresContract.NAME, value);
        return this;
    }

    /**
     * The genre's picture is kept in the logo column.
     */
    public GenresContentValues setImage(String value) {
        values.put(GenresContract.LOGO, value);
        return this;
    }
}
