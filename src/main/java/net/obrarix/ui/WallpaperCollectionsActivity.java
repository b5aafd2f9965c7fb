/*
 * Lists wallpaper collections in a grid fed by a CursorLoader over the collection table.
 * loadWallpapers refreshes that table through the client and switches the screen between its empty
 * and content states. Rows are drawn by CollectionTitleAdapter, and no list binder is supplied.
 */
package net.obrarix.ui;

import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import net.obrarix.R;
import net.obrarix.client.ClientException;
import net.obrarix.helper.EndlessScrollLoader;
import net.obrarix.provider.wallpapercollection.WallpaperCollectionColumns;
import net.obrarix.provider.wallpapercollection.WallpaperCollectionSelection;
import net.obrarix.view.listing.CollectionTitleAdapter;
import net.obrarix.view.listing.CursorRecyclerAdapter;

public class WallpaperCollectionsActivity extends PageGridActivity {

  /**
   * The subclass runs this on a background thread. A count of 0 shows the empty state. A
   * ClientException hides the content views and shows its message as a long toast, and any other
   * exception is only printed.
   */
  void loadWallpapers() {
    try {
      if (app.getClient().loadWallpaperCollections() == 0) {
        showEmptyState();
      } else {
        showContent(false);
      }
    } catch (ClientException error) {
      toggleContentViews(false);
      ToastHelper.showLongMessage(this, error.getMessage(), handler);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
  
  @Override
  protected final Loader<Cursor> createLoader() {
    WallpaperCollectionSelection builder = new WallpaperCollectionSelection();
    return new CursorLoader(this, WallpaperCollectionColumns.CONTENT_URI, null, builder.getSelection(), builder.getSelectionArgs(), null);
  }

  @Override
  public final String getScreenName() {
    return "wallpapers_collections";
  }

  @Override
  protected final EndlessScrollLoader createListBinder() {
    return null;
  }

  final void setupToolbar() {
    toolbar.setTitle(R.string.title_wallpapers);
    toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    setSupportActionBar(toolbar);
  }

  @Override
  protected final CursorRecyclerAdapter createAdapter() {
    return new CollectionTitleAdapter(this);
  }

  @Override
  protected final String getTrackingName() {
    return "native_wallpapers_collections";
  }
}
