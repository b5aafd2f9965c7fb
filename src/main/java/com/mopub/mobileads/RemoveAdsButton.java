/*
 * Serves a local banner that ignores both extras maps and never fails. Tapping it reports the
 * click and then opens the payment screen with source "remove_ads".
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Map;

import net.obrarix.R;
import net.obrarix.ui.PaymentActivity_;

public class RemoveAdsButton extends CustomEventBanner {

    private CustomEventBannerListener mBannerListener;

    @Override protected void loadBanner(final Context context,
            CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras,
            Map<String, String> serverExtras) {

        // The context must be an Activity, since the cast here throws otherwise. Its display width
        // in pixels becomes the width of the inner button.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int screenWidth = metrics.widthPixels;

        mBannerListener = customEventBannerListener;

        View banner = LayoutInflater.from(context).inflate(R.layout.remove_ads, null);
        View button = banner.findViewById(R.id.button);
        button.getLayoutParams().width = screenWidth;

        banner.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mBannerListener.onBannerClicked();
                // A negative request code means no result is delivered back, so this behaves like
                // a plain activity start.
                PaymentActivity_.builder(context).withSource("remove_ads").startForResult(-1);
            }
        });

        mBannerListener.onBannerLoaded(banner);
    }

    @Override protected void onInvalidate() {

    }
}
