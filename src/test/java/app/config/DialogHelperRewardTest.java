/*
 * Robolectric tests of the gold-video, gold-withdraw and super-red dialogs, whose rewards come
 * back from the server run by the class rule. Before each test, updateUserInfo must answer, so the
 * user's gold, cash and claim counts match the server. Tests compare totals before and after, and
 * read the kit's events list, which records bus messages as strings in order.
 */
package app.config;

import static app.config.DialogHelperTestKit.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;

import com.drameria.kan.home.HomeActivity;
import com.liquid.box.R;
import com.liquid.box.StandIn;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;

/** The dialogs whose rewards come from the server (its stand-in). */
@RunWith(RobolectricTestRunner.class)
public class DialogHelperRewardTest {
    private Activity activity;
    private final UserInfo user = UserInfo.getInstance();

    @ClassRule
    public static final ExternalResource SERVER = StandIn.server();

    /** The current activity, and the user as the server has it. */
    @Before
    public void setUp() throws Exception {
        activity = start();
        // The one-element array lets the callback lambda set a flag, and await polls that flag
        // until the answer has arrived.
        boolean[] done = {false};
        user.updateUserInfo(success -> done[0] = true);
        StandIn.await(() -> done[0]);
    }

    @Test
    public void goldVideoClosesAfterItsTimeAndItsVideoAddsTheServersGold() throws Exception {
        DialogHelper.showGoldVideoDialog(activity, 1000, null);
        // Idling 1100 ms goes past the 1000 ms lifetime, so the dialog has closed on its own.
        idle(1100);
        assertFalse(dialog().isShowing());

        long gold = user.getGold();
        int count = user.getGoldVideoCount();
        boolean[] done = {false};
        DialogHelper.showGoldVideoDialog(activity, 65500, () -> done[0] = true);
        idle(0);
        // 65500 ms shows as 01:05: 65 whole seconds, with the half second dropped.
        assertEquals("01:05", text(R.id.tv_time));
        tap(find(R.id.tv_btn));
        StandIn.await(() -> done[0]);
        assertFalse(dialog().isShowing());
        // One claim earns 800 gold and uses one gold-video claim. The events are 17, then 20, then
        // a type-1 lottie with cash 0.0 and gold 800; code 20 is the one HomeActivity restarts its
        // gold-box cycle on.
        assertEquals(gold + 800, user.getGold());
        assertEquals(count - 1, user.getGoldVideoCount());
        assertEquals(List.of("message 17 null", "message 20 null", "lottie 1 0.0 800"), events);
    }

    @Test
    public void goldWithdrawShowsGoldAndCashLogsInWhenLoggedOutElseOpensMyPage() throws Exception {
        pauseFrames();
        user.setGold(25000);
        DialogHelper.showGoldWithdrawDialog(activity);
        // 25000 gold shows as 2.50 in both fields, which is 10000 gold per unit of cash.
        assertTrue(text(R.id.tv_gold).startsWith("+2.50"));
        assertTrue(text(R.id.tv_cash).contains("2.50"));
        idle(1000);
        tap(find(R.id.tv_btn));
        hide(R.id.tv_user_rules); // the login dialog
        assertTrue(dialog().isShowing());
        ShadowChoreographer.setPaused(false);
        idle(1000);

        // Once logged in, the same button closes the dialog and moves to my page instead of
        // opening the login dialog. The events are message 2 key_my_page, then two person
        // refreshes.
        user.login();
        StandIn.await(user::isLoggedIn);
        DialogHelper.showGoldWithdrawDialog(activity);
        Dialog dialog = dialog();
        idle(1000);
        tap(find(R.id.tv_btn));
        assertFalse(dialog.isShowing());
        assertTrue(HomeActivity.isScroll);
        assertEquals(List.of("message 2 key_my_page", "person 1 2", "person 3 1"), events);
    }

    @Test
    public void superRedVideoAddsTheExtraCashAndGold() throws Exception {
        double cash = user.getCash();
        long gold = user.getGold();
        DialogHelper.showSuperRedDialog(activity);
        Dialog dialog = dialog();
        find(R.id.lottery).performClick();
        // Waits for the lottie event with 0.1 cash and 1000 gold. Both totals must then rise by
        // those amounts; cash uses a 1e-9 tolerance because doubles add inexactly.
        StandIn.await(() -> events.contains("lottie 1 0.1 1000"));
        assertFalse(dialog.isShowing());
        assertEquals(cash + 0.1, user.getCash(), 1e-9);
        assertEquals(gold + 1000, user.getGold());
    }
}
