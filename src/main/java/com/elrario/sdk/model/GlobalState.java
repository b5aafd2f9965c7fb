package com.elrario.sdk.model;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The SDK's process-wide state: the device, the server config and the recording conditions, and
 * the request parameters made from the device's description.
 */
public enum GlobalState {
    INSTANCE;

    private final DeviceInfo deviceInfo = new DeviceInfo();
    private final SdkConfig config = new SdkConfig();
    private final RecordingInfo recordingInfo = new RecordingInfo();
    private boolean testMode;

    /**
     * Describes the device for the app the SDK serves.
     */
    public void init(String appId, Context context) {
        deviceInfo.init(appId, context);
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public SdkConfig getConfig() {
        return config;
    }

    public RecordingInfo getRecordingInfo() {
        return recordingInfo;
    }

    public boolean isTestMode() {
        return testMode;
    }

    /**
     * A new list on each call, so a caller may add its own parameters.
     */
    public ArrayList<NameValuePair> getParams() {
        ArrayList<NameValuePair> params = new ArrayList<>();
        JSONObject json = deviceInfo.toJson();
        // null when the device's description cannot be written
        for (Iterator<String> keys = json != null ? json.keys() : new JSONObject().keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.add(new BasicNameValuePair(key, json.optString(key)));
        }
        return params;
    }
}
