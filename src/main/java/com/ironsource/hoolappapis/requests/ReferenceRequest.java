/*
 * Fetches the "ref" endpoint and passes the JSON object reply, with the params, straight to the
 * callback.
 */
package com.ironsource.hoolappapis.requests;

import com.ironsource.hoolappapis.callbacks.ResultCallback;

import java.util.Locale;

import org.json.JSONObject;

public final class ReferenceRequest extends QueryRequest {

    @Override
    protected final void handleResponse(Object response, ResultCallback resultCallback) {
        final JSONObject jsonObject = (JSONObject) response;
        if (resultCallback != null) resultCallback.onResult(jsonObject, params);
    }

    public ReferenceRequest(final String urlFormat, final Locale locale, final boolean encrypted) {
        super(urlFormat, locale, encrypted);
    }

    @Override
    protected final String getEndpoint() {
        return "ref";
    }

    public final void setOutputFields(final String[] output_fields) {
        // An empty array adds no output_fields key, and a null array throws. monetize and b are
        // sent as the integer 1, unlike the string that PagedRequest sends.
        if (output_fields.length > 0) params.put("output_fields", output_fields);
        params.put("monetize", 1);
        params.put("b", 1);
    }
}
