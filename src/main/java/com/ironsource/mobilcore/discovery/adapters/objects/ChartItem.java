/*
 * Turns a chart into a list row that opens the charts app feed for a list of app holder ids and a
 * numeric chart sub type.
 */
package com.ironsource.mobilcore.discovery.adapters.objects;

import android.content.Intent;

import com.ironsource.hoolappapis.objects.Label;
import com.ironsource.hoolappapis.objects.ResultGroup;
import com.ironsource.mobilcore.discovery.DiscoveryApplication;
import com.ironsource.mobilcore.discovery.feed.FeedType;
import com.ironsource.mobilcore.discovery.ui.activities.ChartsInfiniteAppsActivity;
import com.ironsource.mobilcore.discovery.utils.AndroidUtils;

public class ChartItem extends AppListItem<Label> {

	private Integer[] appIds;
	private int chartSubType;

	public ChartItem(String title, ResultGroup<Label> app, int viewType,
			int chartSubType, Integer... appIds) {
		super(title, app, viewType);
		this.chartSubType = chartSubType;
		this.appIds = appIds;
	}

	@Override
	public Intent createIntent() {
		Intent i = new Intent(DiscoveryApplication.getAppContext(),
				ChartsInfiniteAppsActivity.class);
		i.putExtra("com.ironsource.mobilcore.discovery.EXTRA_ACTIONBAR_TITLE", getTitle());
		i.putExtra("com.ironsource.mobilcore.discovery.EXTRA_APP_HOLDER_IDS",
				AndroidUtils.toIntArray(appIds));
		// The sub type travels as a String, the same value getSubtypeId reports; for example,
		// chartSubType 3 becomes "3".
		i.putExtra("com.ironsource.mobilcore.discovery.EXTRA_SUBSCRIPTION_SUB_TYPE", getSubtypeId());

		return i;
	}
	
	@Override
    public String getClickEventName() {
        return "Chart Click";
    }

	@Override
	public FeedType getFeedType() {
		return FeedType.CHART_APPS;
	}

	@Override
	public String getSubtypeId() {
		return String.valueOf(chartSubType);
	}

	@Override
	public String getTypeName() {
		return "Chart";
	}
}
