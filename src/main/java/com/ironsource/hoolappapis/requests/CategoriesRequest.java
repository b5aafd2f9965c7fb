/*
 * Requests apps grouped by category ids and turns the JSON object reply into a result through
 * ConfigLoader.loadCats, using the app mapping and the AppConfig parser. setParams must run before
 * execute: it stores the category ids that handleResponse later passes to loadCats and also sends
 * them as "cats".
 */
package com.ironsource.hoolappapis.requests;

import com.ironsource.hoolappapis.config.AppConfig;
import com.ironsource.hoolappapis.config.ConfigLoader;
import com.ironsource.hoolappapis.callbacks.ResultCallback;
import com.ironsource.hoolappapis.objects.mapping.AppMapping;
import com.ironsource.hoolappapis.objects.mapping.enums.PriceFilter;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class CategoriesRequest extends PagedRequest {

    private AppConfig parser;
    /**
     * Same array that is sent as "cats"; it is null until setParams runs.
     */
    private Integer[] catIds;

    @Override
    protected final void handleResponse(Object response, ResultCallback resultCallback) {

        final JSONObject json = (JSONObject) response;

        if (resultCallback != null) {
            try {
                resultCallback.onResult(ConfigLoader
                        .loadCats(catIds, json, mapping, parser), params);
            } catch (JSONException jsonError) {
                resultCallback.onStart();
            }
        }
    }

    public CategoriesRequest(final AppConfig parser,
                             final AppMapping mapping,
                             final String urlFormat, final Locale locale,
                             final boolean encrypted) {
        super(mapping, urlFormat, locale, encrypted);
        this.parser = parser;
    }

    @Override
    protected final String getEndpoint() {
        return "cats";
    }

    public final void setParams(final Integer page, final Integer items_count,
                                final PriceFilter paid, final String[] outputFields,
                                final Integer[] cats) {
        // Category queries send no sort field or order, so those params go in as null.
        super.setCommonParams(page, items_count, null, null, paid, outputFields);
        this.catIds = cats;
        params.put("cats", cats);
    }
}
