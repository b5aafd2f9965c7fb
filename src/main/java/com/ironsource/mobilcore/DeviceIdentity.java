/*
 * Reads the device's Android id from the secure settings through the context's content resolver.
 */
package com.ironsource.mobilcore;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdentity {

    /** The device's Android id. */
    public static String getIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
