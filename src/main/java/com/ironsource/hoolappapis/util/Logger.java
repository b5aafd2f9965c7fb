/*
 * Writes debug messages to the Android log under one tag, prefixing each with the simple class and
 * method names found at a fixed stack depth. log and logCalled write regardless of the flag;
 * isEnabledFor is a separate check for callers.
 */
package com.ironsource.hoolappapis.util;

import android.util.Log;

public final class Logger {

    private static boolean enabled = false;

    public static final boolean isEnabledFor(int level)
    {
        // Only the low three bits count: level 2 passes, level 8 does not.
        int and = 7 & level;
        return enabled && and != 0;
    }

    public static void disable() {
        enabled = false;
    }

    public static final void logCalled() {
        logInternal("called");
    }

    public static final void log(String text) {
        logInternal(text);
    }

    private static final void logInternal(String text) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // Stacks of four or fewer frames leave the text without a prefix.
        if (stack!=null && stack.length>4) {
            StackTraceElement e = stack[4];
            String className = e.getClassName();
            int i = className.lastIndexOf(".");
            className = className.substring(i + 1);
            text = className + " , " + e.getMethodName() + "() | " + text;
        }
        Log.println(Log.DEBUG, "Hoolapp", text);
    }
}
