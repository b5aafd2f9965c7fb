/*
 * Reports whether the device has an active network that is connected, using the context held by
 * DiscoveryApplication.
 */
package com.ironsource.mobilcore.discovery.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ironsource.mobilcore.discovery.DiscoveryApplication;

public class NetworkUtils {

    /**
     * True when the device has an active network that is connected.
     */
    public static boolean isNetworkAvailable() {
        // Needs DiscoveryApplication.init to have run first, or the null context throws here.
        ConnectivityManager cm = (ConnectivityManager) DiscoveryApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }
}
