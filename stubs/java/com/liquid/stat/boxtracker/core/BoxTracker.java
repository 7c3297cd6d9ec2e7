// Stand-in for the BoxTracker analytics client (its server can't be had): logs each event and keeps it in a list.
package com.liquid.stat.boxtracker.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BoxTracker {

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(String name, Map<String, String> params) {
        record(name, params);
    }

    public static void onPageEnter(String page, Map<String, String> params) {
        record("b_entry_page " + page, params);
    }

    public static void onPageLeave(Map<String, String> params) {
        record("b_leave_page", params);
    }

    private static void record(String name, Map<String, String> params) {
        String event = name + " " + params;
        events.add(event);
        Log.i("BoxTracker", event);
    }
}
