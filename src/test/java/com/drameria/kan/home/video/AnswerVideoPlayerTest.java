package com.drameria.kan.home.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;

import com.liquid.box.R;
import com.liquid.box.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.config.LocalServer;
import cn.jzvd.Jzvd;

@RunWith(RobolectricTestRunner.class)
public class AnswerVideoPlayerTest {

    @Test
    public void startsOnlyWhenVisibleTipsOnceKeepsTheBarsHiddenAndLoadsThePoster() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnswerVideoPlayer player = new AnswerVideoPlayer(activity, null);
        activity.setContentView(player);
        player.setUp("http://localhost/video.mp4", "");
        AnswerVideoPlayer.videoVisible = false;
        AnswerVideoPlayer.wifiTipShowing = false;
        player.startButton.performClick();
        player.startButton.performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertNotNull(ShadowToast.getLatestToast().getView().findViewById(R.id.tv_desc));

        player.startVideo();
        assertEquals(Jzvd.STATE_NORMAL, player.state);
        AnswerVideoPlayer.videoVisible = true;
        player.startVideo();
        assertEquals(Jzvd.STATE_PREPARING, player.state);
        assertEquals(View.GONE, player.bottomContainer.getVisibility());
        assertEquals(View.GONE, player.bottomProgressBar.getVisibility());
        assertEquals(View.GONE, player.loadingProgressBar.getVisibility());

        String server = LocalServer.start();
        LocalServer.answer = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk"
                + "+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", Base64.DEFAULT);
        player.setImgUrl(server + "/poster.png");
        StandIn.await(() -> player.posterImageView.getDrawable() instanceof BitmapDrawable);
        LocalServer.stop();
        AnswerVideoPlayer.videoVisible = false;
        Jzvd.releaseAllVideos();
    }
}
