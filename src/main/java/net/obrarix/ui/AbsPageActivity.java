/*
 * Shared base for list screens that show products in a recycler view. Once views are injected,
 * setupList configures the recycler view, binds the adapter the subclass creates and attaches the
 * subclass's endless-scroll loader with the header and footer. toggleContentViews and
 * showEmptyView switch the progress, alternate and empty views as a group. A reload request is
 * only recorded and takes effect on the next resume. A switch to a paid user rebuilds the adapter
 * over the same cursor.
 */
package net.obrarix.ui;

import android.database.Cursor;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.helper.EndlessScrollLoader;
import net.obrarix.provider.product.ProductCursor;
import net.obrarix.view.LoadingView;
import net.obrarix.view.RecyclerViewFooter;
import net.obrarix.view.RecyclerViewHeader;
import net.obrarix.view.SpaceItemDecoration;
import net.obrarix.view.listing.CursorRecyclerAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ViewById;

/**
 * Base for list pages: a recycler view with header, footer, loading status and swapping progress,
 * alternate and empty views.
 */
public abstract class AbsPageActivity extends ProductActivity {

    @ViewById
    protected RecyclerView recyclerView;
    @ViewById
    protected RecyclerViewHeader header;
    @ViewById
    protected RecyclerViewFooter footer;
    @ViewById
    protected LoadingView syncStatusView;
    @ViewById
    protected View emptyView;
    @ViewById
    protected TextView messageView;
    @ViewById
    protected View contentView;

    @ViewById
    protected View alternateView;

    @ViewById
    protected View progressView;


    @ViewById
    protected FloatingActionButton fab;

    /**
     * Runs after view injection. bindList attaches to the recycler view, header and footer that
     * setupRecyclerView has just configured.
     */
    @AfterViews
    protected void setupList() {
        setupRecyclerView();
        bindAdapter(createAdapter());
        bindList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loader is detached and dropped, so it holds no reference once the activity is gone.
        detachListBinder();
        syncStatusView.release();
    }

    protected abstract CursorRecyclerAdapter createAdapter();

    /**
     * May return null, in which case bindList hides the footer instead of attaching anything.
     */
    protected abstract EndlessScrollLoader createListBinder();

    protected abstract String getTrackingName();

    /**
     * The current scroll loader. bindList replaces it whole and never reuses it across binds.
     */
    private EndlessScrollLoader listBinder;

    protected final void bindList() {
        // Detaching first keeps two loaders from driving the same list when bindList is called
        // again.
        detachListBinder();
        listBinder = createListBinder();
        // With no loader or no recycler view, nothing loads further items, so the footer is hidden
        // if it exists.
        if (listBinder != null && recyclerView != null) {
            listBinder.attach(recyclerView, header, footer);
        } else if (footer != null) {
            footer.setVisibility(View.GONE);
        }
    }

    private void detachListBinder() {
        if (listBinder != null) {
            listBinder.detach();
            listBinder = null;
        }
    }

    @Click
    protected final void openLocalArtists() {
        LocalArtistActivity_.intentBuilder(this).startForResult(-1);
    }

    @Override
    protected void applyUserType(ProductCursor productCursor, boolean paid) {
        super.applyUserType(productCursor, paid);
        // A fresh adapter from createAdapter takes over the old cursor, so the rows shown are kept
        // while the adapter itself is rebuilt.
        if (paid && adapter != null) {
            final Cursor prevCursor = adapter.getCursor();
            final CursorRecyclerAdapter adapter = createAdapter();
            adapter.swapCursor(prevCursor);
            bindAdapter(adapter);

            // The header is re-attached after the adapter swap, in the same detach-then-attach way
            // as setupRecyclerView.
            if (header != null && recyclerView != null) {
                header.detach();
                header.attachTo(recyclerView);
            }
        }

        // Runs for both paid and free users.
        syncStatusView.update(productCursor);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // requestReload only sets the flag. The views switch here on the next resume, and only
        // once per request.
        if (mPendingReload) {
            mPendingReload = false;
            // false shows the alternate view and hides the progress and empty views.
            toggleContentViews(false);
        }
    }

    protected CursorRecyclerAdapter adapter;

