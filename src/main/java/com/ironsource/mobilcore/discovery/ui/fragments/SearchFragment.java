/*
 * Shows a paged list of app search results for the query typed into the action-bar search view.
 * Submitting trimmed text of three or more characters resets paging and fetches page 0. Shorter
 * text shows the no-results state, and clearing the text returns to the clear state. The list's
 * load-more callback fetches the next page with the stored query and page counter. The counter
 * advances only when a fetch returns results. request holds the pending handle until its callback
 * starts, so resetSearch can cancel it.
 */
package com.ironsource.mobilcore.discovery.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;

import com.ironsource.hoolappapis.callbacks.ResultCallback;
import com.ironsource.hoolappapis.datamanager.DataManager;
import com.ironsource.hoolappapis.objects.AppDetails;
import com.ironsource.hoolappapis.requests.BaseRequest;
import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.discovery.adapters.SearchResultsAdapter;
import com.ironsource.mobilcore.discovery.analytics.ga.AnalyticsTracker;
import com.ironsource.mobilcore.discovery.config.RemoteConfig;
import com.ironsource.mobilcore.discovery.flavour.FlavourConfig;
import com.ironsource.mobilcore.discovery.listeners.ViewListeners;
import com.ironsource.mobilcore.discovery.ui.fragments.base.AnalyticsFragment;
import com.ironsource.mobilcore.discovery.ui.views.HistorySearchView;
import com.ironsource.mobilcore.discovery.ui.views.LoadMoreListView;
import com.ironsource.mobilcore.discovery.utils.AndroidUtils;
import com.ironsource.mobilcore.discovery.utils.ToolbarHelper;

import java.util.HashMap;
import java.util.List;

public class SearchFragment extends AnalyticsFragment {

	/**
	 * showState treats PROGRESS and SHOW_LIST_VIEW the same way.
	 */
	public static enum SearchState {
		CLEAR, PROGRESS, NO_RESULTS, SHOW_LIST_VIEW;
	}

	private SearchResultsAdapter resultsAdapter;
	private HistorySearchView searchView;
	private String query;
	private BaseRequest.RequestHandle request;
	private long lastSearchTime;
	private View emptyView;
	private LoadMoreListView resultsList;

	/**
	 * Zero-based index of the next page to fetch. resetSearch sets it to 0, and each non-empty
	 * result adds one.
	 */
	private int page;
	/**
	 * Only these fields are requested for each result.
	 */
	private final String[] resultFields = {
			"id",
			"app_id",
			"name",
			"developer",
			"icon",
			"price",
			"rating"
			} ;

	public SearchFragment() {
		super();
	}

	public static SearchFragment newInstance() {
		return new SearchFragment();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.mc_fragment_search, container, false);

		ToolbarHelper.setupToolbar(this, view, true, true, R.color.screen_other_toolbar, R.color.screen_other_statusBar);

