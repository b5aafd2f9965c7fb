package net.obrarix.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * The ads as the screens hold them: the banners, the product banner and the interstitial, each
 * shown only while the product state allows it.
 */
public interface BannerManager {

    /** Shows the games banner, replaced by a network banner once one loads. */
    void attachTo(ViewGroup container);

    /** Shows the banner for the product on this screen. */
    void loadBanner(Context context, String artist, String title);

    /** Shows the main banners again for the current product state. */
    void refreshState();

    /** Loads an interstitial on the container's frequency. */
    void showOffers(Activity activity);

    void showInterstitial();

    /** Whether the product locks content until it is paid for. */
    boolean isLocked();

    boolean isPaymentRequired();

    /** Frees every banner and the interstitial; nothing is shown afterwards. */
    void release();

    void destroy();
}
