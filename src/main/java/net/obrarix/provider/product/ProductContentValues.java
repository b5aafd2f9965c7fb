/*
 * Collects product row values in the inherited values holder for the product URI. The text columns
 * take Strings and priority and slots take ints, and each setter returns this so calls can be
 * chained.
 */
package net.obrarix.provider.product;

import android.net.Uri;
import net.obrarix.provider.base.ContentValuesBuilder;

public final class ProductContentValues extends ContentValuesBuilder {
    @Override
    public Uri getContentUri() {
        return ProductColumns.CONTENT_URI;
    }

    public ProductContentValues setSku(String value) {
        values.put(ProductColumns.SKU, value);
        return this;
    }

    public ProductContentValues setType(String value) {
        values.put(ProductColumns.TYPE, value);
        return this;
    }

    public ProductContentValues setSection(String value) {
        values.put(ProductColumns.SECTION, value);
        return this;
    }

    /**
     * Takes a primitive int, so a priority written here is never null, which
     * ProductCursor.getPriority requires when it reads the value back.
     */
    public ProductContentValues setPriority(int value) {
        values.put(ProductColumns.PRIORITY, value);
        return this;
    }

    public ProductContentValues setSlots(int value) {
        values.put(ProductColumns.SLOTS, value);
        return this;
    }

    public ProductContentValues setExperiment(String value) {
        values.put(ProductColumns.EXPERIMENT, value);
        return this;
    }

}
