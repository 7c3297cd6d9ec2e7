/*
 * Base for tab pages. Each subclass names its page, onPause sets paused and reports leaving the
 * page, and onResume clears paused.
 */
package com.liquid.box.fragment;

import android.app.Fragment;

import java.util.HashMap;

import app.config.EventReporter;

public abstract class BaseFragment extends Fragment {
    protected boolean paused;

    public abstract String getPageName();

    public void onPageShow() {
        // Entry is reported only when onPageShow is called, not from onResume, so callers decide
        // when a page counts as shown.
        EventReporter.reportEntryPage(getPageName(), new HashMap<>());
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        EventReporter.reportLeavePage(getPageName(), new HashMap<>());
    }
}
