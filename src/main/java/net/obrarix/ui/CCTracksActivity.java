/*
 * Grid screen that lists stored ringtone rows of type cc_track, oldest update first, and fetches
 * more pages through the app's page loader as the list scrolls. Each ad card gets a fixed cover
 * and a create-new call to action. Tapping a row hands it to actionHandler, which also receives
 * activity results.
 */
package net.obrarix.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.client.ClientException;
import net.obrarix.helper.EndlessScrollLoader;
import net.obrarix.provider.ringtone.RingtoneColumns;
import net.obrarix.provider.ringtone.RingtoneCursor;
import net.obrarix.provider.ringtone.RingtoneSelection;
import net.obrarix.view.download.ItemActionHandler;
import net.obrarix.view.listing.AdCardAdapter;
import net.obrarix.view.listing.CursorRecyclerAdapter;

public class CCTracksActivity extends PageGridActivity {

    /**
     * Assigned in CCTracksActivity_.init_ before onCreate runs; the click and result callbacks use
     * it without a null check.
     */
    ItemActionHandler actionHandler;

    @Override
    protected final Loader<Cursor> createLoader() {
        // Filters on type cc_track, passes the selection's own arguments and sorts by update_at
        // ascending.
        RingtoneSelection selection = new RingtoneSelection().whereType("cc_track");
        return new CursorLoader(this, RingtoneColumns.CONTENT_URI, null, selection.getSelection(), selection
                .getSelectionArgs(), "update_at ASC");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.sendScreen(String.format("%s screen", "cc_track"));
    }

    @Override
    protected final CursorRecyclerAdapter createAdapter() {
        return new AdCardAdapter(this) {
            @Override
            public final void bindViewHolder(RecyclerView.ViewHolder holder, Cursor item) {
                super.bindViewHolder(holder, item);
                // Only ad-card holders are customised; other holder types keep the parent binding.
                if (holder instanceof AdCardAdapter.AdCardHolder) {
                    AdCardAdapter.AdCardHolder cardHolder = ((AdCardAdapter.AdCardHolder) holder);
                    cardHolder.image.setImageResource(R.drawable.cover_poly_500);
                    TextView callToAction = ((TextView) cardHolder.itemView.findViewById(R.id
                            .call_to_action_button));
                    callToAction.setText(R.string.create_new);
                    callToAction.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public final void onItemClick(View view, Cursor cursor) {
                RingtoneCursor item = new RingtoneCursor(cursor);
                actionHandler.setTrack(item);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the action handler, which gets the request and result codes
        // but not the data intent.
        actionHandler.onAuthResult(requestCode, resultCode);
    }

    @Override
    public final String getScreenName() {
        return "cc_tracks";
    }

    @Override
    protected final String getTrackingName() {
        return "native_cc_tracks";
    }

    /**
     * Needs toolbar and fab to be bound, so it must run after the view lookup. Hiding the fab
     * removes the create button from this screen.
     */
    final void setupToolbar() {
        toolbar.setTitle(R.string.choose_from_audiko);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        fab.setVisibility(View.GONE);
    }

    @Override
    protected final EndlessScrollLoader createListBinder() {
        return new EndlessScrollLoader() {
            @Override
            protected final int fetchPage(int offset) throws ClientException {
                // Depth counts pages of 20 with integer division: offset 0 reports 1, and offset
                // 40 reports 3.
                AnalyticsTracker.sendEvent("scroll", "depth", "cc_tracks", Long.valueOf((offset + 20) / 20));
                // The second argument is true only for the first page.
                int count = app.getPageLoader().loadCcTracks(offset, offset == 0);
                // The empty state appears only when the very first page is empty. An empty later
                // page keeps the existing content visible and returns 0 to the loader.
                if (count == 0 && offset == 0) {
                    showEmptyState();
                } else {
                    showContent(false);
                }
                return count;
            }

            @Override
            protected final void onLoadError(ClientException error) {
                // On failure, the content views are toggled off and the error message is shown as
                // a long toast through the shared handler.
                toggleContentViews(false);
                ToastHelper.showLongMessage(CCTracksActivity.this, error.getMessage(), handler);
            }
        };
    }
}
