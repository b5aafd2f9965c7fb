// Stand-in for the MoPub SDK, which is not served: only the members this app calls.
package com.mopub.common;

import android.net.Uri;

/**
 * Ways an ad click url can be handled; only opening in the in-app browser is used.
 */
public enum UrlAction {
    OPEN_IN_APP_BROWSER;

    /**
     * The in-app browser handles web links only.
     */
    public boolean shouldTryHandlingUrl(Uri uri) {
        final String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
