/*
 * Holds the four ad unit ids and turns a null or empty id into null when AdManager asks for it.
 * Each BannerManager method hands its work to one method inherited from AdManager. The id fields
 * and the other inherited state are filled by the generated subclass AppSettings_. Nothing here
 * reads them before that happens.
 */
package net.obrarix.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

/**
 * The app's ads, with the ad unit ids taken from the settings (string resources); an empty id
 * turns that kind of ad off.
 */
public class AppSettings extends AdManager implements BannerManager {

    /**
     * Package-private so that AppSettings_.init_ can assign them from string resources.
     */
    String bannerAdUnitId;
    String mainBannerAdUnitId;
    String productAdUnitId;
    String interstitialAdUnitId;

    @Override
    String getBannerAdUnitId() {
        // TextUtils.isEmpty is true for both null and "", so each of those yields null, while
        // "abc" is returned unchanged; the other three getters follow the same rule.
        return TextUtils.isEmpty(bannerAdUnitId) ? null : bannerAdUnitId;
    }

    @Override
    String getMainBannerAdUnitId() {
        return TextUtils.isEmpty(mainBannerAdUnitId) ? null : mainBannerAdUnitId;
    }

    @Override
    String getProductAdUnitId() {
        return TextUtils.isEmpty(productAdUnitId) ? null : productAdUnitId;
    }

    @Override
    String getInterstitialAdUnitId() {
        return TextUtils.isEmpty(interstitialAdUnitId) ? null : interstitialAdUnitId;
    }

    @Override
    public void attachTo(ViewGroup container) {
        showBanner(container);
    }

    @Override
    public void loadBanner(Context context, String artist, String title) {
        showProductBanner(context, artist, title);
    }

    @Override
    public void refreshState() {
        refreshBanners();
    }

    @Override
    public void showOffers(Activity activity) {
        loadInterstitial(activity);
    }

    @Override
    public boolean isLocked() {
        // isLocked and isPaymentRequired both answer with isBannerAllowed, so the two always
        // agree.
        return isBannerAllowed();
    }

    @Override
    public boolean isPaymentRequired() {
        return isBannerAllowed();
    }

    @Override
    public void release() {
        // release and destroy both end in destroyAds, so either one frees the ads.
        destroyAds();
    }

    @Override
    public void destroy() {
        destroyAds();
    }
}
