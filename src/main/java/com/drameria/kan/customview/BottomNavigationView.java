/*
 * Builds one equal-width TextView per tab item and keeps the selection state on the child views.
 * setTabs replaces every child. select marks the chosen child as selected, which switches its text
 * to the accent color through a ColorStateList, records the index and notifies the listener. No
 * tab is selected until select is called, and setTabs leaves currentTab at its old value.
 */
package com.drameria.kan.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.TabConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of tab titles; a click selects the tab and tells the listener.
 */
public class BottomNavigationView extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    /**
     * select sets this even for an out-of-range position; no child matches then, so every tab
     * appears unselected.
     */
    public int currentTab;
    private List<TabConfig.TabItem> tabs = new ArrayList<>();
    private OnTabSelectedListener listener;

    public BottomNavigationView(Context context) {
        this(context, null);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabs(List<TabConfig.TabItem> tabs) {
        this.tabs = tabs;
        removeAllViews();
        // The first matching state wins: selected views get 0xFFF15331, and all others get the
        // fallback 0xFF666666.
        ColorStateList colors = new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{0xFFF15331, 0xFF666666});
        for (int i = 0; i < tabs.size(); i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabs.get(i).title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(colors);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            // A width of 0 with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public String getTabName(int position) {
        // Reads the list, not the views, so an index outside the list throws.
        return tabs.get(position).title;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void select(int position) {
        currentTab = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        // The listener fires on every select, including re-selecting the current tab and calls
        // made from code.
        if (listener != null) {
            listener.onTabSelected(position);
        }
    }
}
