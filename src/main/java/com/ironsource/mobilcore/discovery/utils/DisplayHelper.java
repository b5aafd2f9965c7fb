/*
 * Provides the screen width, Universal Image Loader display options with memory and disk caching,
 * and resized-image URLs built from templates held in RemoteConfig.
 */
package com.ironsource.mobilcore.discovery.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.ironsource.mobilcore.discovery.config.RemoteConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.MessageFormat;

public class DisplayHelper {

	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static DisplayImageOptions.Builder buildDisplayOptions(Integer failImage) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
		if (failImage != null) {
			// One drawable serves for the loading, empty-URI and failure states. With null, no
			// placeholder is set.
			builder.showImageOnLoading(failImage).showImageForEmptyUri(failImage).showImageOnFail(failImage);
		}

		return builder;
	}

	public static String formatWithTwoValues(String urlToFormat, int width, int height) {
		// Width and height are passed as strings so MessageFormat does not add locale grouping,
		// which would turn 1080 into 1,080. The template gets the url as {0}, the width as {1} and
		// the height as {2}.
		String formattedUrl = MessageFormat.format(RemoteConfig.getInstance().getResizerUrlWidthHeightTemplate(), urlToFormat,
				String.valueOf(width), String.valueOf(height));
		return formattedUrl;
	}

	public static String formatWithOneValue(String urlToFormat, int width) {
		String formattedUrl = MessageFormat.format(RemoteConfig.getInstance().getResizerUrlWidthTemplate(), urlToFormat,
				String.valueOf(width));
		return formattedUrl;
	}
}
