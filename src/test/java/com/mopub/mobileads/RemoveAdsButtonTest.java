/*
 * Loads RemoveAdsButton as the ad SDK would and checks that a click on the view it hands over
 * starts the payment activity with a source extra and is reported once. It reuses
 * AdaptersTest.Answers to record the listener calls.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.obrarix.ui.PaymentActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The remove-ads banner, started as the ad SDK starts it, opens the paywall.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsButtonTest {

    @Test
    public void removeAdsButtonOpensThePaywall() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdaptersTest.Answers answers = new AdaptersTest.Answers();

        new RemoveAdsButton().loadBanner(activity, answers,
                Collections.<String, Object>emptyMap(), Collections.<String, String>emptyMap());
        // Unlike the other buttons, the loaded view itself takes the click rather than a child
        // inside it.
        answers.loaded.performClick();

        Intent paywall = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity_.class.getName(), paywall.getComponent().getClassName());
        assertEquals("remove_ads", paywall.getStringExtra("source"));
        assertEquals(1, answers.clicks);
    }
}
