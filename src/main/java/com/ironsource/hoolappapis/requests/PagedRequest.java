/*
 * Holds the shared app mapping and writes the common paging, sorting, price and output-field
 * parameters used by the app-listing requests.
 */
package com.ironsource.hoolappapis.requests;

import com.ironsource.hoolappapis.objects.mapping.AppMapping;
import com.ironsource.hoolappapis.objects.mapping.enums.PriceFilter;
import com.ironsource.hoolappapis.objects.mapping.enums.SortField;
import com.ironsource.hoolappapis.objects.mapping.enums.SortOrder;

import java.util.Locale;

public abstract class PagedRequest <K, T> extends QueryRequest<K, T> {
    protected AppMapping mapping;

    public PagedRequest(final AppMapping mapping,
                        final String urlFormat, final Locale locale,
                        final boolean encrypted) {
        super(urlFormat, locale, encrypted);
        this.mapping = mapping;
    }

    /**
     * Every key is written even when its value is null, so a second call overwrites all of them.
     * Enums are sent as their numeric codes, e.g. SortField.PRICE as 5 and PriceFilter.PAID as 2.
     */
    protected final void setCommonParams(
            final Integer page,
            final Integer itemsCount, final SortField sortField,
            final SortOrder sortOrder, final PriceFilter paid,
            final String[] output_fields) {

        params.put("page", page);
        params.put("count", itemsCount);
        params.put("sort", sortField == null ? null : sortField.getCode());
        params.put("order", sortOrder == null ? null : sortOrder.getCode());
        params.put("paid", paid != null ? paid.getCode() : null);
        params.put("output_fields", output_fields);
        // monetize is always sent as the string "1".
        params.put("monetize", "1");
    }
}
