package com.elrario.sdk.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.elrario.sdk.json.SdkUtils;
import com.elrario.sdk.log.Logger;
import com.elrario.sdk.net.ServiceInfoFetcher;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Collects and holds device identification information.
 */
public final class DeviceInfo {

    public String appId = "";
    public String sdkVersion = "";
    public String osVersion = "";
    public String device = "";
    public String apiLevel = "";
    public String model = "";
    public String product = "";
    public String packageName = "";
    public String appVersion = "";
    public String androidId = "";
    public String carrier = "";
    public String carrierCode = "";
    public String timezoneOffset = "";
    public String language = "";
    public String rawJson = "";
    /** The country lookup's address, and the template (latitude, longitude) of the reverse lookup. */
    public String countryUrl = "";
    public String geocodeUrlTemplate = "";

    public void init(String appId, Context context) {
        this.appId = appId;
        this.sdkVersion = decode(DATA[55], 115, -DATA[35]);
        this.osVersion = Build.VERSION.RELEASE;
        this.device = "" + Build.DEVICE;
        this.apiLevel = "" + Build.VERSION.SDK_INT;
        this.model = "" + Build.MODEL;
        this.product = "" + Build.PRODUCT;
        this.timezoneOffset = Integer.toString(
            TimeZone.getDefault().getOffset(new Date().getTime()) / 3600000);
        this.language = Locale.getDefault().getLanguage();
        this.packageName = context.getPackageName();

        String version;
        try {
            PackageManager pm = context.getPackageManager();
            String pkgName = context.getPackageName();
            PackageInfo pi = pm.getPackageInfo(pkgName, 0);
            version = pi.versionName;
        } catch (Throwable ex) {
            version = decode(DATA[55], 90, -DATA[1]);
        }
        this.appVersion = version;

        String andId = decode(-DATA[11], DATA[28], DATA[74]);
        try {
            andId = Settings.Secure.getString(context.getContentResolver(), decode(DATA[8], DATA[38], -DATA[35]));
        } catch (Exception ex) {
            Logger.error(decode(DATA[8], DATA[8] | 0x20, DATA[13]), ex);
        }
        this.androidId = andId;
    }

    public void load(Context context, String json) {
        this.rawJson = json;
        try {
            JSONObject obj = new JSONObject(json);
            this.osVersion = SdkUtils.optString(obj, decode(-DATA[35], 71, salt & 0xb3));
            this.sdkVersion = SdkUtils.optString(obj, decode(-DATA[35], 84, salt & 0xb3));
            this.model = SdkUtils.optString(obj, decode(-DATA[35], salt & 0x1d7, -DATA[19]));
            this.apiLevel = SdkUtils.optString(obj, decode(DATA[20], -DATA[131], -DATA[131] - 2));
            this.device = SdkUtils.optString(obj, decode(DATA[20], 82, -DATA[6]));
            this.product = SdkUtils.optString(obj, decode(-DATA[27], salt & 0x1d0, -DATA[6]));
            this.packageName = SdkUtils.optString(obj, decode(DATA[130], 132, -DATA[35]));
            this.appVersion = SdkUtils.optString(obj, decode(DATA[130], 142, -DATA[35]));
            this.androidId = SdkUtils.optString(obj, decode(DATA[94], DATA[94] << 2, -DATA[19]));
            this.timezoneOffset = SdkUtils.optString(obj, decode(DATA[105], 122, -DATA[104]));
            this.language = SdkUtils.optString(obj, decode(DATA[105], salt & 0x1f3, DATA[138] + 1));
            String id = SdkUtils.optString(obj, decode(-DATA[35], 67, DATA[138]));
            if (TextUtils.isEmpty(id)) {
                id = SdkUtils.getMetaDataValue(context);
            }
            this.appId = id;
            this.carrier = SdkUtils.optString(obj, decode(-DATA[27], salt, -DATA[35]));
            this.carrierCode = SdkUtils.optString(obj, decode(DATA[38], -DATA[66], -DATA[66] | 6));
        } catch (Exception ex) {
            Logger.error(decode(DATA[8], DATA[8] | 0x20, DATA[13]), json, ex);
        }
    }

    public JSONObject toJson() {
        JSONObject obj;
        try {
            obj = new JSONObject();
            obj.put(decode(-DATA[35], 71, salt & 0xb3), this.osVersion);
            obj.put(decode(-DATA[35], 84, salt & 0xb3), this.sdkVersion);
            obj.put(decode(-DATA[35], salt & 0x1d7, -DATA[19]), this.model);
            obj.put(decode(DATA[20], -DATA[131], -DATA[131] - 2), this.apiLevel);
            obj.put(decode(DATA[20], 82, -DATA[6]), this.device);
            obj.put(decode(-DATA[27], salt & 0x1d0, -DATA[6]), this.product);
            obj.put(decode(DATA[130], 132, -DATA[35]), this.packageName);
            obj.put(decode(DATA[130], 142, -DATA[35]), this.appVersion);
            obj.put(decode(DATA[94], DATA[94] << 2, -DATA[19]), this.androidId);
            obj.put(decode(DATA[105], 122, -DATA[104]), this.timezoneOffset);
            obj.put(decode(DATA[105], salt & 0x1f3, DATA[138] + 1), this.language);
            obj.put(decode(-DATA[35], 67, DATA[138]), this.appId);
            obj.put(decode(-DATA[27], salt, -DATA[35]), this.carrier);
            obj.put(decode(DATA[38], -DATA[66], -DATA[66] | 6), this.carrierCode);
        } catch (Exception ex) {
            obj = null;
        }
        return obj;
    }

    public void setCarrier(ServiceInfoFetcher.ServiceInfo info) {
        if (info != null) {
            this.carrier = info.token;
            this.carrierCode = "" + info.optedIn;
        } else {
            this.carrier = decode(-DATA[35], 144, DATA[38]);
            this.carrierCode = decode(-DATA[35], 144, DATA[38]);
        }
    }

    public String toJsonString() {
        JSONObject obj = toJson();
        if (obj != null) {
            this.rawJson = obj.toString();
        } else {
            this.rawJson = decode(-DATA[6], salt & 0x1d3, salt & 0xbf);
        }
        return rawJson;
    }

    private static final byte[] DATA = {};
    private static int salt = 109;

    private static String decode(int lengthSeed, int indexSeed, int valueSeed) {
        byte[] data = DATA;
        int length = 22 - lengthSeed;
        byte[] result = new byte[length];
        int last = length - 1;
        int pos = 147 - indexSeed;
        int value = valueSeed + 78;
        int i = 0;
        while (true) {
            result[i] = (byte) value;
            if (i == last) {
                return new String(result, 0).intern();
            }
            pos++;
            i++;
            value = value - data[pos] - 5;
        }
    }
}
