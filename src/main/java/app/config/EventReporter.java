/*
 * Routes analytics events either to a local cache or to the trackers, depending on the
 * is_first_enter flag in the file_user_data preferences, which defaults to true. While that flag
 * holds, reportEvent appends each event to a JSON array stored under key_tracker_cache on a
 * background thread, and page enter and leave reports are dropped. Once the flag is false, every
 * report first gets the shared device and user fields from addCommonParams. It then goes to
 * BoxTracker, and reportEvent also sends it to TalkingDataSDK.
 */
package app.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.appbox.baseutils.GlobalConfig;
import com.liquid.box.BaseApplication;
import com.liquid.stat.boxtracker.core.BoxTracker;
import com.tendcloud.tenddata.TalkingDataSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventReporter {

    /**
     * params may be null: the cache path stores it as JSON null, and the send path swaps in a new
     * map. On the send path the caller's own map is changed by the added common fields.
     */
    public static void reportEvent(String eventName, Map<String, String> params) {
        // 首次进入时只把事件缓存到本地
        if (PrefsHelper.getBoolean("file_user_data", "is_first_enter", true)) {
            // The runnable captures the caller's map, which is serialized later on the worker
            // thread, so changes made before that point show up in the cache.
            Map<String, String> cachedParams = params;
            TaskRunner.newThread("tracker_cache", new Runnable() {
                @Override
                public void run() {
                    synchronized (EventReporter.class) { // one read-modify-write of the cache at a time
                        String cachedString = PrefsHelper.getString("file_user_data", "key_tracker_cache", "");
                        List<String> list = new ArrayList<>();
                        if (!TextUtils.isEmpty(cachedString)) {
                            // Each element is turned back into its string form, so earlier entries
                            // stay JSON strings rather than becoming nested objects.
                            JSONArray jsonArray = JSONArray.parseArray(cachedString);
                            for (int i = 0; i < jsonArray.size(); i++) {
                                list.add(jsonArray.get(i).toString());
                            }
                        }
                        Map<String, Object> eventMap = new HashMap<>();
                        eventMap.put("event_name", eventName);
                        // params is stored as a string inside the entry, so each entry is encoded
                        // twice, e.g. {"event_name":"x","params":"{\"k\":\"v\"}"}.
                        eventMap.put("params", JSON.toJSONString(cachedParams));
                        list.add(JSON.toJSONString(eventMap));
                        // The whole list is rewritten every time, so the stored array grows by one
                        // entry per cached event.
                        String jsonString = JSON.toJSONString(list);
                        LogUtils.debug("saveString", jsonString);
                        PrefsHelper.putString("file_user_data", "key_tracker_cache", jsonString);
                    }
                }
            }).start();
        } else {
            // Failures from the trackers or the JSON conversion are swallowed here and don't reach
            // the caller.
            try {
                if (params == null) {
                    params = new HashMap<>();
                }
                addCommonParams(params);

                BoxTracker.onEvent(eventName, params);
                // The string map is round-tripped through JSON text into a fastjson JSONObject for
                // the TalkingDataSDK call.
                JSONObject jsonParams = JSON.parseObject(JSON.toJSONString(params));
                TalkingDataSDK.onEvent(BaseApplication.getContext(), eventName, 0D, jsonParams);

                LogUtils.debug("ReportBoxTracker", "eventName=" + eventName);
            } catch (Exception e) {
            }
        }
    }

    /**
     * While is_first_enter is still true this does nothing at all; unlike reportEvent, it doesn't
     * cache.
     */
    public static void reportEntryPage(String actPage, Map<String, String> params) {
        if (!PrefsHelper.getBoolean("file_user_data", "is_first_enter", true)) {
            params = addCommonParams(params);
            BoxTracker.onPageEnter(actPage, params);
            LogUtils.debug("ReportBoxTracker", "eventName=b_entry_page act_page=" + actPage);
        }
    }

    public static void reportLeavePage(String actPage, Map<String, String> params) {
        if (!PrefsHelper.getBoolean("file_user_data", "is_first_enter", true)) {
            params = addCommonParams(params);
            // Only params reach BoxTracker; actPage is used just in the log line.
            BoxTracker.onPageLeave(params);
            LogUtils.debug("ReportBoxTracker", "eventName=b_leave_page act_page=" + actPage);
        }
    }

    /**
     * Adds or overwrites device_id, is_travel, user_id and gender in place, then returns the same
     * map, or a new one when given null. is_travel becomes "true" or "false".
     */
    private static Map<String, String> addCommonParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("device_id", GlobalConfig.getInstance().getDeviceId());
        params.put("is_travel", "" + UserInfo.getInstance().isTravel());
        params.put("user_id", UserInfo.getInstance().getUserId());
        params.put("gender", UserInfo.getInstance().getGender());
        return params;
    }
}
