/*
 * Tracks the activity that was most recently resumed, so code without an Activity reference, such
 * as AdVideoManager, can still find one. The field changes only when INSTANCE receives lifecycle
 * callbacks, which requires registering it with the Application. Only resume and destroy events
 * change the state.
 */
package app.config;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityHolder implements Application.ActivityLifecycleCallbacks {
    private static final ActivityHolder INSTANCE = new ActivityHolder();

    /**
     * This is null before any resume, and it holds a strong reference until that activity is
     * destroyed or another one resumes.
     */
    private Activity currentActivity;

    public static ActivityHolder getInstance() {
        return INSTANCE;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The field is cleared only when the destroyed activity is the tracked one, so destroying
        // a background activity keeps the foreground reference.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
