/*
 * Fetches app details for external ids with a POST to the "apps" endpoint and reports which
 * requested ids came back missing. setItems fills the parameters and remembers the ids.
 * handleResponse loads the apps through the mapping and wraps them, with the list of lost ids, in
 * an ItemLists.
 */
package com.ironsource.hoolappapis.requests;

import com.ironsource.hoolappapis.model.ItemLists;
import com.ironsource.hoolappapis.callbacks.ResultCallback;
import com.ironsource.hoolappapis.objects.AppDetails;
import com.ironsource.hoolappapis.objects.mapping.AppMapping;
import com.ironsource.hoolappapis.objects.mapping.enums.ItemsSource;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public final class ExternalAppsRequest extends PagedRequest {

    private String[] externalIds;

    @Override
    protected final void handleResponse(Object response, ResultCallback resultCallback) {
        final JSONObject json = (JSONObject) response;
        final ArrayList<AppDetails> apps = mapping.loadApps(json, true);
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> lostApps = new ArrayList<>();
        for (AppDetails app : apps) {
            ids.add(app.getTitle());
        }
        // A requested id is reported lost when it equals none of the strings gathered above, e.g.
        // requesting [a, b] when only a matches gives lostApps [b].
        for (String id : externalIds) {
            if (ids.indexOf(id) < 0) {
                lostApps.add(id);
            }
        }
        final ItemLists itemList = new ItemLists(apps, lostApps);
        if (resultCallback != null) resultCallback.onResult(itemList, params);

    }

    public ExternalAppsRequest(final AppMapping mapping,
                               final String urlFormat, final Locale locale,
                               final boolean encrypted) {
        super(mapping, urlFormat, locale, encrypted);
    }

    @Override
    protected final String getEndpoint() {
        return "apps";
    }

    @Override
    protected final HttpMethod2 getHttpMethod() {
        return HttpMethod2.POST;
    }

    public final void setItems(final String[] output_fields, final String[] items) {
        // count equals the number of ids, so all of them fit in one page; page is left null. A
        // null items array throws here.
        super.setCommonParams(null, items.length, null, null, null, output_fields);
        this.externalIds = items;

        // items_key 2 marks the items as external ids.
        params.put("items_key", ItemsSource.EXTERNAL.getCode());
        params.put("items", items);
    }
}
