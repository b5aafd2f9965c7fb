package net.obrarix.provider.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Collects the column values of one row for the table at getContentUri().
 */
public abstract class ContentValuesBuilder {

    protected final ContentValues values = new ContentValues();

    public abstract Uri getContentUri();

    public ContentValues getValues() {
        return values;
    }

    /**
     * Inserts a row with these values and returns its URI.
     */
    public Uri insert(ContentResolver contentResolver) {
        return contentResolver.insert(getContentUri(), values);
    }
}
