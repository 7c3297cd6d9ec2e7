/*
 * Runs a draggable floating widget for a red-packet "round" cycle. A CircularProgressView ring
 * fills over a set time, and each time it reaches 100 while its host is the foreground activity,
 * the shared static UserInfo.roundCount goes up and a Lottie animation plays. Once the count is
 * full, a tap (not a drag) calls reportRoundEnd, whose reply opens a dialog. On a success code,
 * the dialog's callbacks lead through requestPublicReward or getNoReward to resetRound, which
 * starts again at zero. Round state lives in static UserInfo fields shared by every instance, and
 * screen-wide UI changes go out as EventBus MessageEvents. The layout must be inflated, through
 * the two-argument constructor or setContext, before any other method touches the child views.
 */
package com.drameria.kan.customview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.appbox.baseutils.AesUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.bytedance.novel.view.NovelReaderActivity;
import com.bytedance.sdk.dp.act.DPNewsDetailActivity;
import com.google.gson.Gson;
import com.drameria.kan.home.HomeActivity;
import com.liquid.box.R;
import com.liquid.box.message.LottieRedMessageEvent;
import com.liquid.box.message.MessageEvent;

import app.config.ActivateHelper;
import app.config.ActivityDateStats;
import app.config.ActivityHolder;
import com.liquid.box.BaseApplication;
import app.config.BaseHttpCallback;
import app.config.ClickGuard;
import app.config.DensityUtil;
import app.config.DialogHelper;
import app.config.EventBusHelper;
import app.config.EventReporter;
import app.config.FloatWindowManager;
import app.config.LogUtils;
import app.config.MusicPlayer;
import app.config.NetworkUtils;
import app.config.PrefsHelper;
import app.config.RemoteConfig;
import app.config.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * updatePosition, restorePosition and the margin getters cast getLayoutParams() to
 * RelativeLayout.LayoutParams, so the parent must hand out that params type. Any other type throws
 * ClassCastException.
 */
public class RoundView extends RelativeLayout {

    /**
     * Set by initViews and null before it, which is why startProgress and stopProgress check for
     * null.
     */
    public CircularProgressView progressView;
    public LottieAnimationView lottieView;
    public ImageView redIconView;

    // 当前宿主上下文
    private Context context;
    /**
     * Holds the "+N" cash figure that slides down and hides after a successful round update.
     */
    private TextView cashView;
    private TextView countDownView; // 倒计时文本视图

    // 红包计数文本视图：显示当前完成的红包圈数
    public TextView roundCountView;
    // 转圈区域布局
    private RelativeLayout roundLayout;
    // 转圈引导状态标志
    private boolean guideMode;
    // 转圈引导文字
    public static String roundTipHtml = "点击圆圈，马上<font color=#F15331>领红包</font>";

    public static String roundHintHtml = "<font color=#F15331>转圈</font>是主要的<font color=#F15331>红包</font>来源<br>刷内容的同时别忘领哦";

    private RoundListener roundListener;
    private boolean showCashGuide;
    /**
     * lastRawX and lastRawY hold the latest pointer position seen during a drag. downRawX and
     * downRawY hold the press position. The tap check in onTouchEvent compares the two pairs.
     */
    private float lastRawX;
    private float lastRawY;
    private float downRawX;
    private float downRawY;
    /**
     * Time of the last round-end request sent, in milliseconds, or 0 when none counts.
     * reportRoundEnd uses it for a one-second repeat window.
     */
    private long lastRoundEndTime = 0;


    public interface RoundListener {

    }

    /**
     * Does not inflate the layout, so every child view stays null until setContext is called.
     */
    public RoundView(Context context) {
        super(context);
        this.context=context;
    }

