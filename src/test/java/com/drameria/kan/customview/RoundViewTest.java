/*
 * Shows HomeActivity's floating round view and gold box through FloatWindowManager, against a
 * StandIn server restarted for every test. With the Choreographer paused, rings and animations
 * move only as run() advances the clock in 16 ms steps. await() alternates those steps with short
 * real sleeps so that HTTP answers can arrive. open() waits until the login, config and behaviour
 * config answers have replaced the marker values and both floating views are attached. The tests
 * then cover showing and dismissing, ring rounds and their reports, claims and refusals, taps,
 * dragging, the gold box dialog, bus events and pausing the ring.
 */
package com.drameria.kan.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.drameria.kan.home.HomeActivity;
import com.liquid.box.R;
import com.liquid.box.StandIn;
import com.liquid.box.message.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowValueAnimator;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.config.ClickGuard;
import app.config.DialogHelper;
import app.config.FloatWindowManager;
import app.config.LocalServer;
import app.config.PrefsHelper;
import app.config.RemoteConfig;
import app.config.TimeFormatter;
import app.config.UserInfo;

/** The floating round view and gold box as HomeActivity shows them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RoundViewTest {
    /**
     * A singleton shared across tests, so its roundView field is cleared in open().
     */
    private final FloatWindowManager windows = FloatWindowManager.getInstance();
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;
    private RoundView round;
    private ConnectivityManager network;
    /**
     * Message codes seen on the default bus, but only after a test registers this instance.
     */
    private final List<Integer> posted = new ArrayList<>();

    @Before
    public void open() throws Exception {
        StandIn.start(); // fresh server state for each test
        ShadowChoreographer.setPaused(true); // frames (and the ring) advance only with the clock
        PrefsHelper.putBoolean("file_user_data", "is_first_enter", false);
        UserInfo.roundCount = 0;
        // Clears any time left over from a ring paused earlier, which pauseProgress stores here.
        UserInfo.getInstance().setRoundDuration(0);
        UserInfo.getInstance().setGold(-1); // until login answers
        // The tests drive a full ring with run(5100), just past these 5 seconds.
        RemoteConfig.redCircleTime = 5;
        // Eight and six seconds are the gold box cool-down and display window checked in the gold
        // box test.
        RemoteConfig.mainSsTtl = 8;
        RemoteConfig.mainSsShowTime = 6;
        RemoteConfig.showTime = "d";
        RemoteConfig.reviewing = -1; // until the config answers
        RemoteConfig.videoRewardTtl = 0; // until the behaviour config answers
        DialogHelper.roundEndDialog = null;
        // Resets the click guard, so the first tap of the test is not dropped.
        field(ClickGuard.class, "lastClickTime").set(null, -1L);
        // Without this, show() could reuse the round view left from the previous test.
        field(FloatWindowManager.class, "roundView").set(windows, null);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        run(300); // show() waits 300 ms for the window token
        // reviewing 0 and a videoRewardTtl above 0 show that the config and behaviour config
        // answers have arrived, replacing the -1 and 0 set above.
        await(() -> UserInfo.getInstance().getGold() >= 0 && RemoteConfig.reviewing == 0
                && RemoteConfig.videoRewardTtl > 0 && floating().size() == 2
                && floating().get(0).isAttachedToWindow() && floating().get(1).isAttachedToWindow());
        controller.windowFocusChanged(true); // the round-end dialog opens only over a focused activity
        // Taken only after the view is attached, and again after every reshow.
        round = round();
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        posted.add(event.messageCode);
    }

    @After
    public void close() {
        StandIn.stop(); // answers still on their way fail, rather than reach the next test
        EventBus.getDefault().unregister(this);
        // Puts back the value the other test classes expect.
        RemoteConfig.reviewing = 0;
        controller.pause().stop().destroy();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The repeat count the animation was given (Robolectric plays INFINITE as 1). */
    private static int repeats(LottieAnimationView view) throws Exception {
        // The drawable and its animator are private fields inside Lottie, so they are read by
        // reflection.
        Object drawable = field(LottieAnimationView.class, "lottieDrawable").get(view);
        Object animator = field(LottieDrawable.class, "animator").get(drawable);
        return ((ShadowValueAnimator) Shadow.extract(animator)).getActualRepeatCount();
    }

    /**
     * Runs the looper and the clock until the condition holds: with the Choreographer paused, HTTP
     * answers wait behind a pending frame.
     */
    private static void await(BooleanSupplier condition) throws Exception {
        // At most 2000 rounds of 5 ms on the clock and 5 ms of real sleep, about 10 s, before the
        // final assertion fails.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            run(5);
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs the looper and the clock a frame at a time (idleFor alone moves the clock in one jump). */
    private static void run(long ms) {
        // For example, 5100 ms runs as 318 steps of 16 ms and one of 12 ms, so every frame along
        // the way gets its turn.
        for (long step; ms > 0; ms -= step) {
            step = Math.min(ms, 16);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    /** The floating views: round view and gold box. */
    private List<View> floating() {
        List<View> views = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            // Picks out the round view and any window that contains the gold box layout; the
            // activity's own window is skipped.
            if (view instanceof RoundView || view.findViewById(R.id.rl_gold) != null) {
                views.add(view);
            }
        }
        return views;
    }

    private RoundView round() {
        for (View view : floating()) {
            if (view instanceof RoundView) {
                return (RoundView) view;
            }
        }
        return null;
    }

    private View goldBox() {
        // Relies on the gold box window being the second one added.
        return floating().get(1).findViewById(R.id.rl_gold);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void tap(View view) {
        // Press and release at the same spot with no move in between, so the view takes it as a
        // tap, not a drag.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
    }

    /** The view again as a fresh show makes it, with this count. */
    private void reshow(int count) {
        windows.dismissWindow();
        UserInfo.roundCount = count;
        // false here brings back the gold box as well; the new view reads roundCount as it is
        // created.
        windows.show(activity, false);
        round = round();
    }

    /** Lets n rings run full and their reports come back (each pays 0.0093 cash). */
    private void rounds(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            double cash = UserInfo.getInstance().getCash();
            run(5100);
            // Each report pays 0.0093, so a rise of more than 0.005 means this ring's answer has
            // arrived.
            await(() -> UserInfo.getInstance().getCash() > cash + 0.005);
        }
    }

    @Test
    public void showAddsTheViewsOnceAndDismissRemovesThem() throws Exception {
        assertEquals(2, floating().size());
        windows.show(activity, false);
        // A second show() while the views are showing adds nothing.
        run(20);
        assertEquals(2, floating().size());
        ValueAnimator ring = round.progressView.current;
        windows.dismissWindow();
        // Dismissing pauses the running ring rather than leaving it to run.
        assertTrue(ring.isPaused());
        assertTrue(floating().isEmpty());
        assertFalse(EventBus.getDefault().isRegistered(windows));
        // Shown with true, only the round view appears and the gold box does not.
        windows.show(activity, true);
        run(20);
        assertEquals(1, floating().size());
        assertNotNull(round());
        windows.dismissWindow();
        field(FloatWindowManager.class, "roundView").set(windows, null); // as on a start under review
        RemoteConfig.reviewing = 1;
        // Under review, with no round view kept, show() creates the gold box alone.
        windows.show(activity, false);
        run(20);
        assertNull(round());
        assertEquals(1, floating().size()); // the gold box alone
        windows.onMessageEvent(new MessageEvent(21)); // no round view to refresh
        windows.dismissWindow();
        assertTrue(floating().isEmpty());
        assertFalse(EventBus.getDefault().isRegistered(windows));
    }

    @Test
    public void aFullRingCountsReportsShowsTheCashAndStartsTheNext() throws Exception {
        View countDown = round.findViewById(R.id.count_down_time);
        assertEquals(View.GONE, countDown.getVisibility()); // showTime "d"
        RemoteConfig.showTime = "s";
        run(5100);
        // The first ring ends at 5000 ms and is counted at once, before its report comes back.
        assertEquals("1/3", text(round.roundCountView));
        View cash = round.findViewById(R.id.tv_cash);
        await(() -> cash.getVisibility() == View.VISIBLE);
        assertEquals("+93", text(cash)); // 0.0093 cash, rounded
        assertEquals(View.VISIBLE, countDown.getVisibility());
        // 5100 plus 4900 is 10000 ms, just short of the end of the second ring, which started when
        // the first ended.
        run(4900);
        assertEquals("1/3", text(round.roundCountView));
        assertEquals("1s", text(countDown)); // whole seconds left, plus one
        // The second ring ends within these 200 ms, and the count moves on.
        run(200);
        assertEquals("2/3", text(round.roundCountView));
        await(() -> UserInfo.getInstance().getCash() > 0.015); // the second report came back
    }

    @Test
    public void offlineARoundIsCountedButNotReported() throws Exception {
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the device offline.
        shadowOf(network).setActiveNetworkInfo(null);
        run(5100);
        assertEquals("1/3", text(round.roundCountView));
        // After an offline round, no new ring starts.
        assertFalse(round.progressView.current.isRunning());
        shadowOf(network).setActiveNetworkInfo(online);
        boolean[] answered = {false};
        // Fetches the user from the server to see what the server counted.
        UserInfo.getInstance().updateUserInfo(success -> answered[0] = true);
        await(() -> answered[0]);
        assertEquals(0, UserInfo.roundCount); // the server counted nothing
    }

    @Test
    public void theThirdRoundEndsInTheClaimStateAndARefreshClampsAFullCount() throws Exception {
        // Two reported rounds, then a third ring to the end.
        rounds(2);
        run(5100);
        for (int count : new int[] {3, 5}) {
            if (count == 5) {
                // A count of 5 in a fresh view is clamped to 3 and shows the same claim state as
                // the count of 3 just reached.
                reshow(5);
            }
            assertEquals(3, UserInfo.roundCount);
            assertEquals("3/3", text(round.roundCountView));
            assertEquals(View.VISIBLE, round.lottieView.getVisibility());
            // The claim animation loops without end, and the ring stays full at 100.
            assertEquals(ValueAnimator.INFINITE, repeats(round.lottieView));
            assertEquals(100, round.progressView.getProgress());
        }
        await(() -> UserInfo.getInstance().getCash() > 0.025); // the third report came back
        // Even after the third report, the count is still 3.
        assertEquals(3, UserInfo.roundCount);
    }

    @Test
    public void aClaimPaysAndStartsOver() throws Exception {
        // Runs once for the plain cash button and once for the video button, each after three
        // fresh rounds.
        for (int id : new int[] {R.id.tv_only_cash, R.id.btn_video}) {
            rounds(3);
            // A new view, as after a pause: its 1 s repeat rule reads the wall clock, which these
            // fake seconds do not move.
            reshow(3);
            tap(round);
            await(() -> DialogHelper.roundEndDialog != null && DialogHelper.roundEndDialog.isShowing());
            long gold = UserInfo.getInstance().getGold();
            double cash = UserInfo.getInstance().getCash();
            View claim = DialogHelper.roundEndDialog.findViewById(id);
            run(600);
            if (id == R.id.tv_only_cash) {
                claim.performClick(); // forced video: ad_video_flag is set
            } else {
                // The video button reacts to touches, and the extra 100 ms lets its posted action
                // run.
                tap(claim);
                run(100);
            }
            // The count returning to 0 marks the end of the claim.
            await(() -> UserInfo.roundCount == 0);
            // Each path pays 500 gold and 0.15 cash.
            assertEquals(gold + 500, UserInfo.getInstance().getGold());
            assertEquals(cash + 0.15, UserInfo.getInstance().getCash(), 1e-9); // the video cash
            assertEquals("0/3", text(round.roundCountView));
            assertEquals(View.GONE, round.lottieView.getVisibility());
            assertTrue(round.progressView.current.isRunning());
            // The gold toast's text is "+500 " with a trailing space.
            assertEquals("+500 ", text(ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_gold)));
        }
    }

    @Test
    public void aRefusedRepeatedOfflineOrFailedClaimAndARefusedRound() throws Exception {
        reshow(3);
        tap(round); // the server counted no rounds: -103
        await(() -> round.progressView.getProgress() == 0);
        assertEquals("0/3", text(round.roundCountView));
        assertNull(round.progressView.current); // zeroed, no new ring
        UserInfo.roundCount = 3;
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // 600 ms on the clock between taps, as in the other claim tests.
        run(600);
        tap(round); // offline: nothing (online, this would reset: see below)
        assertNull(round.progressView.current);
        shadowOf(network).setActiveNetworkInfo(online);
        run(600);
        tap(round); // within 1 s (wall clock) of the last request: reset
        assertEquals("0/3", text(round.roundCountView));
        assertEquals(View.GONE, round.lottieView.getVisibility());
        assertTrue(round.progressView.current.isRunning());
        run(1000);
        round.getNoReward(); // the round-end dialog's failure path
        await(() -> round.progressView.getProgress() == 0);
        assertTrue(round.progressView.current.isRunning());
        LocalServer.answer = "{\"code\":-101}".getBytes();
        // From here on, requests go to LocalServer, which answers -101 to every one of them.
        System.setProperty("appbox.server", LocalServer.start());
        run(5100);
        await(() -> round.progressView.getProgress() == 0);
        // The refused round still counts to 1/3, but the ring is zeroed.
        assertEquals("1/3", text(round.roundCountView));
        LocalServer.stop();
    }

    @Test
    public void aTapAsksToFinishThreeRoundsOrToLogIn() throws Exception {
        tap(round);
        // The toast asking the user to finish three rounds, shown when fewer than three are done.
        assertEquals("转满3圈领取大额红包哦~", ShadowToast.getTextOfLatestToast());
        StandIn.start(); // a new server: logged out
        UserInfo.getInstance().updateUserInfo(null);
        // Waits until the new server's logged-out state has been loaded.
        await(() -> !UserInfo.getInstance().isLoggedIn());
        reshow(3);
        run(600);
        tap(round);
        // Asserted before the dialog is drawn: its links are coloured with Color.parseColor("").
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ib_wx_login_btn) != null);
    }

    @Test
    public void aDragStaysOnScreenAndSnapsToTheNearerEdge() throws Exception {
        RelativeLayout layout = new RelativeLayout(activity);
        RoundView view = new RoundView(activity, null);
        layout.addView(view);
        // Measured with unspecified sizes and laid out at the origin, so the margins below come
        // only from the view's own rules.
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.restorePosition(); // none saved: 2/3 of 470 px less 60 dp
        assertEquals(252, view.getTopMargin());
        PrefsHelper.putInt("file_user_data", "key_round_top", 100);
        view.restorePosition();
        // A saved key_round_top takes the place of the default position.
        assertEquals(100, view.getTopMargin());
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 100, 600);
        // Moving from x 10 to x 100 shifts the left margin by 90. The downward move is clamped so
        // the bottom edge stays at the 470 px screen height.
        assertEquals(90, view.getLeftMargin());
        assertEquals(470 - view.getMeasuredHeight(), view.getTopMargin());
        touch(view, MotionEvent.ACTION_UP, 100, 600);
        // Released nearer the left edge, the view snaps to margin 0.
        assertEquals(0, view.getLeftMargin());
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 250, 100);
        // Released at x 250, nearer the right edge, it snaps so that its right side meets the 320
        // px screen width.
        assertEquals(320 - view.getWidth(), view.getLeftMargin());
        assertEquals(90, view.getTopMargin());
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 100, 100);
        // This drag ends the same way; the next tap then tests a view that no longer moves.
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        view.setTouchMove(false); // as the floating window has it: a tap still claims
        // The preceding touches may have set the click guard, so it is reset before the tap.
        field(ClickGuard.class, "lastClickTime").set(null, -1L);
        // Cleared, so the assertion reads the toast from this tap.
        ShadowToast.reset();
        tap(view);
        assertEquals("转满3圈领取大额红包哦~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGoldBoxOpensItsDialogAndItsClaimPaysAndTheDaysLastClaimEndsTheCycle() throws Exception {
        round.progressView.pauseProgress(); // no round report refreshes the user's counts meanwhile
        for (int i = 1; i < 5; i++) { // the day's other gold-box claims (data.json gives 5): this test's is the last
            // Each POST claims one of the day's gold box rewards directly from the server.
            HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("appbox.server")
                    + "/game/public_reward").openConnection();
            http.setDoOutput(true);
            http.getOutputStream().write("business_data={\"type\":\"main_ss\"}".getBytes(StandardCharsets.UTF_8));
            http.getInputStream().close();
        }
        boolean[] updated = {false};
        // Reloads the user, so the app sees the claims made above.
        UserInfo.getInstance().updateUserInfo(success -> updated[0] = true);
        await(() -> updated[0]);
        View box = goldBox();
        run(7800); // HomeActivity's cool-down of 8 s ends with event 15
        assertEquals(View.VISIBLE, box.getVisibility());
        long shown = HomeActivity.millisTime; // 6 s window, less what has passed
        box.performClick();
        run(20);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the window's remaining whole seconds, less one. If shown were 5800, it
        // would show TimeFormatter.format(4).
        assertEquals(TimeFormatter.format((shown - 1000) / 1000), text(dialog.findViewById(R.id.tv_time)));
        long gold = UserInfo.getInstance().getGold();
        int videos = UserInfo.getInstance().getGoldVideoCount();
        // Registered only now, so posted holds only the events of the claim that follows.
        EventBus.getDefault().register(this);
        tap(dialog.findViewById(R.id.tv_btn));
        // Lets the button's posted action run after the touch.
        run(100);
        // The claim pays 800 gold and uses one gold box video.
        await(() -> UserInfo.getInstance().getGold() == gold + 800);
        assertEquals(videos - 1, UserInfo.getInstance().getGoldVideoCount());
        // The claim posts events 17 and 20.
        assertTrue(posted.containsAll(Arrays.asList(17, 20)));
        run(500);
        // The box hides within 500 ms of the claim.
        assertEquals(View.GONE, box.getVisibility());
        run(10000); // past the window's end (16): no new cool-down (19) or window (15)
        assertTrue(posted.contains(16) && !posted.contains(19) && !posted.contains(15));
    }

    @Test
    public void busEventsShowOrHideTheGoldBoxOrRefreshTheRoundView() {
        View box = goldBox();
        // Event 14 shows the gold box immediately.
        EventBus.getDefault().post(new MessageEvent(14));
        assertEquals(View.VISIBLE, box.getVisibility());
        UserInfo.roundCount = 3;
        EventBus.getDefault().post(new MessageEvent(16));
        run(490);
        // Event 16 hides it only after a delay of 490 to 510 ms.
        assertEquals(View.VISIBLE, box.getVisibility());
        run(20);
        assertEquals(View.GONE, box.getVisibility());
        // A roundCount set directly does not change the view until a refresh event arrives.
        assertEquals("0/3", text(round.roundCountView));
        EventBus.getDefault().post(new MessageEvent(21));
        // Event 21 redraws the count from roundCount.
        assertEquals("3/3", text(round.roundCountView));
        windows.dismissWindow();
        UserInfo.roundCount = 0;
        windows.show(activity, true); // no gold box
        round = round();
        UserInfo.roundCount = 3;
        // Event 20 also refreshes the round view, even without a gold box.
        EventBus.getDefault().post(new MessageEvent(20));
        assertEquals("3/3", text(round.roundCountView));
    }

    @Test
    public void theRingPausesStoringTheTimeLeftAndContinuesFromIt() {
        CircularProgressView ring = new CircularProgressView(activity);
        // A 4000 ms ring, started from 0.
        ring.animateProgress(4000, true);
        run(1000);
        ring.pauseProgress();
        long left = UserInfo.getInstance().getRoundDuration();
        int progress = ring.getProgress();
        // After 1000 ms, pausing stores the roughly 3000 ms left in UserInfo, to within 50 ms.
        assertEquals(3000, left, 50);
        run(1000);
        // While paused, progress stays where it stopped.
        assertEquals(progress, ring.getProgress());
        ring.resumeProgress();
        // Resumed, the ring needs the stored time left: 100 ms short of it, the ring is still
        // below 100, and 100 ms past it, the ring is full.
        run(left - 100);
        assertTrue(ring.getProgress() < 100);
        run(200);
        assertEquals(100, ring.getProgress());
        // Set by hand to 40, to show which start each animateProgress flag uses.
        ring.setProgress(40);
        ring.animateProgress(1000, false); // from the current progress
        assertEquals(40, ring.getProgress());
        ring.animateProgress(1000, true);
        // With true, the animation restarts from 0.
        assertEquals(0, ring.getProgress());
    }
}
