/*
 * Fills a header container from a ringtone cursor. When the cursor has no rows it shows a
 * create-ringtone prompt; otherwise it shows a row of card slots, with the create card in the
 * first slot and up to two ringtones after it. A banner is attached in both cases. The header owns
 * the cursor: it closes it on the next bind and on release. Clicks are routed through the view
 * tag: -1 means create, -2 means my ringtones, and any other value is a cursor row. context and
 * adManager must be set before bind, which RingtonesHeaderAds does.
 */
package net.obrarix.view.listing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.obrarix.R;
import net.obrarix.ads.BannerManager;
import net.obrarix.provider.ringtone.RingtoneCursor;
import net.obrarix.view.ImageLoader;

public class RingtonesHeader implements View.OnClickListener {

    public interface RingtonesListener {
        /**
         * Receives the header's cursor already moved to the chosen row. The cursor stays owned by
         * the header, which closes it on rebind or release.
         */
        public void onTrackSelected(RingtoneCursor cursor);

        void onMyRingtonesClicked();

        void onCreateClicked();
    }

    /**
     * Set by the creating subclass and used for inflation and resources in bind.
     */
    Context context;

    BannerManager adManager;

    /**
     * Found through the view-change callback, so it may still be null when bind runs. It is only
     * coloured when present.
     */
    ViewGroup adsContainer;
    /**
     * Banner slot found in the inflated layout; showBanner skips attaching when it is null.
     */
    ViewGroup bannerContainer;
    RingtoneCursor tracks;
    private RingtonesListener listener;


    @Override
    public void onClick(View view) {
        if (listener != null) {
            // Only views tagged by bind carry this listener, so each tag is an Integer. -2 is the
            // title, and -1 is a create card.
            if ((Integer) view.getTag() == -2) {
                listener.onMyRingtonesClicked();
                return;
            }
            if ((Integer) view.getTag() == -1) {
                listener.onCreateClicked();
                return;
            }
            // Any other tag is a row index; tag 0 moves to the first row and tag 1 to the second.
            tracks.moveToPosition((Integer) view.getTag());
            listener.onTrackSelected(tracks);
        }

    }

    public final void bind(ViewGroup container, RingtoneCursor tracks, RingtonesListener listener) {
        // Closes the cursor kept from the previous bind before the new one replaces it.
        if (this.tracks != null) {
            this.tracks.close();
        }
        // Clears the previous header so the inflate below adds only one set of views.
        container.removeAllViewsInLayout();
        container.setOnClickListener(null);
        this.tracks = tracks;
        this.listener = listener;
        final LayoutInflater inflater = LayoutInflater.from(context);
        // An empty cursor gets the create prompt instead of track cards.
        if (tracks.getCount() == 0) {
            final View createFooter = inflater.inflate(R.layout.header_create_ringtone, container);
            bannerContainer = (ViewGroup) createFooter.findViewById(R.id.main_page_header_banner);

            final View createRingtone = createFooter.findViewById(R.id.create_ringtone);
            createRingtone.setTag(-1);
            createRingtone.setOnClickListener(this);
            showBanner();

            if (adsContainer != null) {
                // The orange background is applied only in the empty case, and only when the ads
                // container was found.
                adsContainer.setBackgroundColor(context.getResources().getColor(R.color.orange));
            }

        } else {
            final View myRingtonesHeader = inflater.inflate(R.layout.header_my_ringtones, container);
            bannerContainer = (ViewGroup) myRingtonesHeader.findViewById(R.id.main_page_header_banner);

            final View title = myRingtonesHeader.findViewById(R.id.title);
            title.setTag(-2);
            title.setOnClickListener(this);
            showBanner();

            // Slots and the more button are looked up in the whole container, because the inflated
            // header was added to it.
            final View moreButton = container.findViewById(R.id.more_button);
            List<FrameLayout> tracksCards = new ArrayList<>(3);
            tracksCards.add((FrameLayout) container.findViewById(R.id.item_0));
            tracksCards.add((FrameLayout) container.findViewById(R.id.item_1));
            tracksCards.add((FrameLayout) container.findViewById(R.id.item_2));

            // The first slot always holds the create card, so ringtones start at the second slot.
            final View creatNewRingtone = LayoutInflater.from(context).inflate(R.layout.item_header_create_free_ringtone, tracksCards.get(0));
            creatNewRingtone.setTag(-1);
            creatNewRingtone.setOnClickListener(this);

            // With fewer than 3 rows the more button is hidden. With 2 rows both are shown and the
            // button is gone, while with 3 rows only two are shown and the button stays.
            if (tracks.getCount() < 3) {
                moreButton.setVisibility(View.GONE);
            }


            // Fills slots 1 and 2 from the first two rows and stops early when the cursor runs
            // out. Starting from before the first row, one row fills only slot 1.
            for (int i = 1; i < 3 && tracks.moveToNext(); ++i) {
                View ringtoneView = LayoutInflater.from(context).inflate(R.layout.item_header_ringtone, tracksCards.get(i));
                ImageLoader.loadImage(tracks.getStringOrNull("logo"), (ImageView) ringtoneView.findViewById(R.id.image), false, tracks.isLogo(), R.drawable.background_card_placeholder);
                ((TextView) ringtoneView.findViewById(R.id.title)).setText(tracks.getStringOrNull("artist"));
                ((TextView) ringtoneView.findViewById(R.id.sub_title)).setText(tracks.getStringOrNull("title"));
                // Slot i shows row i-1, so the tag makes onClick move the cursor back to that row.
                ringtoneView.setTag(i - 1);
                ringtoneView.setOnClickListener(this);
            }
        }
    }

    /**
     * Drops the listener so late clicks are ignored, then closes the cursor. adManager must be
     * non-null here.
     */
    public final void release() {
        listener = null;
        if (tracks != null) {
            tracks.close();
        }
        adManager.release();
    }

    /**
     * Both header layouts call this after setting bannerContainer; a layout without the banner id
     * gets no banner.
     */
    private void showBanner() {
        if (bannerContainer != null) {
            adManager.attachTo(bannerContainer);
        }
    }
}
