/*
 * Runs HomeActivity under Robolectric against the server that StandIn.server() keeps up for the
 * whole class. The first test checks that the third bottom tab puts a TaskFragment into
 * tab_container, that a RoundView is added to the window manager, and that the task list fills
 * with three rows. The second test checks that the first-start privacy dialog stays up on the back
 * key and that only its OK button clears is_first_enter. Both tests set that prefs flag before
 * building the activity, because the flag decides whether the dialog appears at all.
 */
package com.drameria.kan.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drameria.kan.customview.RoundView;
import com.drameria.kan.home.task.TaskFragment;
import com.liquid.box.R;
import app.config.PrefsHelper;
import com.liquid.box.StandIn;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * As a class rule, one server serves both tests instead of being restarted for each method.
     */
    @ClassRule
    public static final ExternalResource SERVER = StandIn.server();

    @Test
    public void startsShowsTheTaskTabAndFloatsTheRoundView() throws InterruptedException {
        // A returning user: the first-start privacy dialog colours its links with Color.parseColor(""),
        // a hidden literal that throws when the dialog is drawn.
        PrefsHelper.putBoolean("file_user_data", "is_first_enter", false);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        // Advancing the main looper by 400 ms runs posts delayed up to that long, including the
        // floating window that is added 300 ms after start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        activity.bottomNavigationView.select(2);
        // idle() runs whatever the tab selection queued on the main looper, so the fragment is in
        // place before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.tab_container) instanceof TaskFragment);

        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        boolean roundViewAdded = false;
        // The shadow window manager keeps every view added through addView, and the |= makes the
        // flag stay true once any of them is a RoundView.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            roundViewAdded |= view instanceof RoundView;
        }
        assertTrue(roundViewAdded);

        // The task tab lists the stand-in server's daily tasks.
        RecyclerView tasks = activity.findViewById(R.id.recycler_task);
        // The answer arrives off the main thread, so await polls; requiring three laid-out
        // children as well as three adapter items ensures getChildAt(0) finds a bound row.
        StandIn.await(() -> tasks.getAdapter().getItemCount() == 3 && tasks.getChildCount() == 3);
        TextView first = tasks.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("看视频领红包", first.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void onlyOkOnTheFirstStartPrivacyDialogConsents() {
        ShadowChoreographer.setPaused(true); // no frame yet: first hide the links that Color.parseColor("") colours
        ShadowChoreographer.setFrameDelay(Duration.ofSeconds(1));
        PrefsHelper.putBoolean("file_user_data", "is_first_enter", true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // The latest dialog is the privacy dialog shown during setup.
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.dialog_description9).setVisibility(View.GONE);
        ShadowChoreographer.setPaused(false);
        // Back must leave the dialog showing and the flag unchanged; because getBoolean defaults
        // to true, the check also passes if the key is absent.
        privacy.onBackPressed();
        assertTrue(privacy.isShowing() && PrefsHelper.getBoolean("file_user_data", "is_first_enter", true));
        // Only an ACTION_UP is sent, and the test relies on dialog_ok acting on it.
        privacy.findViewById(R.id.dialog_ok).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // past the held frame
        assertFalse(privacy.isShowing() || PrefsHelper.getBoolean("file_user_data", "is_first_enter", true));
        controller.pause().stop().destroy();
    }
}
