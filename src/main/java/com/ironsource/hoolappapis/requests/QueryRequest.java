/*
 * Fixes the request type to QUERY, so every subclass's URL gets "query" as its {1} label.
 */
package com.ironsource.hoolappapis.requests;

import java.util.Locale;

public abstract class QueryRequest <K, T> extends BaseRequest<K,T> {

    public QueryRequest(String urlFormat, Locale locale, boolean encrypted) {
        super(urlFormat, locale, encrypted);
    }

    @Override
    protected final RequestType getRequestType() {
        return RequestType.QUERY;
    }
}
