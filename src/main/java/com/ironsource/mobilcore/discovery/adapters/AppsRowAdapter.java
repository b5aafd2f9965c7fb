/*
 * Shows apps as grid rows, where each list row holds up to the column count of app cards laid side
 * by side with equal weight. addApps appends rows built from a loaded result group, and its first
 * call drops whatever rows were there, such as those from addPlaceholderRows. getView inflates a
 * row layout once and keeps an AppsRowHolder in its tag. The holder binds each card to one app,
 * picks an image loader by whether the row was shown before, and registers the card with this
 * adapter's ImpressionTracker.
 */
package com.ironsource.mobilcore.discovery.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ironsource.hoolappapis.objects.AppDetails;
import com.ironsource.hoolappapis.objects.ResultGroup;
import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.discovery.adapters.objects.ArrayItem;
import com.ironsource.mobilcore.discovery.monetization.offers.ImpressionTracker;
import com.ironsource.mobilcore.discovery.ui.views.AppItemView;
import com.ironsource.mobilcore.discovery.utils.AppInfo;

import java.util.ArrayList;

public class AppsRowAdapter extends GridAdapter {

	private ImpressionTracker adManager;
	/**
	 * False until the first addApps call; loadIfEmpty clears items only while it is still false.
	 */
	private boolean initialized;

	public AppsRowAdapter(Activity activity, int columns, int rows, int cardHeight, int cardWidth) {
		super(activity, columns, rows, cardHeight, cardWidth, R.dimen.infiniteAppListAdapter_desiredItemWidth);
		initialized = false;
		adManager = new ImpressionTracker();
	}
	
	public void addApps(ResultGroup<?> loadedApps) {
		if (!initialized) {
			initialized = true;
			items.clear();
		}
		// Each ArrayItem built by chunk is one row with the APPS_ROW view type, using this.columns
		// as the row width.
		ArrayList<ArrayItem<AppDetails>> list = this.chunk(loadedApps.getItems(), this.columns, RowType.APPS_ROW.ordinal());
		items.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * Adds empty placeholder rows.
	 */
	public void addPlaceholderRows(int placeHolders) {
		for (int i = 0; i < placeHolders; i++) {
			// A row made with only a view type; bindItem leaves its cards untouched whenever
			// getItems returns null.
			items.add(new ArrayItem<AppDetails>(RowType.APPS_ROW.ordinal()));
		}
		notifyDataSetChanged();
	}
	
	public void loadIfEmpty() {
		if (!initialized) {
			clearItems();
		}
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		ArrayItem item = (ArrayItem) items.get(pos);
		AppsRowHolder holder;
		// A recycled row already carries its holder and card views, so only a new row is inflated
		// and filled with cards.
		if (v == null) {
			v = inflater.inflate(R.layout.list_item_apps_row, parent, false);
			holder = new AppsRowHolder();
			holder.bindView(v);
			v.setTag(holder);
		} else {
			holder = (AppsRowHolder) v.getTag();
		}
		holder.bindItem(item);
		return v;
	}
	
	@Override
	public int getViewTypeCount() {
		return RowType.values().length;
	}

	@Override
	public void onChanged() {
		notifyDataSetChanged();
	}
	
	private class AppsRowHolder extends AdapterViewHolder {

		private ArrayList<AppItemView> cardViews;
		
		@Override
		public void bindView(View v) {
			final Activity activity = activityRef.get();
			if (activity != null) {
				cardViews = new ArrayList<AppItemView>();
				// Creates columns cards with zero width and weight 1 so they share the row width
				// equally; if the activity is gone, no cards are made.
				for (int j = 0; j < columns; j++) {
					AppItemView appItemView = new AppItemView(activity, itemWidth);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, itemHeight, 1);
					appItemView.setLayoutParams(params);
					((LinearLayout) v).addView(appItemView);
					cardViews.add(appItemView);
				}
			}
		}

		@Override
		public void bindItem(AdapterItem item) {
			@SuppressWarnings("unchecked")
			AppDetails[] apps = ((ArrayItem<AppDetails>)item).getItems();
			if (apps != null) {
				// remember which items have already been shown
				int hashCode = item.hashCode();
				final boolean needsFetching;
				// The first time a row's hash is seen it is recorded and its cards load through
				// cachedImageLoader; later binds of an item with the same hash use imageLoader.
				if (!shownItemHashes.contains(hashCode)) {
					shownItemHashes.add(Integer.valueOf(hashCode));
					needsFetching = true;
				} else {
					needsFetching = false;
				}
				for (int i = 0; i < cardViews.size(); i++) {
					AppItemView appItemView = cardViews.get(i);
					// Cards beyond the row's apps are unbound: with 4 cards and 2 apps, cards 0
					// and 1 are bound and cards 2 and 3 are cleared.
					if (i < apps.length) {
						AppDetails app = apps[i];
						AppInfo info = new AppInfo();
						info.setHasAppId(app.hasAppId());
						appItemView.bind(app, (needsFetching ? cachedImageLoader : imageLoader), info);
						appItemView.setTag(R.string.reporting_custom_tag, app);
						// Tags the card with its app under the reporting key and hands both to the
						// impression tracker.
						adManager.track(app, appItemView);
					} else {
						appItemView.unbind();
					}
				}
			}
		}
	}

	public enum RowType {
		APPS_ROW,
	}

}
