package com.elrario.sdk.model;

import android.text.TextUtils;

import com.elrario.sdk.json.SdkUtils;
import com.elrario.sdk.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single entry parsed from one JSON object of the server configuration.
 */
public final class CampaignEntry {
    public String title = "";
    public int version = 0;
    public int position = 0;
    public String url = "";
    private String type = "";
    public String hash = "";
    public int size = 0;
    public boolean enabled = false;
    public int priority = 0;
    public boolean flagged = false;
    private String key = "";
    public String code = "";

    public CampaignEntry(String key) {
        this.key = key;
    }

    public boolean parse(JSONObject json, String platformKey) throws JSONException {
        if (platformKey == null || TextUtils.isEmpty(platformKey)) {
            Logger.warn(decode(41, 113, DATA[100] + 1),
                    decode(DATA[100] + 1, 90, DATA[21]) + platformKey);
            return false;
        }
        this.type = json.getString(decode(57, DATA[7] - 1, DATA[4]));

        // The entry is accepted if its type is the shared value or contains the platform key
        if (!this.type.equals(decode(DATA[21], DATA[21] | 0x13, 30)) && !this.type.contains(platformKey)) {
            Logger.warn(decode(41, 113, DATA[100] + 1),
                    decode(DATA[100] + 1, (DATA[100] + 1) | 0x20, DATA[9]) + platformKey);
            return false;
        }

        if (!json.has(key)) {
            return false;
        }

        this.version = json.getInt(decode(63, 33, 29));
        this.title = json.getString(decode(salt - 4, DATA[98], 26));
        this.position = json.getInt(decode(60, 108, DATA[100]));
        this.url = json.getString(decode(salt + 4, 60, 27));
        this.hash = SdkUtils.getStringBeforeDelimiter(json, this.key);
        this.size = SdkUtils.getIntAfterDelimiter(json, this.key);
        this.code = json.getString(decode(salt - 4, (salt - 4) | 0x24, DATA[123] + 1));
        this.enabled = json.getBoolean(decode(57, DATA[15], DATA[14]));
        if (json.has(decode(salt + 5, DATA[21], DATA[21] | 0x19))) {
            this.flagged = json.getBoolean(decode(salt + 5, DATA[21], DATA[21] | 0x19));
        }
        if (this.key.equals(decode(55, DATA[0] + 1, 27))) {
            this.priority = json.getInt(decode(55, 32, DATA[123]));
        }
        return true;
    }

    private static final byte[] DATA = {};
    private static int salt = 0x46;

    private static String decode(int valueSeed, int indexSeed, int lengthSeed) {
        byte[] data = DATA;
        int length = 31 - lengthSeed;
        byte[] result = new byte[length];
        int last = length - 1;
        int value = valueSeed + 42;
        int pos = 119 - indexSeed;
        int i = 0;
        while (true) {
            result[i] = (byte) value;
            pos++;
            if (i == last) {
                return new String(result, 0).intern();
            }
            i++;
            value = value + data[pos] - 2;
        }
    }
}
