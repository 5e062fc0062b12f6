/*
 * Static logger; each v call reads the flag set through HubApi.setDebugMode, and join puts single
 * spaces between arguments, so e(tag, "a", 1) logs "a 1".
 */
package com.netease.yofun.external;

import android.text.TextUtils;
import android.util.Log;

/**
 * Logging with the arguments joined: v only in debug mode, e always.
 */
public final class Lgs {

  private static volatile boolean debug = false;

  public static void setDebug(boolean debug) {
    Lgs.debug = debug;
  }

  public static void v(String tag, Object... args) {
    if (debug) {
      Log.v(tag, TextUtils.join(" ", args));
    }
  }

  public static void e(String tag, Object... args) {
    Log.e(tag, TextUtils.join(" ", args));
  }
}
