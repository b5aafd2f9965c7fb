/*
 * Shows wallpaper previews from a cursor. A tap opens the wallpaper screen with the row's
 * wallpaper_id and the category given to the constructor. The adapter is its own click listener,
 * so the base adapter moves the cursor to the tapped row before onItemClick reads it. Stable ids
 * come from the "_id" column.
 */
package net.obrarix.view.listing;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.obrarix.R;
import net.obrarix.provider.wallpaper.WallpaperCursor;
import net.obrarix.ui.WallpaperActivity_;
import net.obrarix.view.ImageLoader;

/**
 * Adapter for displaying wallpapers
 */
public final class WallpaperAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> implements CursorRecyclerAdapter.CursorClickListener {

    /**
     * Holds the single preview image of a wallpaper item.
     */
    public final class WallpaperHolder extends RecyclerView.ViewHolder {

        public ImageView preview;

        public WallpaperHolder(View itemView) {
            super(itemView);
            preview = (ImageView) itemView.findViewById(R.id.wallpaper_preview);
        }

    }

    int layoutRes;
    /**
     * Fixed per adapter and sent unchanged with every tap.
     */
    String category;


    public WallpaperAdapter(Context context, String category) {
        super(context);
        this.category = category;
        setHasStableIds(true);
        // Lets the base adapter's click wrapper call onItemClick.
        setItemClickListener(this);
        layoutRes = R.layout.item_wallpaper;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        // The shared cursor is already at the row being bound.
        WallpaperCursor wallpaperCursor = new WallpaperCursor(cursor);
        if (holder instanceof WallpaperHolder) {
            WallpaperHolder wallpaperHolder = (WallpaperHolder) holder;
            // Only the preview image is bound; a wallpaper row shows no text.
            ImageLoader.loadImage(wallpaperCursor.getStringOrNull("preview"), wallpaperHolder.preview, false, true, R.drawable.background_card_placeholder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item_wallpaper layout must contain wallpaper_preview for the holder lookup.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new WallpaperHolder(view);
    }

    @Override
    public void onItemClick(View view, Cursor cursor) {
        // The base click wrapper has moved the cursor to the tapped row, so wallpaper_id is that
        // row's value.
        WallpaperCursor wallpaperCursor = new WallpaperCursor(cursor);

        WallpaperActivity_.createIntent(view.getContext())
                .wallpaperId(wallpaperCursor.getLongOrNull("wallpaper_id"))
                .category(category)
                .startForResult(Activity.RESULT_OK);
    }
}
