package com.ironsource.mobilcore.discovery.monetization.offers;

import android.text.TextUtils;

import com.ironsource.mobilcore.discovery.DiscoveryApplication;
import com.ironsource.mobilcore.discovery.monetization.objects.AppItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves the click URLs of the feed's pre-fetch offers ahead of time, so a tap on one of them
 * opens the store at once. Keys are click URLs, values the market URLs they lead to.
 */
class MonetizableAppsCache {

    private final int maxApps;
    private final Map<String, String> resolvedUrls = new HashMap<String, String>();

    /**
     * @param maxApps how many offers are resolved ahead at most
     */
    public MonetizableAppsCache(int maxApps) {
        this.maxApps = maxApps;
    }

    /**
     * Returns the market URL resolved for the click URL, or null when none is ready.
     */
    public synchronized String getClickUrl(String clickUrl) {
        return resolvedUrls.get(clickUrl);
    }

    /**
     * Takes the feed's apps and resolves the click URLs of those marked for pre-fetching (AppItem
     * keeps that mark as installed and the click URL as its description).
     */
    public void setApps(ArrayList<AppItem> apps) {
        int started = 0;
        for (AppItem app : apps) {
            if (started >= maxApps) {
                break;
            }
            final String clickUrl = app.getDescription();
            if (!app.isInstalled() || TextUtils.isEmpty(clickUrl) || getClickUrl(clickUrl) != null) {
                continue;
            }
            started++;
            new OfferResolver(DiscoveryApplication.getAppContext()).resolve(app.getId(), clickUrl, new OfferResolver.Callback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResolved(String appPackageName, String url) {
                    synchronized (MonetizableAppsCache.this) {
                        resolvedUrls.put(clickUrl, url);
                    }
                }

                @Override
                public void onFailed(String appPackageName, String url) {
                }

                @Override
                public void onComplete() {
                }
            });
        }
    }
}
