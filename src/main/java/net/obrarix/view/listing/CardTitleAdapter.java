/*
 * Shows local artists as cards with a logo and a name. The base adapter moves the cursor to each
 * row before bindViewHolder runs. No click listener or stable ids are requested, so taps do
 * nothing.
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
import net.obrarix.provider.localartist.LocalArtistCursor;
import net.obrarix.view.ImageLoader;

/**
 * Adapter that draws cursor rows as horizontal cards with a title
 */
public final class CardTitleAdapter extends CursorRecyclerAdapter<CardTitleAdapter.CardTitleHolder> {

    /**
     * Holds only an image and a title, matching the title card layout, which has no subtitle.
     */
    final class CardTitleHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;

        public CardTitleHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }


    public CardTitleAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindViewHolder(CardTitleHolder holder, Cursor cursor) {
        // Wraps the shared cursor, which is already at the row being bound.
        LocalArtistCursor localArtistCursor = new LocalArtistCursor(cursor);
        ImageLoader.loadImage(localArtistCursor.getStringOrNull("logo"), holder.image, false, true, R.drawable.background_card_placeholder);
        // The "name" column fills the only text view; a null value leaves it empty.
        holder.title.setText(localArtistCursor.getStringOrNull("name"));
    }

    @Override
    public CardTitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached to the parent, because RecyclerView attaches item views itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_title, parent, false);
        return new CardTitleHolder(view);
    }

}
