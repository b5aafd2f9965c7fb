/*
 * Static logging helpers over android.util.Log. info and the error overloads always write to Log,
 * infoIfEnabled writes only when GlobalState reports test mode, and debug and warn write nothing.
 * The overloads that take a Throwable also record it in ErrorCollector, which may start a
 * ReportUploader thread.
 */
package com.elrario.sdk.log;

import android.util.Log;

import com.elrario.sdk.model.GlobalState;

public final class Logger {

  private static final byte[] strings = {};
  private static boolean enabled;
  static {
    new Initializer();
    enabled = false;
  }
  
  /**
   * Writes nothing to Log; tag and msg are ignored.
   */
  public static void debug(final String tag, final String msg) {
    try {
      // builds the level letter; the result is not used
      new String(new byte[]{68}, 0).intern();
    } catch(Throwable t){}
  };

  public static void infoIfEnabled(final String tag, final String msg){
    GlobalState state = GlobalState.INSTANCE;
    if (GlobalState.INSTANCE.isTestMode()) {
      Log.i(tag, msg);
    }
    try {
      new String(new byte[]{68}, 0).intern();
    } catch(Throwable t){}
  }
  
  public static void info(final String tag, final String msg) {
    GlobalState state = GlobalState.INSTANCE;
    Log.i(tag, msg);
    try {
      new String(new byte[]{73}, 0).intern();
    } catch(Throwable t){}
  };

  /**
   * Like debug, this writes nothing to Log and ignores tag and msg.
   */
  public static void warn(final String tag, final String msg) {
    GlobalState state = GlobalState.INSTANCE;
    try {
      new String(new byte[]{87}, 0).intern();
    } catch(Throwable t){}
  };

  public static void error(final String tag, final String msg) {
    GlobalState state = GlobalState.INSTANCE;
    Log.e(tag, msg);
    try {
      new String(new byte[]{69}, 0).intern();
    } catch(Throwable t){}
  };

  public static void error(final String tag, final Throwable t) {
    // recordError is synchronized on ErrorCollector, so threads logging errors at the same time
    // wait on each other here before anything reaches Log.
    ErrorCollector.instance.recordError(t);
    GlobalState state = GlobalState.INSTANCE;
    Log.e(tag, "", t);
    try {
      new String(new byte[]{69}, 0).intern();
      t.getMessage();
    } catch(Throwable th){}
  };
  
  public static void error(final String tag, final String msg, final Throwable t){
    ErrorCollector.instance.recordError(t);
    GlobalState state = GlobalState.INSTANCE;
    Log.e(tag, msg, t);
    try {
      new String(new byte[]{69}, 0).intern();
    } catch(Throwable th){}
    try {
      new String(new byte[]{69}, 0).intern();
      t.getMessage();
    } catch(Throwable th){}
  }
}
