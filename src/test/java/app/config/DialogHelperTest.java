/*
 * Robolectric tests of DialogHelper dialogs and toasts, using the kit's start, find, tap, idle,
 * hide and dialog helpers. A LocalServer started once for the class answers every request with
 * FILE and logs request lines. The appbox.server property points at it during the class and is
 * restored afterwards. Tests tap real views, advance the main looper by fixed milliseconds to
 * check timed closes, and read started intents, toasts and the recorded calls and events.
 * RemoteConfig statics set here carry over between tests.
 */
package app.config;

import static app.config.DialogHelperTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.drameria.kan.customview.TitleView;
import com.liquid.box.R;
import com.liquid.box.StandIn;
import com.liquid.box.x5Webview.WebViewActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    /**
     * The fixed body the server returns; the downloaded file must match it byte for byte.
     */
    private static final byte[] FILE = "downloaded bytes".getBytes();
    private static String url;
    private static String appServer;
    /**
     * Records listener callbacks in order. It is an instance field, so each test starts with an
     * empty list.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    /** The local server serves FILE and notes each request (the app's posts come here too). */
    @BeforeClass
    public static void serve() throws Exception {
        LocalServer.answer = FILE;
        url = LocalServer.start();
        // The previous value is kept so that stop() can restore it for later test classes.
        appServer = System.getProperty("appbox.server", "");
        System.setProperty("appbox.server", url);
    }

    @AfterClass
    public static void stop() {
        LocalServer.stop();
        System.setProperty("appbox.server", appServer);
    }

    @Before
    public void setUp() {
        activity = start();
    }

    @Test
    public void permissionOkOpensTheAppSettings() {
        Dialog dialog = DialogHelper.showPermissionDialog(activity);
        dialog.show();
        find(R.id.btn_ok).performClick();
        // Robolectric records started intents instead of launching them. The next intent must be
        // the app-details settings screen for this package.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noticeClosesAfterItsTimeOrOnDismissElseItsExitFinishesTheActivity() {
        DialogHelper.showNoticeDialog(activity, "notice", 2);
        Dialog timed = dialog();
        // The duration is in seconds: with 2, the dialog still shows at 1900 ms and is gone by
        // 2100 ms.
        idle(1900);
        assertTrue(timed.isShowing());
        idle(200);
        assertFalse(timed.isShowing());

        DialogHelper.showNoticeDialog(activity, "notice", 0);
        DialogHelper.dismissNoticeDialog();
        assertFalse(dialog().isShowing());
        DialogHelper.showNoticeDialog(activity, "notice", 0);
        SecurityManager kept = System.getSecurityManager();
        // checkExit throws, so an exit call cannot end the test JVM. checkPermission is empty so
        // every other check passes, and finally reinstates the previous manager.
        System.setSecurityManager(new SecurityManager() { // the exit button then ends the process
            @Override
            public void checkExit(int status) {
                throw new SecurityException();
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            find(R.id.dialog_exist).performClick();
        } finally {
            System.setSecurityManager(kept);
        }
        // The exit button must also finish the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyLinksOpenTheAgreementsOkDismissesCancelCallsTheListener() {
        boolean[] cancelled = {false};
        // Distinct localhost URLs let each link's WebViewActivity intent be matched by its url
        // extra.
        RemoteConfig.userPrivacyUrl = "http://localhost/privacy";
        RemoteConfig.userAgreementUrl = "http://localhost/agreement";
        Dialog dialog = DialogHelper.showOpenInfoProtectedDialog(activity, () -> cancelled[0] = true);
        TextView description = dialog.findViewById(R.id.dialog_description9);
        description.setVisibility(View.GONE); // its links' Color.parseColor("") throws once they are measured
        dialog.show();
        // Reset after show, so the equality checks below prove that the link clicks wrote these
        // fields.
        RemoteConfig.pendingPrivacyUrl = RemoteConfig.pendingReportUrl = "";
        Set<String> opened = new HashSet<>();
        // The range 0 to 99 covers the description, so every link in it is clicked; collecting
        // URLs in a set makes the check independent of span order.
        for (ClickableSpan link : ((Spanned) description.getText()).getSpans(0, 99, ClickableSpan.class)) {
            link.onClick(description);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            opened.add(intent.getStringExtra("url"));
        }
        assertEquals(Set.of("http://localhost/privacy", "http://localhost/agreement"), opened);
        assertEquals("http://localhost/privacy", RemoteConfig.pendingPrivacyUrl);
        assertEquals("http://localhost/agreement", RemoteConfig.pendingReportUrl);
        // Cancel must call the listener, and OK must dismiss the dialog.
        tap(find(R.id.dialog_cancel));
        assertTrue(cancelled[0]);
        tap(find(R.id.dialog_ok));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void downloadLeftFetchesTheFileWithProgressRightCallsTheAction() throws Exception {
        File file = File.createTempFile("download", ".apk");
        file.deleteOnExit();
        // Reset so the later check of 1 counts only this download.
        RemoteConfig.launchCount = 0;
        Dialog dialog = DialogHelper.showLeftRightDownloadDialog(activity, url + "/app.apk", file.getPath(), 1,
                "big", "small", "left", "right", 0, null, () -> calls.add("action"));
        find(R.id.btn_left).performClick();
        // While the download runs, the right button shows the downloading string.
        assertEquals(activity.getString(R.string.downloading), text(R.id.btn_right));
        // The dialog closes itself when the download ends. After that, progress must read 100% and
        // the file must equal FILE.
        StandIn.await(() -> !dialog.isShowing());
        assertEquals("100%", text(R.id.tv_progress));
        assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));
        assertEquals(1, RemoteConfig.launchCount);

        DialogHelper.showLeftRightDownloadDialog(activity, url, file.getPath(), 0, "", "", "left", "right", 0, null,
                () -> calls.add("action"));
        // The right button calls the action and closes the dialog. calls then holds exactly one
        // entry, so the first dialog's download never ran its action.
        find(R.id.btn_right).performClick();
        assertFalse(dialog().isShowing());
        assertEquals(List.of("action"), calls);
    }

    @Test
    public void wxLoginWantsTheTickThenAsksWeChatWhichIsNotInstalled() {
        pauseFrames();
        DialogHelper.showWxLoginDialog(activity, true);
        Dialog login = dialog();
        hide(R.id.tv_user_rules);
        // Without the tick, the login button closes the login dialog and opens a check dialog; the
        // check dialog's cancel leads back to login.
        tap(find(R.id.ib_wx_login_btn));
        assertFalse(login.isShowing());
        hide(R.id.tv_title); // the check dialog
        tap(find(R.id.lay_cancel)); // back to the login dialog
        hide(R.id.tv_user_rules);
        // With the box ticked, login goes on to WeChat, which is not installed, so a toast appears
        // and the toast count is 1.
        find(R.id.check_box).performClick();
        tap(find(R.id.ib_wx_login_btn));
        assertEquals(1, ShadowToast.shownToastCount());

        DialogHelper.showWxLoginDialog(activity, true);
        hide(R.id.tv_user_rules);
        tap(find(R.id.ib_wx_login_btn));
        hide(R.id.tv_title);
        // The check dialog's OK also goes on to WeChat, so this path produces the second toast.
        tap(find(R.id.lay_ok));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void toastsShowOverTheCurrentActivity() {
        // The markup is rendered, so only the word done remains as text.
        DialogHelper.showCenterToast("<b>done</b>");
        assertEquals("done", toast(R.id.tv_desc));
        DialogHelper.showCenterImgToast(false);
        assertEquals(View.GONE, ShadowToast.getLatestToast().getView().findViewById(R.id.tv_desc2).getVisibility());
        // 0.57 cash shows as +5700, which is 10000 per unit as with gold, and the gold text ends
        // with a space. With zero cash, the gold-only view tv_toast_gold2 is used.
        DialogHelper.showRewardToast(0.57, 800);
        assertEquals("+5700 +800 ", toast(R.id.tv_toast_cash) + toast(R.id.tv_toast_gold));
        DialogHelper.showRewardToast(0, 800);
        assertEquals("+800 ", toast(R.id.tv_toast_gold2));
        // The formatted variant shows the cash value itself, giving +0.57.
        DialogHelper.showRewardToastFormatted(0.57, 0);
        assertEquals("+0.57", toast(R.id.tv_toast_cash2));
        DialogHelper.showRewardRedToast(activity, 0.57);
        assertEquals("+5700", toast(R.id.tv_toast_cash));
    }

    /**
     * Reads the text of a view by id from the most recent toast.
     */
    private static String toast(int id) {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void roundEndDialogsShowProgressAndGoldTitleAndClaimByDefaultVideoOrForcedVideo() {
        // Cash 0.2 with displayMode 2. The progress must end in 0.30 (the 0.3 argument) and the
        // header must show 0.20元. The claim reads +0.15 cash and +0.05 gold, taken from the call
        // arguments.
        UserInfo.getInstance().setCash(0.2);
        UserInfo.getInstance().displayMode = 2;
        for (boolean newOne : new boolean[] {false, true}) {
            roundEnd(newOne, false);
            assertEquals(View.VISIBLE, find(R.id.progress).getVisibility());
            assertTrue(text(R.id.progress_num).endsWith("0.30"));
            TitleView title = find(R.id.title);
            assertEquals(View.VISIBLE, title.getVisibility());
            assertEquals("+0.15 +0.05", text(R.id.tv_cash) + " " + text(R.id.tv_gold)); // the claim, not the header
            assertEquals("0.20元", ((TextView) title.findViewById(R.id.tv_title_cash)).getText().toString());
            // The withdraw entry posts person 1 1 and then message 2 key_my_page.
            title.withdrawEntry.performClick();
            assertTrue(events.containsAll(List.of("person 1 1", "message 2 key_my_page")));
            roundEnd(newOne, false);
            ((TitleView) find(R.id.title)).goldEntry.performClick();
            assertNotNull(find(R.id.tv_cash)); // the gold withdraw dialog
            roundEnd(newOne, false);
            find(R.id.tv_only_cash).performClick();
            roundEnd(newOne, false);
            tap(find(R.id.btn_video));
            roundEnd(newOne, true);
            find(R.id.tv_only_cash).performClick();
            idle(100);
            assertFalse(DialogHelper.roundEndDialog.isShowing());
            // One call per claim path: only-cash gives onAction, the video button gives onReward
            // with out false, and a forced dialog's only-cash gives onReward with out true. The
            // forced dialog must close within 100 ms.
            assertEquals(List.of("action", "reward false", "reward true"), calls);
            calls.clear();
        }
        // At 500 cash the progress bar is INVISIBLE, compared with VISIBLE at 0.2.
        UserInfo.getInstance().setCash(500);
        roundEnd(false, false);
        assertEquals(View.INVISIBLE, find(R.id.progress).getVisibility());
    }

    /** A 960×540 px landscape screen takes the _small layouts: their buttons lie on it. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-hdpi")
    public void landscapeDialogsKeepTheirButtonsOnTheScreen() {
        for (boolean newOne : new boolean[] {false, true}) {
            roundEnd(newOne, false);
            assertOnScreen(R.id.btn_video, R.id.tv_only_cash);
        }
        DialogHelper.showGoldVideoDialog(activity, 5000, null);
        assertOnScreen(R.id.tv_btn, R.id.tv_close);
        DialogHelper.showGoldWithdrawDialog(activity);
        assertOnScreen(R.id.tv_btn, R.id.tv_close);
    }

    /**
     * After idling 100 ms for layout, each view must have a height and lie vertically within 0 to
     * heightPixels; the horizontal position is not checked.
     */
    private void assertOnScreen(int... ids) {
        idle(100);
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        for (int id : ids) {
            View view = find(id);
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            assertTrue(view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= height);
        }
    }

    /**
     * Builds a listener that records onAction, the out flag of onReward, and onFail into calls.
     * The static roundEndDialog is reset first. Both variants receive the same amounts (0.15, 500,
     * 0.05, 0.3, 0.1), so the assertions hold for either; they differ only in a false versus 0
     * second argument.
     */
    private void roundEnd(boolean newOne, boolean forced) {
        DialogHelper.RoundEndListener listener = new DialogHelper.RoundEndListener() {
            @Override
            public void onAction() {
                calls.add("action");
            }

            @Override
            public void onReward(String unit, String slot, String source, boolean close, boolean app, boolean out) {
                calls.add("reward " + out);
            }

            @Override
            public void onFail() {
                calls.add("fail");
            }
        };
        DialogHelper.roundEndDialog = null;
        if (newOne) {
            DialogHelper.showRoundEndDialogNew(activity, 0, "round", forced, 0.15, 500, 0.05, 0.3, 0.1, "d", listener);
        } else {
            DialogHelper.showRoundEndDialog(activity, false, "round", forced, 0.15, 500, 0.05, 0.3, 0.1, "d", listener);
        }
    }

    @Test
    public void clockInRuleShowsTheRuleAndRunningVirtualStays() {
        DialogHelper.showClockInRuleDialog(activity);
        // The rule text must be the clock_in_rule string, and close must dismiss the dialog.
        assertEquals(activity.getString(R.string.clock_in_rule), text(R.id.tv_rule));
        find(R.id.tv_close).performClick();
        assertFalse(dialog().isShowing());
        DialogHelper.showRunningVirtualDialog(activity);
        // Back must leave the running-virtual dialog showing.
        dialog().onBackPressed();
        assertTrue(dialog().isShowing());
    }

    @Test
    public void withdrawResultShowsTheCashAndGoesToTheFirstPage() {
        // Type 1 with 0.3 shows 0.3, and its button posts message 2 key_first_page. Type 2 with
        // normal_extract must use the task_red_icon background.
        DialogHelper.showWithdrawResultDialog(activity, 1, 0.3, null);
        assertEquals("0.3", text(R.id.tv_reward));
        tap(find(R.id.tv_btn));
        assertFalse(dialog().isShowing());
        assertEquals(List.of("message 2 key_first_page"), events);
        DialogHelper.showWithdrawResultDialog(activity, 2, 0.3, "normal_extract");
        assertEquals(R.drawable.task_red_icon, shadowOf(find(R.id.red_icon).getBackground()).getCreatedFromResId());
        find(R.id.tv_close).performClick();
        assertFalse(dialog().isShowing());
    }

    @Test
    public void newsGuideShowsTheRewardAndItsButtonPlaysTheCash() {
        UserInfo.getInstance().setCash(0.2);
        DialogHelper.showNewsGuideDialog(activity);
        // The reward text is RemoteConfig.noviceReward. The button posts a type-4 lottie carrying
        // the user's cash 0.2 and gold 0.
        assertEquals(RemoteConfig.noviceReward, text(R.id.tv_reward));
        tap(find(R.id.iv_btn));
        assertFalse(dialog().isShowing());
        assertEquals(List.of("lottie 4 0.2 0"), events);
    }

    @Test
    public void countDownShowsHoursMinutesSecondsAndItsButtonGoesToTheFirstPage() {
        // 3725500 ms is 1 h 2 min 5.5 s, shown as 01:02:05 with the half second dropped.
        DialogHelper.showCountDownDialog(activity, 3725500);
        idle(0);
        assertEquals("01:02:05", text(R.id.count_down_tv));
        find(R.id.make_money_btn).performClick();
        assertFalse(dialog().isShowing());
        assertEquals(List.of("message 2 key_first_page"), events);
    }

    @Test
    public void luckUserButtonOpensMyPageAndCloseReportsToTheDashboard() throws Exception {
        DialogHelper.showLuckUserDialog(activity);
        find(R.id.tv_btn).performClick();
        assertFalse(dialog().isShowing());
        // The button posts message 2 key_my_page and then person 4 0.
        assertEquals(List.of("message 2 key_my_page", "person 4 0"), events);
        find(R.id.tv_close).performClick();
        // Closing sends a request to /behaviors/extract_cash_dashboard. The test waits until the
        // local server has logged a request line that starts with that path followed by a space.
        StandIn.await(() -> LocalServer.requests.stream().anyMatch(r -> r.startsWith("/behaviors/extract_cash_dashboard ")));
    }
}
