/*
 * On each share click, requests RemoteConfig's behavior config with a callback that overrides no
 * methods.
 */
package app.config;

import com.drameria.kan.home.video.bean.SmallVideoEntity;

public class ShareClickHelper {
    private static boolean flag = false;
    private static String shareTag = "ShareClickItem";

    public static void onShareClick(SmallVideoEntity data) {
        RemoteConfig.requestBehaviorConfig(new RemoteConfig.BehaviorConfigCallback() {
        });
    }
}
