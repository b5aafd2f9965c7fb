/*
 * Builds the home list for HomeAdapter in two sections that load independently: chart cards
 * fetched by chart id, and category cards fetched for the user's stored category ids. configure
 * must run first, since it sets the callback and the initial list. refresh then either re-sends
 * what is loaded or resets and refetches both sections. onSectionLoaded waits for both flags and
 * sends one combined list with separators, whatever order the sections finish in. loadMore pages
 * through the remaining category ids by categoryIndex, guarded by loadingMore so only one page is
 * requested at a time.
 */
package com.ironsource.mobilcore.discovery.adapters;

import android.util.Log;

import com.ironsource.hoolappapis.callbacks.ResultCallback;
import com.ironsource.hoolappapis.datamanager.DataManager;
import com.ironsource.hoolappapis.objects.Category;
import com.ironsource.hoolappapis.objects.Label;
import com.ironsource.hoolappapis.objects.ResultGroup;
import com.ironsource.hoolappapis.objects.ThumbnailItem;
import com.ironsource.hoolappapis.objects.mapping.enums.PriceFilter;
import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.discovery.DiscoveryApplication;
import com.ironsource.mobilcore.discovery.adapters.objects.CategoryItem;
import com.ironsource.mobilcore.discovery.adapters.objects.ChartItem;
import com.ironsource.mobilcore.discovery.data.RecordStore;
import com.ironsource.mobilcore.discovery.data.UserGamesManager;
import com.ironsource.mobilcore.discovery.monetization.offers.McCache;
import com.ironsource.mobilcore.discovery.utils.DiscoveryLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeDataLoader {

	/**
	 * Lazily created by getInstance and kept in a static field, so its state carries over from one
	 * adapter to the next.
	 */
	private static HomeDataLoader	instance;
	private McCache					cache;
	
	/**
	 * categoriesLoaded and chartsLoaded gate onSectionLoaded; appsLoaded makes the local category
	 * cards join the initial list once per configure.
	 */
	private boolean					categoriesLoaded, appsLoaded;
	/**
	 * Chart ids requested by fetchCharts; their count is also subtracted from the first page of
	 * categories.
	 */
	private Integer[] chartIds;
	private ArrayList<AdapterItem> chartCards, categoryCards;
	/**
	 * Initial list built by configure: chart cards with no data, then, on the first page, the
	 * locally known user categories.
	 */
	private ArrayList<AdapterItem> items;

	private ArrayList<String>		categoryIds;
	private Callback	 callback;
	/**
	 * listChanged is true when configure got a larger listType than before, which forces refresh
	 * to refetch; loadingMore blocks a second page request until the current one ends.
	 */
	private boolean loadingMore, chartsLoaded, listChanged;
	/**
	 * categoryIndex is the next position to read in categoryIds; each loaded batch advances it,
	 * and a failed further page moves it back.
	 */
	private int categoryIndex, listType, limit;
	
	public static HomeDataLoader getInstance() {
		if (instance == null) {
			instance = new HomeDataLoader();
		}
		return instance;
	}
	
	private HomeDataLoader() {
		if (DiscoveryLog.isLoggable(Log.VERBOSE))
			DiscoveryLog.logCall();
		chartCards = new ArrayList<AdapterItem>();
		categoryCards = new ArrayList<AdapterItem>();
		chartIds = new Integer[] { 2, 6 };
		
		cache = new McCache();
		clearCache();
	}
	
	public void configure(int listType, int limit, Callback callback) {
		// Example: a listType of 3 after 2 sets listChanged, while 2 after 3 clears it; on the
		// first call the previous value is 0.
		this.listChanged = listType > this.listType;
		this.listType = listType;
		this.limit = limit;
		this.callback = callback;
		loadChartCards();
	}
	
	public void refresh() {
		if (DiscoveryLog.isLoggable(Log.VERBOSE))
			DiscoveryLog.logCall();
		// With charts already loaded and the list type unchanged, nothing is refetched;
		// onSectionLoaded(true) re-sends the combined list if categories are loaded too.
		if (chartsLoaded && !listChanged) {
			onSectionLoaded(true);
		} else {
			resetState();
		}
		// After resetState this flag is false, so the rewind applies only when nothing was
		// refetched: with 4 first-page category cards and categoryIndex at 10, the next loadMore
		// starts again from index 4.
		if (categoriesLoaded) {
			categoryIndex = categoryCards.size();
		}
		
	}

	
	private void resetState() {
		// Clears both sections and starts both fetches; each one completes through
		// onSectionLoaded.
		chartsLoaded = false;
		categoriesLoaded = false;
		categoryIndex = 0;
		loadingMore = false;
		chartCards.clear();
		categoryCards.clear();
		fetchCharts();
		fetchCategoryIds();
	}
	
	
	public void loadMore() {
		if (DiscoveryLog.isLoggable(Log.VERBOSE)) {
			DiscoveryLog.log("mIsProcessingNextPageRequest:" + loadingMore);
		}
		if (!loadingMore) {
			// A page of home_maxCardsPerPage ids is requested; loadingMore is cleared only when
			// that page ends in appendCategories, rollbackIndex or the no-more-ids branch.
			loadingMore = true;
			final int loadingCount = DiscoveryApplication.getAppContext().getResources().getInteger(R.integer.home_maxCardsPerPage);
			loadPage(loadingCount, false);
		} else {
			if (DiscoveryLog.isLoggable(Log.VERBOSE)) {
				DiscoveryLog.log("already processing load more request. skip");
			}
		}
	}
	
	
	public ThumbnailItem getCacheData(){
		return cache.poll();
	}
	
	public boolean hasCache(){
		return cache.hasItems();
	}
	
	public void clearCache(){
		cache.clear();
	}
	
	private void loadChartCards() {
		// appsLoaded is cleared so the next first page adds the local user categories to this new
		// list again.
		appsLoaded = false;
		items = new ArrayList<AdapterItem>();
		addTopFreeAppsChart(items, null);
		addTopFreeGamesChart(items, null);
	}
	
	/**
	 * Main flow work steps: 1. fetch charts - top free apps top free games 2.
	 * fetch user interest categories 3. load page - number of categories
	 * (controlled by counts) 4. bind adapter data
	 **/

	private void fetchCharts() {
		// Requests items for both chart ids with the configured limit and listType and the fields
		// from getFields.
		DataManager.getInstance().fetchBadgeItems(limit, listType, chartIds, getFields(), new ResultCallback<List<ResultGroup<Label>>>() {
			@Override
			public void onResult(List<ResultGroup<Label>> data, HashMap input) {
				if (DiscoveryLog.isLoggable(Log.VERBOSE))
					DiscoveryLog.logCall();
				for (final ResultGroup<Label> chartData : data) {
					// The group's entity name is parsed as the chart id; ids other than 2 and 6
					// add no card, and a non-numeric name makes Integer.valueOf throw.
					int chartId = Integer.valueOf(chartData.getEntity().getName());
					switch (chartId) {
						case 2:
							addTopFreeAppsChart(chartCards, chartData);
							break;
						case 6:
							addTopFreeGamesChart(chartCards, chartData);
							break;
					}
				}
				// Charts count as loaded even when the result added no chart card; onSectionLoaded
				// then leaves out the chart section.
				onSectionLoaded(true);
			}

			@Override
			public void onStart() {
				if (DiscoveryLog.isLoggable(Log.VERBOSE)) {
					DiscoveryLog.log("error loading charts");
				}
				// This callback's onStart goes to onLoadError, which makes the adapter clear its
				// items.
				onLoadError();
			}
		});
	}
	
	private void addTopFreeAppsChart(ArrayList<AdapterItem> items, ResultGroup<Label> chartData) {
		items.add(new ChartItem(DiscoveryApplication.getAppContext().getString(R.string.home_chartCard_topFreeApps), chartData, HomeAdapter.CardType.CHART.ordinal(), 2, 2, 1));
	}
	
	private void addTopFreeGamesChart(ArrayList<AdapterItem> items, ResultGroup<Label> data) {
		items.add(new ChartItem(DiscoveryApplication.getAppContext().getString(R.string.home_chartCard_topFreeGames), data, HomeAdapter.CardType.CHART.ordinal(), 6, 6, 7));
	}

	private void fetchCategoryIds() {
		if (DiscoveryLog.isLoggable(Log.VERBOSE))
			DiscoveryLog.logCall();
		UserGamesManager.getInstance().getDao().loadCategoryIds(0, new RecordStore.ListCallback<String>() {
			@Override
			public void deliver(ArrayList<String> data) {
				categoryIds = data;
				// The first page leaves room for the chart cards: with a page size of 8 and two
				// chart ids it requests up to 6 categories.
				final int loadingCount = DiscoveryApplication.getAppContext().getResources().getInteger(R.integer.home_maxCardsPerPage) - chartIds.length;
				loadPage(loadingCount, true);
			}
		});
	}

	private void loadPage(int numItems, boolean isFirstPageLoad) {
		if (DiscoveryLog.isLoggable(Log.VERBOSE)) {
			DiscoveryLog.log("numItems:" + numItems + " , isFirstPageLoad:" + isFirstPageLoad);
		}
		final ArrayList<Integer> ids = new ArrayList<Integer>();
		// Takes at most numItems ids from categoryIndex on, advancing the index per id: with 5
		// ids, index 3 and numItems 4, the ids at 3 and 4 are taken and the index ends at 5.
		for (int i = 0; i < numItems; i++) {
			if (categoryIndex < categoryIds.size()) {
				final String category = categoryIds.get(categoryIndex);
				ids.add(Integer.valueOf(category));
				categoryIndex++;
			} else {
				break;
			}
		}
		loadCategories(numItems, ids, isFirstPageLoad);
	}

	private void loadCategories(int numItems, ArrayList<Integer> ids, final boolean isFirstPageLoad) {
		final Integer[] categories = ids.toArray(new Integer[ids.size()]);
		// An empty batch means every stored id has already been requested.
		final boolean hasMoreData = categories.length > 0;
		final int loadCount = categories.length;
		if (hasMoreData) {
			if (DiscoveryLog.isLoggable(Log.VERBOSE)) {
				StringBuilder builder = new StringBuilder();
				for (Integer id : categories) {
					if (builder.length() > 0) {
						builder.append(',');
					}
					builder.append("'").append(id).append("'");
				}
				DiscoveryLog.log("we need to load:" + builder.toString());
			}
			DataManager.getInstance().fetchFilteredItems(limit, listType, categories, PriceFilter.FREE, getFields(), new ResultCallback<List<ResultGroup<Category>>>() {
				@Override
				public void onResult(List<ResultGroup<Category>> data, HashMap input) {
					if (DiscoveryLog.isLoggable(Log.VERBOSE))
						DiscoveryLog.log("done 2 data");
					final ArrayList<AdapterItem> items = new ArrayList<AdapterItem>();
					for (final ResultGroup<Category> resultGroup : data) {
						final CategoryItem item = new CategoryItem(resultGroup, HomeAdapter.CardType.CATEGORY.ordinal());
						items.add(item);
					}
					// The first page fills categoryCards and completes the categories section;
					// later pages go straight to the adapter as appended cards.
					if (isFirstPageLoad) {
						categoryCards.addAll(items);
						onSectionLoaded(false);
					} else {
						appendCategories(items);
					}
				}

				@Override
				public void onStart() {
					if (DiscoveryLog.isLoggable(Log.VERBOSE)) {
						DiscoveryLog.log("error loading categories");
					}
					if (isFirstPageLoad) {
						onLoadError();
					} else {
						// A failed further page moves categoryIndex back by the batch size, so the
						// next loadMore asks for the same ids again.
						rollbackIndex(loadCount);
					}
				}
			});
		} else {
			if (DiscoveryLog.isLoggable(Log.VERBOSE)) {
				DiscoveryLog.log("no more categories to load");
			}
			// With no ids on the first page, the categories section is still marked loaded, so the
			// charts can be shown alone.
			if (isFirstPageLoad) {
				onSectionLoaded(false);
			}
			loadingMore = false;
			// Both the first page and later pages report that nothing remains to load, and
			// loadingMore is released.
			callback.onLoadMoreFailed();
		} 
		// This block does not depend on the request's result: on the first page it adds the
		// locally stored Category objects for the requested ids to the initial list once, under a
		// user-categories separator, and sends a copy of that list to the adapter.
		if (isFirstPageLoad) {
			if (!appsLoaded) {
				if (hasMoreData) {
					final Category[] userCategories = DataManager.getInstance().getAppData().getCategories(categories);
					if (userCategories.length > 0) {
						addUserCategoriesSeparator(items);
					}
					for (final Category category : userCategories) {
						final CategoryItem item = new CategoryItem(category, HomeAdapter.CardType.CATEGORY.ordinal());
						items.add(item);
					}
				}
				appsLoaded = true;
			}
			callback.onChartsLoaded(new ArrayList<AdapterItem>(items));
		}
	}
	

	private void onLoadError() {
		callback.onError();
	}

	private void onSectionLoaded(boolean isCharts) {
		if (DiscoveryLog.isLoggable(Log.VERBOSE)) {
			DiscoveryLog.log("isCharts:" + isCharts);
		}
		if (isCharts) {
			chartsLoaded = true;
		} else {
			categoriesLoaded = true;
		}
		// Runs only after both sections have completed and a callback is set; whichever section
		// finishes second sends the list.
		if (callback != null && chartsLoaded && categoriesLoaded) {
			if (DiscoveryLog.isLoggable(Log.VERBOSE)) {
				DiscoveryLog.log("we are ready");
			}
			// The sent list holds a top separator, then the chart cards if any, then a
			// user-categories separator and the category cards if any.
			final ArrayList<AdapterItem> items = new ArrayList<AdapterItem>();
			// check if there are any failures
			boolean hasCharts = (chartCards != null && chartCards.size() > 0);
			boolean hasCategories = (categoryCards != null && categoryCards.size() > 0);
			addTopSeparator(items);
			if (hasCharts) {
				items.addAll(chartCards);
			}
			if (hasCategories) {
				addUserCategoriesSeparator(items);
				items.addAll(categoryCards);
			}
			callback.onCategoriesLoaded(items);
		}
	}
	
	private void rollbackIndex(int failureCount) {
		// Example: a failed batch of 3 ids moves categoryIndex from 9 back to 6.
		categoryIndex -= failureCount;
		callback.onLoadMoreStarted();
		loadingMore = false;
	}

	
	private void appendCategories(ArrayList<AdapterItem> items) {
		callback.onMoreCardsLoaded(items);
		loadingMore = false;
	}
	
	private void addTopSeparator(ArrayList<AdapterItem> items) {
		items.add(ListItems.newSeparatorItem(HomeAdapter.CardType.SEPARATOR.ordinal(), 
				DiscoveryApplication.getAppContext().getString(R.string.downloadFromGooglePlay_Text), true, 
				false, R.dimen.listItemSeparator_headerTV));
	}
	
	private void addUserCategoriesSeparator(ArrayList<AdapterItem> items) {
		items.add(ListItems.newSeparatorItem(HomeAdapter.CardType.SEPARATOR.ordinal(), 
				DiscoveryApplication.getAppContext().getString(R.string.home_section_userCats), 
				true, false, R.dimen.listItemSeparator_standardTV));
	}
	
	/**
	 * Fields requested for every app in the chart and category fetches.
	 */
	private String[] getFields() {
		return new String[] { "id", "app_id", "icon", "price", "title", "rating" };
	}
	
	/**
	 * Events HomeDataLoader sends to the adapter; all are called on the callback passed to
	 * configure, which replaces any earlier one.
	 */
	public interface Callback {
		void onChartsLoaded(ArrayList<AdapterItem> items);
		void onCategoriesLoaded(ArrayList<AdapterItem> items);
		void onError();
		void onMoreCardsLoaded(ArrayList<AdapterItem> items);
		void onLoadMoreStarted();
		void onLoadMoreFailed();
	}

	
}
