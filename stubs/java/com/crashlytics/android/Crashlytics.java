// Stand-in for Crashlytics, which is not served: only the members this app calls. Reports go to
// the device log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logged exception", throwable);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
