/*
 * Loads a JSON document from a URL and caches it in a PreferenceStore whose name combines the
 * package name and the subclass cache key. start(context, url, duration) prepares the store and
 * runs initialize through StatefulComponent; subclasses then call getCachedJson and
 * refreshIfStale. A fetch runs in a FetchTask when AppInfoUtils allows async execution, otherwise
 * on the calling thread, and handleResult then passes a body to parseResponse or an error to
 * onFetchError. The body and the download time are saved only when parseResponse returns true, so
 * a rejected response leaves the staleness clock unchanged and the next refresh fetches again.
 */
package com.ironsource.mobilcore.discovery.base;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.hoolappapis.util.AppInfoUtils;
import com.ironsource.mobilcore.discovery.utils.DiscoveryLog;
import com.ironsource.mobilcore.discovery.utils.NetworkUtils;
import com.ironsource.mobilcore.discovery.utils.StreamUtils;
import com.ironsource.mobilcore.discovery.utils.sp.PreferenceStore;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public abstract class RemoteJsonLoader
		extends ListenableComponent {

	private PreferenceStore	cache;
	/**
	 * Maximum age in milliseconds of the last successful download before refreshIfStale fetches
	 * again.
	 */
	protected long			cacheDurationMs;
	private String			jsonUrl;

	protected RemoteJsonLoader() {
	}

	/**
	 * The cache and URL must be set before super.start(), because initialize reads the cache and
	 * may fetch. buildCacheKey calls the abstract getCacheKey, so the subclass must be able to
	 * answer it at this point.
	 */
	protected final void start(Context context, String url, long cacheDurationMs) {
		String cacheKey = buildCacheKey(context);
		cache = new PreferenceStore(context, cacheKey);
		jsonUrl = url;
		this.cacheDurationMs = cacheDurationMs;
		super.start();
	}

	protected abstract String getCacheKey();

	protected String getCachedJson() {
		String jsonConfig = cache.getString(getCacheKey(), null);

		if (DiscoveryLog.isLoggable(getLogFlag())) {
			DiscoveryLog.log("we have a cached json:" + !TextUtils.isEmpty(jsonConfig));
		}

		return jsonConfig;
	}

	protected void refreshIfStale(boolean setPreparingState) {
		if (DiscoveryLog.isLoggable(getLogFlag())) {
			DiscoveryLog.log("setPreparingState:" + setPreparingState);
		}

		if (setPreparingState) {
			setState(State.PREPARING);
		}

		// With no saved time the default -1 makes delta larger than the current clock, so a first
		// run always fetches. For example, with a duration of 3600000 and a last download 1000000
		// ms ago, delta is not greater, so the loader reports READY without fetching.
		long lastTimeDownloadedMs = cache.getLong("com.ironsource.mobilcore.discovery.PREF_NAME_LAST_TIME_DOWNLOADED_MS", -1L);
		long delta = System.currentTimeMillis() - lastTimeDownloadedMs;
		if (delta > cacheDurationMs) {
			fetchFromServer();
		} else {
			DiscoveryLog.logIfEnabled("No need to fetch JSON from server, delta: "
					+ delta + " ms", getLogFlag());
			setState(State.READY);
			notifyReady();
		}
	}

	protected void fetchFromServer() {
		DiscoveryLog.logCallIfEnabled(getLogFlag());

		// Fetch in a background task when possible, otherwise on the calling thread
		if (AppInfoUtils.canExecuteAsync()) {
			AppInfoUtils.execute(new RemoteJsonLoader.FetchTask(), new String[]{jsonUrl});
		} else {
			handleResult(executeGetRequest(jsonUrl));
		}
	}

	protected abstract HashMap<String, String> getHeaders();

	/**
	 * A null or empty body is never written, so the previously cached JSON stays.
	 */
	private void cacheJson(String json) {
		if (!TextUtils.isEmpty(json)) {
			cache.putString(getCacheKey(), json);
		}
	}

	protected abstract void onFetchError(ErrorInfo errorInfo);

	protected abstract boolean parseResponse(String string);

	/**
	 * MessageFormat inserts both strings verbatim, e.g. package "a.b" and key "K" give "a.b.K".
	 */
	private String buildCacheKey(Context mContext) {
		return MessageFormat.format("{0}.{1}", mContext.getPackageName(), getCacheKey());
	}

	/**
	 * hasBody depends only on errorInfo being null, so the body constructor always yields hasBody
	 * true.
	 */
	public class FetchResult {
		private ErrorInfo	errorInfo;
		private String		body;

		public FetchResult(String body) {
			this.body = body;
		}

		public FetchResult(ErrorInfo errorInfo) {
			this.errorInfo = errorInfo;
		}

		public ErrorInfo getErrorInfo() {
			return errorInfo;
		}

		public String body() {
			return body;
		}

		public boolean hasBody() {
			return errorInfo == null;
		}
	}

	private void handleResult(FetchResult result) {
		String responseStr = result.body();
		if (DiscoveryLog.isLoggable(getLogFlag())) {
			DiscoveryLog.log("responseStr:" + responseStr);
		}
		if (result.hasBody()) {
			boolean updated = parseResponse(responseStr);
			if (updated) {
				cacheJson(responseStr);
				// Save the last time we successfully downloaded a json
				cache.putLong("com.ironsource.mobilcore.discovery.PREF_NAME_LAST_TIME_DOWNLOADED_MS", System.currentTimeMillis());
			}
		} else {
			onFetchError(result.getErrorInfo());
		}
	}

	/**
	 * Each branch assigns result, so this never returns null. A non-200 status, a null entity, an
	 * empty body or a thrown exception each becomes an ErrorInfo with a short message. Connect and
	 * read timeouts are both 15000 ms.
	 */
	private FetchResult executeGetRequest(String url) {
		if (DiscoveryLog.isLoggable(getLogFlag())) {
			DiscoveryLog.log("executed get request, url:" + url);
		}

		FetchResult result = null;

		if (!NetworkUtils.isNetworkAvailable()) {
			result = new FetchResult(new ErrorInfo("No network connection"));
		} else {
			BasicHttpParams httpParameters = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
			HttpConnectionParams.setSoTimeout(httpParameters, 15000);
			HttpClient client = new DefaultHttpClient(httpParameters);

			HttpGet get = new HttpGet(url);

			// Subclasses must return a non-null map, since it is iterated directly.
			HashMap<String, String> headers = getHeaders();
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				if (DiscoveryLog.isLoggable(getLogFlag())) {
					DiscoveryLog.log("adding header:" + entry.getKey() + ": " + entry.getValue());
				}
				get.addHeader(entry.getKey(), entry.getValue());
			}

			try {
				HttpResponse response = client.execute(get);
				HttpEntity entity = response.getEntity();
				int status = response.getStatusLine().getStatusCode();

				if (status != 200) {
					result = new FetchResult(new ErrorInfo("Status Code:" + status));
				} else if (entity == null) {
					result = new FetchResult(new ErrorInfo("Entity result is null"));
				} else {
					InputStream is = entity.getContent();

					String body = StreamUtils.readStream(is);
					is.close();
					if (TextUtils.isEmpty(body)) {
						result = new FetchResult(new ErrorInfo("Result is null or empty"));
					} else {
						result = new FetchResult(body);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The message is the simple exception class name, followed by ": " and the
				// exception's message when it has one.
				String message = e.getClass().getSimpleName();
				if (e.getMessage() != null) {
					message += ": " + e.getMessage();
				}
				result = new FetchResult(new ErrorInfo(message));
			}
		}

		return result;
	}

	/**
	 * doInBackground does the network call on a worker thread. onPostExecute runs handleResult on
	 * the main thread, so on this path parseResponse and onFetchError run on the main thread.
	 */
	private class FetchTask
			extends AsyncTask<String, Void, RemoteJsonLoader.FetchResult> {

		@Override
		protected RemoteJsonLoader.FetchResult doInBackground(String... url) {
			return fetchUrl(url);
		}

		@Override
		protected void onPostExecute(RemoteJsonLoader.FetchResult result) {
			deliverResult(result);
		}

		protected FetchResult fetchUrl(String... url) {

			FetchResult result = null;

			// With no URL argument no request is made and null is returned.
			if (url.length == 0) {
				DiscoveryLog.logAtLevel(Log.ERROR, "Json url is empty!!!");
			} else {
				String requestUrl = url[0];

				result = executeGetRequest(requestUrl);
			}

			return result;
		}

		protected void deliverResult(FetchResult result) {
			handleResult(result);
		}
	}
}
