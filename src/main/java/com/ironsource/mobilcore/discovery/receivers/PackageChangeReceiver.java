package com.ironsource.mobilcore.discovery.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ironsource.mobilcore.discovery.data.UserGamesManager;

/**
 * Keeps the user-games store in step with the apps the user installs and removes. Registered by
 * MobileCore.init, so it only runs in a process where the store is open; the work goes on in the
 * background after onReceive returns.
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    public static IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An update sends REMOVED and ADDED with EXTRA_REPLACING; the app stays installed.
        if (intent.getData() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        String appPackage = intent.getData().getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            UserGamesManager.getInstance().processPackage(appPackage, null);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            UserGamesManager.getInstance().onPackageRemoved(appPackage, null);
        }
    }
}
