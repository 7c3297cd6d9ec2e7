/*
 * Holds the preference file name and key prefix for per-day activity counters, and builds the day
 * string that completes each key; getBdDid just returns GlobalConfig's device id.
 */
package app.config;

import com.appbox.baseutils.GlobalConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActivityDateStats {
    static final String FILE = "file_activity_data";
    static final String KEY_NUM = "key_activity_num_";

    public static String getBdDid() {
        return GlobalConfig.getInstance().getDeviceId();
    }

    public static String getActivityDate() {
        // Locale.US keeps the digits ASCII, so the same day always forms the same key; the
        // device's default time zone decides where a day ends.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static int getActivityNum(String date) {
        // A day that was never written reads as 0.
        return PrefsHelper.getInt(FILE, KEY_NUM + date, 0);
    }
}
