/*
 * Searches by title and category type in two steps. The "search" endpoint returns a JSON array of
 * internal app ids. handleResponse then starts an InternalAppsRequest for those ids with the same
 * mapping, URL format, locale and encryption flag. The caller's handle is moved to that second
 * request so cancel still works, and the final app list reaches the caller's callback through it.
 */
package com.ironsource.hoolappapis.requests;

import com.ironsource.hoolappapis.callbacks.ResultCallback;
import com.ironsource.hoolappapis.objects.mapping.AppMapping;
import com.ironsource.hoolappapis.objects.mapping.enums.PriceFilter;
import com.ironsource.hoolappapis.objects.mapping.enums.SortField;
import com.ironsource.hoolappapis.objects.mapping.enums.SortOrder;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public final class SearchRequest extends PagedRequest {

    /**
     * These are passed on to the follow-up InternalAppsRequest; setSearchParams clears all of them
     * except outputFields.
     */
    private SortField sortField;
    private SortOrder sortOrder;
    private PriceFilter priceFilter;
    private String[] outputFields;

    @Override
    protected final void handleResponse(Object response, ResultCallback resultCallback) {
        final JSONArray jsonArray = (JSONArray) response;
        if (resultCallback != null) {
            try {
                final int length = jsonArray.length();
                final Integer[] ids = new Integer[length];
                for (int i = 0; i < length; i++) {
                    ids[i] = jsonArray.getInt(i);
                }

                // An empty id array skips the second request and reports an empty list straight
                // away.
                if (length > 0) {
                    final InternalAppsRequest request = new InternalAppsRequest(
                            mapping, urlFormat, locale, encrypted);
                    request.setParams(sortField, sortOrder, priceFilter, outputFields, ids);
                    // The same resultCallback is handed on, so the caller receives app details
                    // rather than the id list.
                    final RequestHandle transferredHandle = request.execute(resultCallback);
                    // lastHandle is the object the caller got from execute, so after this its
                    // cancel stops the app request.
                    lastHandle.transferFrom(transferredHandle);
                } else {
                    //no results
                    resultCallback.onResult(new ArrayList(), params);
                }
            } catch (JSONException e) {
                // A non-integer entry ends here, and no callback is made.
                e.printStackTrace();
            }
        }
    }

    public SearchRequest(final AppMapping mapping, final String urlFormat, final Locale locale,
                         final boolean encrypted) {
        super(mapping, urlFormat, locale, encrypted);
    }

    @Override
    protected final String getEndpoint() {
        return "search";
    }

    public final void setSearchParams(final Integer page, final Integer items_count, final String[] output_fields,
                                      final String title, final Integer type) {

        // output_fields is not sent to the search endpoint; it is kept for the follow-up app
        // request.
        super.setCommonParams(page, items_count, null, null, null, null);
        this.sortField = null;
        this.sortOrder = null;
        this.priceFilter = null;
        this.outputFields = output_fields;

        params.put("title", title);


        // The type argument is sent under the key cat_type.
        params.put("cat_type", type);
    }
}
