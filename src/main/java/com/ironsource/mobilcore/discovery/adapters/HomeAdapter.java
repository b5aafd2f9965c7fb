/*
 * Adapts the home screen's card list, made of chart and category cards that each hold a row of app
 * cards, plus separator rows. The adapter takes its items from the shared HomeDataLoader,
 * configured in the constructor. Each loader callback swaps in or appends items, refreshes the
 * list and reports to the CardListener.Callback given by the caller. refresh and loadMore are
 * forwarded to the loader. Cards are built by CategoryCardHolder, which binds app cards, records
 * first-time display by item hash to pick an image loader, and opens the card's own screen from
 * its more layout.
 */
package com.ironsource.mobilcore.discovery.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ironsource.hoolappapis.objects.AppDetails;
import com.ironsource.hoolappapis.objects.BaseItem;
import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.discovery.adapters.objects.AppListItem;
import com.ironsource.mobilcore.discovery.analytics.ga.AnalyticsTracker;
import com.ironsource.mobilcore.discovery.interfaces.CardListener;
import com.ironsource.mobilcore.discovery.monetization.offers.ImpressionTracker;
import com.ironsource.mobilcore.discovery.ui.views.AppItemView;
import com.ironsource.mobilcore.discovery.utils.AppInfo;

import java.util.ArrayList;

public class HomeAdapter extends GridAdapter implements CardListener {

	private int				chartId;
	private HomeDataLoader	dataLoader;
	private ImpressionTracker adManager;
	/**
	 * Receives load state changes; its methods are called only from the loader callbacks set up in
	 * initLoader.
	 */
	private CardListener.Callback listener;

	public HomeAdapter(Activity activity, int chartId, int columns, int rows, int cardHeight, int cardWidth, CardListener.Callback listener) {
		super(activity, columns, rows, cardHeight, cardWidth, R.dimen.homeAdapter_desiredItemWidth);
		this.chartId = chartId;
		this.listener = listener;
		adManager = new ImpressionTracker();
		initLoader();
	}
	
	public void refresh() {
		dataLoader.refresh();		
	}
	
