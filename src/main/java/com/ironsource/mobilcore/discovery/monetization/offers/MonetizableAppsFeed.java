package com.ironsource.mobilcore.discovery.monetization.offers;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ironsource.mobilcore.ErrorReporter;
import com.ironsource.mobilcore.ReportEnums;
import com.ironsource.mobilcore.discovery.base.ListenableComponent;
import com.ironsource.mobilcore.discovery.base.RemoteJsonLoader;
import com.ironsource.mobilcore.discovery.base.StatefulComponent;
import com.ironsource.mobilcore.discovery.monetization.objects.AppItem;
import com.ironsource.mobilcore.discovery.utils.AppLauncher;
import com.ironsource.mobilcore.discovery.utils.DiscoveryLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonetizableAppsFeed extends RemoteJsonLoader {
	private static MonetizableAppsFeed instance;
	
	private Map<String, AppItem> monetizableApps;
	private MonetizableAppsCache callback;
	private AppOfferLauncher launcher;

	public static synchronized MonetizableAppsFeed getInstance() {
		if (instance == null) {
			instance = new MonetizableAppsFeed();
		}
		return instance;
	}

	private MonetizableAppsFeed() {
	}

	// ////////////////////////////////////////////////////////////////////////
	// INheritance from parent

	@Override
	protected String getCacheKey() {
		return "MOBILECORE_FEED_JSON";
	}

	@Override
	protected int getLogFlag() {
		return 128;
	}

	@Override
	protected HashMap<String, String> getHeaders() {
		final HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("x-os-version", Build.VERSION.RELEASE);
		headers.put("x-os-version-code", Integer.toString(Build.VERSION.SDK_INT));
		headers.put("x-platform", "Android");
		return headers;
	}

	@Override
	protected void initialize() {
		if (DiscoveryLog.isLoggable(128)) {
			DiscoveryLog.logCall();
		}

		// The cache is created before any parsing, because setMonetizableApps() writes into it.
		callback = new MonetizableAppsCache(7);

		// Try loading the cached JSON response
		Map<String, AppItem> cachedApps = cacheJson(getCachedJson());
		// A cached string that parses to no entries still counts as a successful load and marks
		// the feed ready.
		boolean hasCachedJson = (cachedApps != null);

		// If there was a successful cache JSON load - change to ready
		if (hasCachedJson) {
			// Set the cached apps:
			setMonetizableApps(cachedApps);
			setState(StatefulComponent.State.READY);
			notifyReady();
		} else {
			// Else initialize an empty map and don't set state to ready yet (wait for the feed to return)
			monetizableApps = new HashMap<>();
		}
	}

	@Override
	protected boolean parseResponse(final String jsonString) {
		if (DiscoveryLog.isLoggable(128)) {
			DiscoveryLog.logCall();
		}

		// Parse the JSON:
		boolean isSuccess;
		Map<String, AppItem> apps = cacheJson(jsonString);
		if (apps != null) {
			// The map is copied before storing so the result of cacheJson is not shared.
			setMonetizableApps(new HashMap<>(apps));
			isSuccess = true;
		} else {
			isSuccess = false;
		}

		// Set the state to ready and notify, even if parsing failed:
		setState(StatefulComponent.State.READY);
		notifyReady();

		return isSuccess;
	}

	@Override
	protected void onFetchError(final ListenableComponent.ErrorInfo errorInfo) {
		if (DiscoveryLog.isLoggable(128)) {
			DiscoveryLog.logCall();
		}

		// If there was an error, set the state to ready (still an option to work with offline mode) and notify error:
		setState(StatefulComponent.State.READY);
		notifyError(errorInfo);
		notifyReady();
	}

	/////////// END OF ** INHERITANCE FROM PARENT ** ///////////////


	/**
	 * Starts loading the feed.
	 * @param ctx Activity/Application context
	 * @param timeToWait Time limit passed on to the loader.
	 */
	public synchronized void initialize(Context ctx, long timeToWait) {
		// An empty string is passed as the second argument to the loader.
		start(ctx, "", timeToWait);
	}

	public void openOffer(Activity activity, String appPackageName, String actionUrl) {
		// callback is null until initialize() has run, and then no click URL can be resolved here.
		String url = callback != null ? callback.getClickUrl(actionUrl) : null;
		boolean hasUrl = !TextUtils.isEmpty(url);

		DiscoveryLog.logIfEnabled("app:" + appPackageName + ", hasResolvedUrl:" + hasUrl, 128);

		// A resolved URL opens the Play Store directly; otherwise the offer is resolved through a
		// new launcher.
		if (hasUrl) {
			AppLauncher.openInPlayStore(activity, url);
		} else {
			if (launcher != null) {
				// Only one launcher is active at a time: the previous resolve is cancelled before
				// a new one starts.
				launcher.cancel();
			}
			launcher = new AppOfferLauncher(activity, appPackageName, actionUrl);
			launcher.execute();
		}
	}

	/**
	 * Parse the JSON response into a map of apps keyed by package name.
	 * @param jsonToCache The JSON from the MobileCore monetizable apps feed response or cache.
	 * @return The parsed apps, or null if the JSON is empty.
	 */
	private Map<String, AppItem> cacheJson(final String jsonToCache) {
		// Stays null for a null or empty string, so callers can tell "nothing to parse" from
		// "parsed but no apps".
		Map<String, AppItem> monetizableApps = null;
		if (!TextUtils.isEmpty(jsonToCache)) {
			try {
				// The map is created before parsing, so a JSONException part way through returns
				// the apps read so far rather than null.
				monetizableApps = new HashMap<>();
				final JSONArray jsonApps = new JSONArray(jsonToCache);
				for (int i = 0; i < jsonApps.length(); i++) {
					JSONObject jsonApp = jsonApps.getJSONObject(i);
					// getString throws when "packageName" is absent, which aborts the whole array,
					// not just this entry.
					String packageName = jsonApp.getString("packageName");
					if (!TextUtils.isEmpty(packageName)) {
						AppItem appItem = new AppItem(packageName);

						// Extract app details from json:
						appItem.setTitle(jsonApp.getString("title"));
						appItem.setDescription(jsonApp.getString("clickURL"));
						String rate = jsonApp.optString("rate");
						if (TextUtils.isEmpty(rate)) {
							// When "rate" is missing or empty this fixed fallback is stored
							// instead.
							rate = "tGtC";
						}
						appItem.setPackageName(rate);
						JSONArray creatives = jsonApp.getJSONArray("creatives");
						for (int j = 0; j < creatives.length(); j++) {
							JSONObject creative = creatives.getJSONObject(j);
							String creativeType = creative.getString("type");
							String creativeUrl = creative.getString("url");

							// Creative types match case-insensitively; other types are ignored,
							// and a later creative of the same type overwrites an earlier one.
							if (creativeType.equalsIgnoreCase("coverImg")) {
								appItem.setImageUrl(creativeUrl);
							} else if (creativeType.equalsIgnoreCase("icon")) {
								appItem.setIconUrl(creativeUrl);
							}
						}

						// With no "preFetch" key the item is marked as installed (default true).
						appItem.setInstalled(jsonApp.optBoolean("preFetch", true));

						// Map the app item to its package name:
						monetizableApps.put(packageName, appItem);
					}
				}

				if (DiscoveryLog.isLoggable(128)) {
					DiscoveryLog.log("Monetizable apps package names:" + Arrays.toString(monetizableApps.keySet().toArray()));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ErrorReporter.create(ReportEnums.ReportType.REPORT_TYPE_ERROR).setException(e, "Failed to extract monetizable apps").send();
			}
		}

		return monetizableApps;
	}

	private void setMonetizableApps(Map<String, AppItem> apps) {
		monetizableApps = apps;
		// The cache only gets the apps when there is at least one; an empty result leaves its
		// earlier list untouched.
		if (monetizableApps != null && !monetizableApps.isEmpty()) {
			ArrayList<AppItem> appList = new ArrayList<>(monetizableApps.values());
			// callback must already exist, so this depends on initialize() having run first.
			callback.setApps(appList);
		}
	}
}
