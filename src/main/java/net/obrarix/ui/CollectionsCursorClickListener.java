/*
 * Turns a row click from a CursorRecyclerAdapter into a call to
 * CollectionsActivity.onCollectionClicked for the activity captured at creation.
 */
package net.obrarix.ui;

import android.database.Cursor;
import android.view.View;

import net.obrarix.view.listing.CursorRecyclerAdapter;

final class CollectionsCursorClickListener implements CursorRecyclerAdapter.CursorClickListener {
    private final CollectionsActivity activity;

    private CollectionsCursorClickListener(CollectionsActivity collectionsActivity) {
        this.activity = collectionsActivity;
    }

    public static CursorRecyclerAdapter.CursorClickListener create(CollectionsActivity collectionsActivity) {
        return new CollectionsCursorClickListener(collectionsActivity);
    }

    @Override
    public void onItemClick(View view, Cursor cursor) {
        CollectionsActivity.onCollectionClicked(this.activity, cursor);
    }
}
