/*
 * A Request that POSTs its params, built into a query string, as the form body rather than in the
 * URL.
 */
package com.ironsource.hoolappapis.network;

import com.ironsource.hoolappapis.callbacks.ErrorCallback;

import java.util.HashMap;

/**
 * Sends the params as a form body.
 */
public final class PostRequest extends Request {

    public PostRequest(boolean testMode, String url, HashMap<String, Object> params, ErrorCallback callback) {
        super("POST", testMode, url, params, callback);
    }
}
