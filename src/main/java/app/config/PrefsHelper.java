/*
 * Reads and writes typed values in named, private SharedPreferences files of the application
 * context, fetching the file again on every call.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.liquid.box.BaseApplication;

public class PrefsHelper {

    private static SharedPreferences prefs(String file) {
        // Every call goes through BaseApplication.getContext(), so that context must be available
        // first; MODE_PRIVATE keeps each file to this app.
        return BaseApplication.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String file, String key, boolean defValue) {
        return prefs(file).getBoolean(key, defValue);
    }

    public static void putBoolean(String file, String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // afterwards in the same process already sees the new value.
        prefs(file).edit().putBoolean(key, value).apply();
    }

    public static String getString(String file, String key, String defValue) {
        return prefs(file).getString(key, defValue);
    }

    public static void putString(String file, String key, String value) {
        prefs(file).edit().putString(key, value).apply();
    }

    public static int getInt(String file, String key, int defValue) {
        // Reading a key that was stored under a different type throws ClassCastException instead
        // of returning the default.
        return prefs(file).getInt(key, defValue);
    }

    public static void putInt(String file, String key, int value) {
        prefs(file).edit().putInt(key, value).apply();
    }
}
