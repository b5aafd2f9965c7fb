// Stand-in for the MoPub SDK, which is not served: only the members this app calls.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * The banner view. No ad network answers here, so a load request stays unanswered and the view
 * stays empty.
 */
public class MoPubView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private Map<String, Object> localExtras;
    private BannerAdListener bannerAdListener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        this.localExtras = localExtras;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.bannerAdListener = listener;
    }

    public void loadAd() {
    }

    public void destroy() {
        removeAllViews();
        bannerAdListener = null;
    }
}
