/*
 * Sends analytics events for app clicks and app launches. trackClick picks the section title for
 * the click, then reports either an installed-app press or an app click. An app click is also
 * recorded in PendingInstallTracker, so a later install can be matched to it.
 */
package com.ironsource.mobilcore.discovery.analytics;

import android.content.Context;

import com.ironsource.mobilcore.discovery.analytics.ga.AnalyticsTracker;
import com.ironsource.mobilcore.discovery.config.RemoteConfig;
import com.ironsource.mobilcore.discovery.data.UserGamesManager;
import com.ironsource.mobilcore.discovery.listeners.Callback;
import com.ironsource.mobilcore.discovery.utils.AppInfo;
import com.ironsource.mobilcore.discovery.utils.FeedTitles;
import com.ironsource.mobilcore.discovery.utils.sp.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

public class AppAnalytics {

	public static void trackClick(String clickType, AppInfo appInfo) {
		String appName = "";
		// The title is looked up only when both the feed type and subtype id are present;
		// otherwise the section label stays empty.
		if (appInfo.getFeedType() != null && appInfo.getSubtypeId() != null)
			appName = FeedTitles.getFeedTitle(appInfo.getFeedType(),
					appInfo.getSubtypeId());

		// Installed apps only get an analytics event. Other clicks are also stored as pending
		// installs, with clickType passed on as the package key.
		if (appInfo.isInstalled()) {
			trackInstalledAppPressed(appName, appInfo);
		} else {
			trackGoogleOrMobilecoreClick(clickType, appName, appInfo);
		}
	}

	public static void trackAppOpened(Context activity) {
		PreferenceStore prefs = new PreferenceStore(activity,
				"com.ironsource.mobilcore.discovery.GAMEO_ANALYTICS");
		long currentTime = System.currentTimeMillis();
		// A launch is reported only when more than the remote minimum interval has passed since
		// the last reported launch. With no stored time, the default of 0 makes the first launch
		// count. For example, with a 60000 ms minimum, a launch 40000 ms after the last report
		// sends nothing and keeps the old time.
		if (currentTime
				- prefs.getLong(
						"com.ironsource.mobilcore.discovery.PREF_PREVIOUS_TIME_APP_OPENED",
						0L) > RemoteConfig.getInstance()
				.getMinTimeBetweenAppOpenReport()) {
			prefs.putLong("com.ironsource.mobilcore.discovery.PREF_PREVIOUS_TIME_APP_OPENED",
					currentTime);
			AnalyticsTracker.getInstance().trackEvent("Navigation",
					"MC Discover Launched (W)");
		}
	}

	private static void trackGoogleOrMobilecoreClick(String packageName,
			String section, AppInfo appInfo) {
		AnalyticsTracker.getInstance().trackEvent("App", "App Click", section,
				null,
				buildClickParams(appInfo));

		PendingInstallTracker
				.trackAppClick(
						packageName,
						appInfo.isMobilecore() ? PendingInstallTracker.OfferType.MOBILECORE
								: PendingInstallTracker.OfferType.GOOGLE_PLAY, appInfo);
	}

	private static void trackInstalledAppPressed(String section,
			AppInfo appInfo) {
		AnalyticsTracker.getInstance().trackEvent("App",
				"Installed App Pressed", section, null,
				buildClickParams(appInfo));
	}

	/**
	 * Key 1 gets "true" or "false" from isMobilecore; when that value is null, the map is empty.
	 */
	private static Map<Integer, String> buildClickParams(AppInfo appInfo) {
		Map<Integer, String> map = new HashMap<Integer, String>();
		Boolean isMobilecore = appInfo.isMobilecore();
		if (isMobilecore != null) {
			map.put(1, String.valueOf(isMobilecore));
		}
		return map;
	}

	public static void requestInitialData() {
		UserGamesManager.getInstance().getDao()
				.countByStatus(Integer.valueOf(0), true, new Callback<Integer>() {
					@Override
					public void onResult(Integer count) {
					}
				});
	}
}
