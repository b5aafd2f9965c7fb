/*
 * Process-wide holder of the client's API setup: app key, locale, request headers and a reference
 * configuration (AppConfig) with an AppMapping built from it. Reference data comes in two ways:
 * initialize loads a JSON copy saved in preferences, and fetchReferenceData asks the server and
 * saves each response that parses. Both go through parseAppData and setAppData, which switch the
 * state to READY and call onSuccess on each registered listener. The item, badge, app and
 * basic-data fetch methods each build one request from the shared app key, locale, secure flag and
 * current config, and return its handle. The code relies on this order: initialize before
 * fetchReferenceData so that request uses its locale and output fields, and the fetch methods
 * after onSuccess so that mapper and appData are set.
 */
package com.ironsource.hoolappapis.datamanager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ironsource.hoolappapis.network.ApiClient;
import com.ironsource.hoolappapis.callbacks.Callback;
import com.ironsource.hoolappapis.callbacks.ResultCallback;
import com.ironsource.hoolappapis.config.AppConfig;
import com.ironsource.hoolappapis.model.ItemLists;
import com.ironsource.hoolappapis.objects.Category;
import com.ironsource.hoolappapis.objects.AppDetails;
import com.ironsource.hoolappapis.objects.Label;
import com.ironsource.hoolappapis.objects.ResultGroup;
import com.ironsource.hoolappapis.objects.mapping.AppMapping;
import com.ironsource.hoolappapis.objects.mapping.enums.PriceFilter;
import com.ironsource.hoolappapis.requests.BaseRequest;
import com.ironsource.hoolappapis.requests.CategoriesRequest;
import com.ironsource.hoolappapis.requests.ChartsRequest;
import com.ironsource.hoolappapis.requests.ExternalAppsRequest;
import com.ironsource.hoolappapis.requests.ReferenceRequest;
import com.ironsource.hoolappapis.requests.SearchRequest;
import com.ironsource.hoolappapis.util.AppInfoUtils;
import com.ironsource.hoolappapis.util.Logger;
import com.ironsource.hoolappapis.util.Prefs;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initializes apis with common needed functionality 
 */
public final class DataManager {
    /**
     * Built from appData in setAppData and null until then; handed to the item requests, and
     * ResultGroup uses the same type to turn id arrays into AppDetails.
     */
    protected AppMapping mapper;

    /**
     * Config last parsed from the cache or the server; each successful parse replaces it whole.
     */
    private AppConfig appData;
    private String appKey;
    /**
     * Sent with every request built here, including the reference request.
     */
    private Locale locale;
    /**
     * Read and written only through getState and setState under the instance lock: NOT_INIT at
     * construction, GETTING_REF_DATA while cache or server data is loading, READY once setAppData
     * has run.
     */
    private State state;
    private boolean secure;
    /**
     * Copy-on-write set: adding the same listener twice keeps one entry, and each notification
     * loop walks a snapshot, so a listener may add or remove listeners from inside onSuccess or
     * onFailure.
     */
    private CopyOnWriteArraySet<Callback> listeners;
    /**
     * Output fields for the reference request; set only by initialize, so calling
     * fetchReferenceData first passes null to setOutputFields.
     */
    private String[] dataFields;

    private enum State {
        NOT_INIT,
        GETTING_REF_DATA,
        READY
    }

    private synchronized State getState() {
        return state;
    }

    /**
     * When Logger.isEnabledFor(1) is true, logs the transition in the form "from:GETTING_REF_DATA
     * , to:READY".
     */
    private synchronized void setState(State state) {
        if (Logger.isEnabledFor(1)) {
            Logger.log("from:" + this.state + " , to:" + state);
        }
        this.state = state;
    }

    private static DataManager instance;

    /**
     * Returns the singleton instance.
     * @return the singleton instance
     */
    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    private DataManager() {
        if (Logger.isEnabledFor(1)) {
            Logger.logCalled();
        }

        // The device default holds until initialize supplies a locale.
        locale = Locale.getDefault();
        setState(State.NOT_INIT);
        secure = true;
        listeners = new CopyOnWriteArraySet<Callback>();
    }

    public final AppConfig getAppData() {
        return appData;
    }

