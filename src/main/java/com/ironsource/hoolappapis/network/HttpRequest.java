package com.ironsource.hoolappapis.network;

import com.ironsource.hoolappapis.callbacks.ErrorCallback;

import java.util.HashMap;

/**
 * A GET of the given URL with the params as its query.
 */
public class HttpRequest extends Request {

    public HttpRequest(boolean testMode, String url, HashMap<String, Object> params, ErrorCallback listener) {
        super("GET", testMode, url, params, listener);
    }
}
