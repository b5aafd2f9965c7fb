/*
 * A FrameLayout that stacks a full-screen spinner, a full-screen error panel and a ListView
 * container, and adds a footer row to the list for paging progress and errors. A single LoadState
 * decides what is shown: setState refreshes the footer when the adapter already has items, and the
 * full-screen views when it has none. Reaching the end of the list while the user scrolls asks the
 * OnLoadMoreListener for more, but only from IDLE with loading enabled. The owner must therefore
 * return the state to IDLE, or to an error, after each load. Every error shown is also reported to
 * analytics and the error reporter.
 */
package com.ironsource.mobilcore.discovery.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ironsource.mobilcore.ErrorReporter;
import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.ReportEnums;
import com.ironsource.mobilcore.discovery.DiscoveryApplication;
import com.ironsource.mobilcore.discovery.analytics.ga.AnalyticsTracker;
import com.ironsource.mobilcore.discovery.utils.DiscoveryLog;
import com.ironsource.mobilcore.discovery.utils.NetworkUtils;

public class LoadMoreListView extends FrameLayout implements AbsListView.OnScrollListener {


    /**
     * Latest scroll state from the list; onScroll checks it so that calls made while the list is
     * at rest do not start a load.
     */
    private int scrollState;

    /**
     * LOADING and the two error states differ in message and reporting; IDLE is the only state
     * from which scrolling can start a load.
     */
    private enum LoadState {
        LOADING, ERROR_NETWORK, ERROR_GENERIC, IDLE
    }

    private BaseAdapter adapter;
    private AbsListView.OnScrollListener scrollListener;
    /**
     * Every transition redraws the views, so setting an error state again re-sends its reports.
     */
    private synchronized void setState(LoadState state) {
        if (DiscoveryLog.isLoggable(256)) {
            DiscoveryLog.log("from:" + getState() + " , to:" + state);
        }
        this.state = state;
        refreshContent();
    }

    /**
     * Null until the first setState, so tryLoadMore does nothing before one of the show methods is
     * called.
     */
    private LoadState getState() {
        return state;
    }

    /**
     * True from init until disableLoadMore; only enableLoadMore turns it back on.
     */
    private boolean loadMoreEnabled;
    private View footerError;
    private TextView footerErrorText;
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private View footerRetryButton;
    private ProgressBar footerProgress;
    private RelativeLayout footerView;
    private View fullScreenProgress;
    private View fullScreenError;
    private TextView fullScreenErrorText;
    private View fullScreenRetry;
    private ViewGroup listContainer;
    private ListView listView;
    private OnLoadMoreListener loadMoreListener;
    private LoadState state;