    /**
     * Runs inside initialize while its lock is held, which Java's reentrant synchronized allows;
     * Prefs.init must come before Prefs.load, which reads the JSON that fetchReferenceData saved
     * under the same key.
     */
    private synchronized void loadCachedData(final Context context) {
        if (Logger.isEnabledFor(1)) {
            Logger.logCalled();
        }
        setState(State.GETTING_REF_DATA);

        Prefs.init(context);

        // If there is cached data, use it
        String jsonString = Prefs.load("sharedPrefsJSON");
        // Empty or missing cache leaves the state at GETTING_REF_DATA. If the cached JSON fails to
        // parse, the state also stays at GETTING_REF_DATA.
        if (!TextUtils.isEmpty(jsonString)) {
            AppConfig cachedConfig = parseAppData(jsonString);
            if (cachedConfig != null) {
                setAppData(cachedConfig);
            }
        }
    }

    /**
     * Replaces appKey and the shared headers, then asks the server for reference data. The state
     * drops to GETTING_REF_DATA even if the cache had already made it READY, so the server copy is
     * applied as well, and listeners can get onSuccess once for the cache and again here.
     */
    public final synchronized void fetchReferenceData(final Context context, InitConfig config) {
        appKey = config.getAppKey();
        putHeaders(context, config);

        setState(State.GETTING_REF_DATA);

        ReferenceRequest request = new ReferenceRequest(appKey, locale,
                secure);
        request.setOutputFields(dataFields);
        request.execute(new ResultCallback() {
            @Override
            public void onStart() {

                if (Logger.isEnabledFor(1)) {
                    Logger.logCalled();
                }
                if (getState() != State.READY) {
                    setState(State.NOT_INIT);

                    if (Logger.isEnabledFor(1)) {
                        Logger.logCalled();
                    }
                    for (Callback listener : listeners) {
                        listener.onFailure();
                    }
                }
            }

            @Override
            public void onResult(Object result, HashMap headers) {
                // The result is cast to JSONObject and its text is parsed; the same text is what
                // gets cached below.
                String json = ((JSONObject) result).toString();
                AppConfig appConfig = parseAppData(json);

                // If another config has reached READY since this request began, it is kept and
                // this response only refreshes the cache.
                if (getState() != State.READY) {
                    if (appConfig != null) {
                        setAppData(appConfig);
                    } else {
                        if (Logger.isEnabledFor(1)) {
                            Logger.logCalled();
                        }
                        if (getState() != State.READY) {
                            setState(State.NOT_INIT);

                            if (Logger.isEnabledFor(1)) {
                                Logger.logCalled();
                            }
                            for (Callback listener : listeners) {
                                listener.onFailure();
                            }
                        }
                    }
                }

                // Saved even when the state was already READY, so the next initialize loads this
                // newer copy; a response that fails to parse never overwrites the cache.
                if (appConfig != null) {
                    Prefs.save("sharedPrefsJSON", json);
                }
            }
        });
    }

    /**
     * Stores the locale, output fields and app key and sets the shared headers, then applies any
     * cached config before returning. With a valid cache, listeners already registered get
     * onSuccess during this call, so they must be added beforehand to hear about it.
     */
    public final synchronized void initialize(final Context context, InitConfig config, Locale locale,
            String[] dataFields) {
        secure = true;
        this.dataFields = dataFields;
        appKey = config.getAppKey();
        putHeaders(context, config);
        Logger.disable();
        this.locale = locale;
        loadCachedData(context);
    }

    /**
     * A listener added after a notification does not get it replayed; getAppData() is non-null
     * once a config has been applied.
     */
    public final synchronized void addListener(Callback listener) {
        if (Logger.isEnabledFor(1)) {
            Logger.logCalled();
        }
        listeners.add(listener);
    }

    public final synchronized void removeListener(Callback listener) {
        if (Logger.isEnabledFor(1)) {
            Logger.logCalled();
        }
        listeners.remove(listener);
    }

