/*
 * Shows genre names as text rows from a cursor. A tap opens the genre ringtones screen with the
 * genre's name and numeric id. The adapter registers itself as the base click listener, so the
 * cursor is moved to the tapped row before onItemClick reads it.
 */
package net.obrarix.view.listing;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.obrarix.R;
import net.obrarix.provider.genre.GenreCursor;
import net.obrarix.ui.GenreRingtonesActivity_;

/**
 * Adapter for displaying genres
 */
public final class GenreAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> implements CursorRecyclerAdapter.CursorClickListener {

    /**
     * Holds the single text view of a genre row.
     */
    public final class GenreHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public GenreHolder(View itemView) {
            super(itemView);
            // Uses the platform id text1, so item_genre must contain a view with that id.
            title = (TextView) itemView.findViewById(android.R.id.text1);
        }

    }

    /**
     * Set once in the constructor and inflated for every row.
     */
    private int layoutRes;


    public GenreAdapter(Context context) {
        super(context);
        setHasStableIds(true);
        // Routes taps from the base adapter's click wrapper to onItemClick below.
        setItemClickListener(this);
        layoutRes = R.layout.item_genre;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        // The shared cursor is already at the row being bound.
        GenreCursor genreCursor = new GenreCursor(cursor);
        if (holder instanceof GenreHolder) {
            GenreHolder genreHolder = (GenreHolder) holder;
            // The "name" column is the only value shown in the row.
            genreHolder.title.setText(genreCursor.getStringOrNull("name"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new GenreHolder(view);
    }

    @Override
    public void onItemClick(View view, Cursor cursor) {
        // The base click wrapper has moved the cursor to the tapped row.
        GenreCursor genreCursor = new GenreCursor(cursor);

        // ext_id must hold a decimal number. Long.parseLong throws NumberFormatException when it
        // is null or not numeric, for example "12a".
        GenreRingtonesActivity_.intent(view.getContext())
                .genreName(genreCursor.getStringOrNull("name"))
                .genreId(Long.parseLong(genreCursor.getStringOrNull("ext_id")))
                .startForResult(Activity.RESULT_OK);
    }
}
