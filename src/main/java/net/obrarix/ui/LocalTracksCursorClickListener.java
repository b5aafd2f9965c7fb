/*
 * Turns a row click from a CursorRecyclerAdapter into a call to LocalTracksActivity.loadTrack for
 * the activity captured at creation.
 */
package net.obrarix.ui;

import android.database.Cursor;
import android.view.View;

import net.obrarix.view.listing.CursorRecyclerAdapter;

final class LocalTracksCursorClickListener implements CursorRecyclerAdapter.CursorClickListener {
    private final LocalTracksActivity activity;

    private LocalTracksCursorClickListener(LocalTracksActivity localTracksActivity) {
        this.activity = localTracksActivity;
    }

    public static CursorRecyclerAdapter.CursorClickListener create(LocalTracksActivity localTracksActivity) {
        return new LocalTracksCursorClickListener(localTracksActivity);
    }

    @Override
    public void onItemClick(View view, Cursor cursor) {
        this.activity.loadTrack(cursor);
    }
}
