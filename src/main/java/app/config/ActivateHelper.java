/*
 * Reports a one-time u_activate event and keeps a per-day count of cash rewards in
 * ActivityDateStats' preference file.
 */
package app.config;

public class ActivateHelper {

    public static void activate() {
        // The stored flag makes every later call skip the event, so it is reported once while that
        // preference entry survives.
        if (!PrefsHelper.getBoolean("file_user_data", "key_activated", false)) {
            EventReporter.reportEvent("u_activate", null);
            PrefsHelper.putBoolean("file_user_data", "key_activated", true);
        }
    }

    public static void onRoundCashReward() {
        String date = ActivityDateStats.getActivityDate();
        // This is a read-then-write of today's key, which is key_activity_num_ followed by the
        // yyyy-MM-dd day string.
        PrefsHelper.putInt(ActivityDateStats.FILE, ActivityDateStats.KEY_NUM + date,
                ActivityDateStats.getActivityNum(date) + 1);
    }
}
