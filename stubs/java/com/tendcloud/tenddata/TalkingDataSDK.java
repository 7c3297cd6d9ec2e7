// Stand-in for the TalkingData analytics client (its server can't be had): logs each event and keeps it in a list.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TalkingDataSDK {

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(Context context, String eventId, double value, Map<String, Object> params) {
        String event = eventId + " " + params;
        events.add(event);
        Log.i("TalkingDataSDK", event + " value=" + value);
    }
}
