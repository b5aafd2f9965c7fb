/*
 * Opens an app for the user by package name. If the app is installed it is launched; if not, it
 * goes to an offer URL through MonetizableAppsFeed or to the Play Store details page, and the
 * click is then recorded. openAppTracked makes this choice and fills the AppInfo with whether the
 * app is installed and whether a URL was given, then hands it to AppAnalytics.
 */
package com.ironsource.mobilcore.discovery.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ironsource.mobilcore.ErrorReporter;
import com.ironsource.mobilcore.ReportEnums;
import com.ironsource.mobilcore.discovery.analytics.AppAnalytics;
import com.ironsource.mobilcore.discovery.monetization.offers.MonetizableAppsFeed;

public class AppLauncher {
	@SuppressWarnings("deprecation")
	public static void openInPlayStore(Context context, String playUrl) {
		// If the Play Store package is absent, nothing happens and no error is reported.
		if (PackageUtils.isPackageInstalled(context, "com.android.vending")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playUrl));
				intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
				if (!(context instanceof Activity)) {
					// Starting an activity from a context that is not an Activity needs a new
					// task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			} catch (Exception e) {
				// Any exception from building or starting the intent is reported rather than
				// rethrown.
				ErrorReporter.create(ReportEnums.ReportType.REPORT_TYPE_ERROR).setException(e, "Failed to open app in google play with play url: " + playUrl)
						.send();
			}
		}
	}

	public static void openPlayStoreUrl(Context context, String pkg) {
		String playUrl = "market://details?id=" + pkg;
		openInPlayStore(context, playUrl);
	}
	
	public static void launchApp(Context context, String pkg) {
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkg);
		// Packages without a launcher activity give null and are skipped silently.
		if (launchIntent != null) {
			context.startActivity(launchIntent);
		}
	}

	public static void openApp(Activity activity, String pkg, String url) {
		openAppTracked(activity, pkg, url, null);
	}
	
	public static void openAppTracked(Activity activity, String pkg, String url, AppInfo info) {
		if (info == null) {
			info = new AppInfo();
		}
		
		boolean isInstalled = PackageUtils.isPackageInstalled(activity, pkg);
		info.setInstalled(isInstalled);
		
		boolean hasUrl = !TextUtils.isEmpty(url);
		info.setHasUrl(Boolean.valueOf(hasUrl));
		
		// An installed app is launched even when a URL is present. The Play Store is used only
		// when the URL is null or empty.
		if (isInstalled) {
			launchApp(activity, pkg);
		}
		else if (hasUrl){
			MonetizableAppsFeed.getInstance().openOffer(activity, pkg, url);
		}
		else {
			openPlayStoreUrl(activity, pkg);
		}
		
		// The click is tracked on every branch, even when launching or opening did nothing.
		AppAnalytics.trackClick(pkg, info);
	}
}