    public LoadMoreListView(Context context) {
        super(context);
        init(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setPadding(0, 0, 0, 0);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        enableLoadMore();
        footerView = (RelativeLayout) inflater.inflate(R.layout.listview_footer_load_more, listView, false);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listViewLoadMore_progressBar);
        footerError = footerView.findViewById(R.id.listViewLoadMore_errorLayout);
        footerRetryButton = footerView.findViewById(R.id.listViewLoadMore_retryButtonTV);
        footerErrorText = (TextView) footerView.findViewById(R.id.listViewLoadMore_errorTV);

        // The three full-screen layers are inflated against this view for their layout params,
        // then attached below in a fixed order.
        fullScreenProgress = inflater.inflate(R.layout.listview_full_screen_progress, this, false);
        fullScreenError = inflater.inflate(R.layout.component_loading_error, this, false);
        fullScreenErrorText = (TextView) fullScreenError.findViewById(R.id.loadingError_message);
        fullScreenRetry = fullScreenError.findViewById(R.id.loadingError_retryButton);
        listContainer = (ViewGroup) inflater.inflate(R.layout.component_listview_container, this, false);
        listView = ((ListView) listContainer.findViewById(R.id.loadMoreListView_listView));

        // Runs once the list and footer exist, since the attributes pad them and may add an empty
        // view to the container.
        applyXmlAttributes(context, attrs, inflater);

        // Starts on the full-screen spinner until the first state change.
        fullScreenProgress.setVisibility(VISIBLE);
        fullScreenError.setVisibility(GONE);
        listContainer.setVisibility(GONE);
        addView(fullScreenProgress);
        addView(fullScreenError);
        addView(listContainer);

        // The footer starts blank; it shows progress or an error only once a state is set while
        // items exist.
        hideFooterState();
        listView.addFooterView(footerView);
        footerRetryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets to IDLE first because tryLoadMore only acts from IDLE; from an error
                // state it would do nothing.
                showIdle();
                tryLoadMore();
                trackLazyRetry();
            }
        });
        fullScreenRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Full-screen retry skips the IDLE and enabled checks and always calls the
                // listener.
                retryLoad();
                trackFullScreenRetry();
            }
        });
        listView.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // totalItemCount includes the footer row. When every row fits on screen there is nothing
        // to scroll to, so the footer is cleared and no load starts.
        if(visibleItemCount==totalItemCount) {
            hideFooterState();
        } else {
            // Load the next page once the user scrolls to the end of the list
            if ((firstVisibleItem + visibleItemCount >= totalItemCount) && scrollState != SCROLL_STATE_IDLE) {
                tryLoadMore();
            }
            // The external scroll listener is forwarded only when the list is longer than the
            // screen.
            if(scrollListener != null) {
                scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        this.scrollState = scrollState;
        if(scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Replaces the external listener; the inner ListView keeps this view as its own scroll
     * listener.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        this.scrollListener = l;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void showLoading() {
        // Offline turns a load into the network error state instead.
        setState(NetworkUtils.isNetworkAvailable() ? LoadState.LOADING : LoadState.ERROR_NETWORK);
    }

    public void showError() {
        // Chooses the message by current connectivity: the generic error when online, the network
        // error when not.
        setState(NetworkUtils.isNetworkAvailable() ? LoadState.ERROR_GENERIC : LoadState.ERROR_NETWORK);
    }

    public void showIdle() {
        setState(LoadState.IDLE);
    }

    public void onLoadFinished() {
        showIdle();
        hideFooterState();
    }

    public void enableLoadMore() {
        loadMoreEnabled = true;
    }

    public void disableLoadMore() {
        // Also blanks the footer so no spinner lingers after the last page.
        loadMoreEnabled = false;
        hideFooterState();
    }

    public boolean hasItems() {
        // Decides between footer and full-screen display; false while no adapter is set.
        return adapter != null && adapter.getCount() > 0;
    }

    public ListView getListView() {
        return listView;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(this.adapter);
    }

    public void setEmptyView(View emptyView) {
        // The empty view sits inside the list container, so it can show only while the container
        // is visible.
        listContainer.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(emptyView);
    }

    private void refreshContent() {
        if (hasItems()) {
            updateFooter();
        } else {
            updateFullScreen();
        }
    }

    private void updateFooter() {
        // With items the list always stays visible; the state only changes the footer.
        showListContainer();
        switch (getState()) {
            case ERROR_GENERIC:
                footerErrorText.setText(DiscoveryApplication.getAppContext().getString(R.string.error_generic));
                footerProgress.setVisibility(GONE);
                footerError.setVisibility(VISIBLE);
                // Each error redraw sends a lazy-load analytics event and an error report.
                reportLazyLoadError();
                break;
            case ERROR_NETWORK:
                footerErrorText.setText(DiscoveryApplication.getAppContext().getString(R.string.error_network));
                footerProgress.setVisibility(GONE);
                footerError.setVisibility(VISIBLE);
                reportLazyLoadError();
                break;
            case IDLE:
                footerProgress.setVisibility(GONE);
                footerError.setVisibility(GONE);
                break;
            case LOADING:
                footerProgress.setVisibility(VISIBLE);
                footerError.setVisibility(GONE);
                break;
        }
    }

    private void updateFullScreen() {
        switch (getState()) {
            case ERROR_GENERIC:
                fullScreenErrorText.setText(DiscoveryApplication.getAppContext().getString(R.string.error_generic));
                fullScreenProgress.setVisibility(GONE);
                listContainer.setVisibility(GONE);
                fullScreenError.setVisibility(VISIBLE);
                reportFullScreenError();
                break;
            case ERROR_NETWORK:
                fullScreenErrorText.setText(DiscoveryApplication.getAppContext().getString(R.string.error_network));
                fullScreenProgress.setVisibility(GONE);
                listContainer.setVisibility(GONE);
                fullScreenError.setVisibility(VISIBLE);
                reportFullScreenError();
                break;
            case IDLE:
                // IDLE with no items shows the container, where the empty view, if one is set,
                // appears.
                showListContainer();
                break;
            case LOADING:
                fullScreenProgress.setVisibility(VISIBLE);
                listContainer.setVisibility(GONE);
                fullScreenError.setVisibility(GONE);
                break;
        }
    }

    private void showListContainer() {
        fullScreenProgress.setVisibility(GONE);
        listContainer.setVisibility(VISIBLE);
        fullScreenError.setVisibility(GONE);
    }

    private void hideFooterState() {
        footerProgress.setVisibility(GONE);
        footerError.setVisibility(GONE);
    }

    private void applyXmlAttributes(Context context, AttributeSet attrs, LayoutInflater inflater) {
        if(attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadMoreListView);
            // -1 marks an absent attribute; missing sides keep the list's current padding.
            int padding = typedArray.getDimensionPixelSize(R.styleable.LoadMoreListView_padding, -1);
            int paddingBottom = typedArray.getDimensionPixelSize(R.styleable.LoadMoreListView_paddingBottom, -1);
            int paddingTop = typedArray.getDimensionPixelSize(R.styleable.LoadMoreListView_paddingTop, -1);
            int paddingRight = typedArray.getDimensionPixelSize(R.styleable.LoadMoreListView_paddingRight, -1);
            int paddingLeft = typedArray.getDimensionPixelSize(R.styleable.LoadMoreListView_paddingLeft, -1);

            // The shorthand is applied first and per-side values then override it: padding 8px
            // with paddingTop 0 gives a top of 0 and 8px elsewhere.
            if(padding != -1) {
                listView.setPadding(padding, padding, padding, padding);
            }

            listView.setPadding(paddingLeft == -1 ? listView.getPaddingLeft() : paddingLeft,
                    paddingTop == -1 ? listView.getPaddingTop() : paddingTop,
                    paddingRight == -1 ? listView.getPaddingRight() : paddingRight,
                    paddingBottom == -1 ? listView.getPaddingBottom() : paddingBottom);

            int footerPaddingBottom = typedArray.getDimensionPixelSize(R.styleable.LoadMoreListView_footerPaddingBottom, -1);
            int footerPaddingTop = typedArray.getDimensionPixelSize(R.styleable.LoadMoreListView_footerPaddingTop, -1);
            int footerPaddingRight = typedArray.getDimensionPixelSize(R.styleable.LoadMoreListView_footerPaddingRight, -1);
            int footerPaddingLeft = typedArray.getDimensionPixelSize(R.styleable.LoadMoreListView_footerPaddingLeft, -1);

            footerView.setPadding(footerPaddingLeft == -1 ? footerView.getPaddingLeft() : footerPaddingLeft,
                    footerPaddingTop == -1 ? footerView.getPaddingTop() : footerPaddingTop,
                    footerPaddingRight == -1 ? footerView.getPaddingRight() : footerPaddingRight,
                    footerPaddingBottom == -1 ? footerView.getPaddingBottom() : footerPaddingBottom);



            int dividerHeight = typedArray.getDimensionPixelSize(R.styleable.LoadMoreListView_dividerHeight, -1);
            int emptyViewResourceId = typedArray.getResourceId(R.styleable.LoadMoreListView_emptyView, -1);

            if(emptyViewResourceId != -1) {
                // Inflated with no parent; setEmptyView supplies match-parent layout params.
                View emptyView = inflater.inflate(emptyViewResourceId, null, false);
                setEmptyView(emptyView);
            }

            listView.setDividerHeight(dividerHeight == -1 ? listView.getDividerHeight() : dividerHeight);

            // Returns the TypedArray to the framework; it must not be read after this.
            typedArray.recycle();
        }
    }

    private void tryLoadMore() {
        // The IDLE check also stops repeated scroll events from firing duplicate loads, since the
        // first one moves the state to LOADING.
        if (getState() == LoadState.IDLE && loadMoreEnabled) {
            if (NetworkUtils.isNetworkAvailable()) {
                showLoading();
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            } else {
                // Offline: shows the error without calling the listener.
                showError();
            }
        }
    }

    private void retryLoad() {
        showLoading();
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Sends an analytics event and an error report each time a full-screen error is drawn.
     */
    private void reportFullScreenError() {
        AnalyticsTracker.getInstance().trackEvent("Navigation", "Error Message Full Screen Displayed");
        ErrorReporter.create(ReportEnums.ReportType.REPORT_TYPE_ERROR).setExceptionMessage("Failed to load full screen").send();
    }


    private void reportLazyLoadError() {
        AnalyticsTracker.getInstance().trackEvent("Navigation", "Error Message Lazy Load Displayed");
        ErrorReporter.create(ReportEnums.ReportType.REPORT_TYPE_ERROR).setExceptionMessage("Failed to lazy load").send();
    }

    private void trackFullScreenRetry() {
        AnalyticsTracker.getInstance().trackEvent("Navigation", "Error Message Retry Button Pressed", "Full Screen");
    }

    private void trackLazyRetry() {
        AnalyticsTracker.getInstance().trackEvent("Navigation", "Error Message Retry Button Pressed", "Lazy Loading");
    }
}
