/*
 * Lists one genre's ringtones. A cursor loader reads local rows of type genre for this genre,
 * while an endless scroll loader pulls further pages of the genre from the client.
 */
package net.obrarix.ui;

import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.client.ClientException;
import net.obrarix.helper.EndlessScrollLoader;
import net.obrarix.provider.ringtone.RingtoneColumns;
import net.obrarix.provider.ringtone.RingtoneSelection;
import net.obrarix.view.listing.AdCardAdapter;
import net.obrarix.view.listing.CursorRecyclerAdapter;

public class GenreRingtonesActivity extends PageGridActivity {

    /**
     * Shown as the toolbar title; GenreRingtonesActivity_ fills it from the "genreName" extra.
     */
    String genreName;

    /**
     * Filters the local rows and is sent with every page request; it stays 0 when no "genreId"
     * extra arrives.
     */
    long genreId;

    /**
     * GenreRingtonesActivity_ calls this at the end of onViewChanged, after the toolbar field has
     * been bound.
     */
    final void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle(genreName);
        setSupportActionBar(toolbar);
    }

    @Override
    public String getScreenName() {
        return "genre";
    }

    @Override
    protected String getTrackingName() {
        return "native_genre";
    }

    @Override
    protected Loader<Cursor> createLoader() {
        // Matches rows of type "genre" whose typed id is this genre, sorted by update_at with the
        // oldest first.
        RingtoneSelection selection = new RingtoneSelection().whereType("genre").and().whereTypedId(genreId);
        return new CursorLoader(this, RingtoneColumns.CONTENT_URI, null, selection.getSelection(), selection.getSelectionArgs(),
                "update_at ASC");
    }

    @Override
    protected CursorRecyclerAdapter createAdapter() {
        return new AdCardAdapter(this);
    }

    @Override
    protected final EndlessScrollLoader createListBinder() {
        return new EndlessScrollLoader() {
            @Override
            protected int fetchPage(int offset) throws ClientException {
                // The depth assumes 20 items per page, so offset 0 gives (0 + 20) / 20 = 1 and
                // offset 40 gives 3.
                AnalyticsTracker.sendEvent("scroll", "depth", "genre", Long.valueOf((offset + 20) / 20));
                // The last argument is true only for the first page.
                int count = app.getClient().loadGenreRingtones(genreId, offset, offset == 0);
                // The empty state is shown only when the very first page brings nothing; an empty
                // later page keeps the content already shown.
                if (count == 0 && offset == 0) {
                    showEmptyState();
                } else {
                    showContent(false);
                }
                return count;
            }

            @Override
            protected void onLoadError(ClientException exception) {
                // Hides the content views, then posts the client's message as a long toast through
                // the handler.
                toggleContentViews(false);
                ToastHelper.showLongMessage(GenreRingtonesActivity.this, exception.getMessage(), handler);
            }
        };
    }
}
