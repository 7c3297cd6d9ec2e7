/*
 * Checks how EventReporter handles the first entry. While is_first_enter is still true, events are
 * appended as JSON strings to the key_tracker_cache preference and nothing reaches BoxTracker or
 * TalkingDataSDK. Once the flag is false, events and page entries and exits go to BoxTracker with
 * the common user and device parameters merged in, and only plain events also go to TalkingDataSDK
 * as JSON. The second test sends twenty events in a row and waits until all twenty have been
 * cached.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.appbox.baseutils.GlobalConfig;
import com.drameria.kan.home.news.DPNewsFragment;
import com.liquid.box.StandIn;
import com.liquid.stat.boxtracker.core.BoxTracker;
import com.tendcloud.tenddata.TalkingDataSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {
    private static final String U = "file_user_data";

    @Test
    public void cachesUntilTheFirstEntryIsDoneThenReportsWithTheCommonParameters() throws Exception {
        // Both trackers keep static lists of what they received, so anything left from earlier
        // tests is removed first.
        BoxTracker.events.clear();
        TalkingDataSDK.events.clear();
        // These values are set on the singleton by reflection so the common parameters come out as
        // user_id u7 and gender 1.
        ReflectionHelpers.setField(UserInfo.getInstance(), "userId", "u7");
        ReflectionHelpers.setField(UserInfo.getInstance(), "gender", "1");
        ReflectionHelpers.setField(UserInfo.getInstance(), "loggedIn", true);
        // A cache that already holds "x" shows that new events are appended to it, not written
        // over it.
        PrefsHelper.putString(U, "key_tracker_cache", "[\"x\"]");
        Map<String, String> params = new HashMap<>();
        params.put("k", "v");
        EventReporter.reportEvent("e1", params);
        EventReporter.reportEntryPage("p", new HashMap<>());
        // The cache has not been written by the time reportEvent returns, so the test polls until
        // e1 shows up.
        StandIn.await(() -> PrefsHelper.getString(U, "key_tracker_cache", "").contains("e1"));
        JSONArray cache = JSON.parseArray(PrefsHelper.getString(U, "key_tracker_cache", ""));
        assertEquals("x", cache.get(0));
        // Each cached event is stored as a JSON string with event_name, and with params as a JSON
        // object string.
        JSONObject cached = JSON.parseObject(cache.getString(1));
        assertEquals("e1 {\"k\":\"v\"}", cached.get("event_name") + " " + cached.get("params"));
        // While caching, neither tracker has received anything, not even the entry page.
        assertTrue(BoxTracker.events.isEmpty() && TalkingDataSDK.events.isEmpty());

        PrefsHelper.putBoolean(U, "is_first_enter", false);
        EventReporter.reportEvent("e2", params);
        // Showing the news page reports b_entry_page with page name p_news and only the common
        // parameters.
        new DPNewsFragment().onPageShow();
        EventReporter.reportLeavePage("p_news", new HashMap<>());
        Map<String, String> common = new HashMap<>();
        common.put("device_id", GlobalConfig.getInstance().getDeviceId());
        common.put("is_travel", "false");
        common.put("user_id", "u7");
        common.put("gender", "1");
        Map<String, String> withK = new HashMap<>();
        withK.put("k", "v");
        withK.putAll(common);
        // BoxTracker gets the event's own parameters merged with device_id, is_travel, user_id and
        // gender. The page entry and exit events carry only the common four.
        assertEquals(Arrays.asList("e2 " + withK, "b_entry_page p_news " + common, "b_leave_page " + common),
                BoxTracker.events);
        // TalkingDataSDK gets only plain events, not page events, with the merged parameters
        // serialised as JSON.
        assertEquals(Arrays.asList("e2 " + JSON.toJSONString(withK)), TalkingDataSDK.events);
    }

    @Test
    public void eventsReportedTogetherOnTheFirstEntryAreAllCached() throws Exception {
        // The reports are sent back to back with null parameters, so their cache writes overlap.
        for (int i = 0; i < 20; i++) {
            EventReporter.reportEvent("e" + i, null);
        }
        // The condition holds only when the array has exactly twenty entries, so an event lost
        // between overlapping writes keeps it from ever ending.
        StandIn.await(() -> JSON.parseArray(PrefsHelper.getString(U, "key_tracker_cache", "[]")).size() == 20);
    }
}
