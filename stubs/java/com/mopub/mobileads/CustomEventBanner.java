// Stand-in for the MoPub SDK, which is not served: only the members this app calls.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * A banner adapter the SDK starts by class name: it calls loadBanner and the adapter answers
 * through the listener.
 */
public abstract class CustomEventBanner {

    protected abstract void loadBanner(Context context,
            CustomEventBannerListener customEventBannerListener,
            Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void onInvalidate();

    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView);

        void onBannerFailed(MoPubErrorCode errorCode);

        void onBannerClicked();
    }
}