    protected final CursorRecyclerAdapter getAdapter() {
        return adapter;
    }

    protected void bindAdapter(CursorRecyclerAdapter adapter) {
        // Without a recycler view nothing changes, not even the adapter field, so getAdapter keeps
        // returning the earlier adapter.
        if (recyclerView == null) {
            return;
        }

        this.adapter = adapter;
        RecyclerView.Adapter trackingAdapter;
        // A null adapter clears the recycler view. Otherwise the adapter is wrapped for tracking
        // under getTrackingName when tracking is enabled. The field always holds the unwrapped
        // adapter.
        if (this.adapter == null) {
            trackingAdapter = null;
        } else if (AdapterTracking.isEnabled(this)) {
            trackingAdapter = AdapterTracking.wrap(this, this.adapter, getTrackingName());
        } else {
            trackingAdapter = this.adapter;
        }
        recyclerView.setAdapter(trackingAdapter);
    }


    private RecyclerView.ItemDecoration itemDecoration;

    protected final void setupRecyclerView() {
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
            // Removing the previous decoration keeps repeated setup calls from stacking extra
            // spacing.
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            itemDecoration = createItemDecoration();
            if (itemDecoration != null) {
                recyclerView.addItemDecoration(itemDecoration);
            }
            recyclerView.setLayoutManager(createLayoutManager());
            recyclerView.setItemAnimator(null);

            // Detaching before attaching keeps a header that is already on a list from being
            // attached twice; the footer is handled the same way.
            if (header != null) {
                header.detach();
                header.attachTo(recyclerView);
            }

            if (footer != null) {
                footer.detach();
                footer.attachTo(recyclerView);
            }
        }
    }

    protected RecyclerView.ItemDecoration createItemDecoration() {
        // Spacing comes from the grid_item_space_internal dimension, truncated from a float pixel
        // size to an int.
        return new SpaceItemDecoration((int) getResources().getDimension(R.dimen.grid_item_space_internal));
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two columns by default; subclasses override this for other layouts.
        return new GridLayoutManager(this, 2);
    }

    @Override
    public void openPaymentPage() {
        // Logs the unlock_unlimited screen, then opens the payment page with main_page passed to
        // PaymentActivity.start.
        AnalyticsTracker.sendScreen("unlock_unlimited");
        PaymentActivity.start(this, "main_page");
    }

    protected final void initLoader(int id, LoaderManager.LoaderCallbacks<?> cb) {
        // A loader starts only when none exists under this id, so an existing loader and its data
        // are kept.
        if (getSupportLoaderManager().getLoader(id) == null) {
            getSupportLoaderManager().initLoader(id, null, cb);
        }
    }

    protected final void destroyLoader(int id) {
        // Destroys the loader only if one exists under this id.
        if (getSupportLoaderManager().getLoader(id) != null) {
            getSupportLoaderManager().destroyLoader(id);
        }
    }

    /**
     * Delegates to toggleContentViews, where true shows progress.
     */
    public void showContent(boolean showProgress) {
        toggleContentViews(showProgress);
    }

    /**
     * Set by requestReload and cleared in onResume.
     */
    private boolean mPendingReload;

    public final void requestReload() {
        mPendingReload = true;
    }

    /**
     * true shows the progress view, false shows the alternate view; both hide the empty view, and
     * nothing changes unless both views exist.
     */
    public void toggleContentViews(boolean showProgress) {
        if (progressView != null && alternateView != null) {
            if (showProgress) {
                progressView.setVisibility(View.VISIBLE);
                alternateView.setVisibility(View.GONE);
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                progressView.setVisibility(View.GONE);
                alternateView.setVisibility(View.VISIBLE);
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Ignores whether an empty view actually existed.
     */
    protected void showEmptyState() {
        showEmptyView();
    }

    /**
     * Returns false and changes nothing when the layout has no empty view, so callers can tell
     * whether it was shown.
     */
    protected boolean showEmptyView() {
        if (emptyView != null) {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }

            if (alternateView != null) {
                alternateView.setVisibility(View.GONE);
            }

            emptyView.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    protected final void setMessage(String message) {
        // Does nothing when the layout has no message view.
        if (messageView != null) {
            messageView.setText(message);
        }
    }
}
