/*
 * Shows the wallpapers of one collection in a paged grid. The collection id can come from a deep
 * link. The loader selects that collection's wallpapers ordered by update_at, and the
 * endless-scroll binder fetches more pages from the client by row offset. The title and name come
 * from the collection table; if that row is missing, the collections are reloaded once and read
 * again.
 */
package net.obrarix.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import java.util.Map;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.client.ClientException;
import net.obrarix.deeplink.DeepLinker;
import net.obrarix.helper.EndlessScrollLoader;
import net.obrarix.provider.wallpaper.WallpaperColumns;
import net.obrarix.provider.wallpaper.WallpaperSelection;
import net.obrarix.provider.wallpapercollection.WallpaperCollectionCursor;
import net.obrarix.provider.wallpapercollection.WallpaperCollectionSelection;
import net.obrarix.view.listing.CollectionTitleAdapter;
import net.obrarix.view.listing.CursorRecyclerAdapter;
import net.obrarix.view.listing.WallpaperAdapter;

public class WallpaperListActivity extends PageGridActivity {
  
  long collectionId;
  String collectionTitle;
  String collectionName;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A collection_id in the deep link replaces the current id. The link is cleared before
    // parsing, so an unparsable id is not read again; the failure is logged and collectionId keeps
    // its value.
    DeepLinker.getInstance();
    Map<String, String> params = DeepLinker.getLinkParams(this);
    if(params != null && params.get("collection_id") != null) {
      DeepLinker.getInstance();
      DeepLinker.clearLink(this);
      try {
        collectionId = Long.parseLong(params.get("collection_id"));
      } catch (Throwable error) {
        com.crashlytics.android.Crashlytics.logException(error);
      }
    }
  }

  /**
   * Refreshes the collections, then looks up the row again with false, so a second miss does not
   * trigger another reload. A ClientException leaves the title empty.
   */
  void reloadData() {
    try {
      app.getClient().loadWallpaperCollections();
      loadCollection(false);
    } catch (ClientException error) { }
  }
  
  void loadCollection(boolean tryToReload) {
      // Fills the title and name from the collection row. getScreenName returns null until the
      // title is set, so the screen event is sent only once the row is found.
      WallpaperCollectionSelection builder = new WallpaperCollectionSelection()
        .whereCollectionIdIn(Long.valueOf(collectionId));
      Cursor cursor = getContentResolver().query(builder.getContentUri(),
      null,  builder.getSelection(), builder.getSelectionArgs(), null);
      WallpaperCollectionCursor collection = null;
      if(cursor != null) {
        collection = new WallpaperCollectionCursor(cursor);
      }
      if(collection != null && collection.moveToNext()) {
        collectionTitle = CollectionTitleAdapter.titleFor(this, collection);
        collectionName = collection.getStringOrNull("name");
        toolbar.setTitle(collectionTitle);
        AnalyticsTracker.sendScreen(getScreenName());
      } else if(tryToReload) {
        reloadData();
      }
      if(collection != null) {
        collection.close();
      }
  }

  @Override
  protected final Loader<Cursor> createLoader() {
    WallpaperSelection builder =  new WallpaperSelection().whereCollectionId(Long.valueOf(collectionId));
    return new CursorLoader(this, WallpaperColumns.CONTENT_URI, null, builder.getSelection(), builder.getSelectionArgs(),  "update_at ASC" );
  }

  @Override
  public final String getScreenName() {
    return TextUtils.isEmpty(collectionTitle) ? null : "wallpaper_collection_" + collectionName;
  }

  @Override
  protected final EndlessScrollLoader createListBinder() {
    return new EndlessScrollLoader() {
      @Override
      protected final int fetchPage(int rowCount) throws ClientException {
        // Depth counts pages of 20 rows: a rowCount of 0 gives 1, 20 gives 2 and 45 gives 3.
        AnalyticsTracker.sendEvent("scroll", "depth", getScreenName(), Long.valueOf((rowCount + 20) / 20));

        int count = app.getClient().loadPage(collectionId, rowCount, rowCount == 0);
        // Only an empty first page means the collection is empty; an empty later page still shows
        // content.
        if (count == 0 && rowCount == 0) {
          showEmptyState();
        } else {
          showContent(false);
        }
        return count;
      }
      
      @Override
      protected final void onLoadError(ClientException reason) {
        toggleContentViews(false);
        ToastHelper.showLongMessage(WallpaperListActivity.this, reason.getMessage(), handler);
      }
    };
  }

  final void setupToolbar() {
    toolbar.setTitle(collectionTitle);
    toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    setSupportActionBar(toolbar);
    // With no title yet, loadCollection(true) reads it from the database, or reloads the
    // collections once and retries.
    if(TextUtils.isEmpty(collectionTitle)) {
      loadCollection(true);
    }
  }

  @Override
  protected final CursorRecyclerAdapter createAdapter() {
    // The adapter receives collectionTitle as it stands when the adapter is created.
    return  new WallpaperAdapter(this, collectionTitle);
  }

  @Override
  protected final String getTrackingName() {
    return "native_wallpapers_list";
  }
}
