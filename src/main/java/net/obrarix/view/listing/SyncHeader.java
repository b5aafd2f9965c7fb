/*
 * Builds a header with two cards from one inflated layout. The first card lists "cc_track"
 * ringtones queried from the content resolver; the second is a sync prompt with connect and skip
 * buttons. The track card is removed when the query gives no rows, and the sync card is removed
 * once the preferences mark the music update as completed. Clicks on buttons are sent by view id,
 * and track cards by their tag as a row index. context and prefs must be set before bind, which
 * DefaultSyncHeader does.
 */
package net.obrarix.view.listing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.obrarix.R;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.provider.ringtone.RingtoneCursor;
import net.obrarix.provider.ringtone.RingtoneSelection;

public class SyncHeader implements View.OnClickListener {

    public interface SyncListener {
        public void onTrackSelected(RingtoneCursor cursor);

        void onConnectNow();

        void onSkip();

        void onMoreClicked();
    }

    Context context;

    /**
     * Read in bind to decide whether the sync card is still shown.
     */
    AppPreferences prefs;


    /**
     * Kept from bind so removeSyncCard can find the sync card later.
     */
    private ViewGroup container;
    private View syncCard;
    private View ccTrackCard;
    /**
     * Set only when bind keeps the sync card; setLoading does nothing while either one is null.
     */
    private View syncContent;
    private View syncProgress;
    private SyncListener listener;
    /**
     * Owned by this header: closed by close, which bind calls before each new query.
     */
    private RingtoneCursor tracks;

    public final void bind(ViewGroup container, SyncListener listener) {
        this.container = container;
        // Clears the previous header so the layout is inflated only once.
        this.container.removeAllViewsInLayout();
        this.listener = listener;
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.header_gmusic_sync, this.container);

        ccTrackCard = container.findViewById(R.id.card_cc_track);
        // Closes the cursor from the previous bind before the query replaces it.
        close();
        // The query can return null, which is handled the same way as an empty result.
        tracks = new RingtoneSelection()
                .whereType("cc_track").query(context.getContentResolver(), null);
        final TextView title = (TextView) ccTrackCard.findViewById(R.id.my_ringtones_title);
        title.setText(R.string.choose_from_audiko);

        if (tracks != null && tracks.getCount() > 0) {
            final View moreButton = ccTrackCard.findViewById(R.id.more_button);
            List<FrameLayout> tracksCards = new ArrayList<>(3);
            tracksCards.add((FrameLayout) ccTrackCard.findViewById(R.id.item_0));
            tracksCards.add((FrameLayout) ccTrackCard.findViewById(R.id.item_1));
            tracksCards.add((FrameLayout) ccTrackCard.findViewById(R.id.item_2));

            // With fewer than 3 rows the more button is hidden. Otherwise it gets this class as
            // its listener and onClick sends it to onMoreClicked.
            if (tracks.getCount() < 3) {
                moreButton.setVisibility(View.GONE);
            } else {
                moreButton.setOnClickListener(this);
            }

            // Fills up to three slots with the first rows. Each card gets the same fixed cover
            // image and a visible create-new button.
            for (int i = 0; i < 3 && tracks.moveToNext(); ++i) {
                View ringtoneView = LayoutInflater.from(context).inflate(R.layout.item_header_ringtone, tracksCards.get(i));
                ((ImageView) ringtoneView.findViewById(R.id.image)).setImageResource(R.drawable.cover_poly_500);
                ((TextView) ringtoneView.findViewById(R.id.title)).setText(tracks.getStringOrNull("artist"));
                ((TextView) ringtoneView.findViewById(R.id.sub_title)).setText(tracks.getStringOrNull("title"));
                TextView callToActionButton = (TextView) ringtoneView.findViewById(R.id.call_to_action_button);
                callToActionButton.setText(R.string.create_new);
                callToActionButton.setVisibility(View.VISIBLE);
                // Card i shows row i, so the default branch of onClick moves the cursor back to
                // it; for example, tag 1 moves to the second row.
                ringtoneView.setTag(i);
                ringtoneView.setOnClickListener(this);
            }
        } else if (this.container != null) {
            // With no tracks, the track card is taken out of its parent so no empty card remains.
            ccTrackCard = this.container.findViewById(R.id.card_cc_track);
            if (ccTrackCard != null) {
                ((ViewManager) ccTrackCard.getParent()).removeView(ccTrackCard);
            }
        }

        // Once the update is marked complete, the sync card is removed and the method returns
        // before the buttons are wired and the sync views are looked up.
        if (prefs.getGmusicUpdateCompleted().get()) {
            removeSyncCard();
            return;
        }
        // The button lookups assume the sync card is still in the container.
        this.container.findViewById(R.id.button_connect_now).setOnClickListener(this);
        this.container.findViewById(R.id.button_no).setOnClickListener(this);

        syncCard = container.findViewById(R.id.card_google_music_sync);
        syncContent = syncCard.findViewById(R.id.content);
        syncProgress = syncCard.findViewById(R.id.progress_gmusic);
    }

    /**
     * Closes the tracks cursor from the last bind, if there was one.
     */
    public final void close() {
        if (tracks != null) {
            tracks.close();
        }
    }

    /**
     * Swaps between the sync content and the progress view. INVISIBLE keeps the hidden one's
     * space, so the card keeps its size.
     */
    public final void setLoading(boolean loading) {
        if (syncContent != null && syncProgress != null) {
            if (loading) {
                syncContent.setVisibility(View.INVISIBLE);
                syncProgress.setVisibility(View.VISIBLE);
            } else {
                syncContent.setVisibility(View.VISIBLE);
                syncProgress.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Looks the card up again by id, so this works after any bind. It does nothing when there is
     * no container yet or the card is already gone.
     */
    public final void removeSyncCard() {
        if (container != null) {
            syncCard = container.findViewById(R.id.card_google_music_sync);

            if (syncCard != null) {
                ((ViewManager) syncCard.getParent()).removeView(syncCard);
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Clicks are ignored while no listener is set.
        if (listener != null)
            switch (view.getId()) {
                case R.id.button_connect_now:
                    listener.onConnectNow();
                    break;
                case R.id.button_no:
                    listener.onSkip();
                    break;
                case R.id.more_button:
                    listener.onMoreClicked();
                    break;
                // Track cards have no id of their own, so they land here; each carries its row
                // index as an Integer tag.
                default:
                    tracks.moveToPosition((Integer) view.getTag());
                    listener.onTrackSelected(tracks);
                    break;
            }
    }
}
