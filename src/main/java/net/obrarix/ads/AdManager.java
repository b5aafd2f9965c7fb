/*
 * Places MoPub banner and interstitial ads into containers set by the host, gated by flags read
 * from AppPreferences. Every MoPubView created here is recorded in bannerViews. Before a container
 * is cleared, destroyBannersIn untracks and destroys the MoPubViews under it, so replacing banners
 * leaves no live ad views behind. Listener objects registered on the app decide main-screen banner
 * placement and interstitial frequency later, and call back into loadBannerInto or set the
 * interstitial field. destroyAds ends use of the instance by destroying every tracked ad and
 * nulling the set and containers.
 */
package net.obrarix.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.app.AudikoApp;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.DimensionPreferences;
import net.obrarix.preferences.ExpPreferences;
import net.obrarix.provider.product.ProductSelection;

public abstract class AdManager {

    Context context;

    @SuppressWarnings("WeakerAccess")
    ExpPreferences appSettings;

    @SuppressWarnings("WeakerAccess")
    AppPreferences adConfig;

    protected ViewGroup bottomBannerContainer;
    protected ViewGroup topBannerContainer;

    @SuppressWarnings("WeakerAccess")
    DimensionPreferences featureFlags;

    /**
     * Becomes null after destroyAds, so no method that creates a banner may run after that.
     */
    private Set<MoPubView> bannerViews = new HashSet<>();
    @SuppressWarnings("WeakerAccess")
    AudikoApp app;

    abstract String getBannerAdUnitId();

    abstract String getMainBannerAdUnitId();

    abstract String getProductAdUnitId();

    abstract String getInterstitialAdUnitId();

    MoPubInterstitial interstitial;
    /**
     * Static, so the interstitial frequency count is shared by all AdManager instances for the
     * life of the process.
     */
    @SuppressWarnings("WeakerAccess")
    static int interstitialCounter;

    /**
     * Requires both the enable-ads and product-ads flags; the loading and showing methods check
     * this first.
     */
    public final boolean canShowAds() {
        return adConfig.getEnableAds().get() && adConfig.getProductAds().get();
    }

    /**
     * True only when both the product-locked and enable-locked flags are set.
     */
    public final boolean isBannerAllowed() {
        return adConfig.getProductLocked().get() && isBannerFlagOn();
    }

    public final boolean isBannerFlagOn() {
        return adConfig.getEnableLocked().get();
    }

    /**
     * Shows a games placeholder at once and swaps in the MoPub banner once it loads. If the banner
     * fails, the placeholder stays. The container's visibility is changed only on load or in the
     * disabled case.
     */
    public final void showBanner(final ViewGroup container) {
        if (!canShowAds()) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
            return;
        }

        final View view = LayoutInflater.from(context)
                .inflate(R.layout.item_games_banner, null);

        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        final FrameLayout layout = new FrameLayout(context);

        // The placeholder gets the full display width and its natural height.
        layout.addView(view, display.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setOnClickListener(BannerGamesClickListener.create(this));
        container.addView(layout);

        final MoPubView banner = new MoPubView(context);
        banner.setAdUnitId(getBannerAdUnitId());
        bannerViews.add(banner);
        banner.loadAd();
        banner.setBannerAdListener
                (new MoPubView.BannerAdListener() {

                    @Override
                    public void onBannerLoaded(MoPubView banner) {
                        // Clearing first removes the placeholder, so only the loaded banner
                        // remains.
                        container.removeAllViews();
                        container.addView(banner);
                        container.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                        //do nothing
                    }

                    @Override
                    public void onBannerClicked(MoPubView banner) {
                        //do nothing
                    }

                    @Override
                    public void onBannerExpanded(MoPubView banner) {
                        //do nothing
                    }

                    @Override
                    public void onBannerCollapsed(MoPubView banner) {
                        //do nothing
                    }

                });
    }

    /**
     * Tears down both containers first, so a call with ads disabled leaves them empty and hidden.
     * With ads enabled and no top container, the banner goes to the bottom. Otherwise
     * BannerPositionListener picks the position once the app delivers its container.
     */
    public final void refreshBanners() {
        if (bottomBannerContainer != null) {
            destroyBannersIn(bottomBannerContainer);
            bottomBannerContainer.removeAllViews();
            bottomBannerContainer.setVisibility(View.GONE);
        }

        if (topBannerContainer != null) {
            destroyBannersIn(topBannerContainer);
            topBannerContainer.removeAllViews();
            topBannerContainer.setVisibility(View.GONE);
        }

        if (!canShowAds() || getMainBannerAdUnitId() == null) {
            return;
        }

        // When the product is not locked, the top container's background is cleared whichever
        // container the banner ends up in.
        if (!adConfig.getProductLocked().get() && topBannerContainer != null) {
            topBannerContainer.setBackgroundColor(Color.TRANSPARENT);
        }

        if (topBannerContainer == null) {
            loadBannerInto(bottomBannerContainer);
        } else {
            app.loadContainer
                    (BannerPositionListener.create(this));
        }
    }

