/*
 * Resolves display titles for feeds and charts. A feed id is parsed as an integer and looked up in
 * the DataManager app data as a category or a label. A chart label's numeric name is mapped to a
 * localized string when it is a known one.
 */
package com.ironsource.mobilcore.discovery.utils;

import com.ironsource.hoolappapis.datamanager.DataManager;
import com.ironsource.hoolappapis.objects.Label;
import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.discovery.DiscoveryApplication;
import com.ironsource.mobilcore.discovery.feed.FeedType;

public class FeedTitles {
	
	public enum AppType {
		GAMES(2), APPLICATIONS(3), ALL(null);
		
		private Integer value;
		AppType(Integer value) {
			this.value = value;
		}
		
		public final Integer getValue() {
			return value;
		}

		/**
		 * ALL holds null and so matches any value; GAMES matches only 2.
		 */
		public final boolean matches(int value) {
			return this.value==null ? true : this.value==value;
		}
	}
	
	public static String getFeedTitle(FeedType feedType, String id) {
		
		String title = "";
		// id must be numeric or NumberFormatException is thrown, and the lookup must return at
		// least one element. Other feed types give an empty string.
		int value = Integer.parseInt(id);
		switch (feedType) {
		case CATEGORY_APPS:
			title = DataManager.getInstance().getAppData().getCategories(value)[0].getCategoryName();
			break;
							
		case CHART_APPS:
			title = DataManager.getInstance().getAppData().getLabels(value)[0].getText();
			break;			
			
		default:
			break;
		}
		
		return title;
	}
	
	public static String getChartName(Label label) {

		Integer stringResId = null;

		// The label name must parse as an integer. For example, name 6 gives the top free games
		// string, while 3 falls back to the label's own text.
		switch (Integer.valueOf(label.getName())) {
		case 1:
			stringResId = R.string.infinityAppGrid_chartName_topPaidApps;
			break;
		case 2:
			stringResId = R.string.infinityAppGrid_chartName_topFreeApps;
			break;
		case 6:
			stringResId = R.string.infinityAppGrid_chartName_topFreeGames;
			break;
		case 7:
			stringResId = R.string.infinityAppGrid_chartName_topPaidGames;
			break;
		default:
			break;
		}

		return stringResId != null ? DiscoveryApplication.getAppContext().getString(stringResId.intValue()) : label.getText();
	}
}