	public void loadMore() {
		dataLoader.loadMore();
	}
	
	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		AdapterItem item = items.get(pos);
		// A view is reused only if it already holds a holder in its tag; otherwise the holder and
		// layout are chosen by the item's view type, with CHART and CATEGORY both using
		// CategoryCardHolder and the same card layout.
		AdapterViewHolder holder = v == null ? null : (AdapterViewHolder) v.getTag();
		if (holder == null) {
			final int viewType = item.getViewType();
			if (viewType == CardType.CATEGORY.ordinal()) {
				holder = new CategoryCardHolder();
				v = inflater.inflate(R.layout.list_item_apps_container_card, parent, false);
			} else if (viewType == CardType.CHART.ordinal()) {
				holder = new CategoryCardHolder();
				v = inflater.inflate(R.layout.list_item_apps_container_card, parent, false);
			} else if (viewType == CardType.SEPARATOR.ordinal()) {
				holder = ListItems.newSeparatorHolder();
				v = inflater.inflate(R.layout.list_item_separator, parent, false);
			}
			holder.bindView(v);
			v.setTag(holder);
		}
		holder.bindItem(item);
		return v;
	}

	@Override
	public int getViewTypeCount() {
		return CardType.values().length;
	}
	
	private void initLoader() {
		// The loader is a process-wide singleton, so configuring it replaces the callback of any
		// earlier adapter. configure takes (listType, limit, callback), so columns is passed as
		// the loader's listType and chartId as its limit.
		dataLoader = HomeDataLoader.getInstance();
		dataLoader.configure(columns, chartId, new HomeDataLoader.Callback() {
			@Override
			public void onChartsLoaded(ArrayList<AdapterItem> items) {
				// Replaces the item list with the loader's list; the loader passes a fresh list
				// here, so later appends by onMoreCardsLoaded do not touch the loader's own lists.
				HomeAdapter.this.items = items;
				notifyDataSetChanged();
			}

			@Override
			public void onCategoriesLoaded(ArrayList<AdapterItem> items) {
				HomeAdapter.this.items = items;
				notifyDataSetChanged();
				listener.onLoadFinished();
			}
			
			@Override
			public void onError() {
				// On a load failure the list is emptied before the listener hears of it.
				clearItems();
				listener.onError();
			}

			@Override
			public void onMoreCardsLoaded(ArrayList<AdapterItem> items) {
				// Appends a further page of category cards to whichever list was last assigned.
				HomeAdapter.this.items.addAll(items);
				notifyDataSetChanged();
				listener.onIdle();
			}

			@Override
			public void onLoadMoreStarted() {
				// The loader calls this after rolling back a failed further page, and the
				// listener's onFailed reports it.
				listener.onFailed();
			}
			
			@Override
			public void onLoadMoreFailed() {
				// Called when no category ids are left to request; the listener is told that load
				// more is disabled.
				listener.onLoadMoreDisabled();
			}
		});
	}

	@Override
	public void onChanged() {
		notifyDataSetChanged();
	}
	
	private class CategoryCardHolder<K extends BaseItem> extends AdapterViewHolder {

		private final int	columnCount	= 1;
		private View		moreLayout;
		private TextView	titleView;
		private TableLayout	tableLayout;
		private ArrayList<AppItemView> cardViews;
		/**
		 * The item last bound; the more-layout click reads it, so a recycled card opens the screen
		 * for its current item.
		 */
		private AppListItem<K> item;
		private int rowCount;

		@Override
		public void bindView(View v) {
			moreLayout = v.findViewById(R.id.cardListItem_moreLayout);
			titleView = (TextView) v.findViewById(R.id.cardListItem_title);
			tableLayout = (TableLayout) v.findViewById(R.id.cardListItem_tablelayout);
			
			moreLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Activity activity = activityRef.get();
					// The click does nothing once activityRef yields no activity.
					if (activity != null) {
						activity.startActivity(item.createIntent());
						AnalyticsTracker.getInstance().trackEvent("Navigation", item.getClickEventName(), item.getTitle());
					}
				}
			});
			
			final Activity activity = activityRef.get();
			if (activity != null) {
				cardViews = new ArrayList<AppItemView>();
				TableRow row = new TableRow(activity);
				// One table row of columns cards is built, each with zero width and weight 1 so
				// they share the row width.
				rowCount = 1;
				for(int i = 0; i < rowCount; i++){
					for(int j = 0; j < columns; j++){
						AppItemView appItemView = new AppItemView(activity, itemWidth);
						TableRow.LayoutParams params = new TableRow.LayoutParams(0, itemHeight, 1);
						appItemView.setLayoutParams(params);
						row.addView(appItemView);
						cardViews.add(appItemView);
					}
					tableLayout.addView(row);
					row = new TableRow(activity);
				}
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void bindItem(AdapterItem listItem) {
			// remember which items have already been shown
			int hashCode = listItem.hashCode();
			final boolean needsFetching;
			// A first-seen hash is recorded and its cards use cachedImageLoader; any later bind of
			// an item with the same hash uses imageLoader.
			if (!shownItemHashes.contains(hashCode)) {
				shownItemHashes.add(Integer.valueOf(hashCode));
				needsFetching = true;
			} else {
				needsFetching = false;
			}
			this.item = (AppListItem<K>) listItem;
			titleView.setText(item.getTitle());
			
			// When isAppMissing is true, no card is bound or unbound here, so the cards keep their
			// previous content.
			if (!item.isAppMissing()) {
				AppDetails[] apps = item.getApp().getItems();
				for (int i = 0; i < cardViews.size(); i++) {
					AppItemView appItemView = cardViews.get(i);
					if (i < apps.length) {
						AppDetails app = apps[i];
						// Position is the index of the first item in items equal to listItem,
						// found by a linear search, so it is -1 if the item is no longer in the
						// list.
						final AppInfo info = new AppInfo().setPosition(items.indexOf(listItem))
								.setTypeName(item.getTypeName())
								.setFeedType(item.getFeedType())
								.setSubtypeId(item.getSubtypeId());
						appItemView.bind(app, (needsFetching ? cachedImageLoader : imageLoader), info);
						appItemView.setTag(R.string.reporting_custom_tag, app);
						adManager.track(app, appItemView);
					} else {
						// Cards past the end of the apps array are cleared.
						appItemView.unbind();
					}
				}
			}	
		}
	}

	enum CardType {
		CHART, CATEGORY, SEPARATOR
	}

}
