/*
 * Shows ringtone rows from a cursor as cards with a logo, a title and an artist line, and opens
 * the ringtone screen when a card is tapped. The base CursorRecyclerAdapter moves the shared
 * cursor to each row before calling bindViewHolder. Because the constructor registers this adapter
 * as its own click listener, a tap moves the cursor back to the tapped row and then calls
 * onItemClick. The class is not final, so a subclass can replace layoutRes or override getSource,
 * which changes the value passed to RingtoneActivity.launch.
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
import net.obrarix.provider.ringtone.RingtoneCursor;
import net.obrarix.ui.RingtoneActivity;
import net.obrarix.view.ImageLoader;

/**
 * Base class that is applied to RecyclerView holder with cursor. All holder items (like image, title and subtitle) are filled
 * from cursor
 */
public class AdCardAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> implements CursorRecyclerAdapter.CursorClickListener {

    /**
     * Looks up the three child views once per inflated item, so binding a recycled item does not
     * search the view tree again.
     */
    public final class AdCardHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;
        public TextView subtitle;

        public AdCardHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            subtitle = (TextView) itemView.findViewById(R.id.sub_title);
        }

    }

    /**
     * Layout inflated for every item by onCreateViewHolder; it is package-private so a subclass in
     * this package can replace it after the constructor sets it.
     */
    int layoutRes;


    public AdCardAdapter(Context context) {
        super(context);
        // The base override turns stable ids on whatever value is passed, so ids come from the
        // cursor's "_id" column.
        setHasStableIds(true);
        // Without this, the click wrapper made in the base onBindViewHolder finds no listener and
        // taps do nothing.
        setItemClickListener(this);
        layoutRes = R.layout.list_item_card_ad;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        // The wrapped cursor is already at the row being bound, because the base onBindViewHolder
        // moved it there.
        RingtoneCursor ringtoneCursor = new RingtoneCursor(cursor);
        // The holder parameter has the general ViewHolder type, so any holder that is not an
        // AdCardHolder is left unbound.
        if (holder instanceof AdCardHolder) {
            AdCardHolder adCardHolder = (AdCardHolder) holder;
            // The row's isLogo flag is passed through to the loader, and the card placeholder
            // drawable is passed with it.
            ImageLoader.loadImage(ringtoneCursor.getStringOrNull("logo"), adCardHolder.image, false, ringtoneCursor.isLogo(), R.drawable.background_card_placeholder);
            adCardHolder.title.setText(ringtoneCursor.getStringOrNull("title"));
            adCardHolder.subtitle.setText(ringtoneCursor.getStringOrNull("artist"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new AdCardHolder(view);
    }

    @Override
    public void onItemClick(View view, Cursor cursor) {
        // The base click wrapper has just moved the cursor to the tapped row, so these reads come
        // from that row.
        RingtoneCursor ringtoneCursor = new RingtoneCursor(cursor);

        RingtoneActivity.launch(view.getContext(),
                ringtoneCursor.getRingtoneId(), ringtoneCursor.getStringOrNull("type"), getSource());
    }

    /**
     * Tag passed as the last argument to RingtoneActivity.launch for every tap; it is "default"
     * unless a subclass overrides it.
     */
    public String getSource() {
        return "default";
    }
}
