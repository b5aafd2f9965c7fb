/*
 * Shows a fixed upgrade button banner whose link is checked through AdButton.UrlResolutionTask
 * before the banner counts as loaded; neither extras map is read. The button and container are
 * built at once. The click listener, fade-in and onBannerLoaded all happen in the resolution
 * callback, so the banner only reports loaded or failed after that background work finishes.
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

import java.util.Map;

public class UpgradeButton extends CustomEventBanner {

    /**
     * Captured by the resolution callbacks and the click listener, which run after loadBanner has
     * returned.
     */
    private CustomEventBannerListener mBannerListener;

    @Override protected void loadBanner(final Context context,
            CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras,
            Map<String, String> serverExtras) {

        mBannerListener = customEventBannerListener;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // The same layout AdButton inflates for its button.
        final Button button = (Button) LayoutInflater.from(context).inflate(
                R.layout.upgrade_button, null);

        // 320x50 dp converted to pixels, e.g. 960x150 at density 3.0; the container fills the
        // parent's width at that height and centres the button.
        int width = (int) (320 * metrics.density);
        int height = (int) (50 * metrics.density);
        final FrameLayout container = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        container.setLayoutParams(params);
        params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        container.addView(button, params);

        final String url = "http://taps.io/upgrade_button";

        // Loading waits on network resolution; a link that cannot be reached fails the banner.
        AdButton.UrlResolutionTask.getResolvedUrl(url, new AdButton.UrlResolutionListener() {
            @Override
            public void onSuccess(String resolvedUrl) {
                // The click still opens the original link; resolution only confirms it is reachable
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                        mBannerListener.onBannerClicked();
                    }
                });

                // Until this callback runs the button has no click listener, so taps before
                // resolution completes do nothing.
                Animation anim = AnimationUtils.loadAnimation(container.getContext(), android.R.anim.fade_in);

                button.setVisibility(View.VISIBLE);

                if (anim != null) {
                    button.startAnimation(anim);
                }

                mBannerListener.onBannerLoaded(container);
            }

            @Override
            public void onFailure(String url, Throwable e) {
                // A link that could not be checked reports a configuration error; no banner is
                // shown.
                mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        });
    }

    @Override protected void onInvalidate() {

    }
}
