/*
 * Thin wrappers over android.util.Log at the info, debug and error levels; the one-argument log
 * uses the LogUtils tag.
 */
package app.config;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
