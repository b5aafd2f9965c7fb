/*
 * Shows local tracks as cards with album art, a title and an artist line. The base adapter moves
 * the cursor to each row and calls bindViewHolder. No click listener is set, so the base click
 * wrapper finds a null listener and taps do nothing. Unlike AdCardAdapter, the constructor does
 * not call setHasStableIds, so stable ids stay at RecyclerView's default.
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
 * Adapter whose holder items (image, title and subtitle) are filled from a local track cursor
 */
public final class AlbumCardAdapter extends CursorRecyclerAdapter<AlbumCardAdapter.AlbumCardHolder> {

    /**
     * Caches the image and the two text views, which uses the same view ids as the ad card layout.
     */
    public final class AlbumCardHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;
        public TextView subtitle;

        public AlbumCardHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            subtitle = (TextView) itemView.findViewById(R.id.sub_title);
        }
    }


    public AlbumCardAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindViewHolder(AlbumCardHolder holder, Cursor cursor) {
        LocalTrackCursor localTrackCursor = new LocalTrackCursor(cursor);
        // The logo flag is fixed at true here instead of being read from the row as AdCardAdapter
        // does.
        ImageLoader.loadImage(localTrackCursor.getStringOrNull("album_logo"), holder.image, false, true, R.drawable.background_card_placeholder);
        holder.title.setText(localTrackCursor.getStringOrNull("title"));
        holder.subtitle.setText(localTrackCursor.getStringOrNull("artist"));
    }

    @Override
    public AlbumCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This inflates the same layout as AdCardAdapter. attachToRoot is false because
        // RecyclerView adds the item view to the parent itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_ad, parent, false);
        return new AlbumCardHolder(view);
    }

}
