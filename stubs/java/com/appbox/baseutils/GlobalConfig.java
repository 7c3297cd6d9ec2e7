// Stand-in for the maker's utility library (com.appbox.baseutils): device id and channel name.
package com.appbox.baseutils;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import java.util.UUID;

public class GlobalConfig {

    private static final GlobalConfig INSTANCE = new GlobalConfig();

    private String deviceId;

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    // One id per install, kept in the app's SharedPreferences.
    public synchronized String getDeviceId() {
        if (deviceId == null) {
            SharedPreferences prefs = ActivityThread.currentApplication()
                    .getSharedPreferences("global_config", 0);
            deviceId = prefs.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                prefs.edit().putString("device_id", deviceId).apply();
            }
        }
        return deviceId;
    }

    public String getChannelName() {
        return "official";
    }
}
