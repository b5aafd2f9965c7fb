/*
 * Base activity for grid pages backed by a single cursor loader, always registered under the same
 * id. onCreate builds the loader callbacks, applyUserType and restartLoader start the loader with
 * them, and onDestroy destroys the loader and drops the callbacks. When a load finishes, the
 * callbacks swap the cursor into the adapter and call toggleContentViews(false), using the
 * previous row count so that a page going from some rows to none still switches.
 */
package net.obrarix.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.lang.ref.WeakReference;

import net.obrarix.provider.product.ProductCursor;

public abstract class PageGridActivity extends AbsPageActivity {
    /**
     * Callbacks of the page cursor loader.
     */
    private LoaderManager.LoaderCallbacks<Cursor> pageLoaderCallbacks;

    /**
     * Passes true to toggleContentViews only when there is no adapter or it holds no items;
     * otherwise the views are left as they are.
     */
    final void showLoadingIfEmpty() {
        if (getAdapter() == null || getAdapter().getItemCount() == 0) {
            toggleContentViews(true);
        }
    }

    @Override
    protected void applyUserType(ProductCursor cursor, final boolean needPurchase) {
        super.applyUserType(cursor, needPurchase);

        if (pageLoaderCallbacks != null) {
            // Starts the loader only while the callbacks exist, which is from onCreate until
            // onDestroy clears them.
            initLoader(51424, pageLoaderCallbacks);
        }
    }

    protected final void restartLoader() {
        // Uses the same id as applyUserType and onDestroy, so this replaces the loader those calls
        // manage.
        destroyLoader(51424);

        if (pageLoaderCallbacks != null) {
            initLoader(51424, pageLoaderCallbacks);
        }
    }

    /**
     * Creates the cursor loader for the page.
     */
    protected abstract Loader<Cursor> createLoader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Callbacks are created before super.onCreate, so they are already set if the base class
        // reaches applyUserType during its own onCreate.
        pageLoaderCallbacks = new PageLoaderCallbacks(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyLoader(51424);
        pageLoaderCallbacks = null;
    }

    void closeActivity() {
        finish();
    }

    public static final class PageLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        int lastCount;
        /**
         * Held weakly so a pending load does not keep a destroyed activity reachable.
         */
        private WeakReference<PageGridActivity> activityRef;

        public PageLoaderCallbacks(PageGridActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
            final PageGridActivity activity = activityRef.get();
            // Yields no loader once the activity has been collected.
            return activity != null ? activity.createLoader() : null;
        }

        @Override
        public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            PageGridActivity activity = activityRef.get();
            if (activity.getAdapter() != null) {
                activity.getAdapter().swapCursor(data);
            }

            if (data != null) {
                // Switches when the new cursor has rows or the previous one had, so 0 rows after 0
                // rows keeps the current state. Example: counts 3 then 0 switch both times, while
                // 0 then 0 switch neither time, because lastCount starts at 0.
                if (data.getCount() > 0 || lastCount > 0) {
                    activity.toggleContentViews(false);
                }

                lastCount = data.getCount();
            }
        }

        @Override
        public final void onLoaderReset(Loader<Cursor> loader) {

        }
    }
}
