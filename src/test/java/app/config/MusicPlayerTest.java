/*
 * Runs MusicPlayer on Robolectric's shadow media players, where every source claims a 1000 ms
 * duration. A one-shot raw resource plays on the primary player and completes, while a looping one
 * on the secondary player is still playing after more than its length. pause() stops the
 * secondary, and releasePlayers() ends both and clears the fields. A player built with false is
 * then checked to start a URL on its primary player.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.content.Context;
import android.os.Looper;

import com.liquid.box.R;
import com.liquid.box.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    @Test
    public void playsOnceOnPrimaryLoopsOnSecondaryPausesReleasesAndPlaysUrls() throws Exception {
        // MediaInfo(1000, 0) means a 1000 ms duration and no preparation delay, so each source is
        // prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Context context = RuntimeEnvironment.getApplication();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        MusicPlayer player = new MusicPlayer(true);
        // The shadows are taken now because releasePlayers() later sets the fields to null while
        // their states still need checking.
        ShadowMediaPlayer primary = shadowOf(player.primaryPlayer);
        ShadowMediaPlayer secondary = shadowOf(player.secondaryPlayer);
        player.playRawResource(context, R.raw.get_reward);
        // Runs the callbacks posted for prepare and start.
        looper.idle();
        assertEquals(STARTED, primary.getState());
        // 1500 ms is past the 1000 ms duration, so the one-shot sound has finished.
        looper.idleFor(Duration.ofMillis(1500));
        assertEquals(PLAYBACK_COMPLETED, primary.getState());

        player.playLoopingRawResource(context, R.raw.open_round);
        looper.idle();
        assertEquals(STARTED, secondary.getState());
        looper.idleFor(Duration.ofMillis(1500));
        // Still started 500 ms after its length ran out, because it loops.
        assertEquals(STARTED, secondary.getState());
        player.pause();
        looper.idleFor(Duration.ofMillis(1500));
        assertEquals(PAUSED, secondary.getState());
        player.releasePlayers();
        // releasePlayers() both releases the players and clears the fields.
        assertNull(player.primaryPlayer);
        assertNull(player.secondaryPlayer);
        // END is the shadow state after release().
        assertEquals(END, primary.getState());
        assertEquals(END, secondary.getState());

        MusicPlayer urlPlayer = new MusicPlayer(false);
        urlPlayer.playUrl("http://localhost/sound.mp3");
        // The primary player may not exist right after playUrl returns, so the condition checks
        // for null before reading its state.
        StandIn.await(() -> urlPlayer.primaryPlayer != null && shadowOf(urlPlayer.primaryPlayer).getState() == STARTED);
        // The data source must be the very URL that was passed in.
        assertEquals(DataSource.toDataSource("http://localhost/sound.mp3"), shadowOf(urlPlayer.primaryPlayer).getDataSource());
        urlPlayer.releasePlayers();
    }
}
