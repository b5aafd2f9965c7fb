/*
 * Base for list rows that open a feed of apps. It holds a title and an optional ResultGroup, and
 * subclasses supply the feed type, the names used for analytics and the Intent opened on click.
 * isAppMissing is true when the group passed in was null.
 */
package com.ironsource.mobilcore.discovery.adapters.objects;

import android.content.Intent;

import com.ironsource.hoolappapis.objects.BaseItem;
import com.ironsource.hoolappapis.objects.ResultGroup;
import com.ironsource.mobilcore.discovery.adapters.AdapterItem;
import com.ironsource.mobilcore.discovery.feed.FeedType;

public abstract class AppListItem<K extends BaseItem> extends AdapterItem {

	private String title;
	private ResultGroup<K> app;

	public AppListItem(String title, ResultGroup<K> app, int viewType) {
		super(viewType);
		this.title = title;
		this.app = app;
	}

	public boolean isAppMissing() {
		return app == null;
	}

	public String getTitle() {
		return title;
	}

	public ResultGroup<K> getApp() {
		return app;
	}

	public abstract FeedType getFeedType();

	public abstract String getTypeName();

	public abstract String getSubtypeId();
	
	public abstract String getClickEventName();

	public abstract Intent createIntent();
}
