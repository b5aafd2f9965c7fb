package com.elrario.sdk.model;

import java.util.ArrayList;
import java.util.List;

import com.elrario.sdk.json.SdkUtils;
import com.elrario.sdk.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds configuration values parsed from JSON.
 */
public final class SdkConfig {

    private int pollIntervalSec = 60;
    private int retryIntervalSec = 30;
    public int batchSize = 5;
    public int maxBatchSize = 10;
    public int timeoutSec = 15;
    private int minIntervalSec = 10;
    private int maxRetries = 30;
    public int connectTimeoutMs = 500;
    public int readTimeoutMs = 2000;
    private int sessionTimeoutSec = 240;
    private int reportIntervalSec = 600;
    public int[] primaryWeights = {4, 6, 2};
    private int[] secondaryWeights = {2, 6, 2};
    public int[] tertiaryWeights = {6, 4, 4};
    private int[] quaternaryWeights = {6, 4, 4};
    public int[] fallbackWeights = {1, 6, 2};
    public int[] sampleRates = {1, 4, 0};
    public int[] thresholds = {6, 6, 2};
    public int[] limits = {6, 4, 0};

    private int retryCount = 3;
    public int queueSize = 8;
    private int expirySec = 60;
    public boolean enableLogging = true;
    public boolean enableTracking = true;
    public boolean enableCaching = true;
    public boolean enableRetry = true;
    private int minQuality = 3;
    private int maxQuality = 22;
    private int defaultQuality = 8;
    public int levelCount = 3;
    public int primaryLevel = 6;
    public int secondaryLevel = 4;

    public String serverUrl = "";
    public String configUrl = "";

    private JSONArray rawArray;
    private boolean active = true;
    private List<CampaignEntry> items = new ArrayList<CampaignEntry>();
    private List<CampaignEntry> failedItems = new ArrayList<CampaignEntry>();

    // Parsed JSON, serialized again
    public String rawJson = "";

    public List<CampaignEntry> getItems() { return items; }
    public List<CampaignEntry> getFailedItems() { return failedItems; }

