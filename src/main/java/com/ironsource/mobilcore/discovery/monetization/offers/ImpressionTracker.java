/*
 * Reports an item's impression once the view showing it has been at least half on screen after a
 * one-second wait. track queues a delayed handler message whose what is the item's hash.
 * checkImpression then confirms the view is still attached and still tagged with that item. It
 * then either reports the item and records the hash, or waits for the next draw and queues a fresh
 * check. Hashes already reported are skipped, so each item is reported at most once per tracker.
 */
package com.ironsource.mobilcore.discovery.monetization.offers;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ironsource.hoolappapis.network.HttpRequest;
import com.ironsource.hoolappapis.network.listeners.RequestListener;
import com.ironsource.hoolappapis.objects.AppData;
import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.discovery.DiscoveryApplication;
import com.ironsource.mobilcore.discovery.analytics.ga.AnalyticsTracker;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImpressionTracker {
	private ArrayList<Integer> reportedHashes = new ArrayList<Integer>();
	private HashMap<Integer, View> pendingViews = new HashMap<Integer, View>();

	/**
	 * Built with no looper argument, so messages run on the thread that created the tracker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			checkImpression(msg.what);
		}
	};

	public void track(final AppData item, final View view) {
		int hash = item.hashCode();

		if (!reportedHashes.contains(hash)) {
			// A second track call for the same item replaces the stored view and queues another
			// check.
			pendingViews.put(hash, view);
			handler.sendEmptyMessageDelayed(hash, 1000);
		}
	}

	private void checkImpression(final int hash) {
		try {
			synchronized (pendingViews) {
				if (pendingViews.containsKey(hash)) {
					final View view = pendingViews.get(hash);
					if (view != null && view.getViewTreeObserver().isAlive() && view.getParent() != null) {
						AppData item = (AppData) view.getTag(R.string.reporting_custom_tag);
						// A recycled view may now carry another item; such a check ends without
						// reporting and leaves the entry pending.
						if (item.hashCode() == hash) {
							if (isMostlyVisible(view)) {
								if (!reportedHashes.contains(hash)) {
									reportImpression(item);
									reportedHashes.add(hash);
									pendingViews.remove(hash);
								}
							} else {
								// view isn't visible in "critical mass"
								final ViewTreeObserver observer = view.getViewTreeObserver();
								observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

									@Override
									public boolean onPreDraw() {
										try {
											observer.removeOnPreDrawListener(this);
											// Clears queued checks for this hash so only one stays
											// pending, then retries one second after the next
											// draw.
											handler.removeMessages(hash);
											handler.sendEmptyMessageDelayed(hash, 1000);
										} catch (Exception e) {
											e.printStackTrace();
										}
										return true;
									}
								});

							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	private boolean isMostlyVisible(View view) {
		Rect actualPosition = new Rect();

		boolean isVisible = view.getGlobalVisibleRect(actualPosition);
		if (isVisible) {
			long totalViewArea = view.getHeight() * view.getWidth();
			long visibleArea = actualPosition.height() * actualPosition.width();

			// For a 200x100 view (area 20000), a visible rect of 200x60 (12000) passes and one of
			// 200x40 (8000) fails; odd areas round the half down.
			return visibleArea >= totalViewArea / 2;
		} else {
			return false;
		}
	}

	public static void reportImpression(AppData item) {
		Boolean hasAppId = item.hasAppId();
		String url = item.getWebUrl();
		String omaParams = MessageFormat.format("{0}&packageName={1}", url,
				DiscoveryApplication.getAppContext().getPackageName());
		// The URL is fired only for items with an app ID and a URL, but the analytics event below
		// is sent for every item, with dimension 1 set to "true" or "false".
		if (hasAppId && !TextUtils.isEmpty(url)) {
			fireUrl(omaParams);
		}

		Map<Integer, String> customDimensions = new HashMap<>();
		customDimensions.put(1, hasAppId.toString());

		AnalyticsTracker.getInstance().trackEvent("App", "App Impression", null, null, customDimensions, true);
	}

	public static void fireUrl(String url) {
		new HttpRequest(true, url, null, new RequestListener() {

			@Override
			public final void onStart() {

			}

			@Override
			public final void onError(String error) {

			}
		}).execute();
	}

}
