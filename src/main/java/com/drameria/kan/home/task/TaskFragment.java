/*
 * Shows the task screen, which has two tabs: daily tasks and a clock-in card list. Both tabs are
 * filled from one task-list request. loadTaskList parses the response into a TaskEntity and
 * refills the lists that the two adapters share. Then it updates the badges and tip texts and
 * redraws whichever tab tabIndex names. Item clicks lead to reward requests (requestPublicReward
 * for daily tasks, requestClockReward for clock-in items). Each request that succeeds adds the
 * reward to UserInfo and calls loadTaskList again, so the screen shows the server's new state.
 * Event-bus messages change the reward button and countdown area between reloads.
 */
package com.drameria.kan.home.task;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.baseutils.AesUtils;
import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import com.drameria.kan.home.HomeActivity;
import com.drameria.kan.home.task.card.adapter.CardInAdapter;
import com.drameria.kan.home.task.entity.TaskEntity;
import com.liquid.box.R;
import com.liquid.box.fragment.BaseFragment;
import com.liquid.box.message.LottieRedMessageEvent;
import com.liquid.box.message.MessageEvent;

import com.liquid.box.BaseApplication;
import app.config.ActivityDateStats;
import app.config.LogUtils;
import app.config.BaseHttpCallback;
import org.greenrobot.eventbus.Subscribe;
import app.config.ClickGuard;
import app.config.DialogHelper;
import app.config.EventBusHelper;
import app.config.EventReporter;
import app.config.MusicPlayer;
import app.config.NetworkUtils;
import app.config.RemoteConfig;
import app.config.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class TaskFragment extends BaseFragment {
    private static final String TAG = "TaskFragment";
    private View rootView;

    private LinearLayout netEmptyLayout;
    private Button loginAgainBtn;
    private RelativeLayout dailyLayout;
    private RelativeLayout cardLayout;
    private TextView dailyTabTv;
    private RelativeLayout dailyFirstItem, cardContainer;
    private RelativeLayout noTaskLayout;
    private RelativeLayout countdownLayout;
    private RecyclerView taskRecycler;
    /**
     * The same list instance is handed to dailyAdapter, so a refresh must clear and refill it in
     * place and then notify the adapter, rather than assigning a new list.
     */
    private List<TaskEntity.DataBean.DailyDataBean.TaskListBean> dailyTaskList;
    private DailyTaskAdapter dailyAdapter;
    private CardInAdapter cardAdapter;
    /**
     * Shared with cardAdapter in the same way as dailyTaskList: it is changed in place and then
     * the adapter is notified.
     */
    private List<TaskEntity.DataBean.ClockDataBean.ClockInListBean> clockInList;
    /**
     * Selected tab: 0 means daily tasks and 1 means clock-in cards. loadTaskList reads it after
     * every reload to decide which tab to redraw, so a tab switch survives a refresh.
     */
    private int tabIndex = 0;
    private TextView dailyRedPoint, cardRedPoint;
    private TextView cardTv,cardDaysTv,cardTipsTv,noTaskTv;
    private TextView todayCountDown;
    private ProgressBar taskProgress;
    private ImageView getRewardImg;
    /**
     * Daily summary for the top item, holding the remaining count, the daily total and the last
     * timestamp. It is null until the first successful load, and updateDailyAdapter hides the top
     * item while it is null.
     */
    TaskEntity.DataBean.DailyDataBean.SsInfoBean ssInfo;
    /**
     * Holds the time carried by the last code-19 message. It is only written and logged in this
     * class.
     */
    long lastEventTime;
    private TaskEntity taskEntity;
    private TextView countdownTv;
    /**
     * Number of clock-in days from the latest load. Card clicks compare it with an item's required
     * day count.
     */
    private int clockInCount = 0;
    private TaskEntity.DataBean.ClockDataBean clockData;

    @Override
    public String getPageName() {
        return "p_task";
    }

    /**
     * When the page becomes visible and is not paused, it reports the page as shown and reloads
     * the list. currIndexTemp is set on every visible call, whether paused or not.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !paused) {
            onPageShow();
            loadTaskList();
        }
        if (isVisibleToUser) {
            HomeActivity.currIndexTemp = 2;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before initListeners, because the listeners are attached to views
        // that initViews finds.
        rootView = inflater.inflate(R.layout.fragment_task, container, false);
        initViews();
        initListeners();
        return rootView;
    }

    private void initViews() {
        netEmptyLayout = rootView.findViewById(R.id.layout_net_empty);
        loginAgainBtn = rootView.findViewById(R.id.login_again_btn);
        dailyLayout = rootView.findViewById(R.id.layout_daily);
        cardLayout = rootView.findViewById(R.id.layout_card);
        dailyFirstItem = rootView.findViewById(R.id.daily_first_item);
        cardContainer = rootView.findViewById(R.id.card_rl);
        dailyRedPoint = rootView.findViewById(R.id.daily_red_point_red);
        cardRedPoint = rootView.findViewById(R.id.card_red_point_red);
        cardTv = rootView.findViewById(R.id.card_tv);
        dailyTabTv = rootView.findViewById(R.id.daily_tv);
        noTaskLayout = rootView.findViewById(R.id.no_task_rl);
        taskRecycler = rootView.findViewById(R.id.recycler_task);
        cardDaysTv = rootView.findViewById(R.id.card_days_tv);
        cardTipsTv = rootView.findViewById(R.id.card_tv_tips);
        noTaskTv = rootView.findViewById(R.id.no_task_tv);
        todayCountDown = rootView.findViewById(R.id.today_count_down);
        taskProgress = rootView.findViewById(R.id.task_progress);
        getRewardImg = rootView.findViewById(R.id.get_ignort_img);
        countdownLayout = rootView.findViewById(R.id.countdown_tv_rl);
        countdownTv = rootView.findViewById(R.id.countdown_tv);
        // The list is created before the adapter so the adapter keeps this exact instance.
        dailyTaskList = new ArrayList<>();
        dailyAdapter = new DailyTaskAdapter(getActivity(), dailyTaskList);
        dailyAdapter.setListener(new DailyTaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, TaskEntity.DataBean.DailyDataBean.TaskListBean bean) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                // Picks a gold amount in the inclusive range from goldCoinMin to goldCoinMax. For
                // example, min 10 and max 50 give nextInt(41)+10, which is 10 to 50.
                // Random.nextInt needs a positive bound, so max must not be below min.
                Random rand = new Random();
                tabIndex = 0;
                int gold = rand.nextInt((RemoteConfig.goldCoinMax - RemoteConfig.goldCoinMin) + 1) + RemoteConfig.goldCoinMin;
                double rewardWd = 0, rewardCash = 0;
                String rewardGoods = "";
                // Withdrawal details are passed to the dialog only when the user's cash is under
                // 500 and the task has tx_info. Otherwise the dialog gets zeros and an empty
                // description.
                if(UserInfo.getInstance().getCash()< 500 && bean.getTx_info() != null){
                    rewardWd = bean.getTx_info().getAmount();
                    rewardCash = bean.getTx_info().getCash();
                    rewardGoods = bean.getTx_info().getDesc();
                }
                // Both dialog paths claim the same task. onReward sends the ad details with
                // is_video set to true. onAction sends empty ad fields with is_video set to false.
                // onFail does nothing.
                DialogHelper.showRoundEndDialog(getActivity(), false, "task", false, bean.getVideo_reward().getCash(), gold, bean.getReward().getCash(),
                        rewardWd,rewardCash,rewardGoods,new DialogHelper.RoundEndListener() {
                    @Override
                    public void onReward(String cpm, String adId, String adSource, boolean adClose, boolean isApp, boolean adVideoFlag) {
                        requestPublicReward(true, cpm, adId, adSource, adClose, isApp, bean.getTask_id(),adVideoFlag);
                    }

                    @Override
                    public void onAction() {
                        requestPublicReward(false, "", "", "", false, false, bean.getTask_id(),false);
                    }

                    @Override
                    public void onFail() {
                    }
                });
            }
        });
        clockInList = new ArrayList<>();
        // clockInCount is still 0 here. The adapter gets the real count later through setProgress
        // in loadTaskList.
        cardAdapter = new CardInAdapter(getActivity(), clockInList,clockInCount);
        cardAdapter.setListener(new CardInAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, TaskEntity.DataBean.ClockDataBean.ClockInListBean bean) {
                // The tab index is set before the fast-click check, so the clock-in tab is
                // remembered even when the click itself is ignored.
                tabIndex = 1;
                if (ClickGuard.isFastClick()) {
                    return;
                }
                // The item is claimable only when enough days are clocked. For example, 3 days
                // against a term of 5 shows the toast, while 5 or more sends the reward request
                // with the item's id.
                if(clockInCount < bean.getTerm().getClock_in_count()) {
                    clockData.getDay_clock_in_info();
                    DialogHelper.showCenterToast("打卡天数不足\n快去打卡吧~");
                }else{
                    requestClockReward(bean.getClock_in_id(),bean.getTerm().getClock_in_count());
                }
            }
        });
        // The daily adapter is attached first. The tab update methods later swap between the two
        // adapters on this one RecyclerView.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        taskRecycler.setLayoutManager(manager);
        taskRecycler.setAdapter(dailyAdapter);
        rootView.findViewById(R.id.iv_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                DialogHelper.showClockInRuleDialog(getActivity());
            }
        });
    }

    /**
     * Shows each tab's badge with its tips_count when that count is above zero, and hides it
     * otherwise. Nothing changes until a parsed entity with a _public section exists. A missing
     * task or clock_in section hides only that tab's badge.
     */
    private void updateRedPoints() {
        if (dailyRedPoint != null && taskEntity != null && taskEntity.get_public() != null) {
            if (taskEntity.get_public().getTask() != null && taskEntity.get_public().getTask().getTips_count() > 0) {
                dailyRedPoint.setText("" + taskEntity.get_public().getTask().getTips_count());
                dailyRedPoint.setVisibility(View.VISIBLE);
            } else {
                dailyRedPoint.setVisibility(View.GONE);
            }
            if (taskEntity.get_public().getClock_in() != null && taskEntity.get_public().getClock_in().getTips_count() > 0) {
                cardRedPoint.setText("" + taskEntity.get_public().getClock_in().getTips_count());
                cardRedPoint.setVisibility(View.VISIBLE);
            } else {
                cardRedPoint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks the clock-in tab as selected in both the layout and the label. The daily top item is
     * always hidden here. An empty list shows the no-task panel with the all-clocked-in message.
     * Otherwise it shows the card header and puts cardAdapter on the RecyclerView. A page-show
     * event is reported on every call.
     */
    private void updateCardAdapter() {
        LogUtils.debug(TAG, ">>>>updateCardAdapter "+clockInList.size());
        EventReporter.reportEvent("card_page_show", null);
        if (clockInList.size() == 0) {
            cardLayout.setSelected(true);
            dailyLayout.setSelected(false);
            dailyTabTv.setSelected(false);
            cardTv.setSelected(true);
            taskRecycler.setVisibility(View.GONE);
            noTaskLayout.setVisibility(View.VISIBLE);
            noTaskTv.setText("已完成全部打卡，\n辛苦了！");
            dailyFirstItem.setVisibility(View.GONE);
            cardContainer.setVisibility(View.GONE);
        } else {
            cardLayout.setSelected(true);
            dailyLayout.setSelected(false);
            dailyTabTv.setSelected(false);
            cardTv.setSelected(true);

            cardContainer.setVisibility(View.VISIBLE);
            taskRecycler.setVisibility(View.VISIBLE);
            dailyFirstItem.setVisibility(View.GONE);
            taskRecycler.setAdapter(cardAdapter);
            noTaskLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the daily tab as selected. An empty list shows the no-task panel with the tasks-done
     * message. Otherwise it attaches dailyAdapter and, if ssInfo is present, fills the top reward
     * item. A page-show event is reported on every call.
     */
    private void updateDailyAdapter() {
        LogUtils.debug(TAG, ">>>>updateDailyAdapter "+dailyTaskList.size());
        EventReporter.reportEvent("task_page_show", null);
        if (dailyTaskList.size() == 0) {
            cardLayout.setSelected(false);
            dailyLayout.setSelected(true);
            dailyTabTv.setSelected(true);
            cardTv.setSelected(false);
            cardContainer.setVisibility(View.GONE);
            taskRecycler.setVisibility(View.GONE);
            noTaskLayout.setVisibility(View.VISIBLE);
            noTaskTv.setText("今日任务已完成,\n明天继续加油哦！");
            dailyFirstItem.setVisibility(View.GONE);
        } else {
            cardLayout.setSelected(false);
            dailyLayout.setSelected(true);
            dailyTabTv.setSelected(true);
            cardTv.setSelected(false);
            taskRecycler.setVisibility(View.VISIBLE);
            cardContainer.setVisibility(View.GONE);
            noTaskLayout.setVisibility(View.GONE);
            taskRecycler.setAdapter(dailyAdapter);
            // The button image depends on two things. If rewards remain and the countdown is
            // showing, it gets the cooling image. If rewards remain and no countdown shows, it
            // gets the claim image. If no rewards remain, it gets the come-back-tomorrow image and
            // the countdown is hidden.
            if (ssInfo != null) {
                if (ssInfo.getCan_reward_count() > 0) {
                    if (countdownLayout.getVisibility() == View.VISIBLE) {
                        getRewardImg.setBackgroundResource(R.drawable.cool_btn);
                    } else {
                        getRewardImg.setBackgroundResource(R.drawable.get_ignort_img);
                    }
                } else {
                    getRewardImg.setBackgroundResource(R.drawable.tommor_continue_btn);
                    countdownLayout.setVisibility(View.GONE);
                }
                dailyFirstItem.setVisibility(View.VISIBLE);
                todayCountDown.setText("今日剩余" + ssInfo.getCan_reward_count() + "次");
                // Progress counts rewards already taken today. For example, a daily total of 10
                // with 3 remaining sets max 10 and progress 7.
                taskProgress.setMax(ssInfo.getDay_reward_count());
                taskProgress.setProgress(ssInfo.getDay_reward_count() - ssInfo.getCan_reward_count());

                LogUtils.debug(TAG, "userAttrBean.getTs()=" + (ssInfo.getLast_ts()) + " System.currentTimeMillis() " + System.currentTimeMillis());
                // last_ts is in seconds, so it is scaled to milliseconds before it is subtracted
                // from the current time.
                long time = System.currentTimeMillis() - (ssInfo.getLast_ts() * 1000L);
                LogUtils.debug(TAG,lastEventTime+"time=" + (time / 1000)+" ConfigFromServer.main_ss_ttl "+RemoteConfig.mainSsTtl);
                // Seconds left in the cooldown equal mainSsTtl minus the elapsed seconds. For
                // example, a ttl of 300 with 120 seconds elapsed gives 180.
                long[] countDownTime = {RemoteConfig.mainSsTtl - time / 1000};
                // The listener is replaced on every redraw. A tap is ignored while the countdown
                // shows, gets a toast when no count is left, and is ignored if it comes too
                // quickly after the last one. When the gold-video dialog is dismissed, the list is
                // reloaded.
                getRewardImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (countdownLayout.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        if (ssInfo.getCan_reward_count() == 0) {
                            DialogHelper.showCenterToast("今日次数用完啦，明天在来哦~");
                            return;
                        }

                        if (ClickGuard.isFastClick()) {
                            return;
                        }
                        DialogHelper.showGoldVideoDialog(getActivity(), 0L, new DialogHelper.DismissListener() {
                            @Override
                            public void onDismiss() {
                                loadTaskList();
                            }
                        });
                    }
                });
                LogUtils.debug(TAG, "countDownTime=" + countDownTime[0]);
            } else {
                dailyFirstItem.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Switches between the network error panel and the list. Each time the panel is shown, its
     * listeners are attached again. The retry button checks connectivity, calls login, and
     * reloads. Tapping anywhere on the panel reloads without a connectivity check.
     */
    private void showNetEmpty(boolean show) {
        if (show) {
            taskRecycler.setVisibility(View.GONE);
            netEmptyLayout.setVisibility(View.VISIBLE);
            dailyFirstItem.setVisibility(View.GONE);
            loginAgainBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NetworkUtils.isConnected(getActivity())) {
                        Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    LogUtils.debug(TAG, ">>>login_again_btn");
                    UserInfo.getInstance().login();
                    loadTaskList();
                }
            });
            netEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadTaskList();
                }
            });
        } else {
            // Hiding the panel makes the list visible again but leaves the top item alone. The tab
            // update that follows a successful load sets the top item's visibility.
            taskRecycler.setVisibility(View.VISIBLE);
            netEmptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Tab clicks set tabIndex and redraw from the data already loaded, without a network request.
     * The event-bus registration here is undone in onDestroyView, so the two calls stay paired
     * with the view's lifetime.
     */
    private void initListeners() {
        dailyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.debug(TAG, ">>>>layout_daily click");
                tabIndex = 0;
                updateDailyAdapter();
            }
        });
        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.debug(TAG, ">>>>layout_card click");
                tabIndex = 1;
                updateCardAdapter();
            }
        });
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.getInstance().unregister(this);
    }

    /**
     * Runs on the main thread. Code 15 hides the countdown and shows the claim image. Code 16
     * shows the cooling state or the done state, depending on the remaining count. Code 17 reloads
     * the list. Code 19 shows the countdown with the event's text and stores its time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.messageCode) {
            case 15:
                countdownLayout.setVisibility(View.GONE);
                getRewardImg.setBackgroundResource(R.drawable.get_ignort_img);
                break;
            case 16:
                if (ssInfo.getCan_reward_count() > 0) {
                    countdownLayout.setVisibility(View.VISIBLE);
                    getRewardImg.setBackgroundResource(R.drawable.cool_btn);
                } else {
                    countdownLayout.setVisibility(View.GONE);
                    getRewardImg.setBackgroundResource(R.drawable.tommor_continue_btn);
                }
                break;
            case 17:
                loadTaskList();
                break;
            case 19:
                getRewardImg.setBackgroundResource(R.drawable.cool_btn);
                countdownLayout.setVisibility(View.VISIBLE);
                lastEventTime = event.time;
                countdownTv.setText(event.value);
                break;
        }
    }

    /**
     * loadTaskList returns at once when the fragment is not the visible page, so resuming a hidden
     * tab makes no request.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadTaskList();
        onPageShow();
    }

    /**
     * Loads only when the page is visible and the device is online. When offline it shows the
     * error panel straight away. Both a request error and any parse exception also lead to the
     * error panel.
     */
    private void loadTaskList() {
        if (!getUserVisibleHint()) {
            return;
        }
        if (!NetworkUtils.isConnected(getActivity())) {
            showNetEmpty(true);
            return;
        }
        RetrofitHttpManager.post("http://api.example/task/get_list").execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object responseObj) {
                String response = (String) responseObj;
                handleResponse(response);
            }

            @Override
            public void onError(ApiException e) {
                showNetEmpty(true);
            }

            private void handleResponse(String response) {
                LogUtils.debug(TAG, "task list=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The panel is hidden as soon as the body parses as JSON. When the code is not
                    // 1, nothing else on the screen changes.
                    showNetEmpty(false);
                    if (jsonObject.optInt("code") == 1) {
                        taskEntity = GsonUtils.getGson().fromJson(response, TaskEntity.class);
                        // Each list is refilled before its adapter is notified. clockInCount is
                        // updated along with the adapter's progress, so card click checks use the
                        // new count.
                        dailyTaskList.clear();
                        dailyTaskList.addAll(taskEntity.getData().getDaily_data().getTask_list());
                        ssInfo = taskEntity.getData().getDaily_data().getSs_info();

                        dailyAdapter.notifyDataSetChanged();

                        clockData = taskEntity.getData().getClock_data();
                        clockInList.clear();
                        clockInList.addAll(clockData.getClock_in_list());
                        cardAdapter.setProgress(clockData.getClock_in_count());
                        clockInCount = clockData.getClock_in_count();
                        cardAdapter.notifyDataSetChanged();

                        updateRedPoints();

                        // Once the day's value reaches its limit, the tip shows the done text.
                        // Otherwise it shows value/limit in red, for example "1/3".
                        if(clockData.getDay_clock_in_info().getValue() >= clockData.getDay_clock_in_info().getLimit()){
                            cardTipsTv.setText("已打卡，明天继续哦～");
                        }else{
                            cardTipsTv.setText(Html.fromHtml("翻倍领取<font color = '#F15331'> " +clockData.getDay_clock_in_info().getValue() + "/"+clockData.getDay_clock_in_info().getLimit()+" </font>次"));
                        }
                        cardDaysTv.setText(Html.fromHtml("已打卡<font color = '#F15331'>" +clockData.getClock_in_count() + "</font>天"));

                        // The tab that was open before the reload is redrawn. The layout and
                        // adapter choice are applied again even when the data has not changed.
                        if (tabIndex == 0) {
                            updateDailyAdapter();
                        } else {
                            updateCardAdapter();
                        }

                    }
                } catch (Exception e) {
                    LogUtils.debug(TAG, "task list=Exception=" + e);
                    showNetEmpty(true);
                }
            }
        });
    }

    /**
     * Claims a daily task reward and returns silently when offline. The ad fields are sent only
     * when video is true. The task id, type and activity statistics are always sent. On success,
     * it adds cash and gold and triggers a reload.
     */
    public void requestPublicReward(boolean video, String cpm, String adId, String adSource, boolean adClose, boolean isApp, String taskId,boolean adVideoFlag) {
        if (!NetworkUtils.isConnected(getActivity())) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("is_video", video);
        if (video) {
            params.put("cpm", cpm);
            params.put("ad_id", adId);
            params.put("ad_source", adSource);
            params.put("ad_close", adClose);
            params.put("is_app", isApp);
        }
        params.put("id", taskId);
        params.put("type", "task");
        params.put("ad_video_flag", false);
        // Activity statistics are read from ActivityDateStats. The activity count is looked up by
        // the same date that is sent as activity_date.
        params.put("bd_did", ActivityDateStats.getBdDid());
        params.put("activity_id", "ad_shum");
        params.put("activity_date", ActivityDateStats.getActivityDate());
        params.put("activity_num", "" + ActivityDateStats.getActivityNum(ActivityDateStats.getActivityDate()));
        String businessData;
        // The parameters go out as one business_data field. That field holds JSON, AES-encrypted
        // when RemoteConfig.encryptEnabled is set and plain otherwise.
        if (RemoteConfig.encryptEnabled) {
            businessData = AesUtils.encrypt(new Gson().toJson(params));
        } else {
            businessData = new Gson().toJson(params);
        }
        PostRequest request = RetrofitHttpManager.post("http://api.example/game/public_reward")
                .params("business_data", businessData);

        request.execute(new BaseHttpCallback() {
            @Override
            public void onSuccess(Object responseObj) {
                String response = (String) responseObj;
                handleResponse(response);
            }

            private void handleResponse(String response) {
                // The base callback's onSuccess is given the raw response before this method
                // parses it.
                super.onSuccess(response);
                LogUtils.debug("round", "getReward=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On code 1, it reports the claim with type "1" for video and "0" otherwise.
                    // It adds the returned cash and gold to UserInfo, plays the reward sound, and
                    // posts a LottieRedMessageEvent with the same amounts. It then reloads so the
                    // claimed task drops out or updates.
                    if (jsonObject.optInt("code") == 1) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("id", taskId);
                        if (video) {
                            params.put("type", "1");
                        } else {
                            params.put("type", "0");
                        }
                        EventReporter.reportEvent("u_get_task_reward", params);
                        JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                        double cash = jsonObjectData.optDouble("cash");

                        long gold = jsonObjectData.optLong("gold");
                        UserInfo userInfo = UserInfo.getInstance();
                        userInfo.addCash(cash);
                        userInfo.addGold(gold);
                        MusicPlayer.getInstance().playRawResource(getContext(), R.raw.get_reward);
                        EventBusHelper.getInstance().post(new LottieRedMessageEvent(1, cash, gold));

                        loadTaskList();

                    } else {
                        // When the code is not 1, the server message is shown only if it is
                        // non-empty, using the application context.
                        String message = jsonObject.optString("message");
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(BaseApplication.getContext(), message, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                }
            }

            // A request error leaves the screen unchanged, and so does a parse exception above.
            // Unlike loadTaskList, this path never shows the error panel.
            @Override
            public void onError(ApiException e) {
            }
        });
    }

    /**
     * Claims a clock-in reward by its id. It uses the same visibility and connectivity guards as
     * loadTaskList, and shows the error panel when offline. Only clock_in_id is sent, wrapped in
     * business_data and encrypted or plain in the same way as the public reward.
     */
    private void requestClockReward(String clockId,int limit){
        if (!getUserVisibleHint()) {
            return;
        }
        if (!NetworkUtils.isConnected(getActivity())) {
            showNetEmpty(true);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("clock_in_id", clockId);
        String businessData;
        if (RemoteConfig.encryptEnabled) {
            businessData = AesUtils.encrypt(new Gson().toJson(params));
        } else {
            businessData = new Gson().toJson(params);
        }

        RetrofitHttpManager.post("http://api.example/task/reward").
                params("business_data", businessData).execute(new BaseHttpCallback() {
            @Override
            public void onSuccess(Object responseObj) {
                String response = (String) responseObj;
                handleResponse(response);
            }

            @Override
            public void onError(ApiException e) {
                showNetEmpty(true);
            }

            private void handleResponse(String response) {
                // The base callback gets the response first, as in requestPublicReward.
                super.onSuccess(response);
                LogUtils.debug("card", "card reward=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    showNetEmpty(false);
                    // On code 1, the data's reward amount is added to the user's cash and shown in
                    // the red toast. The claim is reported, and the list is reloaded so the card
                    // reflects the claim.
                    if (jsonObject.optInt("code") == 1) {
                        JSONObject rewardJsonObject = jsonObject.optJSONObject("data");
                        double reward = rewardJsonObject.optDouble("reward");
                        UserInfo.getInstance().addCash(reward);
                        DialogHelper.showRewardRedToast(getContext(), reward);
                        EventReporter.reportEvent("card_reward", null);
                        loadTaskList();
                    } else {
                        String message = jsonObject.optString("message");
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(BaseApplication.getContext(), message, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    // A response that cannot be parsed shows the error panel, and so does a
                    // request error.
                    showNetEmpty(true);
                }
            }
        });
    }
}
