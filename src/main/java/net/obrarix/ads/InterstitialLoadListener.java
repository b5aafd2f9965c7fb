/*
 * Decides, each time the app reports the interstitial frequency, whether to create and load a new
 * interstitial on the ad manager.
 */
package net.obrarix.ads;

import android.app.Activity;

import com.mopub.mobileads.MoPubInterstitial;

import net.obrarix.app.AudikoApp;

final class InterstitialLoadListener
        implements AudikoApp.AppValueListener {

    private final AdManager adManager;
    private final Activity activity;

    private InterstitialLoadListener(AdManager adManager, Activity activity) {
        this.adManager = adManager;
        this.activity = activity;
    }

    public static AudikoApp.AppValueListener create(AdManager adManager, Activity activity) {
        return new InterstitialLoadListener(adManager, activity);
    }

    @Override
    public void onValue(Object value) {
        final Long interstitialFrequency = (Long) value;

        // A finishing activity neither loads an interstitial nor advances the shared counter.
        if (activity.isFinishing()) {
            return;
        }

        // Load on every n-th call; a frequency of 0 means every second call
        final long frequency =
                interstitialFrequency != 0 ? interstitialFrequency : 2;
        // A frequency of 1 loads every time without touching the counter. Otherwise the counter is
        // post-incremented. With frequency 3 and counter 0, 0 % 3 is 0, so it loads and the
        // counter becomes 1. Counts 1 and 2 skip, and count 3 loads again.
        if (frequency != 1 && AdManager.interstitialCounter++ % frequency != 0) {
            return;
        }

        // Replaces whatever interstitial the manager held; showInterstitial shows it later once it
        // is ready.
        adManager.interstitial = new MoPubInterstitial(activity, adManager.getInterstitialAdUnitId());
        adManager.interstitial.load();
    }

}
