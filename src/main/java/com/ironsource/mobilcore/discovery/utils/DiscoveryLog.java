/*
 * Wraps android.util.Log under the tag MCDiscover. Each message is prefixed with the thread id and
 * the calling class and method, taken from the stack trace. The IfEnabled methods check isLoggable
 * first, while logCall, log and logAtLevel always print.
 */
package com.ironsource.mobilcore.discovery.utils;

import android.util.Log;

public class DiscoveryLog {

	private static final boolean FORCE_DISABLE_LOGS = true;

	public static final int LOG_OTHER = 65536;

	/**
	 * Prints the message prefixed with the current thread id and the calling class and method.
	 * 
	 * @param msg
	 */
	private static final void printLog(int level, String msg) {

		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		if (stackTraceElements != null && stackTraceElements.length > 4) {
			// index 4 is the caller of the public logging method
			StackTraceElement item = stackTraceElements[4];
			String fullClassName = item.getClassName();
			// Keeps the text after the last dot, so a.b.Outer$Inner becomes Outer$Inner.
			String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);

			msg = "T:" + Thread.currentThread().getId() + " | " + className + " , " + item.getMethodName() + "()" + " | " + msg;
		}

		Log.println(level, "MCDiscover", msg);
	}

	public static final boolean isLoggable(int tag) {
		int logLevel = -1;

		if (FORCE_DISABLE_LOGS) {
			logLevel = Log.ASSERT;
		}

		// With FORCE_DISABLE_LOGS set, logLevel is Log.ASSERT (7), which is above Log.ERROR (6),
		// so this returns false. The tag argument is never read.
		if (logLevel > Log.ERROR) {
			return false;
		}
		else {
			return true;
		}
	}

	public static final void logCallIfEnabled(int tag) {
		if (isLoggable(tag)) {
			printLog(Log.DEBUG, "called");
		}
	}

	public static final void logIfEnabled(final String msg, int tag) {
		if (isLoggable(tag)) {
			printLog(Log.DEBUG, msg);
		}
	}

	public static final void logCall() {
		printLog(Log.DEBUG, "called");
	}

	public static final void log(final String msg) {
		printLog(Log.DEBUG, msg);
	}

	/**
	 * tag is used as the Log priority, for example Log.WARN.
	 */
	public static final void logAtLevel(int tag, final String msg) {
		printLog(tag, msg);
	}
}
