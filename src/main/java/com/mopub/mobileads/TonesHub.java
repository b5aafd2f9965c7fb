/*
 * Builds a button banner linking to a campaign page whose id comes from serverExtras. When the
 * server's "artist" extra parses as true and localExtras carries both an artist and a title, the
 * song is added to the link's query. A missing campaign_id fails the banner with a configuration
 * error. Otherwise the button is laid out, faded in and reported loaded, and a tap reports the
 * click and opens the link.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;

import net.obrarix.R;

import java.net.URLEncoder;
import java.util.Map;

public class TonesHub extends CustomEventBanner {

    /**
     * Key for the campaign id read from serverExtras; without it, no banner is built.
     */
    public static final String CAMPAIGN_ID = "campaign_id";
    /**
     * One key used in two maps: in localExtras it holds the artist name, and in serverExtras it
     * holds a flag that turns on adding the song.
     */
    public static final String ARTIST = "artist";

    private CustomEventBannerListener mBannerListener;

    @Override
    protected void loadBanner(final Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mBannerListener = customEventBannerListener;
        String artistR = (String)localExtras.get(ARTIST);
        String titleR = (String)localExtras.get("title");
        String campaignId = serverExtras.get(CAMPAIGN_ID);
        String isArtistEnabled = serverExtras.get(ARTIST);

        if (TextUtils.isEmpty(campaignId)) {
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        final StringBuilder urlBuilder = new StringBuilder("http://app.toneshub.com/?cid=");
        urlBuilder.append(campaignId);

        // Boolean.parseBoolean is true only for "true" in any letter case; any other value leaves
        // the link with just the campaign id.
        if (!TextUtils.isEmpty(isArtistEnabled)) {
            try {
                boolean artistSupport = Boolean.parseBoolean(isArtistEnabled);
                if (artistSupport && !TextUtils.isEmpty(artistR) && !TextUtils.isEmpty(titleR)) {
                    // Artist and title are encoded separately and joined by '+', e.g. artist
                    // "Adele" and title "Hello" give "&artist=Adele+Hello".
                    urlBuilder.append("&artist=")
                            .append(URLEncoder.encode(artistR)).append("+")
                            .append(URLEncoder.encode(titleR));
                }
            } catch (Throwable ignored) {
            }
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        final Button button = (Button) LayoutInflater.from(context).inflate(R.layout.tonefuse_button, null);

        // The same 320x50 dp sizing as the other button banners, e.g. 640x100 px at density 2.0.
        int width = (int) (320 * metrics.density);
        int height = (int) (50 * metrics.density);
        FrameLayout container = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        container.setLayoutParams(params);
        params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        container.addView(button, params);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBannerListener.onBannerClicked();
                // The builder is not changed after loadBanner returns, so every tap opens the same
                // link.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlBuilder.toString()));
                context.startActivity(intent);
            }
        });

        Animation anim = AnimationUtils.loadAnimation(container.getContext(), android.R.anim.fade_in);

        button.setVisibility(View.VISIBLE);

        if (anim != null) {
            button.startAnimation(anim);
        }

        mBannerListener.onBannerLoaded(container);
    }

    @Override
    protected void onInvalidate() {}
}
