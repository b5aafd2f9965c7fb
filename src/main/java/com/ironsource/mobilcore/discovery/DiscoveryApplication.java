package com.ironsource.mobilcore.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Process-wide holder of the application context and a main-thread handler for the discovery
 * screens; MobileCore.init fills it.
 */
public class DiscoveryApplication {

    private static Context appContext;
    private static Handler uiHandler;

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Handler getUIHandler() {
        return uiHandler;
    }
}
