/*
 * resolve cancels any task still running, calls onStart on the calling thread, then runs a
 * ResolveTask that calls follow in the background. The task's result reaches the callback as
 * onResolved or onFailed, followed by onComplete unless the task was cancelled. follow makes one
 * HTTP request per hop with automatic redirects off and reads each Location header itself. It
 * stops with null on a non-3xx status, a non-http URL, any exception, or when the hop limit runs
 * out. An instance holds at most one running task.
 */
package com.ironsource.mobilcore.discovery.monetization.offers;

import android.content.Context;
import android.os.AsyncTask;

import com.ironsource.mobilcore.discovery.utils.AndroidUtils;
import com.ironsource.mobilcore.discovery.utils.PackageUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Follows an offer's click URL through its redirects until it reaches a store link, which is then
 * handed back as a market:// URL.
 */
public class OfferResolver {

    /**
     * The loop runs i from 0 to MAX_REDIRECTS, so up to 11 requests: a store link reached after 10
     * redirects is still found, but the Location of the eleventh response is never checked.
     */
    private static final int MAX_REDIRECTS = 10;
    /**
     * Applied to both the connect and the read of each hop, so a single hop can take about 30
     * seconds.
     */
    private static final int TIMEOUT_MS = 15000;

    public interface Callback {
        void onStart();

        void onResolved(String appPackageName, String url);

        void onFailed(String appPackageName, String clickUrl);

        void onComplete();
    }

    private ResolveTask task;

    public OfferResolver(Context context) {
    }

    /**
     * Starts resolving; a resolve still running is cancelled first. The callback runs on the main
     * thread.
     */
    public void resolve(String appPackageName, String clickUrl, Callback callback) {
        cancel();
        callback.onStart();
        task = new ResolveTask(appPackageName, clickUrl, callback);
        AndroidUtils.executeTask(task, clickUrl);
    }

    public void cancel() {
        if (task != null) {
            // A cancelled AsyncTask skips onPostExecute, so the old callback gets neither a result
            // nor onComplete.
            task.cancel(true);
            task = null;
        }
    }

    /**
     * Returns the market URL the click URL leads to, or null when it ends anywhere else.
     */
    static String follow(String url) {
        try {
            for (int i = 0; url != null && i <= MAX_REDIRECTS; i++) {
                String marketUrl = PackageUtils.toMarketUrl(url);
                if (PackageUtils.isMarketUrl(marketUrl)) {
                    return marketUrl;
                }
                // Checked after the market test, so store links return before this; https passes
                // because it also starts with http.
                if (!url.startsWith("http")) {
                    return null;
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int status;
                String location;
                try {
                    // Redirects are followed by hand so that each hop's URL can be tested for a
                    // store link before it is requested.
                    connection.setInstanceFollowRedirects(false);
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    status = connection.getResponseCode();
                    location = connection.getHeaderField("Location");
                } finally {
                    connection.disconnect();
                }
                // Integer division keeps only 3xx codes: 302 / 100 is 3 and 200 / 100 is 2, so a
                // final page that is not a store link gives null.
                if (status / 100 != 3 || location == null) {
                    return null;
                }
                // A relative location is taken against the current URL; market:// links as given.
                url = location.matches("[a-zA-Z][a-zA-Z0-9+.-]*://.*") ? location : new URL(new URL(url), location).toString();
            }
        } catch (Exception e) {
            // Malformed URLs, timeouts and other I/O failures all end as null, which the task
            // reports as onFailed.
            return null;
        }
        return null;
    }

    private static class ResolveTask extends AsyncTask<String, Void, String> {
        private final String appPackageName;
        private final String clickUrl;
        private final Callback callback;

        ResolveTask(String appPackageName, String clickUrl, Callback callback) {
            this.appPackageName = appPackageName;
            this.clickUrl = clickUrl;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... urls) {
            // urls[0] is the click URL that resolve passed to executeTask.
            return follow(urls[0]);
        }

        @Override
        protected void onPostExecute(String url) {
            if (url != null) {
                callback.onResolved(appPackageName, url);
            } else {
                callback.onFailed(appPackageName, clickUrl);
            }
            // Runs after either outcome.
            callback.onComplete();
        }
    }
}
