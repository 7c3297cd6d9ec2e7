/*
 * Stores the Application in a static field for code that has no Context, and registers
 * ActivityHolder for activity lifecycle callbacks. getContext returns null until onCreate runs.
 */
package com.liquid.box;

import android.app.Application;
import android.content.Context;

import app.config.ActivityHolder;

public class BaseApplication extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        registerActivityLifecycleCallbacks(ActivityHolder.getInstance());
    }
}
