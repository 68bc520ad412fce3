/*
 * Forwards a tag and a message to the matching android.util.Log level. Each of the five methods is
 * a one-line pass-through with no filtering of its own.
 */
package util;

import android.util.Log;

/** Thin wrapper over android.util.Log; a null message is logged as "null". */
public class AppLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