    /**
     * Requires bottomBannerContainer to be set, since it is used before any check. Builds the
     * close-button layout inside it and loads a product banner that carries the artist and title
     * as local extras.
     */
    public final void showProductBanner(
            final Context context, final String artist, final String product) {

        destroyBannersIn(bottomBannerContainer);
        bottomBannerContainer.removeAllViews();

        if (!canShowAds() || getProductAdUnitId() == null) {
            bottomBannerContainer.setVisibility(View.GONE);
            return;
        }

        final ViewGroup layout = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.ad_close_product, bottomBannerContainer);

        bottomBannerContainer.setVisibility(View.VISIBLE);

        final View closeButton = layout.findViewById(R.id.close);
        final ViewGroup adPlace = (ViewGroup) layout.findViewById(R.id.ad_place);
        // Takes the sku of the first row in the "product" section and stays empty when the query
        // returns no rows.
        String sku = "";
        final net.obrarix.provider.product.ProductCursor query =
                new ProductSelection().whereSection("product").query(context.getContentResolver());

        if (query.moveToNext()) {
            sku = query.getStringOrNull("sku");
        }

        query.close();

        // The close button stays hidden until the banner loads. It then appears only for a
        // non-empty sku other than "free" (in any case) while the banner flag is on.
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(ProductBannerClickListener.create(this, sku, context));

        // The ad view uses the manager's own context, while the layout above is inflated with the
        // context passed in.
        final MoPubView adView = new MoPubView(this.context);
        adView.setAdUnitId(getProductAdUnitId());
        bannerViews.add(adView);

        // Effectively-final copy so the anonymous listener can capture the sku.
        final String finalSku = sku;

        adView.setBannerAdListener(new MoPubView.BannerAdListener() {

            @Override
            public void onBannerLoaded(MoPubView banner) {
                if (!TextUtils.isEmpty(finalSku)
                        && !finalSku.equalsIgnoreCase("free")
                        && AdManager.this.isBannerFlagOn()) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                //do nothing
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                //do nothing
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
                //do nothing
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
                //do nothing
            }

        });

        adPlace.addView(adView);

        final Map<String, Object> ext = new HashMap<>();
        ext.put("artist", artist);
        ext.put("title", product);

        adView.setLocalExtras(ext);
        adView.loadAd();
    }

    public final RecyclerView.Adapter wrapAdapter(
            final Activity activity, final RecyclerView.Adapter adapter, final String sku) {

        // When ads are off, the caller's adapter comes back unchanged rather than wrapped.
        return canShowAds() ? new AdapterWrapper(activity, adapter, sku) : adapter;
    }

    /**
     * With ads disabled or no unit id, this destroys and forgets any existing interstitial.
     * Otherwise it defers to InterstitialLoadListener, which uses the app's frequency value to
     * decide whether to create and load a new one.
     */
    public final void loadInterstitial(final Activity activity) {
        if (!canShowAds() || getInterstitialAdUnitId() == null) {
            if (interstitial != null) {
                interstitial.destroy();
            }

            interstitial = null;
        } else {
            app.addValueListener(InterstitialLoadListener.create(this, activity));
        }
    }

    public final void showInterstitial() {
        // Ads are checked again because the flags may have changed since loading. An interstitial
        // that is not ready yet is skipped, not queued.
        if (interstitial != null && interstitial.isReady() && canShowAds()) {
            AnalyticsTracker.sendEvent("ad_action", "admob", "interstitial.show");
            interstitial.show();
        }
    }

    /**
     * After this, bannerViews and both containers are null, so methods that create banners must
     * not be called on this instance again.
     */
    public final void destroyAds() {
        for (MoPubView moPubView : bannerViews) {
            moPubView.destroy();
        }

        bannerViews.clear();
        bannerViews = null;

        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }

        bottomBannerContainer = null;
        topBannerContainer = null;
    }

    @SuppressWarnings("WeakerAccess")
    final void loadBannerInto(final ViewGroup container) {
        if (container != null) {
            destroyBannersIn(container);
            container.removeAllViews();
            final MoPubView banner = new MoPubView(context);
            banner.setAdUnitId(getMainBannerAdUnitId());
            bannerViews.add(banner);
            container.addView(banner);
            container.setVisibility(View.VISIBLE);
            banner.loadAd();
        }
    }

    /**
     * Depth-first walk that untracks and destroys every MoPubView under the group without
     * detaching it; callers then clear the group with removeAllViews.
     */
    private void destroyBannersIn(final ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            final View child = group.getChildAt(i);
            if (child instanceof MoPubView) {
                bannerViews.remove(child);
                ((MoPubView) child).destroy();
            } else if (child instanceof ViewGroup) {
                destroyBannersIn((ViewGroup) child);
            }
        }
    }

}
