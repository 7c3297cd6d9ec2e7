/*
 * Runs the bottom-tab home screen and a repeating gold-box timer. onCreate registers for bus
 * events and builds the tabs; each tab selection puts a fragment in tab_container, using the class
 * name FragmentTabHelper returns. It then starts login and config requests, shows the first-launch
 * privacy dialog and starts the timer. The timer is one Runnable re-posted each second on a
 * main-looper Handler. The timer and both @Subscribe handlers run on the main thread, so phaseEnd,
 * goldBoxReady and the static millisTime are never touched from two threads.
 */
package com.drameria.kan.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.drameria.kan.customview.BottomNavigationView;
import com.liquid.box.R;
import com.liquid.box.message.LottieRedMessageEvent;
import com.liquid.box.message.MessageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import app.config.DialogHelper;
import app.config.EventBusHelper;
import app.config.FloatWindowManager;
import app.config.FragmentTabHelper;
import app.config.PrefsHelper;
import app.config.RemoteConfig;
import app.config.TabConfig;
import app.config.TimeFormatter;
import app.config.UserInfo;

public class HomeActivity extends Activity {
    // Milliseconds left in the gold box's claim window, 0 outside it.
    public static long millisTime;
    public static int currIndexTemp;
    public static boolean isScroll;

    public BottomNavigationView bottomNavigationView;
    private List<TabConfig.TabItem> tabs;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Uptime deadline of the current phase: the end of the cool-down while goldBoxReady is false,
     * or the end of the claim window once it is true.
     */
    private long phaseEnd;
    private boolean goldBoxReady;

    /**
     * One tick a second: during the cool-down it posts 19 with the time left, then 15 opens the
     * claim window, and when the window ends 16 is posted and, while gold-box claims are left, a
     * new cool-down starts.
     */
    private final Runnable goldBoxTick = new Runnable() {
        @Override
        public void run() {
            // Measured on the uptime clock, so wall-clock changes neither stretch nor cut a phase;
            // a late tick can make left negative.
            long left = phaseEnd - SystemClock.uptimeMillis();
            if (!goldBoxReady && left > 0) {
                // (left + 999) / 1000 rounds up to whole seconds: 1500 ms passes 2, 1000 passes 1,
                // 1 passes 1, so 0 is never passed while time remains.
                EventBusHelper.getInstance().post(new MessageEvent(19, TimeFormatter.format((left + 999) / 1000), left));
            } else if (!goldBoxReady) {
                // Cool-down over: the claim window starts and lasts mainSsShowTime seconds (30
                // gives 30000 ms); millisTime starts at that full length and counts down on later
                // ticks.
                goldBoxReady = true;
                phaseEnd = SystemClock.uptimeMillis() + RemoteConfig.mainSsShowTime * 1000L;
                millisTime = RemoteConfig.mainSsShowTime * 1000L;
                EventBusHelper.getInstance().post(new MessageEvent(15));
            } else if (left > 0) {
                millisTime = left;
            } else {
                // Window over: returning without re-posting ends the chain. Only startGoldBoxCycle
                // starts it again, either here or on bus code 20, and both callers first require
                // getGoldVideoCount() above 0.
                EventBusHelper.getInstance().post(new MessageEvent(16));
                if (UserInfo.getInstance().getGoldVideoCount() > 0) {
                    startGoldBoxCycle();
                }
                return;
            }
            // Each phase check compares against the deadline rather than counting ticks, so late
            // ticks do not make the phases drift.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Registered before the other setup steps; unregistered in onDestroy.
        EventBusHelper.getInstance().register(this);

        // Assigned before the listener is set, because both the listener and the code-2 bus
        // handler read tabs.
        tabs = TabConfig.getDefaultTabs();
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setTabs(tabs);
        bottomNavigationView.setOnTabSelectedListener(new BottomNavigationView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                String name = FragmentTabHelper.getTabFragmentName(tabs, position, null);
                // commitAllowingStateLoss lets a tab switch go through even after the activity
                // state is saved; the switch may then be lost on restore.
                getFragmentManager().beginTransaction()
                        .replace(R.id.tab_container, android.app.Fragment.instantiate(HomeActivity.this, name))
                        .commitAllowingStateLoss();
            }
        });
        bottomNavigationView.select(0);

        UserInfo.getInstance().login();
        RemoteConfig.requestConfig();
        RemoteConfig.requestBehaviorConfig(new RemoteConfig.BehaviorConfigCallback() {
        });

        // The default is true, so the dialog shows on first launch and on every launch until it
        // has been dismissed once.
        if (PrefsHelper.getBoolean("file_user_data", "is_first_enter", true)) {
            Dialog dialog = DialogHelper.showOpenInfoProtectedDialog(this, new DialogHelper.CancelListener() {
                @Override
                public void onCancel() {
                    finish();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // The flag is cleared only here, so a launch that ends without this dismiss
                    // shows the dialog again.
                    PrefsHelper.putBoolean("file_user_data", "is_first_enter", false);
                    RemoteConfig.reportPrivacyPolicy();
                }
            });
            // Back and outside taps cannot cancel it, so it closes only through its own buttons.
            dialog.setCancelable(false);
            dialog.show();
        }
        startGoldBoxCycle();
    }

    /**
     * Removes any pending tick first, so a restart never leaves two chains running. It then ticks
     * at once, so the first countdown event is posted without a one-second wait. A mainSsTtl of 0
     * opens the claim window on that first tick.
     */
    private void startGoldBoxCycle() {
        handler.removeCallbacks(goldBoxTick);
        goldBoxReady = false;
        millisTime = 0;
        phaseEnd = SystemClock.uptimeMillis() + RemoteConfig.mainSsTtl * 1000L;
        goldBoxTick.run();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with dismissWindow in onPause, so the float window shows only while this activity
        // is in front.
        FloatWindowManager.getInstance().show(this, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FloatWindowManager.getInstance().dismissWindow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the main-looper Handler would keep running the Runnable, which holds this
        // activity, after the activity is destroyed.
        handler.removeCallbacks(goldBoxTick);
        EventBusHelper.getInstance().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Code 2 selects every tab whose key equals value, for example key_my_page. Code 20
        // restarts the gold-box cycle, but only while gold-video claims remain.
        if (event.messageCode == 2) {
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i).key.equals(event.value)) {
                    bottomNavigationView.select(i);
                }
            }
        } else if (event.messageCode == 20 && UserInfo.getInstance().getGoldVideoCount() > 0) {
            startGoldBoxCycle();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLottieRedMessageEvent(LottieRedMessageEvent event) {
        if (event.type == 1) {
            DialogHelper.showRewardToast(event.cash, event.gold);
        }
    }
}
