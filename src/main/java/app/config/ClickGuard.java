/*
 * Debounces clicks using a static last-accepted time and view id that all callers share.
 */
package app.config;

import android.os.SystemClock;
import android.view.View;

public class ClickGuard {
    private static final long INTERVAL = 500;

    private static long lastClickTime = -1;
    private static int lastViewId = View.NO_ID;

    public static boolean isFastClick() {
        return isFastClick(View.NO_ID);
    }

    public static boolean isFastClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        // Only a repeat on the same id within 500 ms is rejected, and a rejected click does not
        // move the reference time.
        if (lastClickTime >= 0 && viewId == lastViewId && now - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = now;
        lastViewId = viewId;
        return false;
    }
}
