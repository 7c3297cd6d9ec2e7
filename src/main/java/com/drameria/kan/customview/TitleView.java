/*
 * Inflates title_view into a horizontal row and keeps references to its gold and cash parts.
 * refresh() copies the current gold and cash from UserInfo, so it must be called again after those
 * values change.
 */
package com.drameria.kan.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liquid.box.R;

import app.config.UserInfo;

import java.text.DecimalFormat;

/**
 * Header of the round-end dialogs: the user's gold and cash, each an entry the dialog makes
 * clickable.
 */
public class TitleView extends LinearLayout {
    public View goldEntry;
    public View withdrawEntry;
    private TextView goldView;
    private TextView cashView;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.title_view, this);
        // These are public so the hosting dialog can attach click handlers; if the ids are missing
        // from title_view, they stay null.
        goldEntry = findViewById(R.id.gold_entry);
        withdrawEntry = findViewById(R.id.withdraw_entry);
        goldView = findViewById(R.id.tv_title_gold);
        cashView = findViewById(R.id.tv_title_cash);
    }

    /**
     * The gold entry is shown only in gold mode.
     */
    public void setGoldMode(boolean goldMode) {
        // GONE also gives up the entry's space in the row instead of leaving a blank gap.
        goldEntry.setVisibility(goldMode ? View.VISIBLE : View.GONE);
    }

    public void refresh() {
        goldView.setText(String.valueOf(UserInfo.getInstance().getGold()));
        // Cash always shows two decimals with 元 appended, so 3.5 becomes 3.50元.
        cashView.setText(new DecimalFormat("0.00").format(UserInfo.getInstance().getCash()) + "元");
    }
}
