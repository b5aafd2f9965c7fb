/*
 * A named kind of HttpRequest: it sends a GET with the params as the URL's query.
 */
package com.ironsource.hoolappapis.network;

import com.ironsource.hoolappapis.callbacks.ErrorCallback;

import java.util.HashMap;

public final class GetRequest extends HttpRequest {

    public GetRequest(boolean testMode, String url, HashMap<String, Object> params, ErrorCallback callback) {
        super(testMode, url, params, callback);
    }
}
