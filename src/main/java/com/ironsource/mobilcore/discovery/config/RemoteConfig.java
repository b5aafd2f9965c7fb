/*
 * Singleton that serves app settings by key from RemoteConfigBase, through typed getters that
 * supply a built-in default when a key is absent or holds another type. init records the installed
 * version code, which is sent as the x-version header on fetches, and loads the overriding local
 * preferences. getLocale returns the device locale when its language appears in the whitelist JSON
 * array, and English otherwise.
 */
package com.ironsource.mobilcore.discovery.config;

import android.content.Context;

import com.ironsource.mobilcore.ErrorReporter;
import com.ironsource.mobilcore.ReportEnums;
import com.ironsource.mobilcore.discovery.utils.DiscoveryLog;
import com.ironsource.mobilcore.discovery.utils.PackageUtils;
import com.ironsource.mobilcore.discovery.utils.sp.PreferenceStore;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class RemoteConfig extends RemoteConfigBase {
    private static RemoteConfig instance;
    private static final Locale DEFAULT_LOCALE = Locale.ENGLISH;
    /**
     * Null until init. String.valueOf then yields the text "null" for the x-version header.
     */
    private Integer versionCode;
    /** Preferences whose values override the remote config, e.g. the image resizer templates. */
    public static final String LOCAL_VALUES_PREFS = "com.ironsource.mobilcore.discovery.REMOTE_CONFIG_LOCAL";

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    private RemoteConfig() {
    }

    /**
     * setLocalValues copies the local store into the value map, and notifyReady then reaches only
     * the listeners already added.
     */
    public synchronized void init(Context context, long cacheDurationMs) {
        if (DiscoveryLog.isLoggable(getLogFlag())) {
            DiscoveryLog.logCall();
        }
        versionCode = PackageUtils.getInstalledVersionCode(context);
        setLocalValues(new PreferenceStore(context, LOCAL_VALUES_PREFS));
        notifyReady();
    }

    @Override
    protected String getCacheKey() {
        return "GAMEO_REMOTE_CONFIGURATION_JSON";
    }

    @Override
    protected HashMap<String, String> getHeaders() {

        HashMap<String, String> headers = new HashMap<String, String>();

        headers.put("x-version", String.valueOf(versionCode));
        headers.put("x-platform", "Android");

        return headers;
    }

    public String getAnalyticsTrackerId() {
        return getString("analytics_tracker_id", "UA-00000000-0");
    }

    public String getLocaleWhitelist() {
        return getString("locale_whitelist", "['en']");
    }

    /**
     * For example, with whitelist "['en','fr']" and device language "fr" the device locale is
     * returned; with "de" English is returned. Malformed whitelist JSON is reported through
     * ErrorReporter, and English is returned.
     */
    public Locale getLocale() {
        String localeWhitelistJsonArray = getLocaleWhitelist();
        try {
            JSONArray jsonArray = new JSONArray(localeWhitelistJsonArray);
            for (int i = 0; i < jsonArray.length(); i++) {
                String locale = jsonArray.getString(i);
                if (isLocaleSupported(locale)) {
                    return Locale.getDefault();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.create(ReportEnums.ReportType.REPORT_TYPE_ERROR)
                    .setException(e, "Failed to get hoolapp locale").send();
        }

        return DEFAULT_LOCALE;
    }

    /**
     * Placeholder {0} takes the image URL, {1} the width and {2} the height.
     */
    public String getResizerUrlWidthHeightTemplate() {
        return getString("resizer_url_width_height_template",
                "https://images1-focus-opensocial.googleusercontent.com/gadgets/proxy?container=focus&refresh=2592000&url={0}&resize_w={1}&resize_h={2}");
    }

    public String getResizerUrlWidthTemplate() {
        return getString("resizer_url_width_template",
                "https://images1-focus-opensocial.googleusercontent.com/gadgets/proxy?container=focus&refresh=2592000&url={0}&resize_w={1}");
    }

    public int getNumSearchResultsPerPage() {
        return getInt("num_search_results_per_page", 20);
    }

    public boolean isSoundEffectEnabled() {
        return getBoolean("sound_effect_enabled", true);
    }

    public int getInfinityAppListPageOverloadMultiplier() {
        return getInt("infinity_app_list_page_overload_multiplier", 2);
    }

    public double getCategoryBannerImageRatio() {
        return getDouble("category_banner_image_ratio", 2.0);
    }

    public long getMinTimeBetweenAppOpenReport() {
        // The default is 15 * 60 * 1000 = 900000 ms, i.e. 15 minutes. A remote whole number of
        // either Integer or Long type is accepted.
        return getLong("min_time_between_app_open_report", (15 * 60 * 1000));
    }
    
    /**
     * Only the language code is compared, ignoring case, so "EN" matches a device language of
     * "en".
     */
    private boolean isLocaleSupported(String locale) {
        return Locale.getDefault().getLanguage().equalsIgnoreCase(locale);
    }

}
