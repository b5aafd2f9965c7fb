/*
 * Shows collections as cards with one image, a name and a description read from a cursor. The base
 * adapter moves the cursor to each row and calls bindViewHolder. Stable ids come from the "_id"
 * column. No click listener is registered, so taps do nothing.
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
import net.obrarix.provider.collection.CollectionCursor;
import net.obrarix.view.ImageLoader;

/**
 * Adapter that draws collections as cards with image, title and description
 */
public final class CollectionAdapter extends CursorRecyclerAdapter<CollectionAdapter.CollectionHolder> {

    /**
     * Caches the image, title and description views of one collection card.
     */
    public final class CollectionHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;
        public TextView description;

        public CollectionHolder(View itemView) {
            super(itemView);
            // Only the view with id collection_img0 is filled, so only that one image is shown.
            image = (ImageView) itemView.findViewById(R.id.collection_img0);
            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);
        }
    }

    public CollectionAdapter(Context context) {
        super(context);
        // The base override forces this on, so RecyclerView keys items by the cursor's "_id"
        // value.
        setHasStableIds(true);
    }

    @Override
    public void bindViewHolder(CollectionHolder holder, Cursor cursor) {
        CollectionCursor collectionCursor = new CollectionCursor(cursor);

        // The "logos" column is handed to the loader unchanged, as a single string.
        ImageLoader.loadImage(collectionCursor.getStringOrNull("logos"), holder.image, false, true, R.drawable.background_card_placeholder);
        holder.title.setText(collectionCursor.getStringOrNull("name"));
        holder.description.setText(collectionCursor.getStringOrNull("description"));
    }

    @Override
    public CollectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item_collection layout must contain the three ids looked up by CollectionHolder.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection, parent, false);
        return new CollectionHolder(view);
    }

}
