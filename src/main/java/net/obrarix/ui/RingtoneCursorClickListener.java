/*
 * Turns a row click from a CursorRecyclerAdapter into a call to RingtoneActivity.onRingtoneClicked
 * for the activity captured at creation.
 */
package net.obrarix.ui;

import android.database.Cursor;
import android.view.View;

import net.obrarix.view.listing.CursorRecyclerAdapter;

final class RingtoneCursorClickListener implements CursorRecyclerAdapter.CursorClickListener {
    private final RingtoneActivity activity;

    private RingtoneCursorClickListener(RingtoneActivity ringtoneActivity) {
        this.activity = ringtoneActivity;
    }

    public static CursorRecyclerAdapter.CursorClickListener create(RingtoneActivity ringtoneActivity) {
        return new RingtoneCursorClickListener(ringtoneActivity);
    }

    @Override
    public void onItemClick(View view, Cursor cursor) {
        RingtoneActivity.onRingtoneClicked(this.activity, cursor);
    }
}
