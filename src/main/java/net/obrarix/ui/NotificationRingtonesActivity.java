/*
 * Lists notification ringtones. A cursor loader reads local rows of type notifications, while an
 * endless scroll loader pulls further pages from the client, and the adapter marks its source as
 * notification.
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

public class NotificationRingtonesActivity extends PageGridActivity {

    /**
     * Reads the toolbar field, so it works only after the views are bound.
     */
    final void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle(getString(R.string.title_notifications));
        setSupportActionBar(toolbar);
    }

    @Override
    public String getScreenName() {
        return "Collection";
    }

    @Override
    protected String getTrackingName() {
        return "native_notifications";
    }

    @Override
    protected Loader<Cursor> createLoader() {
        // Selects rows of type notifications and orders them with the oldest update first.
        RingtoneSelection selection = (new RingtoneSelection()).whereType("notifications");
        return new CursorLoader(this, RingtoneColumns.CONTENT_URI, null, selection.getSelection(), selection.getSelectionArgs(),
                "update_at ASC");
    }

    @Override
    protected CursorRecyclerAdapter createAdapter() {
        return new AdCardAdapter(this){
            @Override
            public String getSource() {
                return "notification";
            }
        };
    }

    @Override
    protected final EndlessScrollLoader createListBinder() {
        return new EndlessScrollLoader() {
            @Override
            protected int fetchPage(int offset) throws ClientException {
                // The screen name is fixed to Collection, the same value getScreenName
                // returns; depth is (offset + 20) / 20, so offset 20 gives page 2.
                AnalyticsTracker.sendEvent("scroll", "depth", "Collection", Long.valueOf((offset + 20) / 20));
                // The second argument is true only when fetching the first page.
                int count = app.getClient().fetchNotifications(offset, offset == 0);
                // The empty state appears only when the first page is empty; an empty later page
                // leaves the content shown.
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
                // The client error's message is shown as a long toast through toastHandler.
                ToastHelper.showLongMessage(NotificationRingtonesActivity.this, exception.getMessage(), handler);
            }
        };
    }

}
