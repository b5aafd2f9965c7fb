// Stand-in for the MoPub SDK, which is not served: only the members this app calls.
package com.mopub.mobileads;

import android.app.Activity;

/**
 * A full-screen ad. No ad network answers here, so it never becomes ready and show does nothing.
 */
public class MoPubInterstitial {

    private final String adUnitId;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void load() {
    }

    public boolean isReady() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
