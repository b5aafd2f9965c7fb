/*
 * Binds rows of a local-track cursor to card views in a RecyclerView: the base
 * CursorRecyclerAdapter supplies the cursor moved to each position, onCreateViewHolder inflates a
 * card layout into a TrackHolder, and bindViewHolder reads the row's album art and title into that
 * holder.
 */
package net.obrarix.view.listing;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.obrarix.R;
import net.obrarix.provider.localtrack.LocalTrackCursor;
import net.obrarix.view.ImageLoader;

/**
 * Adapter that draws local track rows as cards with the album art and the track title
 */
public final class LocalTrackAdapter extends CursorRecyclerAdapter<LocalTrackAdapter.TrackHolder> {

    final class TrackHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;

        public TrackHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder, so binding a recycled card does no
            // findViewById.
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }

    public LocalTrackAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindViewHolder(TrackHolder holder, Cursor cursor) {
        LocalTrackCursor localTrackCursor = new LocalTrackCursor(cursor);
        ImageLoader.loadImage(localTrackCursor.getStringOrNull("album_logo"), holder.image, false, true, R.drawable.background_card_placeholder);
        // A null title is accepted by setText and leaves the card's text empty.
        holder.title.setText(localTrackCursor.getStringOrNull("title"));
    }

    @Override
    public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself when it lays it
        // out.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_title, parent, false);
        return new TrackHolder(view);
    }

}
