/*
 * Starts HomeActivity in one long Robolectric run with native graphics and reports to stdout and
 * PNG files instead of asserting. start() brings up StandIn's server itself, marks the user as
 * returning, and pauses the Choreographer so that frames follow the looper clock. It then
 * alternates UI actions with run(), which advances the looper and also sleeps in real time so HTTP
 * answers from other threads can land. texts() prints the labels of a view tree and screenshot()
 * draws a view into a bitmap. The server is stopped in finally, so it ends even when a step
 * throws.
 */
package com.drameria.kan.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.liquid.box.R;
import com.liquid.box.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import app.config.PrefsHelper;

/**
 * The start: runs HomeActivity against the server stand-in, prints what the screen shows and writes
 * screenshots under target/. Not part of the test run; start.sh runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIn.start();
        try {
            PrefsHelper.putBoolean("file_user_data", "is_first_enter", false);
            // The host's part: media info for each sound, so that MusicPlayer's sounds play.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            ShadowChoreographer.setPaused(true); // frames follow the clock that run() moves
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // run(3) gives the start and the first loads about three seconds before the task tab
            // is selected.
            run(3);
            activity.bottomNavigationView.select(2);
            run(3);
            View root = activity.getWindow().getDecorView();
            System.out.println("Tabs: " + texts(activity.bottomNavigationView, View.NO_ID));
            System.out.println("Daily tasks: " + texts(root.findViewById(R.id.recycler_task), R.id.tv_title));
            System.out.println("Gold box: " + texts(root.findViewById(R.id.daily_first_item), View.NO_ID));
            // getViews lists window views in the order they were added, and index 0 is skipped
            // when floating windows are printed; with no views at all, subList(1, 0) would throw.
            List<View> floating = ((ShadowWindowManagerImpl) Shadow.extract(
                    activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
            for (View view : floating.subList(1, floating.size())) {
                System.out.println("Floating window: " + texts(view, View.NO_ID));
            }
            screenshot(root, "target/screenshot-task-daily.png");
            // Clicking layout_card switches the list to the clock-in cards, and run(1) lets that
            // redraw before the texts are printed.
            root.findViewById(R.id.layout_card).performClick();
            run(1);
            System.out.println("Clock-in cards: " + texts(root.findViewById(R.id.recycler_task), R.id.tv_title)
                    + " " + texts(root.findViewById(R.id.card_rl), View.NO_ID));
            screenshot(root, "target/screenshot-task-cards.png");
            // Starting at 1 matches the subList above, so each screenshot number lines up with the
            // printed floating window.
            for (int i = 1; i < floating.size(); i++) {
                screenshot(floating.get(i), "target/screenshot-floating-" + i + ".png");
            }
        } finally {
            StandIn.stop();
        }
    }

    /** Lets the main looper and the clock run for some seconds while HTTP answers arrive. */
    private static void run(int seconds) throws InterruptedException {
        // Each second is 60 steps of 16 ms looper time plus a 16 ms sleep; run(3) is 180 steps, or
        // 2880 ms of looper time and roughly three seconds of wall time.
        for (int i = 0; i < seconds * 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(16);
        }
    }

    /** The texts of the visible TextViews below view (only those with the given id, unless NO_ID). */
    private static String texts(View view, int id) {
        StringBuilder out = new StringBuilder();
        // A null view, such as a failed findViewById, prints nothing, and any view that is not
        // VISIBLE prunes its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // The id filter applies only to TextViews, so groups are always descended whatever their
        // id; matches come out as "[a] [b] ".
        if (view instanceof TextView && (id == View.NO_ID || view.getId() == id)) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return out.toString();
    }

    private static void screenshot(View view, String path) throws Exception {
        // Bitmap.createBitmap rejects zero sizes, so a view that was never laid out gives a 1x1
        // image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ must already exist; the
        // quality value of 100 is ignored for PNG.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path);
    }
}
