/*
 * Lists the ringtone collections. A cursor loader reads the local collection table, while an
 * endless scroll loader pulls further pages of collections, with their ringtones, from the
 * client. A collection opens its ringtone on the ringtone page.
 */
package net.obrarix.ui;

import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.client.ClientException;
import net.obrarix.helper.EndlessScrollLoader;
import net.obrarix.provider.collection.CollectionCursor;
import net.obrarix.provider.collection.CollectionsContract;
import net.obrarix.provider.ringtone.RingtoneCursor;
import net.obrarix.provider.ringtone.RingtoneSelection;
import net.obrarix.view.listing.CollectionAdapter;
import net.obrarix.view.listing.CursorRecyclerAdapter;

public class CollectionsActivity extends PageGridActivity {

    /**
     * Runs from CollectionsActivity_.onViewChanged after toolbar is bound; setSupportActionBar
     * makes the back arrow arrive as android.R.id.home.
     */
    final void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle(R.string.title_collections);
        setSupportActionBar(toolbar);
    }

    @Override
    public String getScreenName() {
        return "collections";
    }

    @Override
    protected String getTrackingName() {
        return "native_collections";
    }

    @Override
    protected Loader<Cursor> createLoader() {
        // Oldest update first, using the update_at column that setUpdateAt fills.
        return new CursorLoader(this, CollectionsContract.CONTENT_URI, null, null, null, "update_at ASC");
    }

    @Override
    protected CursorRecyclerAdapter createAdapter() {
        CollectionAdapter adapter = new CollectionAdapter(this);
        adapter.setItemClickListener(CollectionsCursorClickListener.create(this));
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // A span count of 1 gives a single-column list.
        return new GridLayoutManager(this, 1);
    }

    @Override
    protected final EndlessScrollLoader createListBinder() {
        return new EndlessScrollLoader() {
            @Override
            protected int fetchPage(int offset) throws ClientException {
                // Pages are 20 rows long, so offset 0 reports depth 1, offset 20 depth 2 and
                // offset 40 depth 3.
                AnalyticsTracker.sendEvent("scroll", "depth", "collections", Long.valueOf((offset + 20) / 20));
                // The second argument is true only for the first page.
                int count = app.getClient().getLimit(offset, offset == 0);
                // The empty state appears only when the first page returns nothing; an empty later
                // page keeps the rows already shown.
                if (count == 0 && offset == 0) {
                    showEmptyState();
                } else {
                    showContent(false);
                }
                return count;
            }

            @Override
            protected void onLoadError(ClientException exception) {
                // Hides the content views, then shows the error text through the activity's
                // handler.
                toggleContentViews(false);
                ToastHelper.showLongMessage(CollectionsActivity.this, exception.getMessage(), handler);
            }
        };
    }

    /**
     * Opens the collection's first ringtone on its stored row: type "collections" under the
     * collection's id, source "collection", which the ringtone page offers free.
     */
    static void onCollectionClicked(CollectionsActivity activity, Cursor cursor) {
        // Reads collection_id from the clicked row; the value is null when the column is NULL.
        Long collectionId = new CollectionCursor(cursor).getLongOrNull(CollectionsContract.COLLECTION_ID);
        // Matches ringtones stored under type "collections" with this collection's id, ordered
        // oldest update first, so moveToFirst picks the earliest.
        RingtoneCursor ringtones = new RingtoneSelection().whereType("collections").and().whereTypedId(collectionId)
                .query(activity.getContentResolver(), "update_at ASC");
        // With no matching ringtone, nothing opens.
        if (ringtones.moveToFirst()) {
            RingtoneActivity.launch(activity, ringtones.getRingtoneId(), "collections", "collection");
        }
        // The cursor is closed whether or not a ringtone was found.
        ringtones.close();
    }
}
