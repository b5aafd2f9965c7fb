/*
 * Adapts a Facebook Audience Network native ad into a banner view. loadBanner checks that
 * serverExtras holds a non-empty placement id, creates the NativeAd, and starts loading with this
 * class as its AdListener. The SDK then calls back onAdLoaded, onError or onAdClicked, and each of
 * them reports to the stored banner listener. onAdLoaded fills a layout with the ad's title,
 * subtitle, cover image and call-to-action and hands that view over as the loaded banner.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.squareup.picasso.Picasso;

import net.obrarix.R;

import java.util.Map;

public class FacebookNativeBanner extends CustomEventBanner implements AdListener {

    private NativeAd mNativeAd;
    /**
     * Application context set in loadBanner and used for inflation and image loading in
     * onAdLoaded.
     */
    private Context mContext;
    private static final String PLACEMENT_ID_KEY = "placement_id";

    private CustomEventBannerListener mBannerListener;

    /*
     * Abstract methods from CustomEventBanner
     */
    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mBannerListener = customEventBannerListener;
        if (extrasAreValid(serverExtras)) {
            String placementId = serverExtras.get(PLACEMENT_ID_KEY);
            mContext = context.getApplicationContext();
            mNativeAd = new NativeAd(context, placementId);
            mNativeAd.setAdListener(this);
            // Request an ad
            mNativeAd.loadAd();
        } else {
            mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {
        // mNativeAd stays null when loadBanner was given invalid extras.
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
    }

    /**
     * True only when placement_id is present and non-empty; serverExtras itself must not be null.
     */
    private boolean extrasAreValid (Map<String, String> serverExtras) {
        //if server extras contains something, parse out and verify the parameters match what you expect
        final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        return (placementId != null  && placementId.length() > 0);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Rejects a callback for any other ad object, or for an ad that reports itself as not
        // loaded.
        if (!mNativeAd.equals(ad) || !mNativeAd.isAdLoaded()) {
            mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.facebook_native_main, null, false);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView subtitle = (TextView) view.findViewById(R.id.sub_title);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView callToAction = (TextView) view.findViewById(R.id.call_to_action_button);

        title.setText(mNativeAd.getAdTitle());
        subtitle.setText(mNativeAd.getAdSubtitle());
        // Picasso loads the cover image asynchronously, so the banner can be reported loaded
        // before the image appears.
        Picasso.with(mContext).load(mNativeAd.getAdCoverImage().getUrl()).into(image);
        // With no call-to-action text, the button is removed from the layout instead of being
        // shown empty.
        if (!TextUtils.isEmpty(mNativeAd.getAdCallToAction())) {
            callToAction.setText(mNativeAd.getAdCallToAction());
            callToAction.setVisibility(View.VISIBLE);
        } else {
            callToAction.setVisibility(View.GONE);
        }

        // Register the clickable view to register a click
        mNativeAd.registerViewForInteraction(view);
        mBannerListener.onBannerLoaded(view);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Maps SDK errors to MoPub codes: no fill becomes NETWORK_NO_FILL, internal error becomes
        // NETWORK_INVALID_STATE, and any other code or a null error becomes UNSPECIFIED.
        if (adError != null) {
            if (adError.getErrorCode() == AdError.NO_FILL.getErrorCode()) {
                 mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
                return;
            } else if (adError.getErrorCode() == AdError.INTERNAL_ERROR.getErrorCode()) {
                mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
                return;
            }
        }
        mBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
    }

    /**
     * Called for clicks on the view registered in onAdLoaded, and forwarded as a banner click.
     */
    @Override
    public void onAdClicked(Ad ad) {
        mBannerListener.onBannerClicked();
    }
}
