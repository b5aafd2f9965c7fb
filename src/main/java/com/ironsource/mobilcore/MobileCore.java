package com.ironsource.mobilcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ironsource.hoolappapis.callbacks.Callback;
import com.ironsource.hoolappapis.datamanager.DataManager;
import com.ironsource.hoolappapis.datamanager.InitConfig;
import com.ironsource.mobilcore.discovery.DiscoveryApplication;
import com.ironsource.mobilcore.discovery.analytics.ga.AnalyticsTracker;
import com.ironsource.mobilcore.discovery.config.RemoteConfig;
import com.ironsource.mobilcore.discovery.data.GameDatabase;
import com.ironsource.mobilcore.discovery.data.UserGamesManager;
import com.ironsource.mobilcore.discovery.monetization.offers.MonetizableAppsFeed;
import com.ironsource.mobilcore.discovery.receivers.PackageChangeReceiver;
import com.ironsource.mobilcore.discovery.ui.activities.DiscoveryMainActivity;
import com.ironsource.mobilcore.discovery.utils.PreferencesHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Entry point of the games discovery: init sets up its parts once per process, launchDiscovery
 * opens its home screen.
 */
public class MobileCore {

    public enum LOG_TYPE {
        PRODUCTION
    }

    public enum AD_UNITS {
        DISCOVERY
    }

    /** How long the remote config and the offers feed stay fresh: one hour. */
    private static final long CACHE_DURATION_MS = 60 * 60 * 1000L;

    /**
     * The setting that holds the catalogue API's URL pattern ({0} the language, {1} the request),
     * in the discovery's preferences. By default it points at this machine.
     */
    public static final String PREF_CATALOGUE_URL = "com.ironsource.mobilcore.discovery.PREF_CATALOGUE_URL";
    public static final String DEFAULT_CATALOGUE_URL = "http://127.0.0.1:8092/{0}/{1}";

    private static boolean initialized;

    /**
     * @param devHash the publisher's id, sent with every catalogue request
     */
    public static synchronized void init(Context context, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
        if (initialized) {
            return;
        }
        initialized = true;
        Context app = context.getApplicationContext();

        DiscoveryApplication.init(app);
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        PreferencesHolder.init(app);
        GameDatabase.getInstance().open(app);
        RemoteConfig.getInstance().init(app, CACHE_DURATION_MS);
        AnalyticsTracker.getInstance().init(app, RemoteConfig.getInstance().getAnalyticsTrackerId(), getVersionName(app));
        MonetizableAppsFeed.getInstance().initialize(app, CACHE_DURATION_MS);

        InitConfig config = new InitConfig();
        config.setAppKey(PreferencesHolder.getPreferences().getString(PREF_CATALOGUE_URL, DEFAULT_CATALOGUE_URL));
        config.setPublisherId(devHash);
        // The user's apps are sorted into the store once the catalogue's categories are known.
        DataManager.getInstance().addListener(new Callback() {
            @Override
            public void onSuccess() {
                UserGamesManager.getInstance().refresh();
            }

            @Override
            public void onFailure() {
            }
        });
        DataManager.getInstance().initialize(app, config, RemoteConfig.getInstance().getLocale(), new String[0]);
        DataManager.getInstance().fetchReferenceData(app, config);

        app.registerReceiver(new PackageChangeReceiver(), PackageChangeReceiver.createFilter());
    }

    public static void launchDiscovery(Context context) {
        Intent intent = new Intent(context, DiscoveryMainActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
