/*
 * Names the product table's columns and its content URI for the product builder, cursor and
 * selection classes.
 */
package net.obrarix.provider.product;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ProductColumns implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://net.obrarix.provider/product");

    public static final String _ID = "_id";

    public static final String SKU = "sku";

    public static final String TYPE = "type";

    public static final String SECTION = "section";

    public static final String PRIORITY = "priority";

    public static final String SLOTS = "slots";

    public static final String EXPERIMENT = "experiment";

    /**
     * Holds all seven column names; priority and slots are the ones ProductContentValues writes as
     * ints.
     */
    public static final String[] PROJECTION = new String[] { _ID, SKU, TYPE, SECTION, PRIORITY, SLOTS, EXPERIMENT };
}