    public RoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initViews();
    }
    /**
     * Swaps the context without inflating anything. This changes which host's startProgress and
     * stopProgress calls take effect, and where login dialogs and toasts open.
     */
    public void attachContext(Context context) {
        this.context = context;
    }

    /**
     * Pairs with the one-argument constructor. Each call inflates the layout into this view again
     * and rebinds the child fields.
     */
    public void setContext(Context context) {
        this.context = context;
        initViews();
    }
    /**
     * Binds the child views and seeds guideMode from UserInfo. It then wires two listeners: one on
     * the ring, which counts finished rounds and starts the server report, and one on the Lottie
     * view, which restores the red icon after a one-shot animation.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.round_view, this);
        lottieView = findViewById(R.id.lottie);
        roundLayout = findViewById(R.id.rl_round);
        roundCountView = findViewById(R.id.tv_round_count);
        progressView = findViewById(R.id.circular_progress);
        guideImage = findViewById(R.id.iv_guide);
        cashView = findViewById(R.id.tv_cash);
        countDownView = findViewById(R.id.count_down_time); // 初始化 countDownView
        redIconView = findViewById(R.id.red_icon);
        guideMode = UserInfo.getInstance().isRedCircleEnabled();
        // 设置红包计数
        roundCountView.setText(UserInfo.roundCount + "/" + UserInfo.getInstance().getAllRoundCount());
        progressView.setAnimationEndListener(new CircularProgressView.OnAnimationListener() {
            @Override
            public void onAnimationEnd() {
                LogUtils.debug("RoundViewTAG", "onAnimationEndf>>count_down_time>>> ");
                countDownView.setVisibility(View.GONE);
                // 只在当前前台 Activity 中处理
                if (getContext() != ActivityHolder.getInstance().getCurrentActivity()) return;

                // Leaves the count untouched unless the ring reads exactly 100, so only a fully
                // filled round is counted.
                if (progressView.getProgress() != 100) return;

                // Pre-increments the static counter that every RoundView shares. For example, a
                // count of 2 becomes 3 here and takes the end branch below.
                int count = ++UserInfo.roundCount;
                LogUtils.debug("RoundViewTAG", progressView.getProgress() + " getProgress ");

                // Compares against the fixed value 3 rather than getAllRoundCount. A count that
                // passes 3 falls into the else branch, whose label is clamped.
                if (count == 3) {
                    roundCountView.setText(UserInfo.roundCount + "/" + UserInfo.getInstance().getAllRoundCount());
                    redIconView.setVisibility(View.GONE);
                    lottieView.setVisibility(View.VISIBLE);
                    // Repeats without end, so the end-state art stays on screen until
                    // refreshRoundState or resetRound cancels it and brings back the red icon.
                    lottieView.setImageAssetsFolder("images_round_end");
                    lottieView.setAnimation("data_round_end.json");
                    lottieView.setRepeatCount(ValueAnimator.INFINITE);
                    lottieView.playAnimation();
                    // Event 22 is posted only outside guide mode. Event 10 and the report below
                    // run in both modes.
                    if (!guideMode) {
                        LogUtils.debug("RoundViewTAG", "2>>>>>AccountUtils.red_circle_count  " +
                                UserInfo.roundCount + " AccountUtils.instance().getAllRoundCount() " +
                                UserInfo.getInstance().getAllRoundCount());
                        EventBusHelper.getInstance().post(new MessageEvent(22));
                    }
                    MusicPlayer.getInstance().playRawResource(getContext(), R.raw.round_repart);
                    // Guide mode pulses the guide image and posts a ROUND_TIP text. When
                    // RemoteConfig.noviceGuide is "s", it also reports guide 6 and sets
                    // guideShown, so the next reportRoundEnd reports guide 7.
                    if (guideMode) {
                        playScaleAnimation(guideImage);
                        if (RemoteConfig.noviceGuide.equals("s")) {
                            Map data = new HashMap();
                            data.put("guide_id", "6");
                            EventReporter.reportEvent("show_guide", data);
                            guideShown = true;
                            EventBusHelper.getInstance().post(new MessageEvent(MessageEvent.ROUND_TIP, roundTipHtml));
                        } else {
                            EventBusHelper.getInstance().post(new MessageEvent(MessageEvent.ROUND_TIP, "点击转圈，<font color=#F15331>领取大额红包</font>"));
                        }
                    }

                    EventBusHelper.getInstance().post(new MessageEvent(10));
                    // Passing true means the report's success path leaves the ring full instead of
                    // restarting it, so it waits at 100 for a tap.
                    reportRoundComplete(true);

                } else {
                    // Shows the smaller of count and total. With a total of 3, a count of 4 is
                    // shown as "3/3".
                    roundCountView.setText((UserInfo.roundCount > UserInfo.getInstance().getAllRoundCount() ? UserInfo.getInstance().getAllRoundCount() : UserInfo.roundCount) + "/" + UserInfo.getInstance().getAllRoundCount());
                    redIconView.setVisibility(View.GONE);
                    lottieView.setVisibility(View.VISIBLE);
                    lottieView.setImageAssetsFolder("images_round_repeat");
                    lottieView.setAnimation("data_round_repeat.json");
                    // Plays once. When it finishes, the Lottie listener below hides it and shows
                    // the red icon again.
                    lottieView.setRepeatCount(0);
                    lottieView.playAnimation();
                    if (!guideMode) {
                        LogUtils.debug("RoundViewTAG", "2>>>>>MessageEvent.ROUND_TIP, \"gone\"  ");
                        // Clears the shared roundTipShown flag before hiding the tip.
                        // onAnimationStart and refreshRoundState then post "gone" again, because
                        // they only skip it while the flag is set.
                        UserInfo.getInstance().roundTipShown = false;
                        EventBusHelper.getInstance().post(new MessageEvent(MessageEvent.ROUND_TIP, "gone"));
                    }
                    MusicPlayer.getInstance().playRawResource(getContext(), R.raw.round_repart);
                    // Passing false makes the report's success path reset the ring to 0 and
                    // animate a new round.
                    reportRoundComplete(false);
                }
            }

            @Override
            public void onAnimationUpdate(long nextRoundTime) {
                LogUtils.debug("RoundViewTAG", "onAnimationUpdate>>count_down_time>>>rountTime " + nextRoundTime);
                // nextRoundTime is in milliseconds. Integer division drops the fraction and the +1
                // rounds up, so 4200 shows "5s", 4000 also shows "5s", and 0 shows "1s".
                countDownView.setText((nextRoundTime / 1000 + 1) + "s"); // 更新倒计时文本
            }

            @Override
            public void onAnimationCancel() {

            }

            @Override
            public void onAnimationStart() {
                LogUtils.debug("RoundViewTAG", "onAnimationStart>>count_down_time>>> ");
                if (!guideMode) {
                    LogUtils.debug("RoundViewTAG", "5>>>>>MessageEvent.ROUND_TIP, \"gone\"  ");
                    if (!UserInfo.getInstance().roundTipShown) {
                        EventBusHelper.getInstance().post(new MessageEvent(MessageEvent.ROUND_TIP, "gone"));

                    }
                }
                if (RemoteConfig.showTime.equals("s")) {
                    countDownView.setVisibility(View.VISIBLE); // 开始动画时显示 countDownView

                }
            }

        });
        // Each Lottie run that ends cancels itself, hides the Lottie view and brings back the
        // static red icon. In practice this is the one-shot repeat animation, since the end
        // animation loops.
        lottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lottieView.cancelAnimation();
                lottieView.setVisibility(View.GONE);
                redIconView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * 根据当前圈数刷新转圈状态
     */
    public void refreshRoundState() {
        LogUtils.debug("RoundViewTAG", ">>>>AccountUtils.red_circle_count " + UserInfo.roundCount);
        if (UserInfo.roundCount >= UserInfo.getInstance().getAllRoundCount()) {
            // Pins the shared count to 3 whatever larger value it held.
            UserInfo.roundCount = 3;
            redIconView.setVisibility(View.GONE);
            lottieView.setVisibility(View.VISIBLE);
            roundCountView.setText((UserInfo.roundCount) + "/" + UserInfo.getInstance().getAllRoundCount());

            lottieView.setImageAssetsFolder("images_round_end");
            lottieView.setAnimation("data_round_end.json");
            lottieView.setRepeatCount(ValueAnimator.INFINITE);
            lottieView.playAnimation();
            progressView.setProgress(100);
            if (!guideMode) {
                LogUtils.debug("RoundViewTAG", "3>>>>>AccountUtils.red_circle_count  " +
                        UserInfo.roundCount + " AccountUtils.instance().getAllRoundCount() " +
                        UserInfo.getInstance().getAllRoundCount());

                EventBusHelper.getInstance().post(new MessageEvent(22));
            }
            // Event 10 is posted here in both guide modes, matching the end branch of the ring
            // listener.
            EventBusHelper.getInstance().post(new MessageEvent(10));
        } else {
            lottieView.cancelAnimation();
            lottieView.setVisibility(View.GONE);
            redIconView.setVisibility(View.VISIBLE);
            LogUtils.debug("RoundViewTAG", "4>>>>>MessageEvent.ROUND_TIP, \"gone\"  " + guideMode);

            if (!guideMode) {
                if (!UserInfo.getInstance().roundTipShown) {
                    EventBusHelper.getInstance().post(new MessageEvent(MessageEvent.ROUND_TIP, "gone"));
                }
            }
            roundCountView.setText((UserInfo.roundCount) + "/" + UserInfo.getInstance().getAllRoundCount());
            progressView.animateProgress(UserInfo.getInstance().getRoundDuration(), false);
        }
    }


    public void setRoundListener(RoundListener roundListener) {
        this.roundListener = roundListener;
    }

    /**
     * startTop and startLeft hold the view's position when pressed, and drag offsets are added to
     * them. touchDownX and touchDownY are the integer press coordinates used for those offsets.
     */
    private int startTop = 0;
    private int startLeft = 0;
    private int touchDownX = 0;
    private int touchDownY = 0;
    /**
     * When false, presses and moves record nothing and the view cannot be dragged, but releases
     * still run the tap check.
     */
    private boolean touchMoveEnabled = true;

    public void setTouchMove(boolean isTouch) {
        this.touchMoveEnabled = isTouch;
        // With dragging off no point is recorded, so one left by an earlier drag must not fail
        // the tap check.
        lastRawX = downRawX;
        lastRawY = downRawY;
    }


    /**
     * Only posts MessageEvent 9. The ring itself is not touched here.
     */
    public void sendRoundStartEvent() {
        EventBusHelper.getInstance().post(new MessageEvent(9));
    }

    /**
     * Resumes the ring only when the caller passes the very Context this view holds, so lifecycle
     * calls from other hosts are ignored.
     */
    public void startProgress(Context context) {
        if (progressView != null && context == this.context) {
            progressView.resumeProgress();
        }
    }

    /**
     * The same identity check as startProgress guards the pause.
     */
    public void stopProgress(Context context) {
        if (progressView != null && context == this.context) {
            progressView.pauseProgress();
        }
    }

    /**
     * Adds nothing to the superclass. Pausing the ring on detach is left to stopProgress.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Sends the finished-round report. When offline it returns silently, so with isEnd false the
     * ring is not restarted and stays at 100. Request errors are also ignored, with the same
     * effect.
     */
    public void reportRoundComplete(boolean isEnd) {
        LogUtils.debug("RoundViewTAG", "转完一圈执行");
        if (!NetworkUtils.isConnected(context)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("bd_did", ActivityDateStats.getBdDid());
        map.put("activity_id", "ad_shum");
        map.put("activity_date", ActivityDateStats.getActivityDate());
        map.put("activity_num", "" + ActivityDateStats.getActivityNum(ActivityDateStats.getActivityDate()));
        // The four fields are serialized to JSON and passed through AesUtils.encrypt when
        // RemoteConfig.encryptEnabled is set. The same body is built in reportRoundEnd and
        // requestPublicReward.
        String params = RemoteConfig.encryptEnabled ? AesUtils.encrypt(new Gson().toJson(map)) :
                new Gson().toJson(map);

        PostRequest request = RetrofitHttpManager.post("https://app.example/game/update_red")
                .params("business_data", params);
        request.execute(new BaseHttpCallback() {
            @Override
            public void onError(ApiException e) {
            }

            @Override
            public void onSuccess(Object o) {
                // Assumes the callback delivers the body as a String. This cast sits outside the
                // try block below.
                String result = (String) o;
                onUpdateRoundResult(result);
            }

            /**
             * 请求完转圈结果
             */
            public void onUpdateRoundResult(String result) {
                super.onSuccess(result);
                LogUtils.debug("RoundViewTAG", "URL_UPDATE_ROUND=" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // Only code 1 counts as success. A missing "data" or "reward" object throws
                    // inside the try and is just logged, so the restart for isEnd false is skipped
                    // too.
                    if (obj.optInt("code") == 1) {
                        EventReporter.reportEvent("round_update_end", null);
                        JSONObject data = obj.optJSONObject("data");
                        JSONObject reward = data.optJSONObject("reward");
                        double cash = reward.optDouble("cash");
                        // A zero cash reward skips the user refresh and the slide-down figure, but
                        // the ring restart below still runs.
                        if (cash != 0) {
                            ActivateHelper.onRoundCashReward();
                            UserInfo.UserUpdateListener userUpdateListener = new UserInfo.UserUpdateListener() {
                                @Override
                                public void onUserUpdated(boolean isSuccess) {
                                    EventBusHelper.getInstance().post(new MessageEvent(12, "+" + Math.round(cash * 10000)));
                                }

                            };
                            UserInfo.getInstance().updateUserInfo(userUpdateListener);

                            // The cash is shown scaled by 10000 and rounded, so 0.5 becomes
                            // "+5000". Event 12 carries the same figure after user info refreshes.
                            cashView.setText("+" + Math.round(cash * 10000));
                            cashView.setVisibility(View.VISIBLE);
                            EventBusHelper.getInstance().post(new LottieRedMessageEvent(3));
                            // Slides the figure 100 pixels down over 1.2 seconds, and the listener
                            // hides it at the end.
                            final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 100);
                            //设置动画持续时间
                            animation.setDuration(1200);
                            //设置动画
                            cashView.startAnimation(animation);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    cashView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                        // After an ordinary round, it zeroes the ring and the stored start time,
                        // then animates a fresh round lasting RemoteConfig.redCircleTime seconds.
                        // For example, 30 gives 30000 ms.
                        if (!isEnd) {
                            progressView.setProgress(0);
                            UserInfo.roundStartTime = 0;
                            LogUtils.debug("RoundViewTAG", "一圈转完>>>>> AccountUtils.instance().getRoundCount() " + UserInfo.roundCount);
                            progressView.animateProgress(RemoteConfig.redCircleTime * 1000, true);
                        }
                    } else {
                        // Code -101 refreshes user info, then zeroes the ring and redraws the
                        // label from the count as it stands after the refresh. No new round
                        // animation is started in this path.
                        if (obj.optInt("code") == -101) {
                            UserInfo.UserUpdateListener userUpdateListener = new UserInfo.UserUpdateListener() {
                                @Override
                                public void onUserUpdated(boolean isSuccess) {
                                    LogUtils.debug("RoundViewTAG", "updateUserInforesult>>>>>>tvRounCount.setText(>>>>>> AccountUtils.red_circle_count " + UserInfo.roundCount);

                                    progressView.setProgress(0);

                                    roundCountView.setText((UserInfo.roundCount) + "/" + UserInfo.getInstance().getAllRoundCount());
                                    UserInfo.roundStartTime = 0;
                                    LogUtils.debug("RoundViewTAG", "一圈转完 时间未到 >>>>> AccountUtils.instance().getRoundCount() " + UserInfo.roundCount);

                                }

                            };
                            UserInfo.getInstance().updateUserInfo(userUpdateListener);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.debug("RoundViewTAG", "URL_UPDATE_ROUND=Exception " + e);
                }
            }
        });
    }


    /**
     * Sends the round-end request once the count is full and opens the result dialog from the
     * reply. If the current activity is DPNewsDetailActivity or NovelReaderActivity, this.context
     * is replaced for good. Later dialogs and toasts then go there, and startProgress and
     * stopProgress answer to that activity.
     */
    public void reportRoundEnd() {
        if (ActivityHolder.getInstance().getCurrentActivity() instanceof DPNewsDetailActivity || ActivityHolder.getInstance().getCurrentActivity() instanceof NovelReaderActivity) {
            context = ActivityHolder.getInstance().getCurrentActivity();
        }
        LogUtils.debug("HomeActivityTag", ">>>>roundEnd mContext " + context);

        LogUtils.debug("RoundViewTAG", ">>>>cancelCountDownTimer roundEnd System.currentTimeMillis() - time  " + (System.currentTimeMillis() - lastRoundEndTime));

        // Returns silently when offline, before the stamp is set, so a later tap can still send.
        if (!NetworkUtils.isConnected(context)) {
            return;
        }

        // A second call within one second of a sent request resets the round instead of sending
        // again. For example, a send at time t followed by a call at t+400 ms leads to resetRound.
        // Success does not clear the stamp, so this also applies after a reply.
        if (System.currentTimeMillis() - lastRoundEndTime < 1000
                && lastRoundEndTime != 0) {
            resetRound();
            return;

        }

        // Reports guide 7 once for the guide 6 shown in the ring listener, then clears the flag.
        if (guideShown) {
            guideShown = false;
            Map map2 = new HashMap();
            map2.put("guide_id", "7");
            EventReporter.reportEvent("show_guide", map2);
        }
        // Stamped before the request goes out, so the one-second window counts from the send.
        lastRoundEndTime = System.currentTimeMillis();
        Map<String, String> map = new HashMap<>();
        map.put("bd_did", ActivityDateStats.getBdDid());
        map.put("activity_id", "ad_shum");
        map.put("activity_date", ActivityDateStats.getActivityDate());
        map.put("activity_num", "" + ActivityDateStats.getActivityNum(ActivityDateStats.getActivityDate()));
        String params = RemoteConfig.encryptEnabled ? AesUtils.encrypt(new Gson().toJson(map)) :
                new Gson().toJson(map);

        PostRequest request = RetrofitHttpManager.post("https://app.example/game/show_red_reward")
                .params("business_data", params);
        request.execute(new BaseHttpCallback() {
            @Override
            public void onError(ApiException e) {
                lastRoundEndTime = 0; // failed: a quick retry sends again rather than resetting the round
            }

            @Override
            public void onSuccess(Object o) {
                String result = (String) o;
                onEndRoundResult(result);
            }

            /**
             * 请求完转圈结果
             */
            public void onEndRoundResult(String result) {
                super.onSuccess(result);
                LogUtils.debug("RoundViewTAG", ">>>>cancelCountDownTimer roundEnd result " + result);
                LogUtils.debug("RoundViewTAG", "URL_END_ROUND=result " + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // A missing "data" or "tx_info" object throws here and is only logged, so no
                    // dialog opens.
                    if (obj.optInt("code") == 1) {
                        JSONObject data = obj.optJSONObject("data");
                        boolean adVideoFlag = data.optBoolean("ad_video_flag");
                        double cash = data.optDouble("cash");
                        double videoCash = data.optDouble("video_cash");
                        long gold = data.optLong("gold");
                        JSONObject txInfo = data.optJSONObject("tx_info");
                        double amount = txInfo.optDouble("amount");
                        double txCash = txInfo.optDouble("cash");
                        String desc = txInfo.optString("desc");

                        int newUser = data.optInt("new_user");
                        // The dialog's three outcomes lead to a video reward claim with the ad
                        // details, a plain claim with blank ad fields, or the no-reward reset.
                        DialogHelper.showRoundEndDialogNew(context, newUser, "round", adVideoFlag, videoCash, gold, cash, amount, txCash, desc, new DialogHelper.RoundEndListener() {
                            @Override
                            public void onReward(String cpm, String adId, String adSource, boolean adClose, boolean isApp, boolean adVideoFlag) {
                                requestPublicReward(true, cpm, adId, adSource, adClose, isApp, adVideoFlag);
                            }

                            @Override
                            public void onAction() {
                                requestPublicReward(false, "", "", "", false, false, false);

                            }

                            @Override
                            public void onFail() {
                                getNoReward();
                            }

                        });


                    } else {
                        // Code -103 refreshes user info, then zeroes the ring and redraws the
                        // label without starting a new round. Any other failure shows the server
                        // message as a toast when it is non-empty.
                        if (obj.optInt("code") == -103) {
                            UserInfo.UserUpdateListener userUpdateListener = new UserInfo.UserUpdateListener() {
                                @Override
                                public void onUserUpdated(boolean isSuccess) {
                                    progressView.setProgress(0);
                                    roundCountView.setText((UserInfo.roundCount) + "/" + UserInfo.getInstance().getAllRoundCount());
                                    UserInfo.roundStartTime = 0;
                                }

                            };
                            UserInfo.getInstance().updateUserInfo(userUpdateListener);

                        } else {
                            String msg = obj.optString("message");
                            if (!TextUtils.isEmpty(msg)) {
                                Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                } catch (Exception e) {
                    LogUtils.debug("RoundViewTAG", "URL_END_ROUND=Exception " + e);
                }
            }
        });
    }

    /**
     * Returns the widget to a fresh round. It zeroes the shared count, stores a full round
     * duration, animates the ring from the start, and swaps the Lottie view back to the red icon.
     * It also hides the tip without checking roundTipShown.
     */
    private void resetRound() {
        UserInfo.roundCount = 0;
        roundCountView.setText((UserInfo.roundCount) + "/" + UserInfo.getInstance().getAllRoundCount());
        UserInfo.getInstance().setRoundDuration(RemoteConfig.redCircleTime * 1000);
        UserInfo.roundStartTime = 0;
        progressView.animateProgress(RemoteConfig.redCircleTime * 1000, true);
        lottieView.cancelAnimation();
        lottieView.setVisibility(View.GONE);
        redIconView.setVisibility(View.VISIBLE);
        progressView.resumeProgress();
        LogUtils.debug("RoundViewTAG", "3>>>>>MessageEvent.ROUND_TIP, \"gone\"  ");

        EventBusHelper.getInstance().post(new MessageEvent(MessageEvent.ROUND_TIP, "gone"));
    }

    /**
     * Claims the round reward. It uses a raw Map so that Gson writes the flags as JSON booleans.
     * The ad fields are sent only for video claims. When offline it returns silently, and the
     * count stays full.
     */
    public void requestPublicReward(boolean isVideo, String cpm, String adId, String adSource, boolean adClose, boolean isApp, boolean adVideoFlag) {
        if (!NetworkUtils.isConnected(context)) {
            return;
        }
        Map map = new HashMap();
        map.put("is_video", isVideo);
        if (isVideo) {
            map.put("cpm", cpm);
            map.put("ad_id", adId);
            map.put("ad_source", adSource);
            map.put("ad_close", adClose);
            map.put("is_app", isApp);
        }
        map.put("type", "red");
        map.put("ad_video_flag", adVideoFlag);

        map.put("bd_did", ActivityDateStats.getBdDid());
        map.put("activity_id", "ad_shum");
        map.put("activity_date", ActivityDateStats.getActivityDate());
        map.put("activity_num", "" + ActivityDateStats.getActivityNum(ActivityDateStats.getActivityDate()));
        String params = RemoteConfig.encryptEnabled ? AesUtils.encrypt(new Gson().toJson(map)) :
                new Gson().toJson(map);
        BaseHttpCallback callback = new BaseHttpCallback() {
            @Override
            public void onError(ApiException e) {
            }

            @Override
            public void onSuccess(Object o) {
                String result = (String) o;
                onPublicRewardResult(result);
            }

            public void onPublicRewardResult(String result) {
                super.onSuccess(result);
                LogUtils.debug("RoundViewTAG", "URL_VIDEO_REWARD=result " + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // On success it stores the new limit and the cash-guide flag, resets the
                    // round, refreshes user info, and adds the cash and gold to the local totals.
                    if (obj.optInt("code") == 1) {

                        JSONObject data = obj.optJSONObject("data");
                        double cash = data.optDouble("cash");
                        long gold = data.optLong("gold");
                        int redCircleLimit = data.optInt("red_circle_limit");
                        UserInfo.getInstance().setRedCircleLimit(redCircleLimit);
                        showCashGuide = data.optBoolean("show_extract_cash_guide");
                        resetRound();

                        UserInfo.getInstance().updateUserInfo(null);
                        UserInfo userInfo = UserInfo.getInstance();
                        userInfo.addCash(cash);
                        userInfo.addGold(gold);
                        // With DPNewsDetailActivity or NovelReaderActivity in front, it shows a
                        // reward toast and runs resetRound a second time. It then hides the float
                        // window and shows it again 300 ms later, passing true only for
                        // NovelReaderActivity.
                        if (ActivityHolder.getInstance().getCurrentActivity() instanceof DPNewsDetailActivity || ActivityHolder.getInstance().getCurrentActivity() instanceof NovelReaderActivity) {
                            DialogHelper.showRewardToastFormatted(cash, gold);
                            resetRound();
                            FloatWindowManager.getInstance().dismissWindow();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.debug("RoundViewTAG", ">>>" + ActivityHolder.getInstance().getCurrentActivity());
                                    if (ActivityHolder.getInstance().getCurrentActivity() instanceof NovelReaderActivity) {
                                        FloatWindowManager.getInstance().show(ActivityHolder.getInstance().getCurrentActivity(), true);
                                    } else {
                                        FloatWindowManager.getInstance().show(ActivityHolder.getInstance().getCurrentActivity(), false);
                                    }

                                }
                            }, 300);
                        } else {
                            // Elsewhere, it posts LottieRedMessageEvent 1 with zero for any
                            // missing part. For example, cash 0.3 and gold 0 post (1, 0.3, 0).
                            // When both are zero, nothing is posted.
                            if (cash != 0 && gold != 0) {
                                EventBusHelper.getInstance().post(new LottieRedMessageEvent(1, cash, gold));

                            } else {
                                if (cash != 0) {
                                    EventBusHelper.getInstance().post(new LottieRedMessageEvent(1, cash, 0L));

                                } else if (gold != 0) {
                                    EventBusHelper.getInstance().post(new LottieRedMessageEvent(1, 0.0, gold));

                                }
                            }
                        }
                        // When the reply asks for it, guides 8 and 9 are reported and MessageEvent
                        // 1 is posted.
                        if (showCashGuide) {
                            Map data1 = new HashMap();
                            data1.put("guide_id", "8");
                            EventReporter.reportEvent("show_guide", data1);
                            Map data2 = new HashMap();
                            data2.put("guide_id", "9");
                            EventReporter.reportEvent("show_guide", data2);
                            EventBusHelper.getInstance().post(new MessageEvent(1));
                        }
                    } else {

                        String msg = obj.optString("message");
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.debug("RoundViewTAG", "URL_VIDEO_REWARD=Exception " + e);
                }
            }
        };

        RetrofitHttpManager.post("https://app.example/game/public_reward")
                .params("business_data", params)
                .execute(callback);
    }

    /**
     * Handles the dialog's failure path. It sends no body and does not check the network first.
     */
    public void getNoReward() {
        BaseHttpCallback callback = new BaseHttpCallback() {
            @Override
            public void onError(ApiException e) {

            }

            @Override
            public void onSuccess(Object o) {
                String result = (String) o;
                onResetResult(result);
            }

            public void onResetResult(String result) {
                super.onSuccess(result);
                LogUtils.debug("RoundViewTAG", "URL_RESET_RED_CIRCLE=result " + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.optInt("code") == 1) {
                        JSONObject data = obj.optJSONObject("data");
                        int limit = data.optInt("red_circle_limit");
                        // Stores 3 minus the returned value, so a reply of 1 stores 2. The round
                        // resets only after the user info refresh calls back.
                        UserInfo.getInstance().setRedCircleLimit(3 - limit);
                        UserInfo.UserUpdateListener userUpdateListener = new UserInfo.UserUpdateListener() {
                            @Override
                            public void onUserUpdated(boolean isSuccess) {
                                resetRound();
                            }

                        };
                        UserInfo.getInstance().updateUserInfo(userUpdateListener);

                    } else {
                        String msg = obj.optString("message");
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.debug("RoundViewTAG", "URL_RESET_RED_CIRCLE=Exception " + e);
                }

            }
        };

        RetrofitHttpManager.post("https://app.example/game/reset_red_circle").execute(callback);
    }


    /**
     * The guide image is pulsed by playScaleAnimation in guide mode and hidden by hideGuide after
     * the first claim.
     */
    public ImageView guideImage;
    /**
     * Set when guide 6 is reported, and read and cleared by reportRoundEnd.
     */
    private boolean guideShown = false;

    /**
     * Pulses the view from scale 1 to 1.15 and back, 500 ms per cycle, with both axes repeating
     * without end. It also brings the view to the front so it draws over its siblings.
     */
    private void playScaleAnimation(View targetView) {
        targetView.setVisibility(View.VISIBLE);

        // 定义放大缩小的持续时间
        int animationDuration = 500; // 每次放大缩小的持续时间


        // 创建放大缩小的动画
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(targetView, "scaleX", 1f, 1.15f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(targetView, "scaleY", 1f, 1.15f, 1f);

        // 设置重复次数为无限循环
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);


        // 设置动画时长和效果
        animatorSet.setDuration(animationDuration);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleX).with(scaleY);
        targetView.bringToFront();

        // 启动动画
        animatorSet.start();
    }

    /**
     * Does nothing unless the view is currently visible.
     */
    public void hideGuide(View guide) {
        if (guide.getVisibility() == View.VISIBLE) {
            guide.clearAnimation();
            guide.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true for every event so that this view receives the whole gesture through to
     * ACTION_UP. It drags the widget, snaps it to a side on release, and treats a short move as a
     * tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (touchMoveEnabled) {

                    UserInfo.getInstance().roundTipShown = false;
                    LogUtils.debug("RoundViewTAG", "1>>>>>MessageEvent.ROUND_TIP, \"gone\"  ");

                    EventBusHelper.getInstance().post(new MessageEvent(MessageEvent.ROUND_TIP, "gone"));
                    // The integer press point drives the drag offsets, while the float copies
                    // below feed the tap check.
                    touchDownX = (int) event.getRawX();
                    touchDownY = (int) event.getRawY();

                    startTop = getTop();
                    startLeft = getLeft();
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMoveEnabled) {
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();
                    // The offset is measured from the press point, not from the previous move. For
                    // example, a press at 300 and a move to 350 shifts the view 50 pixels from
                    // startLeft.
                    int moveX = rawX - touchDownX;
                    int moveY = rawY - touchDownY;
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    updatePosition(moveX, moveY, startTop, startLeft);
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchMoveEnabled) {

                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();
                    // Releasing at or left of the screen's middle pins the left margin to 0.
                    // Otherwise the left margin becomes startLeft plus screen width minus view
                    // width, which updatePosition clamps to the right edge. On a 1080-pixel
                    // screen, a release at 500 snaps left and one at 600 snaps right. The vertical
                    // drag is kept in both cases.
                    int screenWidth = DensityUtil.getScreenWidth(context);
                    // 松手后贴靠到较近的一侧屏幕边缘
                    if (rawX <= screenWidth / 2) {
                        updatePosition(0, rawY - touchDownY, startTop, 0);
                    } else {
                        updatePosition(DensityUtil.getScreenWidth(context) - getWidth(), rawY - touchDownY, startTop, startLeft);
                    }
                }
                LogUtils.debug("RoundViewTAG", "1>>>>>AccountUtils.red_circle_count guide " + guideMode);
                // Outside guide mode, every release with a full count posts event 22, drags
                // included.
                if (!guideMode) {
                    if (UserInfo.roundCount >= UserInfo.getInstance().getAllRoundCount()) {
                        LogUtils.debug("RoundViewTAG", "1>>>>>AccountUtils.red_circle_count  " + UserInfo.roundCount + " AccountUtils.instance().getAllRoundCount() " + UserInfo.getInstance().getAllRoundCount());

                        EventBusHelper.getInstance().post(new MessageEvent(22));

                    }
                }
                // Counts as a tap only when ClickGuard allows it and the last recorded point is
                // within the touch slop of the press on both axes. With a slop of 24 pixels, a
                // 10-pixel move is a tap and a 30-pixel move is not.
                if (!ClickGuard.isFastClick() && Math.abs(downRawX - lastRawX) <= ViewConfiguration.get(getContext()).getScaledTouchSlop() && (Math.abs(downRawY - lastRawY) <= ViewConfiguration.get(getContext()).getScaledTouchSlop())) {
                    handleRoundClick();
                }
                break;

        }

        return true;
    }

    /**
     * With a full count, a logged-in user sends the round-end request and the click report, and
     * guide mode ends for this view. A logged-out user gets the login dialog. Below the full
     * count, the user gets the login dialog or a reminder toast.
     */
    public void handleRoundClick() {
        LogUtils.debug("RoundViewTAG", ">>>>>AccountUtils.red_circle_count  " + UserInfo.roundCount + " AccountUtils.instance().getAllRoundCount() " + UserInfo.getInstance().getAllRoundCount());
        if (UserInfo.roundCount >= UserInfo.getInstance().getAllRoundCount()) {
            EventBusHelper.getInstance().post(new MessageEvent(11));
            if (!UserInfo.getInstance().isLoggedIn()) {
                DialogHelper.showWxLoginDialog(context, true);
            } else {
                reportRoundEnd();
                HashMap<String, String> extra = new HashMap<>();
                // current_page is set only for DPNewsDetailActivity or HomeActivity. Other screens
                // send the report with an empty map.
                if (ActivityHolder.getInstance().getCurrentActivity() instanceof DPNewsDetailActivity) {
                    extra.put("current_page", "DPNewsDetailActivity");
                } else if (ActivityHolder.getInstance().getCurrentActivity() instanceof HomeActivity) {
                    HomeActivity home = ((HomeActivity) ActivityHolder.getInstance().getCurrentActivity());
                    extra.put("current_page", home.bottomNavigationView.getTabName(home.bottomNavigationView.currentTab));
                }
                EventReporter.reportEvent("b_click_reward_dialog",
                        extra);
                guideMode = false;

                hideGuide(guideImage);

            }
        } else {

            if (!UserInfo.getInstance().isLoggedIn()) {
                DialogHelper.showWxLoginDialog(getContext(), true);
            } else {
                Toast.makeText(context, "转满3圈领取大额红包哦~", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Clamps the new margins to the screen, from 0 up to the screen size minus the measured view
     * size. With a 1080-pixel screen and a 200-pixel view, a left of -50 becomes 0 and 950 becomes
     * 880.
     */
    private void updatePosition(int moveX, int moveY, int startTop, int startLeft) {
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        int top = startTop + moveY;
        int left = startLeft + moveX;
        int right = DensityUtil.getScreenWidth(context) - getMeasuredWidth();
        int bottom = DensityUtil.getScreenHeight(context) - getMeasuredHeight();
        if (left < 0) {
            left = 0;
        } else if (left > right) {
            left = right;
        }
        if (top < 0) {
            top = 0;
        } else if (top > bottom) {
            top = bottom;
        }
        layoutParams.topMargin = top;
        layoutParams.leftMargin = left;
        this.setLayoutParams(layoutParams);
    }

    /**
     * Reads the saved margins from preferences. A saved top of 0 counts as unset and falls back to
     * two thirds of the screen height minus 60 dp. On a 1920-pixel screen with 60 dp equal to 180
     * px, that is 1920/3*2 - 180 = 1100. A left of 0 is used as-is.
     */
    public void restorePosition() {
        int top = PrefsHelper.getInt("file_user_data", "key_round_top", 0);
        int left = PrefsHelper.getInt("file_user_data", "key_round_left", 0);
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        if (top != 0) {
            layoutParams.topMargin = top;
        } else {
            layoutParams.topMargin = DensityUtil.getScreenHeight(context) / 3 * 2 - DensityUtil.dp2px(context, 60);
        }

        layoutParams.leftMargin = left;
        this.setLayoutParams(layoutParams);
    }

    /**
     * Returns the current top margin, which updatePosition and restorePosition set.
     */
    public int getTopMargin() {
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        return layoutParams.topMargin;
    }

    /**
     * Returns the current left margin, which is 0 or the right-edge value after a release snap.
     */
    public int getLeftMargin() {
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        return layoutParams.leftMargin;
    }



}
