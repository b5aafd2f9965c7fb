/*
 * Serves a fixed, locally built banner that ignores both extras maps and always reports loaded.
 * Tapping it reports the click, logs a "Banner_Games" button-press analytics event, and calls
 * MobileCore.launchDiscovery with the load context.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ironsource.mobilcore.MobileCore;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;

import java.util.Map;

public class GamesBanner extends CustomEventBanner {

    /**
     * Captured by the click listener, which reports clicks long after loadBanner has returned.
     */
    private CustomEventBannerListener mBannerListener;

    @Override
    protected void loadBanner(final Context context,
            CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras,
            Map<String, String> serverExtras) {

        mBannerListener = customEventBannerListener;

        final LayoutInflater inflater = LayoutInflater.from(context);
        View banner = inflater.inflate(R.layout.item_games_banner, null);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mBannerListener.onBannerClicked();
                AnalyticsTracker.sendEvent("ui_action", "button_press", "Banner_Games");
                MobileCore.launchDiscovery(context);
            }
        });

        // The banner is sized to the default display's full width in pixels, and its height comes
        // from its own content.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        FrameLayout container = new FrameLayout(context);
        container.addView(banner, display.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        mBannerListener.onBannerLoaded(container);
    }

    @Override
    protected void onInvalidate() {

    }
}
