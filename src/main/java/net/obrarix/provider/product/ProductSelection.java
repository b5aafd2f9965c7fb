package net.obrarix.provider.product;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import net.obrarix.provider.base.SelectionBuilder;

/**
 * Selection builder for the product table.
 */
public final class ProductSelection extends SelectionBuilder<ProductSelection> {
    @Override
    protected Uri getContentUri() {
        return ProductColumns.CONTENT_URI;
    }

    /**
     * Query the given content resolver using this selection.
     * @param contentResolver The content resolver to query.
     * @return A {@code ProductCursor} object, which is positioned before the first entry, or null.
     */
    public ProductCursor query(ContentResolver contentResolver) {
        // The projection is null, so all columns are returned, and the sort order is null, so
        // order is left to the provider.
        Cursor cursor = contentResolver.query(buildUri(), null, getSelection(), getSelectionArgs(), null);
        // ContentResolver.query may return null, for example when the provider cannot be reached,
        // and callers must handle that.
        if (cursor == null) {
            return null;
        }
        return new ProductCursor(cursor);
    }

    public ProductSelection whereSku(String... values) {
        where(ProductColumns.SKU, values);
        return this;
    }

    /**
     * The opposite of whereSku: passes the same values to whereNot for SKU.
     */
    public ProductSelection whereSkuNot(String... values) {
        whereNot(ProductColumns.SKU, values);
        return this;
    }

    /**
     * Filters on SECTION; chaining it with whereSku adds a second condition to the same builder.
     */
    public ProductSelection whereSection(String... values) {
        where(ProductColumns.SECTION, values);
        return this;
    }
}
