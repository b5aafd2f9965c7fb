/*
 * Remembers recent app clicks so that an install seen later can be matched to a click made here.
 * Click records live in one JSON object keyed by package name, stored as a string in preferences
 * along with the time of the last save. trackAppClick adds or replaces a record,
 * trackInstallFailure annotates one, and checkAppDownloadTriggered consumes one. These three
 * synchronized methods load, change and save the whole object under the class lock, so overlapping
 * calls among them don't lose each other's records.
 */
package com.ironsource.mobilcore.discovery.analytics;

import android.text.TextUtils;

import com.ironsource.mobilcore.discovery.listeners.Callback;
import com.ironsource.mobilcore.discovery.utils.AppInfo;
import com.ironsource.mobilcore.discovery.utils.DiscoveryLog;
import com.ironsource.mobilcore.discovery.utils.PreferencesHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingInstallTracker {
	/**
	 * 30 minutes, or 1800000 ms: a click older than this no longer counts as the source of a
	 * download.
	 */
	private static final int MAX_MS_FROM_APP_CLICK_TO_DOWNLOAD_TRIGGERED = 30 * 60 * 1000;
	private static final String PREF_APPS_PENDING_INSTALL_JSON_STRING = "prefAppsPendingInstallJsonString";
	private static final String PREF_APP_LIST_LAST_MODIFIED = "prefAppListLastModified";
	private static final String EXTRA_DATA_ERROR = "error:";

	public static enum OfferType {
		GOOGLE_PLAY, MOBILECORE
	}

	public static synchronized void trackAppClick(String appPackage,
			OfferType offerType, AppInfo info) {
		if (TextUtils.isEmpty(appPackage)) {
			if (DiscoveryLog.isLoggable(32)) {
				DiscoveryLog.log("appPackage cant be null or empty");
			}
			return;
		}
		if (DiscoveryLog.isLoggable(32)) {
			DiscoveryLog.log("appPackage:" + appPackage + " , offerType:"
					+ offerType);
		}
		try {
			JSONObject pendingAppsMap = loadPendingApps();
			JSONObject data = new JSONObject();
			data.put("offerType", offerType.name());
			data.put("clickTime", System.currentTimeMillis());
			Long adUnitShownDbId = info.getAdUnitShownDbId();
			if (adUnitShownDbId != null) {
				data.put("adUnitShownDBId", adUnitShownDbId);
			}
			String rate = info.getRate();
			if (!TextUtils.isEmpty(rate)) {
				data.put("rate", rate);
			}
			Boolean hasBanner = info.getHasBanner();
			if (hasBanner != null) {
				data.put("hasBanner", hasBanner);
			}
			// There is one record per package, so a second click replaces the first and restarts
			// its window.
			pendingAppsMap.put(appPackage, data);
			savePendingApps(pendingAppsMap);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static synchronized void trackInstallFailure(String appPackage,
			String failureReason) {
		DiscoveryLog.logIfEnabled("appPackage:" + appPackage
				+ " , failureReason:" + failureReason,
				32);
		if (TextUtils.isEmpty(appPackage)) {
			DiscoveryLog.logIfEnabled("appPackage cant be null or empty",
					32);
			return;
		}
		try {
			JSONObject pendingAppsMap = loadPendingApps();
			JSONObject data = pendingAppsMap.optJSONObject(appPackage);
			// Only a package with a live click record gets the note; otherwise nothing is saved. A
			// null or empty reason is stored as "error:unknown".
			if (data != null) {
				data.put("extraData", EXTRA_DATA_ERROR
						+ (TextUtils.isEmpty(failureReason) ? "unknown"
								: failureReason));
				savePendingApps(pendingAppsMap);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static synchronized void checkAppDownloadTriggered(
			String appPackage, String referrer, Callback<Void> callback) {
		if (TextUtils.isEmpty(appPackage)) {
			DiscoveryLog.logIfEnabled("appPackage cant be null or empty",
					32);
			return;
		}
		if (DiscoveryLog.isLoggable(32)) {
			DiscoveryLog.log("appPackage:" + appPackage);
		}
		try {
			JSONObject pendingAppsMap = loadPendingApps();

			JSONObject data = pendingAppsMap.optJSONObject(appPackage);

			boolean gameoTriggeredAppDownload = false;
			if (data != null) {
				long clickTime = data.getLong("clickTime");
				// For example, a click 10 minutes ago is within the 30-minute window and counts,
				// while one 31 minutes ago does not.
				gameoTriggeredAppDownload = System.currentTimeMillis()
						- clickTime <= MAX_MS_FROM_APP_CLICK_TO_DOWNLOAD_TRIGGERED;
				if (DiscoveryLog.isLoggable(32)) {
					DiscoveryLog.log("gameoTriggeredAppDownload:"
							+ gameoTriggeredAppDownload);
				}
				if (gameoTriggeredAppDownload) {
					String offerTypeName = data.getString("offerType");
					boolean fromGooglePlay = !offerTypeName
							.equals(OfferType.GOOGLE_PLAY.name());
					// fromMobilecore ends up true only when the stored offer type is MOBILECORE.
					boolean fromMobilecore = fromGooglePlay
							&& offerTypeName.equals(OfferType.MOBILECORE
									.name());

					reportGameoDownload(appPackage, referrer, fromMobilecore,
							true);
				}
				// The record is removed whether or not the window held, so each click is matched
				// at most once.
				pendingAppsMap.remove(appPackage);
				savePendingApps(pendingAppsMap);
			}
			// The callback fires only on this path or after a JSON error. A download attributed to
			// a click returns without calling it, and an empty package name returns before either.
			if (gameoTriggeredAppDownload == false) {
				reportGameoDownload(appPackage, referrer, false, false);
				callback.onResult(null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onResult(null);
		}
	}

	public static void checkPendingInstall(String appPackage, String referrer,
			Callback<Void> callback) {
		DiscoveryLog.logCallIfEnabled(32);
		AppAnalytics.requestInitialData();
		callback.onResult(null);
	}

	private static JSONObject loadPendingApps() throws JSONException {
		// With no save on record, the default of -1 makes the age huge, so the list starts empty.
		long previousSave = PreferencesHolder.getPreferences().getLong(
				PREF_APP_LIST_LAST_MODIFIED, -1L);

		long timeSinceLastSave = System.currentTimeMillis() - previousSave;
		String jsonString = null;

		// The whole list expires 30 minutes after the last save, not record by record, and any
		// save refreshes the timestamp for every entry still stored.
		if (timeSinceLastSave > 30 * 60 * 1000L) {
			// empty old data
			PreferencesHolder.getPreferences().putString(
					PREF_APPS_PENDING_INSTALL_JSON_STRING, "");
			if (DiscoveryLog.isLoggable(32)) {
				DiscoveryLog.log("app list is no longer valid ("
						+ timeSinceLastSave + "ms passed). clear list");
			}
		} else {
			jsonString = PreferencesHolder.getPreferences().getString(
					PREF_APPS_PENDING_INSTALL_JSON_STRING, "");
		}
		JSONObject pendingApps;
		if (TextUtils.isEmpty(jsonString)) {
			pendingApps = new JSONObject();
		} else {
			pendingApps = new JSONObject(jsonString);
		}
		if (DiscoveryLog.isLoggable(32)) {
			DiscoveryLog.log("loading: " + pendingApps.toString());
		}
		return pendingApps;
	}

	private static void savePendingApps(JSONObject pendingApps) {
		if (DiscoveryLog.isLoggable(32)) {
			DiscoveryLog.log("saving: " + pendingApps.toString());
		}
		PreferencesHolder.getPreferences().putString(
				PREF_APPS_PENDING_INSTALL_JSON_STRING, pendingApps.toString());
		PreferencesHolder.getPreferences().putLong(PREF_APP_LIST_LAST_MODIFIED,
				System.currentTimeMillis());

	}

	/**
	 * The package, referrer and flags are not used here; each call only requests the initial data
	 * count.
	 */
	private static void reportGameoDownload(String appPackage, String referrer,
			boolean fromMobilecore, boolean fromGamoToInstallation) {
		AppAnalytics.requestInitialData();
	}
}
