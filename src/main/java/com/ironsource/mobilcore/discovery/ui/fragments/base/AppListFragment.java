/*
 * Shows an endlessly paged grid of app rows inside a LoadMoreListView. Once the list is laid out,
 * its size fixes how many apps fit per screen, and from that the page size. Subclasses fetch pages
 * in loadNextPage and deliver the results through pagingCallback, which feeds the adapter and
 * tells the list when to stop asking. Screen tracking is deferred, so the tabbed container
 * triggers it.
 */
package com.ironsource.mobilcore.discovery.ui.fragments.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ironsource.hoolappapis.callbacks.ResultCallback;
import com.ironsource.hoolappapis.objects.BaseItem;
import com.ironsource.hoolappapis.objects.ResultGroup;
import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.discovery.adapters.AppsRowAdapter;
import com.ironsource.mobilcore.discovery.config.RemoteConfig;
import com.ironsource.mobilcore.discovery.listeners.ViewListeners;
import com.ironsource.mobilcore.discovery.ui.views.LoadMoreListView;

import java.util.HashMap;
import java.util.List;

public abstract class AppListFragment<K extends BaseItem> extends AnalyticsFragment {

    private LoadMoreListView listView;
    private AppsRowAdapter adapter;
    /**
     * Index of the next page to request; reset to 0 whenever the list is set up and advanced by
     * the paging subclass.
     */
    protected Integer page;
    /**
     * Apps per request, computed after layout; stays 0 until then.
     */
    protected int pageSize;
    protected ResultCallback<List<ResultGroup<K>>> pagingCallback = new ResultCallback<List<ResultGroup<K>>>() {
        @Override
        public void onStart() {
            adapter.loadIfEmpty();
            listView.showError();
        }

        @Override
        public void onResult(List<ResultGroup<K>> items, HashMap info) {
            // A missing info map or "page" key counts as page 0, which returns the list to IDLE.
            int receivedPage = info != null && info.containsKey("page") ? (Integer) info.get("page") : 0;
            if (receivedPage == 0) {
                listView.showIdle();
            }
            if (items == null || items.size() == 0) {
                adapter.loadIfEmpty();
                listView.disableLoadMore();
            } else {

                listView.onLoadFinished();

                // Only the first result group is used.
                ResultGroup<K> resultGroup = items.get(0);
                adapter.addApps(resultGroup);

                // A short page means there is nothing further to fetch: with pageSize 24, a group
                // of 10 items disables more loading.
                if (resultGroup.getItems().length < pageSize) {
                    listView.disableLoadMore();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.mc_fragment_infinite_app_list, container, false);
        listView = (LoadMoreListView) rootView.findViewById(R.id.infinite_appLV);

        // Starts in LOADING, or in the network error state if offline, until layout completes.
        listView.showLoading();
        setupListView();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // The adapter is null if the view was never laid out.
            adapter.clearAll();
        }
        super.onDestroyView();
    }

    protected abstract void loadNextPage();
    public abstract String getTitle();

    /**
     * Waits until the list view is laid out, since its size is needed
     * to calculate how many columns and rows to show.
     */
    private void setupListView() {
        page = 0;
        ViewListeners.setOnViewAttachedListener(listView, new ViewListeners.OnViewAttachedListener() {
            @Override
            public void onViewAttached(View view) {
                if (listView == view) {
                    ListView lv = listView.getListView();
                    // The adapter derives columns and rows from the view's size, less the inner
                    // list's horizontal padding.
                    adapter = new AppsRowAdapter(getActivity(), view.getWidth(), view.getHeight(), lv.getPaddingLeft(), lv.getPaddingRight());

                    final int qtyPerRow = adapter.getColumns();
                    final int perScreen = adapter.getRows() * qtyPerRow;
                    int preDefinedPagesPerRequest = RemoteConfig.getInstance().getInfinityAppListPageOverloadMultiplier();
                    // E.g. 3 columns by 4 rows is 12 per screen; a multiplier of 2 gives pageSize
                    // 24, and 24 / 3 = 8 placeholder rows are shown before the first page arrives.
                    pageSize = perScreen * preDefinedPagesPerRequest;
                    // No adapter is set yet, so IDLE takes the full-screen branch and swaps the
                    // spinner for the list container.
                    listView.showIdle();
                    listView.setAdapter(adapter);
                    adapter.addPlaceholderRows(pageSize / qtyPerRow);
                    loadNextPage();
                }
            }
        });

        // Scrolling to the end and both retry buttons route their requests here.
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
    }

    protected String[] getRequestedFields() {
        return new String[]{
                "id",
                "app_id",
                "icon",
                "price",
                "title",
                "rating"
        };
    }

    @Override
    public boolean isAnalyticsDeferred() {
        return true;
    }
}
