/*
 * Wraps a product cursor and adds one getter that reads priority as a non-null int.
 */
package net.obrarix.provider.product;

import android.database.Cursor;
import net.obrarix.provider.base.CursorWrapper;

public final class ProductCursor extends CursorWrapper {
    public ProductCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Cannot be {@code null}.
     */
    public int getPriority() {
        // Checks the boxed value explicitly so a null raises an exception naming the column,
        // rather than failing on a bare unboxing.
        Integer value = getInteger(ProductColumns.PRIORITY);
        if (value == null) {
            throw new NullPointerException("The value of 'priority' in the database was null, which is not allowed according to the model definition");
        }
        return value;
    }
}
