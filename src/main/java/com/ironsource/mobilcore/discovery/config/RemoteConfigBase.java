/*
 * Keeps the settings as a flat key-to-value map filled from a remote JSON object, with values from
 * a local PreferenceStore laid over it. initialize applies any cached JSON at once, which marks
 * the component READY, then refreshIfStale(false) decides whether to fetch. A fetched or failed
 * response changes the values only while the state is not yet READY, so once cached data has been
 * applied a new download does not alter values in this run; RemoteJsonLoader still caches it for
 * the next start. Typed getters cast the stored object and fall back to the default when the key
 * is absent or the type does not match.
 */
package com.ironsource.mobilcore.discovery.config;

import android.text.TextUtils;

import com.ironsource.mobilcore.discovery.base.RemoteJsonLoader;
import com.ironsource.mobilcore.discovery.utils.DiscoveryLog;
import com.ironsource.mobilcore.discovery.utils.sp.PreferenceStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

abstract class RemoteConfigBase extends RemoteJsonLoader {

    /**
     * Must be set through setLocalValues before storeAndNotify runs, since that method reads it.
     */
    private PreferenceStore mPrefs;
    /**
     * Holds only top-level JSON entries; nested objects and arrays stay as JSONObject and
     * JSONArray values.
     */
    private Map<String, Object> values = new HashMap<String, Object>();

    /**
     * Takes the local values of the given store, which win over remote ones.
     */
    protected void setLocalValues(PreferenceStore prefs) {
        mPrefs = prefs;
        values.putAll(mPrefs.getAll());
    }

    @Override
    protected int getLogFlag() {
        return 16;
    }

    @Override
    protected void initialize() {
        if (DiscoveryLog.isLoggable(getLogFlag())) {
            DiscoveryLog.logCall();
        }
        String jsonConfig = getCachedJson();
        if (!TextUtils.isEmpty(jsonConfig)) {
            if (DiscoveryLog.isLoggable(getLogFlag())) {
                DiscoveryLog.log("we have a config json. update immediately");
            }
            storeAndNotify(jsonConfig);
        }

        refreshIfStale(false);
    }

    @Override
    protected boolean parseResponse(String responseStr) {
        if (DiscoveryLog.isLoggable(getLogFlag())) {
            DiscoveryLog.logCall();
        }

        return updateIfNotReady(responseStr);
    }

    /**
     * Listeners first get onError. If the state is not yet READY, local preferences are still
     * applied and the state becomes READY, so those listeners then also get onReady.
     */
    @Override
    protected void onFetchError(ErrorInfo errorInfo) {
        if (DiscoveryLog.isLoggable(getLogFlag())) {
            DiscoveryLog.logCall();
        }

        notifyError(errorInfo);

        updateIfNotReady(null);
    }

    /**
     * A value stored under a different type fails the cast and returns the default; note that JSON
     * whole numbers are Integer or Long, which getDouble and getLong also accept.
     */
    public Boolean getBoolean(String key, boolean def) {
        try {
            Boolean value = (Boolean) values.get(key);
            return value != null ? value.booleanValue() : def;
        } catch (Exception e) {
            if (DiscoveryLog.isLoggable(getLogFlag())) {
                DiscoveryLog.log("Remote Config key: " + key + " is with the worng type. Exception: "
                        + e.getMessage());
            }
        }
        return def;
    }

    public Double getDouble(String key, Double def) {
        try {
            Number value = (Number) values.get(key);
            return value != null ? Double.valueOf(value.doubleValue()) : def;
        } catch (Exception e) {
            if (DiscoveryLog.isLoggable(getLogFlag())) {
                DiscoveryLog.log("Remote Config key: " + key + " is with the worng type. Exception: "
                        + e.getMessage());
            }
        }
        return def;

    }

    /**
     * A number stored as Long, such as one too large for int, or a fractional Double fails the
     * Integer cast and yields the default.
     */
    public Integer getInt(String key, int def) {
        try {
            Integer value = (Integer) values.get(key);
            return value != null ? value.intValue() : def;
        } catch (Exception e) {
            if (DiscoveryLog.isLoggable(getLogFlag())) {
                DiscoveryLog.log("Remote Config key: " + key + " is with the worng type. Exception: "
                        + e.getMessage());
            }
        }
        return def;
    }

    public Long getLong(String key, long def) {
        try {
            Number value = (Number) values.get(key);
            return value != null ? value.longValue() : def;
        } catch (Exception e) {
            if (DiscoveryLog.isLoggable(getLogFlag())) {
                DiscoveryLog.log("Remote Config key: " + key + " is with the worng type. Exception: "
                        + e.getMessage());
            }
        }
        return def;
    }

    /**
     * JSON numbers are not converted to text, and JSONObject.NULL fails the cast, so both yield
     * the default.
     */
    public String getString(String key, String def) {
        try {
            String value = (String) values.get(key);
            return value != null ? value : def;
        } catch (Exception e) {
            if (DiscoveryLog.isLoggable(getLogFlag())) {
                DiscoveryLog.log("Remote Config key: " + key + " is with the worng type. Exception: "
                        + e.getMessage());
            }
        }
        return def;

    }

    /**
     * Returns null for empty or unparsable input and a map otherwise, which is empty for "{}".
     */
    private Map<String, Object> parseJson(String jsonStr) {

        Map<String, Object> remoteValues = null;

        if (TextUtils.isEmpty(jsonStr)) {
            if (DiscoveryLog.isLoggable(getLogFlag())) {
                DiscoveryLog.log("Json configuration is null or empty so we will not updated any thing form remote");
            }
        } else {
            try {
                Map<String, Object> parsedMap = new HashMap<String, Object>();

                JSONObject jsonObj = new JSONObject(jsonStr);

                Iterator<?> keys = jsonObj.keys();

                while (keys.hasNext()) {
                    Object key = keys.next();

                    String keyStr = key.toString();

                    Object value = jsonObj.get(keyStr);

                    parsedMap.put(keyStr, value);
                }

                remoteValues = parsedMap;

            } catch (Exception e) {
                if (DiscoveryLog.isLoggable(getLogFlag())) {
                    DiscoveryLog.log("unbable to get parse json file");
                }
            }
        }

        return remoteValues;
    }

    /**
     * Once READY, nothing is applied and true is returned.
     */
    private boolean updateIfNotReady(String jsonStr) {

        boolean isSuccess = true;

        if (getState() != State.READY) {
            isSuccess = storeAndNotify(jsonStr);
        }

        return isSuccess;
    }

    /**
     * For example, remote {"a":1,"b":2} with preferences {"b":5} leaves a=1 and b=5. Keys missing
     * from new JSON keep their earlier values, since putAll only adds and overwrites. With null or
     * bad JSON this returns false, but it still applies preferences, sets READY and notifies.
     */
    private boolean storeAndNotify(String jsonStr) {

        boolean isSuccess = false;

        Map<String, Object> remoteValues = parseJson(jsonStr);
        
        if(remoteValues != null) {
        	isSuccess = true;
        	
        	values.putAll(remoteValues);
        }

        Map<String, ?> preferenceStoreData = mPrefs.getAll();
        
        // values from the preference store override the remote ones
        values.putAll(preferenceStoreData);

        setState(State.READY);

        notifyReady();
        
        return isSuccess;
    }
}
