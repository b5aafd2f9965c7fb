/*
 * Turns a row click from a CursorRecyclerAdapter into a call to
 * LocalArtistActivity.onArtistClicked for the activity captured at creation.
 */
package net.obrarix.ui;

import android.database.Cursor;
import android.view.View;

import net.obrarix.view.listing.CursorRecyclerAdapter;

final class LocalArtistCursorClickListener implements CursorRecyclerAdapter.CursorClickListener {
    private final LocalArtistActivity activity;

    private LocalArtistCursorClickListener(LocalArtistActivity localArtistActivity) {
        this.activity = localArtistActivity;
    }

    public static CursorRecyclerAdapter.CursorClickListener create(LocalArtistActivity localArtistActivity) {
        return new LocalArtistCursorClickListener(localArtistActivity);
    }

    @Override
    public void onItemClick(View view, Cursor cursor) {
        LocalArtistActivity.openArtistTracks(this.activity, cursor);
    }
}
