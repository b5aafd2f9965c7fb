/*
 * Collects column values for a wallpaper collection row, aimed at the collection content URI. Each
 * setter writes one column into the inherited values map and returns this for chaining.
 */
package net.obrarix.provider.wallpapercollection;

import android.net.Uri;

import net.obrarix.provider.base.ContentValuesBuilder;

public final class WallpaperCollectionValues extends ContentValuesBuilder {

    @Override
    public Uri getContentUri() {
        return WallpaperCollectionColumns.CONTENT_URI;
    }

    /**
     * A null id is stored as an explicit null for the column.
     */
    public WallpaperCollectionValues setCollectionId(Long collectionId) {
        values.put("collection_id", collectionId);
        return this;
    }

    public WallpaperCollectionValues setName(String name) {
        values.put("name", name);
        return this;
    }

    public WallpaperCollectionValues setLogo(String logo) {
        values.put("logo", logo);
        return this;
    }

}