    /**
     * Writes into ApiClient.headers, which is shared by all requests, so these values go out with
     * later requests too, and calling this again overwrites the same keys. x-app-version is left
     * out when AppInfoUtils returns -1. x-locale comes from the device default locale, not the
     * locale passed to initialize.
     */
    private static void putHeaders(final Context context, InitConfig config) {
        ApiClient.headers.put("x-version", "2");
        int versionCode = AppInfoUtils.getAppVersionCode(context);
        if (versionCode != -1) {
            ApiClient.headers.put("x-app-version", String.valueOf(versionCode));
        }
        ApiClient.headers.put("x-app-id", context.getPackageName());
        ApiClient.headers.put("x-os-version",
                    Build.VERSION.RELEASE);
        ApiClient.headers.put("x-os-version-code",
                String.valueOf(Build.VERSION.SDK_INT));
        ApiClient.headers.put("x-pub-id", config.getPublisherId());
        ApiClient.headers.put("x-build-number", config.getBuildNumber());
        ApiClient.headers.put("x-locale", Locale.getDefault().toString());
        ApiClient.headers.put("x-uid", config.getUserId());
        ApiClient.headers.put("x-uid-type", config.getUserIdType());
        ApiClient.headers.put("x-connection-type", config.getConnectionType());
        ApiClient.headers.put("x-device-model", config.getDeviceModel());
        ApiClient.headers.put("x-device-brand", config.getDeviceBrand());
    }

    /**
     * Reads mapper, appKey and locale as they are at call time, so mapper is still null if no
     * config has been applied yet.
     */
    public final BaseRequest.RequestHandle fetchBasicData(String[] packageName, String[] url,
                                                ResultCallback<ItemLists> callback) {
        if (Logger.isEnabledFor(1)) {
            Logger.logCalled();
        }

        ExternalAppsRequest request = new ExternalAppsRequest(mapper, appKey, locale, secure);
        request.setItems(packageName, url);
        return request.execute(callback);
    }

    /**
     * Passes appData and mapper along with paging and the price filter; setParams takes the ids
     * last, after the output fields.
     */
    public final BaseRequest.RequestHandle fetchFilteredItems(Integer page, Integer pageSize, Integer[] ids, PriceFilter filter,
                                    String[] categoryOutputFields,
                                    ResultCallback<List<ResultGroup<Category>>> callback) {
        if (Logger.isEnabledFor(1)) {
            Logger.logCalled();
        }

        CategoriesRequest request = new CategoriesRequest(appData, mapper,
                appKey, locale, secure);
        request.setParams(page, pageSize, filter, categoryOutputFields,
                ids);

        return request.execute(callback);
    }

    public final BaseRequest.RequestHandle fetchBadgeItems(Integer page, Integer pageSize, Integer[] badgeIds, String[] badgeOutputFields,
                                 ResultCallback<List<ResultGroup<Label>>> callback) {
        if (Logger.isEnabledFor(1)) {
            Logger.logCalled();
        }

        // Like the category request, this receives the current appData and mapper; setParams takes
        // badgeIds last.
        ChartsRequest request = new ChartsRequest(appData, mapper, appKey, locale, secure);

        request.setParams(page, pageSize,
                badgeOutputFields, badgeIds);

        return request.execute(callback);
    }

    public final BaseRequest.RequestHandle fetchApps(Integer page, Integer pageSize, String[] outputFields, String search, Integer maxVAgeRank,
                           ResultCallback<List<AppDetails>> callback) {
        if (Logger.isEnabledFor(1)) {
            Logger.logCalled();
        }

        // The search text and maxVAgeRank go to setSearchParams together with paging and output
        // fields.
        SearchRequest request = new SearchRequest(mapper, appKey, locale, secure);
        request.setSearchParams(page, pageSize, outputFields, search, maxVAgeRank);
        return request.execute(callback);
    }

    /**
     * Returns null instead of throwing when parsing raises a JSONException, for example on a
     * truncated cache string; both callers treat null as no usable config.
     */
    private static AppConfig parseAppData(String json) {
        AppConfig appData = null;
        try {
            appData = AppConfig.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appData;
    }

    /**
     * Order matters: appData and mapper are replaced before the state turns READY and before any
     * onSuccess call, so listeners see the new config.
     */
    private void setAppData(AppConfig appConfig) {
        this.appData = appConfig;
        mapper = new AppMapping(this.appData);
        if (Logger.isEnabledFor(1)) {
            Logger.logCalled();
        }
        setState(State.READY);

        if (Logger.isEnabledFor(1)) {
            Logger.logCalled();
        }
        for (Callback listener : listeners) {
            listener.onSuccess();
        }
    }
}
