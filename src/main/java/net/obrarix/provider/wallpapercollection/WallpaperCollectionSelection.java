/*
 * Builds query filters that target the wallpaper collection content URI.
 */
package net.obrarix.provider.wallpapercollection;

import android.net.Uri;

import net.obrarix.provider.base.SelectionBuilder;

public final class WallpaperCollectionSelection extends SelectionBuilder<WallpaperCollectionSelection> {

    @Override
    public Uri getContentUri() {
        return WallpaperCollectionColumns.CONTENT_URI;
    }

    /**
     * Hands every given id to the base builder's where for the collection_id column, then returns
     * this so calls can chain.
     */
    public WallpaperCollectionSelection whereCollectionIdIn(final Long... values) {
        this.where("collection_id", values);
        return this;
    }

}
