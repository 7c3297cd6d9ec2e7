/*
 * Video player view built on JzvdStd that supplies its own layout and hooks into playback events.
 * startVideo starts only while the static videoVisible flag is set, and any exception thrown while
 * starting is logged and reported as a "u_player_error" event. After the parent sets control
 * visibility or buffer progress, the bottom bar, bottom progress bar and loading spinner are
 * hidden again. On a non-Wi-Fi connection it shows a centred toast instead of a dialog, guarded by
 * a static flag that all instances share.
 */
package com.drameria.kan.home.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZUtils;
import cn.jzvd.JzvdStd;

import com.drameria.kan.home.video.bean.SmallVideoEntity;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;

import app.config.ActivityHolder;
import app.config.EventReporter;
import app.config.ImageLoader;
import app.config.LogUtils;
import app.config.StringUtil;

import java.util.HashMap;

public class AnswerVideoPlayer extends JzvdStd {
    /**
     * Only stored by this class; nothing here reads it.
     */
    public SmallVideoEntity dataSourceEntity;
    /**
     * Static, so one value gates startVideo for every instance; this class only reads it.
     */
    public static boolean videoVisible;
    /**
     * Static and set to true in showWifiDialog; this class never clears it.
     */
    public static boolean wifiTipShowing;

    /**
     * Kept for the poster image and for the completion log line.
     */
    private String imgUrl;

    public AnswerVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_redanswer_video_layout;
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        LogUtils.debug("JZVD", "onAutoCompletion: currentScreen " + imgUrl + "mImgUrl");
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void startVideo() {
        try {
            LogUtils.debug("JZVD", "startVideo isVideoVisible " + videoVisible + " currentScreen ");
            // When not visible, the call returns without starting and without reporting anything.
            if (!videoVisible) {
                return;
            }
            super.startVideo();
        } catch (Exception e) {
            LogUtils.error("JZVD", "startVideo error:" + e.getMessage());
            HashMap<String, String> event = new HashMap<>();
            event.put("what", "startVideo");
            // getMessage may be null, and that null is what gets put under "extra".
            event.put("extra", e.getMessage());
            EventReporter.reportEvent("u_player_error", event);
        }
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        // Null or empty URLs are still stored but leave the current poster as it is.
        if (StringUtil.isNotEmpty(imgUrl)) {
            // posterImageView is a JzvdStd field and is null until the parent has bound its views.
            if (posterImageView != null) {
                ImageLoader.loadImage(posterImageView, imgUrl);
            }
        }
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        LogUtils.error("JZVD", "SmallVideoPlayer Error:" + what + " extra:" + extra);
    }

    @Override
    public void showWifiDialog() {
        try {
            // On Wi-Fi, or once JzvdStd's shared WIFI_TIP_DIALOG_SHOWED flag is set, no tip is
            // shown.
            if (JZUtils.isWifiConnected(getContext())) {
                return;
            } else {
                if (WIFI_TIP_DIALOG_SHOWED) {
                    return;
                }
            }

            // Because this flag is static, at most one tip is shown across all players for as long
            // as it stays true.
            if (wifiTipShowing) {
                return;
            }
            wifiTipShowing = true;
            // The toast is built with the application context, but its view is inflated from the
            // current activity.
            Toast toast = new Toast(BaseApplication.getContext());
            LayoutInflater inflater = LayoutInflater.from(ActivityHolder.getInstance().getCurrentActivity());
            View toastView = inflater.inflate(R.layout.video_net_tips, null);
            TextView toastText = toastView.findViewById(R.id.tv_desc);
            toastText.setText("当前非wifi环境，请注意流量消耗");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(toastView);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            // Any exception here, such as a failure to inflate the view, is only logged at debug
            // level.
            LogUtils.debug("JZVD", "showWifiDialog error:" + e.getMessage());
        }
    }

    public void setDataSourceEntity(SmallVideoEntity dataSourceEntity) {
        this.dataSourceEntity = dataSourceEntity;
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
    }

    @Override
    public void onStateError() {
        super.onStateError();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro,
                                        int thumbImg, int bottomPro, int retryLayout) {
        // The parent applies the state's visibilities first, then these three are forced to GONE,
        // so they stay hidden in every state.
        super.setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingPro, thumbImg, bottomPro, retryLayout);
        bottomProgressBar.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void setBufferProgress(int bufferProgress) {
        // The parent's buffer update can show these views again, so they are hidden once more
        // afterwards.
        super.setBufferProgress(bufferProgress);

        bottomProgressBar.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
        LogUtils.debug("JZVD", "onInfo what - " + what + " extra - " + extra);
    }
}
