/*
 * Runs a ringtone search for the query carried in the launching intent and shows the results in a
 * card grid fed by a CursorLoader. performSearch clears earlier "search" rows from the provider,
 * restarts the loader and starts list binding. The list binder's fetchPage asks the repository for
 * each page, and the provider rows reach the adapter through loaderCallbacks. pendingLoad links
 * the two paths: fetchPage raises it when a page counts, and the next loader delivery consumes it
 * to call toggleContentViews(false). A new search intent repeats the same path with a fresh
 * adapter.
 */
package net.obrarix.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.util.concurrent.atomic.AtomicBoolean;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.client.ClientException;
import net.obrarix.helper.EndlessScrollLoader;
import net.obrarix.provider.product.ProductCursor;
import net.obrarix.provider.ringtone.RingtoneColumns;
import net.obrarix.provider.ringtone.RingtoneSelection;
import net.obrarix.view.listing.AdCardAdapter;
import net.obrarix.view.listing.CursorRecyclerAdapter;

public class SearchActivity extends AbsPageActivity {

    private static final int LOADER_LIBRARY_RINGTONES = 55326;

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Only rows typed "search" are loaded, oldest update first, so rows of other types in
            // the same table stay out of this list.
            RingtoneSelection where = new RingtoneSelection().whereType("search");

            return new CursorLoader(SearchActivity.this,
                    RingtoneColumns.CONTENT_URI,
                    null,
                    where.getSelection(),
                    where.getSelectionArgs(),
                    "update_at ASC"
            );
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            getAdapter().swapCursor(data);
            // getAndSet reads and clears the flag in one step, so toggleContentViews(false) runs
            // once per flagged fetch even if the loader delivers several cursors.
            if (pendingLoad.getAndSet(false)) {
                toggleContentViews(false);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // not needed
        }
    };

    /**
     * Raised by fetchPage and cleared by onLoadFinished; the atomic type keeps the read-and-clear
     * single even if the two run on different threads.
     */
    private AtomicBoolean pendingLoad = new AtomicBoolean(false);

    final void initSearch() {
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);

        // isOnCreate is true because SearchActivity_ binds an adapter just before calling this, so
        // performSearch must not build a second one.
        performSearch(getIntent(), true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent matters because fetchPage reads the query from getIntent(), not from the
        // intent passed here.
        setIntent(intent);
        if (searchView != null) {
            searchView.setIconified(true);
        }

        performSearch(intent, false);
    }

    @Override
    public final String getScreenName() {
        return "Search screen";
    }

    private void performSearch(Intent intent, boolean isOnCreate) {
        toggleContentViews(true);
        // The previous loader and the stored "search" rows are dropped before initLoader and
        // bindList, so results of the old query are not shown with the new one's.
        destroyLoader(LOADER_LIBRARY_RINGTONES);
        new RingtoneSelection().whereType("search").delete(getContentResolver());
        if (!isOnCreate) {
            setupAdapter();
        }
        initLoader(LOADER_LIBRARY_RINGTONES, loaderCallbacks);
        bindList();

        String query = intent.getStringExtra(SearchManager.QUERY);
        getSupportActionBar().setTitle(query);

        AnalyticsTracker.sendEvent("ui_action", "organic_search", query);
    }

    final void setupAdapter() {
        bindAdapter(createAdapter());
    }

    @Override
    protected final CursorRecyclerAdapter createAdapter() {
        return new AdCardAdapter(this);
    }

    @Override
    protected final String getTrackingName() {
        return "native_search";
    }

    @Override
    protected final EndlessScrollLoader createListBinder() {
        return new EndlessScrollLoader() {

            @Override
            protected int fetchPage(int page) throws ClientException {
                // (page + 20) / 20 uses integer division: page 0 and page 19 both give 1, page 20
                // gives 2.
                AnalyticsTracker.sendEvent("scroll", "depth", "Search screen", Long.valueOf((page + 20) / 20));
                final String query = getIntent().getStringExtra(SearchManager.QUERY);
                // The third argument is true only for page 0.
                int songsSearched = app.getRepository().searchRingtones(query, page, page == 0);

                // An empty first page goes to showEmptyState and leaves pendingLoad down; every
                // other outcome, including an empty later page, raises it so the next cursor
                // delivery calls toggleContentViews(false).
                if (songsSearched == 0 && page == 0) {
                    showEmptyState();
                } else {
                    pendingLoad.set(true);
                }
                return songsSearched;
            }

            @Override
            protected void onLoadError(ClientException e) {
                // On a failed page the content views are toggled back here, and the exception
                // message is shown in a long toast posted through handler.
                toggleContentViews(false);
                ToastHelper.showLongMessage(SearchActivity.this, e.getMessage(), handler);
            }
        };
    }

    @Override
    protected final void applyUserType(ProductCursor productCursor, boolean isUnlocked) {
        super.applyUserType(productCursor, isUnlocked);

        // Re-initialises the ringtone loader with the same callbacks once the base class has
        // applied the user type.
        initLoader(LOADER_LIBRARY_RINGTONES, loaderCallbacks);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyLoader(LOADER_LIBRARY_RINGTONES);
    }
}
