/*
 * Plays a rewarded video through RewardVideoStandIn and passes its events on to an
 * AdVideoCallback, tagging every callback with the caller's countKey. Both public entry points
 * take the same path: pick an activity, toast the HTML tip, raise the per-key play counter in
 * file_user_data, then show the video. Completion is reported only when the video closes, using
 * the watched flag kept from the earlier onWatched event.
 */
package app.config;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.qq.e.ads.rewardvideo.RewardVideoStandIn;

public class AdVideoManager {

    private static final String TAG = "AdVideoManager";
    private static final AdVideoManager INSTANCE = new AdVideoManager();

    public interface AdVideoCallback {
        void onShow(String source);

        void onError(String source);

        void onComplete(String source, boolean completed, String adUnitId, String adSlotId, String adSource,
                boolean adClose, boolean isApp);

        void onAdClick(String source);
    }

    public static AdVideoManager getInstance() {
        return INSTANCE;
    }

    public static int defaultAdType() {
        return 1;
    }

    public static int forcedAdType() {
        return 2;
    }

    public void showVideo(AdVideoCallback cb, int adType, Activity activity, String tipHtml, String countKey) {
        show(cb, adType, activity, tipHtml, countKey);
    }

    public void showForcedVideo(AdVideoCallback cb, int adType, Activity activity, String tipHtml, String countKey) {
        show(cb, adType, activity, tipHtml, countKey);
    }

    private void show(final AdVideoCallback cb, int adType, Activity activity, String tipHtml,
            final String countKey) {
        // A null activity falls back to the last resumed one; if there is none, onError fires and
        // nothing is counted or shown.
        if (activity == null) {
            activity = ActivityHolder.getInstance().getCurrentActivity();
        }
        if (activity == null) {
            LogUtils.debug(TAG, "no activity for the video");
            cb.onError(countKey);
            return;
        }
        Toast.makeText(activity, Html.fromHtml(tipHtml), Toast.LENGTH_SHORT).show();
        if (!TextUtils.isEmpty(countKey)) {
            // The counter rises when the video is requested, before it is shown or fails, and only
            // when countKey is non-empty.
            PrefsHelper.putInt("file_user_data", countKey, PrefsHelper.getInt("file_user_data", countKey, 0) + 1);
        }
        // The ad type selects the unit name, so 2 gives reward_video_2.
        new RewardVideoStandIn("reward_video_" + adType, new RewardVideoStandIn.Listener() {
            // This stays false unless onWatched reports true before the close, so closing early
            // passes completed=false.
            private boolean completed;

            @Override
            public void onShown(String unitId, String slotId, String source) {
                cb.onShow(countKey);
            }

            @Override
            public void onWatched(boolean watched, String unitId, String slotId, String source) {
                completed = watched;
            }

            @Override
            public void onClosed(String unitId, String slotId, String source) {
                LogUtils.debug(TAG, "video closed, completed=" + completed);
                // adClose is always true and isApp is always false on this path.
                cb.onComplete(countKey, completed, unitId, slotId, source, true, false);
            }
        }).show();
    }
}
