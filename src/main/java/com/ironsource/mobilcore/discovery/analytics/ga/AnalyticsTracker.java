/*
 * Wraps a Google Analytics Tracker in a lazily created singleton that sends screen views and
 * events. init stores the context, tracking id and app version, then calls start() from
 * StatefulComponent, which runs initialize once to build the Tracker and mark the component READY.
 * Every hit gets custom dimension 2 set to the app version and dimension 3 set to the application
 * package name. The sending methods catch and drop any exception, so a hit sent before init, while
 * tracker is still null, is lost and no error reaches the caller.
 */
package com.ironsource.mobilcore.discovery.analytics.ga;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ironsource.mobilcore.discovery.DiscoveryApplication;
import com.ironsource.mobilcore.discovery.base.StatefulComponent;
import com.ironsource.mobilcore.discovery.utils.DiscoveryLog;

import java.util.Map;

public class AnalyticsTracker
		extends StatefulComponent {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static AnalyticsTracker				instance;

	private Context								context;
	private String								trackingId;
	private String								appVersion;
	/**
	 * Null until initialize runs, and replaced each time createTracker runs.
	 */
	private Tracker								tracker;

	/**
	 * Synchronized so that two threads calling this for the first time at once still get a single
	 * instance.
	 */
	public static synchronized AnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new AnalyticsTracker();
		}

		return instance;
	}

	private AnalyticsTracker() {
	}

	@Override
	protected void initialize() {
		createTracker();
		// The local dispatch period is set to 0 only when logging for flag 64 is enabled.
		if (DiscoveryLog.isLoggable(getLogFlag())) {
			configureTracker(context, 0);
		}

		setState(State.READY);
	}

	@Override
	protected int getLogFlag() {
		return 64;
	}

	/**
	 * The fields must be set before start(), because initialize reads context and trackingId to
	 * build the tracker. start only runs initialize while the state is NOT_INIT, so a second init
	 * call updates the fields but does not rebuild the tracker.
	 */
	public void init(Context context, String trackingId, String appVersion) {
		this.context = context;
		this.trackingId = trackingId;
		this.appVersion = appVersion;
		start();
	}

	public void setTrackingId(String trackingId) {
		// equals is called on the argument, so trackingId must not be null. An unchanged id keeps
		// the current tracker and skips flushing local hits.
		if (!trackingId.equals(this.trackingId)) {
			this.trackingId = trackingId;
			createTracker();
		}
	}

	public void configureTracker(Context context, int dispatchPeriod) {
		GoogleAnalytics.getInstance(context).setLocalDispatchPeriod(dispatchPeriod);
	}

	public void trackScreen(String screenName) {
		try {
			if (DiscoveryLog.isLoggable(getLogFlag())) {
				DiscoveryLog.log("screenName:" + screenName);
			}
			// The screen name is set on the shared tracker rather than on the hit, so it stays set
			// for later hits.
			tracker.setScreenName(screenName);
			tracker.enableAdvertisingIdCollection(true);
			tracker.send((new HitBuilders.ScreenViewBuilder()
			                  .setCustomDimension(2, appVersion)
			                  .setCustomDimension(3, DiscoveryApplication.getAppContext().getPackageName())
			                  .build()));
		} catch (Exception ignore) {
		}
	}

	/**
	 * Each shorter overload passes null for the missing label, value and map and false for
	 * non-interaction.
	 */
	public void trackEvent(String category, String action) {
		trackEvent(category, action, null);
	}

	public void trackEvent(String category, String action, String label) {
		trackEvent(category, action, label, null);
	}

	public void trackEvent(String category, String action, String label, Long value) {
		trackEvent(category, action, label, value, null, false);
	}

	public void trackEvent(String category, String action, String label, Long value,
	                              Map<Integer, String> customDimensionsMap) {
		trackEvent(category, action, label, value, customDimensionsMap, false);
	}

	public void trackEvent(String category, String action, String label, Long value,
	                              Map<Integer, String> customDimensionsMap, boolean isNonInteractive) {
		try {
			if (DiscoveryLog.isLoggable(getLogFlag())) {
				// The log text lists only entries with non-empty values, e.g. a map {1:"yes"} logs
				// "# is_monetizable:yes ".
				String stringDimesionsMap = "";
				if (customDimensionsMap != null) {
					for (Integer key : customDimensionsMap.keySet()) {
						if (!TextUtils.isEmpty(customDimensionsMap.get(key))) {
							stringDimesionsMap += "# " + getDimensionName(key) + ":"
							                      + customDimensionsMap.get(key) + " ";
						}
					}
				}
				DiscoveryLog.log("category:" + category + " , action:" + action + " , label:" + label + " , value:" + value
				                 + ", customDimensionsMap: " + stringDimesionsMap
				                 + " , isNonInteraction = " + isNonInteractive);
			}
			HitBuilders.EventBuilder trackMap = new HitBuilders.EventBuilder().setCategory(category).setAction(action);

			// Entries with null or empty values are skipped, so they never clear a dimension.
			if (customDimensionsMap != null) {
				for (Integer key : customDimensionsMap.keySet()) {
					String pairVal = customDimensionsMap.get(key);
					if (!TextUtils.isEmpty(pairVal)) {
						trackMap.setCustomDimension(key, pairVal);
					}
				}
			}

			// These are set after the caller's map, so a caller value for index 2 or 3 is
			// overwritten.
			trackMap.setCustomDimension(2, appVersion);

			trackMap.setCustomDimension(3, DiscoveryApplication.getAppContext().getPackageName());

			// A null or empty label is left out of the hit.
			if (!TextUtils.isEmpty(label)) {
				trackMap.setLabel(label);
			}

			if (value != null) {
				trackMap.setValue(value);
			}

			if (isNonInteractive) {
				trackMap.setNonInteraction(true);
			}

			tracker.send((trackMap.build()));
		} catch (Exception ignore) {
		}
	}

	/**
	 * Pending local hits are dispatched before the old tracker is replaced. The session timeout of
	 * 300 is in seconds, as the Analytics API defines it.
	 */
	private void createTracker() {
		GoogleAnalytics rep = GoogleAnalytics.getInstance(context);
		rep.dispatchLocalHits();
		tracker = rep.newTracker(trackingId);
		tracker.setSessionTimeout(300L);
		tracker.enableAdvertisingIdCollection(true);
	}

	/**
	 * Used only for log text: key 1 maps to a name, and every other key maps to "unknown".
	 */
	private String getDimensionName(Integer key) {
		String dimensionName;
		switch (key) {
			case 1:
				dimensionName = "is_monetizable";
				break;
			default:
				dimensionName = "unknown";
		}
		return dimensionName;
	}

}
