package net.obrarix.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

/**
 * Native ad placement in the list pages, under each page's tracking name. The native ads SDK that
 * would place them is not part of this build, so tracking stays off and lists show their own rows.
 */
final class AdapterTracking {

    private AdapterTracking() {
    }

    static boolean isEnabled() {
        return false;
    }

    static RecyclerView.Adapter wrap(Activity activity, RecyclerView.Adapter adapter, String trackingName) {
        return adapter;
    }
}