		return view;
	}

	@Override
	public void onDestroyView() {

		if (resultsAdapter != null) {
			resultsAdapter.clearAll();
		}

		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs here instead of in onCreateView because setupResultsList reads getView(), which is
		// only set once onCreateView has returned.
		setupResultsList(getActivity());
	}

	@Override
	public void onPause() {

		super.onPause();

		AndroidUtils.hideKeyboard(searchView);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_search, menu);

		MenuItem item = menu.findItem(R.id.action_search);
		// The menu's search action view must be a HistorySearchView, or this cast fails.
		searchView = (HistorySearchView) MenuItemCompat.getActionView(item);
		searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// The parameter shadows the field. Trimming changes only the local value, and
				// startSearch stores it.
				query = query.trim();
				if (query.length() > 0) {
					// For example, "ab" shows NO_RESULTS without sending a request, while "abc"
					// starts a search.
					if (query.length() < 3) {
						resetSearch();
						showState(SearchState.NO_RESULTS);
					} else {
						startSearch(query);

						// Track
						AnalyticsTracker.getInstance().trackEvent("Navigation",
								"Search Submit Pressed", query);
					}

				} else { // empty
					resetSearch();
					showState(SearchState.CLEAR);
				}

				// Returning true stops SearchView from running its default submit handling.
				return true; // consume the event
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Only emptied text resets the screen; typing alone never starts a search.
				if (newText.length() <= 0) {
					resetSearch();
					showState(SearchState.CLEAR);
				}

				return false;
			}
		});
	}

	private void setupResultsList(Activity activity) {
		// initialize empty view:
		emptyView = getView().findViewById(R.id.searchScreen_emptyViewTV);

		AndroidUtils.toggleKeyboard();

		// initialize results LV:
		resultsList = ((LoadMoreListView) getView().findViewById(R.id.searchScreen_resultsLV));
		// Kept hidden until showState makes it visible.
		resultsList.setVisibility(View.GONE);
		resultsAdapter = new SearchResultsAdapter(getActivity());
		resultsList.setAdapter(resultsAdapter);

		showState(SearchState.CLEAR);

		resultsList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					// scrolling, hide keyboard
					AndroidUtils.hideKeyboard(searchView);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Not used atm
			}
		});

		ViewListeners.setOnViewAttachedListener(resultsList, new ViewListeners.OnViewAttachedListener() {

			@Override
			public void onViewAttached(View popupContainerView) {
				if (resultsList == popupContainerView) {
					resultsList.setAdapter(resultsAdapter);
				}
			}
		});

		resultsList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadNextPage();
			}
		});
	}

	/**
	 * Reuses the stored query with the current counter. After two non-empty pages the counter is
	 * 2, so the third page is requested.
	 */
	private void loadNextPage() {
		fetchResults(query, page);
		AndroidUtils.hideKeyboard(searchView);
	}

	private void fetchResults(String query, int page) {
		lastSearchTime = System.currentTimeMillis();

		// Page size comes from the remote config.
		request = DataManager.getInstance().fetchApps(page, RemoteConfig.getInstance().getNumSearchResultsPerPage(),
				resultFields, query, FlavourConfig.instance.config
					.getFlavourId(),
				new ResultCallback<List<AppDetails>>() {

					@Override
					public void onStart() {
						// Once the request has started its handle is cleared, so resetSearch can
						// cancel only a request that has not yet started.
						request = null;

						showState(SearchState.SHOW_LIST_VIEW);
					resultsList.showError();
					}

					@Override
					public void onResult(List<AppDetails> result, HashMap aids) {
						request = null;

					boolean hasResults = result != null && result.size() > 0;

					// A counter of 0 marks the first page for this query, so the header and the
					// overall state are set only then.
					boolean isFirstFetch = SearchFragment.this.page == 0;
					if (isFirstFetch) {
							resultsList.showIdle();

							resultsAdapter.showSearchResultsHeader();

							if (hasResults) {
								showState(SearchState.SHOW_LIST_VIEW);
							} else {
								showState(SearchState.NO_RESULTS);
							AndroidUtils.toggleKeyboard();
							}
						}

					// Non-empty results go to the adapter and advance the counter. An empty or
					// null result disables load-more until resetSearch re-enables it.
					if (hasResults) {
							resultsAdapter.setResults(result);
							SearchFragment.this.page++;

						resultsList.onLoadFinished();
					} else {
						resultsList.disableLoadMore();
						}
					}

				});
	}

	@Override
	public String getScreenName() {
		return "Search";
	}

	@Override
	public boolean isAnalyticsDeferred() {
		return false;
	}

	/**
	 * Needs setupResultsList to have run, because it uses the adapter and the list it creates.
	 */
	private void resetSearch() {
		page = 0;
		resultsAdapter.clearItems();
		resultsList.enableLoadMore();

		if (request != null) {
			request.cancel();
		}
	}

	private void showState(SearchState state) {
		switch (state) {

			case PROGRESS:
			case SHOW_LIST_VIEW:
				emptyView.setVisibility(View.GONE);
				resultsList.setVisibility(View.VISIBLE);
				break;

			case NO_RESULTS:
				emptyView.setVisibility(View.VISIBLE);
				resultsList.setVisibility(View.GONE);
				break;

			case CLEAR:
			default:
				// INVISIBLE still reserves the empty view's layout space, while NO_RESULTS makes
				// it visible.
				emptyView.setVisibility(View.INVISIBLE);
				resultsList.setVisibility(View.GONE);
				break;
		}
	}

	private void startSearch(String query) {
		// Reset comes first so that page is 0 when the fetch below runs.
		resetSearch();
		this.query = query;

		resultsList.showLoading();
		showState(SearchState.PROGRESS);

		fetchResults(this.query, page);
	}

}
