/*
 * Builds a button banner that links to a ringtone page for the song named in localExtras. Both
 * "artist" and "title" must be present, otherwise the banner fails with a configuration error;
 * serverExtras is not read. The link is fixed at load time. The button is laid out in a full-width
 * container and faded in, and tapping it reports the click before opening the link in a viewing
 * activity.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

public class TonefuseButton extends CustomEventBanner {

    private CustomEventBannerListener mBannerListener;

    @Override
    protected void loadBanner(final Context context,
            CustomEventBannerListener customEventBannerListener,
            Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mBannerListener = customEventBannerListener;

        // The values are cast to String, so a non-string value under either key throws
        // ClassCastException.
        String artist = (String) localExtras.get("artist");
        String title = (String) localExtras.get("title");

        if (artist == null || title == null) {
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // URLEncoder.encode uses the platform default charset and turns spaces into '+', e.g. the
        // artist "The Band" becomes "The+Band" in the query.
        final String url = "http://ringtones.example/go/sendtomobile?artist=" + URLEncoder.encode(artist)
                + "&song=" + URLEncoder.encode(title)
                + "&utm_source=ringtonesapp&utm_medium=androidApp";

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        final Button button = (Button) LayoutInflater.from(context).inflate(
                R.layout.tonefuse_button, null);

        // A 320x50 dp button, e.g. 480x75 px at density 1.5, centred in a container as wide as its
        // parent.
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
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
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
    protected void onInvalidate() {
    }
}
