package com.ironsource.hoolappapis.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

public final class AppInfoUtils {

    /**
     * Test mode logs each request and its reply; it is switched on with the "Hoolapp" log tag
     * (adb shell setprop log.tag.Hoolapp DEBUG).
     */
    public static boolean isTestMode() {
        return Log.isLoggable("Hoolapp", Log.DEBUG);
    }

    /**
     * @return the host app's version code, or -1 when it is unknown
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * An AsyncTask must be started from the main thread.
     */
    public static boolean canExecuteAsync() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void execute(AsyncTask<String, ?, ?> task, String[] params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
