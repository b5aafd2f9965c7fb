/*
 * Builds the ads bean a screen would get through screenAds, bound to a bottom FrameLayout that the
 * bean finds by its id, then changes AppPreferences flags and checks what the bean does to the
 * containers. The header container has no id and reaches the bean only through attachTo.
 * refreshState followed by attachTo places the banners, and loadBanner fills the bottom container.
 * The interstitial test calls InterstitialLoadListener directly with a frequency and counts how
 * often it sets the bean's interstitial.
 */
package net.obrarix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ironsource.mobilcore.discovery.ui.activities.DiscoveryMainActivity;
import com.mopub.mobileads.MoPubView;

import net.obrarix.R;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.ui.PaymentActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ads as the screens hold them (BannerManager from AppSettings_), bound to a screen with a
 * bottom banner container: shown only while enableAds && productAds; content locked only while
 * productLocked && enableLocked; the interstitial loads on its frequency.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRuleTest {

    private Activity activity;
    private AppPreferences prefs;
    /**
     * Found by the bean through its id; header is never given an id.
     */
    private FrameLayout bottom;
    private FrameLayout header;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Uses the preferences the bean reads, so values put here change what the bean does.
        prefs = new AppPreferences(activity);
        bottom = new FrameLayout(activity);
        bottom.setId(R.id.banner_container_bottom);
        header = new FrameLayout(activity);
    }

    /** The bean as a screen gets it: made in onCreate, bound when the screen sets its content. */
    private AppSettings_ screenAds() {
        AppSettings_ ads = AppSettings_.getInstance_(activity);
        // The finder returns bottom only for R.id.banner_container_bottom and null for every other
        // id.
        ads.onViewChanged(id -> id == R.id.banner_container_bottom ? bottom : null);
        return ads;
    }

    @Test
    public void bannersShowWhileAdsAreOn() {
        BannerManager ads = screenAds();

        ads.refreshState();
        ads.attachTo(header);

        assertEquals(View.VISIBLE, bottom.getVisibility());
        // A network banner view is placed in the bottom container while ads are on.
        assertTrue(bottom.getChildAt(0) instanceof MoPubView);
        // The games banner holds the header's place until a network banner loads.
        ((FrameLayout) header.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(DiscoveryMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noBannerWhenAdsAreOffByPromotionOrProduct() {
        // Two rounds: off=0 turns enableAds off with productAds on, off=1 the reverse; either one
        // alone hides both containers.
        for (int off = 0; off < 2; off++) {
            prefs.getEnableAds().put(off != 0);
            prefs.getProductAds().put(off == 0);
            // A leftover child in each container shows the bean empties it, not just that it added
            // nothing.
            bottom.addView(new View(activity));
            header.addView(new View(activity));
            BannerManager ads = screenAds();

            ads.refreshState();
            ads.attachTo(header);
            ads.loadBanner(activity, "Artist", "Title");

            assertEquals(0, bottom.getChildCount());
            assertEquals(View.GONE, bottom.getVisibility());
            assertEquals(0, header.getChildCount());
            assertEquals(View.GONE, header.getVisibility());
        }
    }

    @Test
    public void contentIsLockedOnlyWhenProductAndPromotionLockIt() {
        // With the preferences as they start, content is unlocked.
        assertFalse(screenAds().isLocked());

        // Locking the product, with enableLocked left as it is, locks content and requires
        // payment.
        prefs.getProductLocked().put(true);
        assertTrue(screenAds().isLocked());
        assertTrue(screenAds().isPaymentRequired());

        // Turning enableLocked off unlocks content even though the product stays locked.
        prefs.getEnableLocked().put(false);
        assertFalse(screenAds().isLocked());
    }

    @Test
    public void productBannerCloseOffersRemovingAds() {
        BannerManager ads = screenAds();

        ads.loadBanner(activity, "Artist", "Title");
        // close sits inside the banner layout loaded into the bottom container and starts hidden.
        View close = bottom.findViewById(R.id.close);
        assertEquals(View.GONE, close.getVisibility());
        assertTrue(((FrameLayout) bottom.findViewById(R.id.ad_place)).getChildAt(0) instanceof MoPubView);

        // Clicking close swaps the ad for an upgrade offer; clicking the container then opens the
        // payment activity with source upgrade_and_remove_ads.
        close.performClick();
        TextView offer = (TextView) bottom.findViewById(R.id.banner_text);
        assertEquals(activity.getString(R.string.upgrade_and_remove_ads), offer.getText().toString());
        bottom.performClick();
        Intent paywall = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity_.class.getName(), paywall.getComponent().getClassName());
        assertEquals("upgrade_and_remove_ads", paywall.getStringExtra("source"));
    }

    @Test
    public void interstitialLoadsOnItsFrequency() {
        AppSettings_ ads = screenAds();
        // The counter is static, shared by every bean, so it is reset for the count to start from
        // zero.
        AdManager.interstitialCounter = 0;
        int loads = 0;
        // Six calls at frequency 3 yield two loads, one per three calls; interstitial is cleared
        // before each call so a load shows as a non-null value.
        for (int i = 0; i < 6; i++) {
            ads.interstitial = null;
            InterstitialLoadListener.create(ads, activity).onValue(3L);
            if (ads.interstitial != null) {
                loads++;
            }
        }
        assertEquals(2, loads);

        ads.interstitial = null;
        // At frequency 1 the very next call loads.
        InterstitialLoadListener.create(ads, activity).onValue(1L);
        assertNotNull(ads.interstitial);
    }
}
