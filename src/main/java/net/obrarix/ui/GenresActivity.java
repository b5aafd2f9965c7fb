/*
 * Shows genres in a one-column grid, filled by a CursorLoader over the genres content URI with the
 * selection taken from GenreQueryBuilder. loadGenres asks the client to fetch genres and switches
 * between the empty state and the content view based on the count it returns.
 */
package net.obrarix.ui;

import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import net.obrarix.R;
import net.obrarix.client.ClientException;
import net.obrarix.helper.EndlessScrollLoader;
import net.obrarix.provider.genre.GenreQueryBuilder;
import net.obrarix.provider.genre.GenresContract;
import net.obrarix.view.listing.CursorRecyclerAdapter;
import net.obrarix.view.listing.GenreAdapter;

public class GenresActivity extends PageGridActivity {

  final void setupToolbar() {
    toolbar.setTitle(R.string.title_genres);
    toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    setSupportActionBar(toolbar);
  }

  /**
   * A count of 0 shows the empty state. A ClientException still reveals the content view, so rows
   * already stored stay visible, and it toasts the exception message. Any other exception is only
   * printed, which leaves the current view unchanged.
   */
  void loadGenres() {
    try {
      if (app.getClient().loadGenres() == 0) {
        showEmptyState();
      } else {
        showContent(false);
      }
    } catch (ClientException e) {
      showContent(false);
      ToastHelper.showLongMessage(GenresActivity.this, e.getMessage(), handler);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected final CursorRecyclerAdapter createAdapter() {
    return new GenreAdapter(GenresActivity.this);
  }

  @Override
  protected final RecyclerView.LayoutManager createLayoutManager() {
    // A span count of 1 gives a single-column list.
    return new GridLayoutManager(GenresActivity.this, 1);
  }

  @Override protected final RecyclerView.ItemDecoration createItemDecoration() {
    return null;
  }

  @Override protected final String getTrackingName() {
    return "native_genres";
  }

  @Override protected final EndlessScrollLoader createListBinder() {
    return null;
  }

  /**
   * The projection and sort order are null, so the provider returns all columns in its default
   * order.
   */
  @Override protected final Loader<Cursor> createLoader() {
    final GenreQueryBuilder genreQueryBuilder = new GenreQueryBuilder();

    return new CursorLoader(this, GenresContract.CONTENT_URI, null,
        genreQueryBuilder.getSelection(), genreQueryBuilder.getSelectionArgs(), null);
  }

  @Override
  public final String getScreenName() {
    return "genres";
  }

}
