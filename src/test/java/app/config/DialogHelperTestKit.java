/*
 * Helper steps shared by the DialogHelper tests. start() resets the first-entry flag and the click
 * guard, registers one subscriber instance on the app's bus, clears the recorded events and
 * returns a resumed activity. The subscriber methods turn every bus event into one line in the
 * static events list, which tests compare as strings. The remaining helpers all read the most
 * recently shown dialog, so a test must open one before calling them.
 */
package app.config;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.liquid.box.message.LottieRedMessageEvent;
import com.liquid.box.message.MessageEvent;
import com.liquid.box.message.PersonRefreshMessageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Shared steps of the DialogHelper tests: the current activity, taps, and what the bus carried. */
public class DialogHelperTestKit {
    /**
     * Static and shared by every test in the process; start() empties it, so it only ever holds
     * events posted since the last start().
     */
    static final List<String> events = new ArrayList<>();
    private static final DialogHelperTestKit KIT = new DialogHelperTestKit();

    @Subscribe
    public void on(MessageEvent e) {
        // One line per event, for example "message 3 abc" for messageCode 3 and value "abc".
        events.add("message " + e.messageCode + " " + e.value);
    }

    @Subscribe
    public void on(PersonRefreshMessageEvent e) {
        events.add("person " + e.type + " " + e.value);
    }

    @Subscribe
    public void on(LottieRedMessageEvent e) {
        events.add("lottie " + e.type + " " + e.cash + " " + e.gold);
    }

    /** A resumed activity, which ActivityHolder holds as current; events are reported, not cached. */
    static Activity start() {
        PrefsHelper.putBoolean("file_user_data", "is_first_enter", false);
        // Puts the guard's last click time back to -1, so the first tap of a test is not measured
        // against a tap from an earlier test.
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClickTime", -1L);
        // KIT lives as long as the process and stays registered between tests, so it is registered
        // only the first time; a second registration could record every event twice.
        if (!EventBusHelper.getInstance().isRegistered(KIT)) {
            EventBusHelper.getInstance().register(KIT);
        }
        // Cleared after registration, so the list holds only events from this test.
        events.clear();
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Frames wait for whole seconds, so that a dialog's links (coloured with Color.parseColor(""),
     *  which throws when measured) can be hidden before its first frame. */
    static void pauseFrames() {
        // With the Choreographer paused, a frame runs only when the looper clock passes its delay,
        // here one second, so a view can be changed before anything is drawn.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofSeconds(1));
    }

    /** Hides the latest dialog's view and lets its frame pass. */
    static void hide(int id) {
        find(id).setVisibility(View.GONE);
        // 1000 ms matches the frame delay set in pauseFrames, so exactly the pending frame runs,
        // with the view already gone.
        idle(1000);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Down and up, as the OnTouchListeners wait for, then past their 100 ms post and the click guard. */
    static void tap(View view) {
        // Both events are at (0, 0) with down and event time 0, and no move in between, so
        // listeners see a plain press and release.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // One second covers the listeners' 100 ms post, the click guard window and one paused
        // frame.
        idle(1000);
    }

    static Dialog dialog() {
        // Null when no dialog has been shown yet, in which case find() and text() throw a
        // NullPointerException.
        return ShadowDialog.getLatestDialog();
    }

    static <T extends View> T find(int id) {
        // The cast to T is unchecked, so a view of the wrong type fails with ClassCastException
        // where the caller assigns it.
        return dialog().findViewById(id);
    }

    static String text(int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) find(id)).getText().toString();
    }
}
