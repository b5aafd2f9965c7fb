package com.ironsource.mobilcore;

import android.util.Log;

public class ExceptionFormatter {

    /** The caller's place followed by the exception's stack trace. */
    public static String format(Exception ex, String callerInfo) {
        return callerInfo + " ### " + Log.getStackTraceString(ex);
    }
}
