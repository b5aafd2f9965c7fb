/*
 * start runs the task on AsyncTask's thread pool, so several requests can be in flight at once;
 * doInBackground builds the query from the params and sends it through ApiClient, turning any
 * IOException into a null body, and onPostExecute routes on that null. Test mode logs the call,
 * the reply and any failure.
 */
package com.ironsource.hoolappapis.network;

import android.os.AsyncTask;
import android.util.Log;

import com.ironsource.hoolappapis.callbacks.ErrorCallback;
import com.ironsource.hoolappapis.util.AppInfoUtils;
import com.ironsource.hoolappapis.util.QueryUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * One HTTP call run in the background. The callback is told on the main thread, in the form
 * BaseRequest reads it: onError carries the reply body, onStart reports a failure.
 */
public abstract class Request extends AsyncTask<String, Void, String> {

    private final String method;
    private final boolean testMode;
    private final String url;
    private final HashMap<String, Object> params;
    private final ErrorCallback callback;

    protected Request(String method, boolean testMode, String url, HashMap<String, Object> params,
                      ErrorCallback callback) {
        this.method = method;
        this.testMode = testMode;
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    public final void start() {
        // An AsyncTask runs only once: calling start a second time on the same request throws.
        AppInfoUtils.execute(this, new String[0]);
    }

    public final void cancel() {
        // Passes true, so a running send is interrupted; once cancelled, onPostExecute is not
        // called and the callback hears nothing.
        cancel(true);
    }

    @Override
    protected final String doInBackground(String... unused) {
        String query = QueryUtils.buildQuery(params);
        if (testMode) {
            Log.d("Hoolapp", method + " " + url + " " + query);
        }
        try {
            String body = ApiClient.send(method, url, query);
            if (testMode) {
                Log.d("Hoolapp", "reply: " + body);
            }
            return body;
        } catch (IOException e) {
            if (testMode) {
                Log.d("Hoolapp", "failed: " + e);
            }
            return null;
        }
    }

    @Override
    protected final void onPostExecute(String body) {
        if (callback == null) {
            return;
        }
        if (body != null) {
            callback.onError(body);
        } else {
            callback.onStart();
        }
    }
}
