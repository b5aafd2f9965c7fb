/*
 * Fetches app details for a list of internal app ids from the "apps" endpoint, with an optional
 * sort field, order and price filter. setParams stores the ids and fills the parameters.
 * handleResponse loads the returned apps into the shared mapping, then reads them back from it in
 * the order of those ids and delivers them as an ArrayList.
 */
package com.ironsource.hoolappapis.requests;

import com.ironsource.hoolappapis.callbacks.ResultCallback;
import com.ironsource.hoolappapis.objects.AppDetails;
import com.ironsource.hoolappapis.objects.mapping.AppMapping;
import com.ironsource.hoolappapis.objects.mapping.enums.ItemsSource;
import com.ironsource.hoolappapis.objects.mapping.enums.PriceFilter;
import com.ironsource.hoolappapis.objects.mapping.enums.SortField;
import com.ironsource.hoolappapis.objects.mapping.enums.SortOrder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

public final class InternalAppsRequest extends PagedRequest {


    private Integer[] ids;

    @Override
    protected final void handleResponse(Object response, ResultCallback resultCallback) {
        final JSONObject json = (JSONObject) response;
        // Without a callback the reply is not loaded into the mapping at all.
        if (resultCallback != null) {
            // The list returned here is not used; the next line reads the apps from the mapping by
            // id instead.
            mapping.loadApps(json, true);
            final AppDetails[] arr = mapping.toArray(
                    AppDetails.class, ids);
            // Arrays.asList is copied into a new ArrayList so the caller gets a resizable list.
            resultCallback.onResult(
                    new ArrayList<>(Arrays.asList(arr)), params);
        }
    }

    public InternalAppsRequest(final AppMapping mapping,
                               final String urlFormat, final Locale locale,
                               final boolean encrypted) {
        super(mapping, urlFormat, locale, encrypted);
    }

    @Override
    protected final String getEndpoint() {
        return "apps";
    }

    public final void setParams(final SortField sort_field,
                                final SortOrder sort_order,
                                final PriceFilter paid,
                                final String[] output_fields,
                                final Integer[] appIds) {

        // page is null and count equals the number of ids, so every requested app fits in one
        // response; a null array throws here.
        super.setCommonParams(null, appIds.length, sort_field, sort_order, paid, output_fields);
        this.ids = appIds;

        // items_key 1 marks the items as internal ids.
        params.put("items_key", ItemsSource.INTERNAL.getCode());
        params.put("items", ids);
    }
}
