/*
 * Sends messages to Android's log under the "recipebox" tag, but only when AppConfig.DEBUG was
 * true when the class loaded; otherwise every call does nothing. logDebug and LogHelper.debug log
 * at debug level, LogHelper.info at info level.
 */
package uk.co.dravenix.base.util;

import android.util.Log;

import uk.co.dravenix.base.AppConfig;

public class Logger {

  private static final boolean debugEnabled = AppConfig.DEBUG;

   static boolean isDebug() {
        return debugEnabled;
    }

  public static void logDebug(String msg) {
    if (debugEnabled) {
      Log.d("recipebox", msg);
    }
  }

  public static final class LogHelper {
    public static void info(final String msg) {
      if (isDebug()) {
        Log.i("recipebox", msg);
      }
    }

    public static void debug(final String key, final String value) {
      if (isDebug()) {
        Log.d("recipebox", key + " " + value);
      }
    }
  }

}
