/*
 * Shows wallpaper collections from a cursor as cards with a logo image and a title, and opens the
 * chosen collection's wallpaper list on click. The adapter registers itself as its own click
 * listener. Binding and clicking both take the title from titleFor, so the card and the opened
 * screen show the same text. The map gives translated titles for known raw names, and other names
 * are shown capitalized.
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

import java.util.HashMap;

import net.obrarix.R;
import net.obrarix.provider.wallpapercollection.WallpaperCollectionCursor;
import net.obrarix.ui.WallpaperListActivity_;
import net.obrarix.view.ImageLoader;

public final class CollectionTitleAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> implements CursorRecyclerAdapter.CursorClickListener  {
	
	/**
	 * Keys are matched case-sensitively against the name column, so "Cats" misses and falls back
	 * to capitalization, showing "Cats" instead of the collection_cats string.
	 */
	private static HashMap<String, Integer> nameToTitleRes = new HashMap<String, Integer>();

	static {
		nameToTitleRes.put("abstraction", R.string.collection_abstraction);
		nameToTitleRes.put("animals", R.string.collection_animals);
		nameToTitleRes.put("autumn", R.string.collection_autumn);
		nameToTitleRes.put("background", R.string.collection_backgrounds);
		nameToTitleRes.put("bike", R.string.collection_bike);
		nameToTitleRes.put("cars", R.string.collection_cars);
		nameToTitleRes.put("cats", R.string.collection_cats);
		nameToTitleRes.put("film", R.string.collection_film);
		nameToTitleRes.put("flowers", R.string.collection_flowers);
		nameToTitleRes.put("graffiti", R.string.collection_graffiti);
		nameToTitleRes.put("nature", R.string.collection_nature);
		nameToTitleRes.put("rain", R.string.collection_rain);
		nameToTitleRes.put("romantic", R.string.collection_romantic);
		nameToTitleRes.put("winter", R.string.collection_winter);
	}

	private int itemLayout;
	
	public CollectionTitleAdapter(Context context) {
		super(context);
		// Tells RecyclerView that item ids identify rows across cursor changes.
		setHasStableIds(true);
		setItemClickListener(this);
		itemLayout = R.layout.item_wallpaper_collection;
	}

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        WallpaperCollectionCursor wallpaperCollection = new WallpaperCollectionCursor(cursor);
        // onCreateViewHolder only creates CollectionViewHolder, and any other holder would be left
        // unbound.
        if (holder instanceof CollectionViewHolder) {
            CollectionViewHolder h = (CollectionViewHolder) holder;
            ImageLoader.loadImage(wallpaperCollection.getStringOrNull("logo"), h.preview, false, true, null);
            // The item view's context is used to resolve the title resource.
            h.titleView.setText(titleFor(holder.itemView.getContext(), wallpaperCollection));
        }
    }

	/**
	 * A name found in the map gives its string resource, a null or empty name is returned as it is, and any other
	 * name is lower-cased and its first letter capitalized. For example, "SUNSET" gives "Sunset"
	 * and "graffiti" gives the collection_graffiti string.
	 */
	public static String titleFor(Context context, WallpaperCollectionCursor wallpaperCollection) {
		String name = wallpaperCollection.getStringOrNull("name");
		// HashMap accepts a null key, so a null name gets null here and is then returned by the
		// next check.
		Integer titleRes = nameToTitleRes.get(name);
		if (titleRes == null) {
			if (name == null || name.isEmpty()) {
				return name;
			}
			StringBuilder sb = new StringBuilder(name.toLowerCase());
			// Index 0 exists because empty names were returned above.
			sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
			return sb.toString();
		}
		return context.getString(titleRes);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself, while parent still
        // supplies the layout params.
        return new CollectionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false));
	}

    @Override
    public final void onItemClick(View view, Cursor cursor) {
        WallpaperCollectionCursor c = new WallpaperCollectionCursor(cursor);
        // The display title goes in as the name, and the raw name column goes in as the tracking
        // name.
        WallpaperListActivity_.intentBuilder(view.getContext())
                .withCollectionId(c.getLongOrNull("collection_id"))
                .withCollectionName(titleFor(view.getContext(), c))
                .withCollectionTrackingName(c.getStringOrNull("name"))
                .startForResult(-1);
    }

    /**
     * As an inner class, each holder keeps a reference to its adapter, and the views are found
     * once here rather than on every bind.
     */
    public final class CollectionViewHolder extends RecyclerView.ViewHolder {

        public ImageView preview;

        public TextView titleView;

        public CollectionViewHolder(View itemView) {
            super(itemView);
            preview = (ImageView) itemView.findViewById(R.id.wallpaper_preview);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
