/*
 * Tests TaskFragment as HomeActivity shows it, against StandIn's server, whose log at
 * target/standin.log records each request with its data. NAME_ASCENDING order carries server state
 * between tests. The a tests read the initial list, the b tests claim t1, t2 and c1, c2 claims t3
 * and expects the list to be empty, and the d tests cover row binding, click guarding and request
 * encoding. open() builds a fresh activity for every test, waits for the card data and registers
 * on the bus, and close() undoes both. The helpers look up fragment views, lay out the list before
 * clicking a row, compare backgrounds and slice the log from a byte offset.
 */
package com.drameria.kan.home.task;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appbox.baseutils.AesUtils;
import com.drameria.kan.home.HomeActivity;
import com.drameria.kan.home.task.card.adapter.CardInAdapter;
import com.drameria.kan.home.task.entity.TaskEntity;
import com.google.gson.Gson;
import com.liquid.box.R;
import com.liquid.box.StandIn;
import com.liquid.box.message.LottieRedMessageEvent;
import com.liquid.box.message.MessageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.config.ClickGuard;
import app.config.DialogHelper;
import app.config.EventBusHelper;
import app.config.LocalServer;
import app.config.PrefsHelper;
import app.config.RemoteConfig;
import app.config.UserInfo;

/** The task tab as HomeActivity shows it, against one server: tests run in name order, the claims after the reads. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TaskFragmentTest {
    private ActivityController<HomeActivity> controller;
    private TaskFragment fragment;
    /**
     * JUnit creates a new instance for each test, so this list only holds the rewards from the
     * current test, in the order they arrived.
     */
    private final List<LottieRedMessageEvent> events = new ArrayList<>();

    @ClassRule
    public static final ExternalResource SERVER = StandIn.server();

    @Before
    public void open() throws Exception {
        PrefsHelper.putBoolean("file_user_data", "is_first_enter", false);
        ClickGuard.isFastClick(1); // the guard keeps its last click across tests
        // showRoundEndDialog needs HomeActivity focused; the float window comes 300 ms after the start.
        controller = Robolectric.buildActivity(HomeActivity.class).setup().windowFocusChanged(true);
        // 400 ms covers the floating window that is added 300 ms after start.
        idle(400);
        controller.get().bottomNavigationView.select(2);
        idle(0);
        fragment = (TaskFragment) controller.get().getFragmentManager().findFragmentById(R.id.tab_container);
        // card_days_tv is filled from the server answer, so non-empty text shows that the load has
        // finished.
        StandIn.await(() -> text(R.id.card_days_tv).length() > 0);
        // EventBus requires the @Subscribe method below; close() unregisters so that an old test
        // instance gets no later events.
        EventBusHelper.getInstance().register(this);
    }

    @After
    public void close() {
        EventBusHelper.getInstance().unregister(this);
        controller.pause().stop().destroy();
    }

    @Subscribe
    public void onReward(LottieRedMessageEvent event) {
        events.add(event);
    }

    private static final Path LOG = Paths.get("target/standin.log");

    /** What the server stand-in logged (each request with its decoded business data) since the given size. */
    private static String posted(long from) throws Exception {
        // ISO_8859_1 maps each byte to one char, so the byte offset from Files.size lines up
        // exactly with the string index.
        return new String(Files.readAllBytes(LOG), ISO_8859_1).substring((int) from);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private RecyclerView list() {
        return (RecyclerView) view(R.id.recycler_task);
    }

    private void clickRow(int i) {
        // idle(0) runs the pending layout; without it findViewHolderForAdapterPosition can return
        // null for a row that is not yet laid out.
        idle(0);
        list().findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    private boolean bg(int drawable) {
        // getDrawable returns a new instance each time, but drawables from the same resource share
        // a constant state, so comparing states identifies which resource is set.
        return view(R.id.get_ignort_img).getBackground().getConstantState()
                == fragment.getActivity().getDrawable(drawable).getConstantState();
    }

    private static String centerToast() {
        // The centered toast uses a custom view, so its text is read from tv_desc.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_desc)).getText().toString();
    }

    @Test
    public void a1LoadsTheList() {
        // These counts come from the server's starting data: three daily tasks, five video tries
        // left with no progress, and one card day.
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("看视频领红包", ((TextView) list().getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("今日剩余5次", text(R.id.today_count_down));
        ProgressBar progress = (ProgressBar) view(R.id.task_progress);
        assertTrue(progress.getMax() == 5 && progress.getProgress() == 0);
        assertEquals("3", text(R.id.daily_red_point_red));
        assertEquals("1", text(R.id.card_red_point_red));
        assertEquals("已打卡1天", text(R.id.card_days_tv));
        assertEquals("翻倍领取 0/2 次", text(R.id.card_tv_tips));
    }

    @Test
    public void a5RuleButtonOpensTheRuleDialog() {
        // The rule button belongs to the card tab, so the tab is switched first.
        view(R.id.layout_card).performClick();
        view(R.id.iv_rule).performClick();
        assertEquals(fragment.getString(R.string.clock_in_rule),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_rule)).getText().toString());
    }

    @Test
    public void a6ShowsNetEmptyOfflineAndOnFailure() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) fragment.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the reload that MessageEvent(17) triggers shows layout_net_empty
        // immediately, and the retry button only shows a toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        EventBusHelper.getInstance().post(new MessageEvent(17));
        assertEquals(View.VISIBLE, view(R.id.layout_net_empty).getVisibility());
        view(R.id.login_again_btn).performClick();
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(online);
        view(R.id.login_again_btn).performClick();
        // Once the network is back, the retry reloads, and the empty view hides when the answer
        // arrives.
        StandIn.await(() -> view(R.id.layout_net_empty).getVisibility() == View.GONE);

        String server = System.getProperty("appbox.server");
        // Nothing normally listens on loopback port 1, so the reload fails; finally restores the
        // server address for the later tests.
        System.setProperty("appbox.server", "http://127.0.0.1:1");
        try {
            EventBusHelper.getInstance().post(new MessageEvent(17));
            StandIn.await(() -> view(R.id.layout_net_empty).getVisibility() == View.VISIBLE);
        } finally {
            System.setProperty("appbox.server", server);
        }
    }

    @Test
    public void a7GoldBoxFollowsTheBus() throws Exception {
        // Event 19 carries the countdown text "00:05" with 5000 ms; it shows the countdown and the
        // cool_btn background.
        EventBusHelper.getInstance().post(new MessageEvent(19, "00:05", 5000));
        assertEquals("00:05", text(R.id.countdown_tv));
        assertTrue(view(R.id.countdown_tv_rl).isShown() && bg(R.drawable.cool_btn));
        // Event 15 hides the countdown and makes the box claimable, and a click on it opens the
        // reward dialog.
        EventBusHelper.getInstance().post(new MessageEvent(15));
        assertTrue(!view(R.id.countdown_tv_rl).isShown() && bg(R.drawable.get_ignort_img));
        view(R.id.get_ignort_img).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn) != null);
        ShadowDialog.getLatestDialog().dismiss();

        EventBusHelper.getInstance().post(new MessageEvent(16));
        assertTrue(view(R.id.countdown_tv_rl).isShown() && bg(R.drawable.cool_btn));
        // Gson leaves every field of the empty SsInfoBean at its default, so the next event 16
        // takes the out-for-today branch with tommor_continue_btn and a toast on click.
        fragment.ssInfo = new Gson().fromJson("{}", TaskEntity.DataBean.DailyDataBean.SsInfoBean.class);
        EventBusHelper.getInstance().post(new MessageEvent(16));
        assertTrue(!view(R.id.countdown_tv_rl).isShown() && bg(R.drawable.tommor_continue_btn));
        view(R.id.get_ignort_img).performClick();
        assertEquals("今日次数用完啦，明天在来哦~", centerToast());

        // A reload replaces ssInfo from the server and brings the claimable background back.
        EventBusHelper.getInstance().post(new MessageEvent(17));
        StandIn.await(() -> bg(R.drawable.get_ignort_img));
    }

    @Test
    public void b3ClaimsDailyTasks() throws Exception {
        DialogHelper.roundEndDialog = null; // one left showing by another test would block this one
        // The log size before the claim makes posted(start) hold only this claim's requests.
        long start = Files.size(LOG);
        clickRow(0);
        // tv_only_cash claims without a video, so the body must carry is_video false.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_only_cash).performClick();
        StandIn.await(() -> list().getAdapter().getItemCount() == 2);
        assertTrue(posted(start).contains("\"is_video\":false"));
        assertEquals(1, events.get(0).type);
        assertEquals(0.02, events.get(0).cash, 0); // t1's reward
        double cash = UserInfo.getInstance().getCash();

        start = Files.size(LOG);
        // 600 ms of looper time lets the next click pass ClickGuard, as d2 shows.
        idle(600);
        clickRow(0);
        View video = ShadowDialog.getLatestDialog().findViewById(R.id.btn_video);
        idle(600);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A real DOWN/UP pair at (1,1) inside the button goes through its touch handling,
            // stamped with the current uptime.
            video.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
        }
        idle(200);
        StandIn.await(() -> list().getAdapter().getItemCount() == 1);
        String log = posted(start);
        // The log is the failure message, so a failing check prints what was actually sent.
        assertTrue(log, log.contains("\"is_video\":true") && log.contains("\"cpm\":\"reward_video_1\"")
                && log.contains("\"ad_id\":\"standin_slot\"") && log.contains("\"ad_source\":\"standin\""));
        assertEquals(0.09, events.get(1).cash, 0); // t2's video reward: the toast shows it and the balance grows by it
        // The toast shows the cash times 10000 here: 0.09 gives +900, and in b4, 0.3 gives +3000.
        assertEquals("+900 ", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_cash2))
                .getText().toString());
        assertEquals(cash + 0.09, UserInfo.getInstance().getCash(), 1e-9);

        // t1 was already claimed above, so the server refuses it and its message reaches a toast.
        fragment.requestPublicReward(false, "", "", "", false, false, "t1", false);
        StandIn.await(() -> "no such task".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void b4ClaimsClockInCards() throws Exception {
        long start = Files.size(LOG);
        view(R.id.layout_card).performClick();
        clickRow(1);
        // Row 1 is a card whose day count is not reached, so it only shows a toast and sends
        // nothing.
        assertEquals("打卡天数不足 快去打卡吧~", centerToast());
        idle(600);
        double before = UserInfo.getInstance().getCash();
        clickRow(0);
        StandIn.await(() -> list().getAdapter().getItemCount() == 2);
        // The log must show c1 claimed and no request naming c3.
        assertTrue(posted(start).contains("{\"clock_in_id\":\"c1\"}") && !posted(start).contains("c3"));
        // A lower bound is used, since the claim must add at least 0.3.
        assertTrue(UserInfo.getInstance().getCash() >= before + 0.3 - 1e-9);
        assertEquals("+3000", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_cash)).getText().toString());
    }

    @Test
    public void c2SwitchesTabsAndShowsAllDone() throws Exception {
        view(R.id.layout_card).performClick();
        // Switching tabs swaps the adapter and the header: the card tab shows card_rl, and the
        // daily tab shows the gold box row.
        assertTrue(list().getAdapter() instanceof CardInAdapter && view(R.id.card_rl).isShown() && !view(R.id.daily_first_item).isShown());
        view(R.id.layout_daily).performClick();
        assertTrue(list().getAdapter() instanceof DailyTaskAdapter && !view(R.id.card_rl).isShown() && view(R.id.daily_first_item).isShown());

        // With t1 and t2 claimed in b3, claiming t3 empties the daily list, so the list and both
        // red points go away.
        fragment.requestPublicReward(true, "", "", "", false, false, "t3", false);
        StandIn.await(() -> view(R.id.no_task_rl).isShown());
        assertEquals("今日任务已完成,\n明天继续加油哦！", text(R.id.no_task_tv));
        assertEquals(View.GONE, list().getVisibility());
        assertEquals(View.GONE, view(R.id.daily_red_point_red).getVisibility());
        assertEquals(View.GONE, view(R.id.card_red_point_red).getVisibility());
        assertEquals("已打卡2天", text(R.id.card_days_tv));
        assertEquals("已打卡，明天继续哦～", text(R.id.card_tv_tips));
    }

    @Test
    public void d1CardRowsCapTheBarAndResetRecycledRows() {
        // With frames on the looper clock, idle(100) really advances the guide's pulse animation.
        ShadowChoreographer.setPaused(true); // frames follow the clock, so the guide's pulse runs
        // Two cards need 7 and 10 days and the user has 9, so one row is reached and one is not.
        CardInAdapter adapter = new CardInAdapter(null, Arrays.asList(new Gson().fromJson(
                "[{term:{clock_in_count:7}},{term:{clock_in_count:10}}]",
                TaskEntity.DataBean.ClockDataBean.ClockInListBean[].class)), 9);
        CardInAdapter.ViewHolder row = adapter.onCreateViewHolder(list(), 0);
        adapter.onBindViewHolder(row, 0);
        // A reached card caps the bar at its need of 7 while the text shows 9/7, and it shows the
        // animation and guide instead of the icon.
        assertEquals(7, row.progressBar.getProgress());
        assertEquals("9/7", row.progressText.getText().toString());
        assertTrue(row.iconView.getVisibility() == View.GONE && row.animationView.getVisibility() == View.VISIBLE
                && row.guideView.getVisibility() == View.VISIBLE);
        idle(100);
        // Rebinding the same holder to the other card acts like recycling; the guide's scale must
        // then hold still over another 100 ms.
        adapter.onBindViewHolder(row, 1);
        float scale = row.guideView.getScaleX();
        idle(100);
        assertEquals(scale, row.guideView.getScaleX(), 0); // the pulse stopped with the guide
        assertEquals(9, row.progressBar.getProgress());
        assertEquals("9/10", row.progressText.getText().toString());
        assertTrue(row.iconView.getVisibility() == View.VISIBLE && row.animationView.getVisibility() == View.GONE
                && row.guideView.getVisibility() == View.GONE);
    }

    @Test
    public void d2FastClicksAreIgnored() {
        view(R.id.layout_card).performClick();
        clickRow(0);
        // Within the guard window, the second row click and the rule click are both dropped,
        // leaving one toast and no dialog.
        clickRow(0);
        view(R.id.iv_rule).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        idle(600);
        // After 600 ms, a click passes again and adds a second toast.
        clickRow(0);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    private static final String REWARD = "/game/public_reward business_data=";

    @Test
    public void d3BusinessDataIsEncryptedOrPlain() throws Exception {
        String server = System.getProperty("appbox.server");
        // LocalServer answers "{}" to every request, and clearing its list makes the counts below
        // start from zero.
        LocalServer.answer = "{}".getBytes();
        LocalServer.requests.clear();
        System.setProperty("appbox.server", LocalServer.start());
        List<String> bodies = new ArrayList<>();
        try {
            for (boolean encrypt : new boolean[] {false, true}) {
                RemoteConfig.encryptEnabled = encrypt;
                fragment.requestPublicReward(false, "", "", "", false, false, "t1", false);
                // The counts are cumulative: one reward request after the plain round and two
                // after the encrypted one.
                StandIn.await(() -> LocalServer.requests.stream().filter(r -> r.startsWith(REWARD)).count() == (encrypt ? 2 : 1));
            }
        } finally {
            System.setProperty("appbox.server", server);
            LocalServer.stop();
        }
        LocalServer.requests.stream().filter(r -> r.startsWith(REWARD))
                .forEach(r -> bodies.add(URLDecoder.decode(r.substring(REWARD.length()), UTF_8)));
        assertTrue(bodies.get(0), bodies.get(0).startsWith("{") && bodies.get(0).contains("\"id\":\"t1\""));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AesUtils.KEY.getBytes(UTF_8), "AES"));
        // Decrypting the Base64 of the second body with AesUtils.KEY must give exactly the first
        // plain body, so both rounds send the same JSON.
        assertEquals(bodies.get(0), new String(cipher.doFinal(Base64.getDecoder().decode(bodies.get(1))), UTF_8));
    }
}