    /**
     * Parses the given JSON text into the fields.
     * Returns true if parsing succeeded.
     */
    public boolean parse(String jsonStr) {
        try {
            items.clear();
            failedItems.clear();
            Logger.infoIfEnabled(decode(DATA[11], DATA[184], DATA[184] & 0xed), decode(DATA[21], 305, 39));
            if ("".equals(jsonStr) || jsonStr == null) {
                return false;
            }
            jsonStr = jsonStr.replace(decode(DATA[148], 493, 110), "");
            jsonStr = jsonStr.replace(decode(DATA[148], 493, DATA[0] - 1), "");
            jsonStr = jsonStr.replace(decode(DATA[148], 493, 109), "");

            JSONObject root = new JSONObject(jsonStr);

            pollIntervalSec = root.getInt(decode(DATA[84], salt, DATA[6]));
            retryIntervalSec = root.getInt(decode(DATA[29], DATA[168] + 1, DATA[6]));
            batchSize = root.getInt(decode(DATA[11], DATA[11] | 0x191, DATA[6]));
            maxBatchSize = root.getInt(decode(DATA[29], 220, DATA[6]));
            minIntervalSec = maxBatchSize;
            timeoutSec = SdkUtils.optInt(root, decode(DATA[50], 512, DATA[6]));
            if (timeoutSec == -1) {
                timeoutSec = 15;
            }
            maxRetries = root.getInt(decode(DATA[36], 493, DATA[6]));
            connectTimeoutMs = root.getInt(decode(DATA[20], 294, DATA[37]));
            readTimeoutMs = root.getInt(decode(DATA[84], 278, DATA[37]));
            sessionTimeoutSec = root.getInt(decode(DATA[36], DATA[36] | 0xc0, DATA[10]));
            reportIntervalSec = root.getInt(decode(DATA[11], 437, DATA[37]));

            primaryWeights = SdkUtils.optIntArray(root, decode(DATA[10], 142, DATA[6]));
            secondaryWeights = SdkUtils.optIntArray(root, decode(DATA[32], DATA[37], DATA[6]));
            tertiaryWeights = SdkUtils.optIntArray(root, decode(DATA[10], 104, DATA[6]));
            quaternaryWeights = SdkUtils.optIntArray(root, decode(DATA[32], DATA[32] | 0x28, DATA[6]));
            fallbackWeights = SdkUtils.optIntArray(root, decode(DATA[29], 361, DATA[6]));
            sampleRates = SdkUtils.optIntArray(root, decode(DATA[29], 375, DATA[6]));
            thresholds = SdkUtils.optIntArray(root, decode(DATA[34], 173, DATA[6]));
            limits = SdkUtils.optIntArray(root, decode(DATA[34], 121, DATA[6]));

            active = root.getBoolean(decode(DATA[84], 83, DATA[6]));
            levelCount = root.getInt(decode(DATA[21], 347, DATA[34]));
            primaryLevel = primaryWeights[1];
            secondaryLevel = tertiaryWeights[1];

            retryCount = root.getInt(decode(DATA[29], 401, DATA[63] - 1));
            queueSize = root.getInt(decode(DATA[6], DATA[14], DATA[29]));
            expirySec = root.getInt(decode(DATA[11], DATA[11] | 0x131, DATA[8]));
            enableLogging = root.getBoolean(decode(DATA[29], salt & 0x3df, DATA[29]));
            enableTracking = root.getBoolean(decode(DATA[50], DATA[50] | 0x102, DATA[6]));
            enableCaching = SdkUtils.optBoolean(root, decode(DATA[30], 196, DATA[20]));
            enableRetry = SdkUtils.optBoolean(root, decode(DATA[37], DATA[37] | 0xf4, DATA[50]));
            int val = SdkUtils.optInt(root, decode(DATA[11], 387, DATA[37]));
            if (val < 0) {
                val = minQuality;
            }
            minQuality = val;

            val = SdkUtils.optInt(root, decode(DATA[84], 465, DATA[37]));
            if (val < 0) {
                val = maxQuality;
            }
            maxQuality = val;

            val = SdkUtils.optInt(root, decode(DATA[40], 483, DATA[37]));
            if (val < 0) {
                val = defaultQuality;
            }
            defaultQuality = val;

            serverUrl = root.getString(decode(DATA[170], 450, DATA[36]));
            configUrl = root.getString(decode(DATA[11], 425, DATA[14]));

            rawArray = root.getJSONArray(decode(DATA[33], DATA[33] | 0x1a9, DATA[6]));
            rawJson = root.toString();
            Logger.infoIfEnabled(decode(DATA[11], DATA[184], DATA[184] & 0xed), rawJson);

            return true;
        } catch (Exception ex) {
            Logger.error(decode(DATA[11], DATA[184], DATA[184] & 0xed),
                    decode(DATA[50], 336, DATA[467] - 1) + jsonStr, ex);
        }
        return false;
    }

    public JSONArray getRawArray() { return rawArray; }
    public void setItems(ArrayList<CampaignEntry> list) { this.items = list; }
    public void setFailedItems(ArrayList<CampaignEntry> list) { this.failedItems = list; }

    private static final byte[] DATA = {};
    private static int salt = 0xBC;

    private static String decode(int lengthSeed, int indexSeed, int valueSeed) {
        byte[] data = DATA;
        int length = 25 - lengthSeed;
        byte[] result = new byte[length];
        int value = 119 - valueSeed;
        int pos = 515 - indexSeed;
        int i = 0;
        while (true) {
            int next = i + 1;
            result[i] = (byte) value;
            if (next == length) {
                return new String(result, 0).intern();
            }
            pos++;
            value = value - data[pos] + 4;
            i = next;
        }
    }
}
