/*
 * Names the collection table's content URI and columns, which CollectionsQuery,
 * CollectionsContentValues and the collections screen use to read and write rows; _id comes from
 * BaseColumns.
 */
package net.obrarix.provider.collection;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names and content URI for the collection table.
 */
public final class CollectionsContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://net.obrarix.provider/collection");

    public static final String COLLECTION_ID = "collection_id";

    public static final String NAME = "name";

    public static final String LOGOS = "logos";

    public static final String UPDATE_AT = "update_at";
}
