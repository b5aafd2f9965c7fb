package com.ironsource.mobilcore;

import android.content.Context;

/**
 * The advertising id of the device. This build has no advertising-id provider, so none is known.
 */
public class AdvertiserInfo {

    private static AdvertiserInfo instance;
    private String advertiserId;

    public static synchronized AdvertiserInfo getInstance(Context context) {
        if (instance == null) {
            instance = new AdvertiserInfo();
        }
        return instance;
    }

    public String getAdvertiserId() {
        return advertiserId;
    }
}
