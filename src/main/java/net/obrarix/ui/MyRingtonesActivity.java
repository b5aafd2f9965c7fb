/*
 * Lists the user's own ringtones. A cursor loader reads local rows of type user, while an endless
 * scroll loader fetches further pages from the client and switches between the empty and content
 * states.
 */
package net.obrarix.ui;

import android.database.Cursor;
import android.os.Bundle;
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

public class MyRingtonesActivity extends PageGridActivity {

    @Override
    protected String getTrackingName() {
        return "native_my_ringtones";
    }

    final void showEmptyMessage() {
        setMessage(getString(R.string.label_empty_user_ringtones));
    }

    /**
     * Reads the toolbar field, so it works only once the views are bound.
     */
    final void setupToolbar() {
        toolbar.setTitle(R.string.titles_my_ringtones);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
    }

    @Override
    protected Loader<Cursor> createLoader() {
        // Selects rows of type user and orders them with the oldest update first.
        RingtoneSelection selection = (new RingtoneSelection()).whereType("user");
        return new CursorLoader(this, RingtoneColumns.CONTENT_URI, null, selection.getSelection(), selection.getSelectionArgs(),
                "update_at ASC");
    }

    @Override
    protected final EndlessScrollLoader createListBinder() {
        return new EndlessScrollLoader() {
            @Override
            protected int fetchPage(int offset) throws ClientException {
                // Scroll depth is a 1-based page number for 20 rows per page: offset 0 gives 1,
                // and offset 40 gives (40 + 20) / 20 = 3.
                AnalyticsTracker.sendEvent("scroll", "depth", getScreenName(), Long.valueOf((offset + 20) / 20));
                // The second argument is true only for the first page.
                int count = app.getClient().loadUserRingtones(offset, offset == 0);
                // Only an empty first page shows the empty state; a zero count at a later offset
                // keeps the content visible.
                if (count == 0 && offset == 0) {
                    showEmptyState();
                } else {
                    showContent(false);
                }

                return count;
            }

            @Override
            protected void onLoadError(ClientException exception) {
                toggleContentViews(false);
                ToastHelper.showLongMessage(MyRingtonesActivity.this, exception.getMessage(), handler);
            }
        };
    }

    @Override
    protected CursorRecyclerAdapter createAdapter() {
        return new AdCardAdapter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent after the base onCreate; the format yields the screen name "user screen".
        AnalyticsTracker.sendScreen(String.format("%s screen", "user"));
    }

}
