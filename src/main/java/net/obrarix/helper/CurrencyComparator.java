/*
 * Orders Currency objects by their ISO code string through one shared stateless instance; any
 * argument that is not a Currency makes compare throw ClassCastException.
 */
package net.obrarix.helper;

import java.util.Comparator;
import java.util.Currency;

final class CurrencyComparator implements Comparator<Object> {
    private final static CurrencyComparator INSTANCE = new CurrencyComparator();

    private CurrencyComparator() {
    }

    public static Comparator getInstance() {
        return INSTANCE;
    }

    @Override
    public final int compare(Object object, Object object2) {
        return ((Currency) object).getCurrencyCode()
                .compareTo(((Currency) object2).getCurrencyCode());
    }
}
