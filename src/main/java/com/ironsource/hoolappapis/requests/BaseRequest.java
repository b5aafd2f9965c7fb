/*
 * Builds, sends and parses one HTTP query to the app catalogue service. Subclasses supply the
 * endpoint name, the request type and the response handling, and they fill the shared params map
 * before execute is called. execute formats the URL from the locale's language and the type label.
 * It can replace all params with one AES-encrypted hex value under "sf", then starts a GET or
 * POST. Text handed to the callback's onError is decrypted when the request is encrypted, parsed
 * as JSON and passed to handleResponse. The returned handle is also kept in lastHandle so that a
 * follow-up request can take it over.
 */
package com.ironsource.hoolappapis.requests;

import com.ironsource.hoolappapis.network.GetRequest;
import com.ironsource.hoolappapis.network.PostRequest;
import com.ironsource.hoolappapis.network.Request;
import com.ironsource.hoolappapis.callbacks.ErrorCallback;
import com.ironsource.hoolappapis.callbacks.ResultCallback;
import com.ironsource.hoolappapis.util.AesCipher;
import com.ironsource.hoolappapis.util.AppInfoUtils;
import com.ironsource.hoolappapis.util.Logger;
import com.ironsource.hoolappapis.util.QueryUtils;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONTokener;

public abstract class BaseRequest<K, T> {

    /**
     * MessageFormat pattern: {0} gets the locale's language code and {1} the request type label,
     * e.g. an English locale with QUERY fills in "en" and "query".
     */
    protected String urlFormat;
    protected Locale locale;
    /**
     * Query parameters kept in insertion order by the LinkedHashMap; values may be null or arrays.
     */
    protected HashMap<String, Object> params;
    protected boolean encrypted;

    /**
     * Set by each execute; SearchRequest points it at its follow-up request, so cancel on the
     * caller's handle reaches whichever request it now holds.
     */
    protected RequestHandle lastHandle;

    public BaseRequest(final String urlFormat,
                       final Locale locale,
                       final boolean encrypted) {
        this.urlFormat = urlFormat;
        this.locale = locale;
        this.encrypted = encrypted;

        this.params = new LinkedHashMap<String, Object>();
        // "type" goes in first so it leads the query. getEndpoint runs inside this constructor, so
        // an override must not depend on subclass fields, which are still unset here.
        params.put("type", getEndpoint());
    }

    protected HttpMethod2 getHttpMethod() {
        return HttpMethod2.GET;
    }

    protected abstract String getEndpoint();

    protected abstract void handleResponse(T response, ResultCallback<K> resultCallback);

    protected abstract RequestType getRequestType();

    /**
     * Each call builds a new network request from the params as they are now, so params changed
     * later only affect later calls.
     */
    public final RequestHandle execute(final ResultCallback<K> resultCallback) {

        final ErrorCallback errorCallback = new ErrorCallback() {
            @Override
            public final void onStart() {
                if (resultCallback != null) {
                    resultCallback.onStart();
                }
            }

            @Override
            public final void onError(final String resp) {
                try {
                    String response = resp;
                    // For an encrypted request the reply text is decrypted before parsing, because
                    // the JSON tokener needs plain text.
                    if (encrypted) {
                        if (Logger.isEnabledFor(4)) {
                            Logger.log("Got an obfuscated String. we will try to decrypt it");
                        }
                        AesCipher cipher = new AesCipher();
                        response = new String(cipher.decrypt(response));
                    }

                    final JSONTokener jsonTokener = new JSONTokener(response);
                    // nextValue yields a JSONObject or a JSONArray depending on the body. The cast
                    // to T is unchecked, so a wrong shape first fails at the cast inside
                    // handleResponse, and the catch below absorbs it.
                    T json = (T) jsonTokener.nextValue();
                    if (Logger.isEnabledFor(4)) {
                        Logger.log("Got: " + json.toString());
                    }

                    handleResponse(json, resultCallback);
                } catch (Exception jsonError) {
                    jsonError.printStackTrace();
                    //dont want to miss a possible callback...
                    if (resultCallback != null) resultCallback.onStart();
                }
            }
        };

        final String formattedUrl = MessageFormat.format(
                urlFormat,
                locale.getLanguage(), getRequestType().getLabel());

        // Without encryption, the live params map is sent as is.
        HashMap<String, Object> newParams = params;
        final boolean testMode = AppInfoUtils.isTestMode();

        if (Logger.isEnabledFor(4)) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() instanceof Object[]) {
                    Logger.log("adding Param, " + entry.getKey() + ": " + Arrays.toString((Object[]) entry.getValue()));
                } else {
                    Logger.log("adding Param, " + entry.getKey() + ": " + entry.getValue());
                }

            }
        }

        if(encrypted) {
            try {
                // The whole query string is encrypted and hex-encoded, then sent as the single
                // parameter "sf", so none of the plain keys appear in the request.
                String request = QueryUtils.buildQuery(params);
                AesCipher aesCipher = new AesCipher();
                byte[] requestBytes = aesCipher.encrypt(request);
                String to = AesCipher.toHex(requestBytes);
                if (Logger.isEnabledFor(2)) {
                    Logger.log("Encrypt From:" + request + ", To: " + to);
                }
                newParams = new HashMap<>();
                newParams.put("sf", to);
            } catch (Exception e) {
                newParams = null;
            }
        }

        final Request request;
        // Only POST selects PostRequest; GET uses GetRequest. Subclasses switch to POST by
        // overriding getHttpMethod.
        switch (getHttpMethod()) {
            case POST:
                request = new PostRequest(testMode, formattedUrl, newParams, errorCallback);
                break;
            default:
                request = new GetRequest(testMode, formattedUrl, newParams, errorCallback);
                break;
        }

        request.start();
        lastHandle = new RequestHandle(request);
        return lastHandle;
    }

    protected enum RequestType {
        QUERY("query");

        private String label;

        RequestType(final String label) {
            this.label = label;
        }

        public final String getLabel() {
            return label;
        }
    }

    protected enum HttpMethod2 {
        GET, POST
    }

    /**
     * Wraps the started Request so callers can cancel it; the private constructor means only
     * BaseRequest creates handles.
     */
    public static final class RequestHandle {
        private Request request;

        private RequestHandle(final Request request) {
            this.request = request;
        }

        public final void cancel() {
            if (this.request != null) {
                this.request.cancel();
            }
        }

        /**
         * Points this handle at another handle's request, so cancel through the caller's original
         * handle stops the follow-up request instead of the first one.
         */
        protected final void transferFrom(final RequestHandle item) {
            this.request = item.request;
        }

    }
}
