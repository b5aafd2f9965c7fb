/*
 * Filters collection rows by collection_id and runs the query through a ContentResolver, wrapping
 * the resulting cursor as a CollectionCursor; conditions are joined with AND by SelectionBuilder.
 */
package net.obrarix.provider.collection;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import net.obrarix.provider.base.SelectionBuilder;

/**
 * Selection builder for the collection table.
 */
public final class CollectionsQuery extends SelectionBuilder<CollectionsQuery> {
    @Override
    protected Uri getContentUri() {
        return CollectionsContract.CONTENT_URI;
    }

    /**
     * @return A {@code CollectionCursor} positioned before the first entry, or null.
     */
    public CollectionCursor query(ContentResolver contentResolver) {
        // A null projection asks for every column, and a null sort order leaves the ordering to
        // the provider.
        Cursor cursor = contentResolver.query(buildUri(), null, getSelection(), getSelectionArgs(), null);
        if (cursor == null) {
            return null;
        }
        return new CollectionCursor(cursor);
    }

    /**
     * No arguments add no condition; a single null gives collection_id IS NULL.
     */
    public CollectionsQuery whereCollectionId(Long... values) {
        where(CollectionsContract.COLLECTION_ID, values);
        return this;
    }

    public CollectionsQuery whereCollectionIdNot(Long... values) {
        whereNot(CollectionsContract.COLLECTION_ID, values);
        return this;
    }
}
