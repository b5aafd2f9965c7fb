/*
 * Requests app charts by chart ids and builds the result from the JSON object reply with
 * ConfigLoader.loadCharts, the app mapping and the AppConfig parser. setParams must run before
 * execute, because handleResponse reuses the chart ids it stores.
 */
package com.ironsource.hoolappapis.requests;

import com.ironsource.hoolappapis.config.AppConfig;
import com.ironsource.hoolappapis.config.ConfigLoader;
import com.ironsource.hoolappapis.callbacks.ResultCallback;
import com.ironsource.hoolappapis.objects.mapping.AppMapping;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChartsRequest extends PagedRequest {

    private AppConfig parser;
    /**
     * Same array that is sent as "charts"; it is null until setParams runs.
     */
    private Integer[] chartIds;

    @Override
    protected final void handleResponse(Object response, ResultCallback resultCallback) {

        final JSONObject json = (JSONObject) response;

        if (resultCallback != null) {
            try {
                resultCallback.onResult(ConfigLoader
                        .loadCharts(chartIds, json, mapping, parser), params);
            } catch (JSONException jsonError) {
                // A JSONException while loading calls onStart in place of onResult.
                resultCallback.onStart();
            }
        }
    }

    public ChartsRequest(final AppConfig parser,
                         final AppMapping mapping, final String urlFormat,
                         final Locale locale, final boolean encrypted) {

        super(mapping, urlFormat, locale, encrypted);
        this.parser = parser;
    }

    @Override
    protected final String getEndpoint() {
        return "charts";
    }

    public final void setParams(final Integer page, final Integer items_count, final String[] outputFields, final Integer[] charts) {
        // No sort field, order or price filter applies to charts, so those three params go in as
        // null.
        super.setCommonParams(page, items_count, null, null, null, outputFields);
        this.chartIds = charts;
        params.put("charts", charts);
    }
}
