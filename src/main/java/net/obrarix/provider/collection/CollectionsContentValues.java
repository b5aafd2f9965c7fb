package net.obrarix.provider.collection;

import android.net.Uri;
import net.obrarix.provider.base.ContentValuesBuilder;

/**
 * Builds the column values for a collection row.
 */
public final class CollectionsContentValues extends ContentValuesBuilder {
    @Override
    public Uri getContentUri() {
        return CollectionsContract.CONTENT_URI;
    }

    public CollectionsContentValues setCollectionId(Long value) {
        values.put(CollectionsContract.COLLECTION_ID, value);
        return this;
    }

    public CollectionsContentValues setName(String value) {
        values.put(CollectionsContract.NAME, value);
        return this;
    }

    /**
     * The table keeps one picture column, logos; setLogo and setImage both write it, so the one
     * set last is kept.
     */
    public CollectionsContentValues setLogo(String value) {
        values.put(CollectionsContract.LOGOS, value);
        return this;
    }

    public CollectionsContentValues setImage(String value) {
        values.put(CollectionsContract.LOGOS, value);
        return this;
    }

    /**
     * Takes a primitive long: update_at is NOT NULL in the table.
     */
    public CollectionsContentValues setUpdateAt(long value) {
        values.put(CollectionsContract.UPDATE_AT, value);
        return this;
    }
}
