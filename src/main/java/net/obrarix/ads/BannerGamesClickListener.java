/*
 * Click handler for the games placeholder banner: it records a button-press analytics event and
 * then opens MobileCore's discovery screen with the ad manager's context.
 */
package net.obrarix.ads;

import android.view.View;

import com.ironsource.mobilcore.MobileCore;

import net.obrarix.analytics.AnalyticsTracker;

final class BannerGamesClickListener implements View.OnClickListener {

    private final AdManager adManager;

    private BannerGamesClickListener(AdManager adManager) {
        this.adManager = adManager;
    }

    public static View.OnClickListener create(AdManager adManager) {
        return new BannerGamesClickListener(adManager);
    }

    @Override
    public void onClick(final View v) {
        AnalyticsTracker.sendEvent("ui_action", "button_press", "Banner_Games");
        MobileCore.launchDiscovery(adManager.context);
    }

}
