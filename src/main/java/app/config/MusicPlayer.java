/*
 * Plays audio through two MediaPlayers that share this class's prepared, completion and buffering
 * callbacks. The primary player handles URL streams and one-shot raw resources; the secondary
 * handles a looping raw resource. An instance built with isSub true gets both players at once. One
 * built with false gets a HandlerThread instead, whose playHandler creates players on demand and
 * runs codes 101 (play currentUrl), 102 (stop), 103 (release) and 105 (reload currentFile) off the
 * caller's thread. playState records 1 after construction, 3 once a player starts, 5 after pause
 * and 0 after release. onCompletion uses that state together with isLooping, currentUrl,
 * appContext and rawResId to decide what to replay.
 */
package app.config;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.liquid.box.BaseApplication;

import java.io.IOException;
import java.util.Timer;

public class MusicPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private static MusicPlayer sharedInstance;
    /**
     * An empty array used only as the monitor object for getInstance's locking.
     */
    private static final byte[] lock = new byte[0];

    public MediaPlayer primaryPlayer;
    public MediaPlayer secondaryPlayer;

    private Handler mainThreadHandler;
    private Timer timer = new Timer(true);

    /**
     * Shared by both players: the last play call sets it, and onCompletion reads it for either
     * player.
     */
    private boolean isLooping = true;
    private AssetFileDescriptor currentFile;
    private String currentUrl;

    /**
     * Must run before initPlayHandler, because the handler is built on this thread's Looper.
     */
    private void startHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("playHandlerThread");
            handlerThread.start();
        }
    }

    private void initPlayHandler() {
        if (playHandler == null) {
            playHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Runs on playHandler's background thread, so the create, stop, reset and
                    // prepare calls it makes happen there.
                    switch (msg.what) {
                        case 101:
                            playPendingUrl();
                            break;
                        case 102:
                            stopPlayers();
                            break;
                        case 103:
                            releasePlayers();
                            break;
                        case 105:
                            reloadFile();
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    private void reloadFile() {
        // createPlayers only fills in missing players, so existing ones are reused and reloaded
        // with currentFile.
        createPlayers();
        playCurrentFile();
    }

    private void playPendingUrl() {
        createPlayers();
        startUrlPlayback(currentUrl);
    }

    /**
     * Loads currentFile into both players. Each player has its own try, so an exception on the
     * primary still lets the secondary load. A null file returns before either player is touched.
     */
    private void playCurrentFile() {
        try {
            LogUtils.log("mediaPlayer", "playFileMusic:" + (currentFile == null));
            if (currentFile == null) {
                return;
            }
            primaryPlayer.stop();
            primaryPlayer.reset();

            primaryPlayer.setDataSource(currentFile.getFileDescriptor(), currentFile.getStartOffset(), currentFile.getLength());
            primaryPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            LogUtils.log("mediaPlayer", "playFileMusic:" + (currentFile == null));
            if (currentFile == null) {
                return;
            }
            secondaryPlayer.stop();
            secondaryPlayer.reset();

            secondaryPlayer.setDataSource(currentFile.getFileDescriptor(), currentFile.getStartOffset(), currentFile.getLength());
            secondaryPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stream type is set after setDataSource and before prepareAsync, the point at which
     * MediaPlayer still accepts it. As with files, each player gets its own try.
     */
    private void startUrlPlayback(String url) {
        try {
            primaryPlayer.stop();
            primaryPlayer.reset();
            primaryPlayer.setDataSource(url);
            primaryPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            primaryPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            secondaryPlayer.stop();
            secondaryPlayer.reset();
            secondaryPlayer.setDataSource(url);
            secondaryPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            secondaryPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Handler playHandler;

    /**
     * Creates only the players that are null and wires this object as their listener, so playback
     * always ends in onPrepared and onCompletion below.
     */
    private void createPlayers() {
        if (primaryPlayer == null) {
            primaryPlayer = new MediaPlayer();
            primaryPlayer.setOnBufferingUpdateListener(this);
            primaryPlayer.setOnPreparedListener(this);
            primaryPlayer.setOnCompletionListener(this);
        }

        if (secondaryPlayer == null) {
            secondaryPlayer = new MediaPlayer();
            secondaryPlayer.setOnBufferingUpdateListener(this);
            secondaryPlayer.setOnPreparedListener(this);
            secondaryPlayer.setOnCompletionListener(this);
        }
    }

    private HandlerThread handlerThread;
    public int playState = 0;

    /**
     * The shared instance uses the isSub constructor, so it owns both players from the start and
     * has no handler thread.
     */
    public static MusicPlayer getInstance() {
        if (sharedInstance == null) {
            synchronized (lock) {
                if (sharedInstance == null) {
                    sharedInstance = new MusicPlayer(true);
                }
            }
        }
        return sharedInstance;
    }

    private static MusicPlayer backgroundInstance;

    private static MusicPlayer spareInstance;

    /**
     * true: creates both players set to STREAM_MUSIC. false: starts the handler thread and leaves
     * the players null until a 101 or 105 message creates them. playState ends at 1, except when
     * the false branch throws and returns early, which leaves it at 0.
     */
    public MusicPlayer(boolean isSub) {
        if (isSub) {
            try {
                primaryPlayer = new MediaPlayer();
                primaryPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                primaryPlayer.setOnBufferingUpdateListener(this);
                primaryPlayer.setOnPreparedListener(this);
                primaryPlayer.setOnCompletionListener(this);

                secondaryPlayer = new MediaPlayer();
                secondaryPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                secondaryPlayer.setOnBufferingUpdateListener(this);
                secondaryPlayer.setOnPreparedListener(this);
                secondaryPlayer.setOnCompletionListener(this);
                playState = 1;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                mainThreadHandler = new Handler(Looper.getMainLooper());
                startHandlerThread();
                initPlayHandler();
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }
        playState = 1;
    }

    /**
     * Stops and releases each player, then nulls both fields even if stop or release threw, so
     * playback needs recreated players afterwards. currentFile is closed at most once, because the
     * first branch to close it nulls it.
     */
    public void releasePlayers() {
        if (primaryPlayer != null) {
            try {
                primaryPlayer.stop();
                primaryPlayer.release();
                playState = 0;
                if (currentFile != null) {
                    currentFile.close();
                    currentFile = null;
                }
            } catch (Exception e) {

            }
        }
        primaryPlayer = null;

        if (secondaryPlayer != null) {
            try {
                secondaryPlayer.stop();
                secondaryPlayer.release();
                playState = 0;
                if (currentFile != null) {
                    currentFile.close();
                    currentFile = null;
                }
            } catch (Exception e) {

            }
        }
        secondaryPlayer = null;

        // instances created with isSub have no main thread handler
        if (mainThreadHandler != null) {
            mainThreadHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The prepared and completion listeners are cleared before stop, so the stop cannot start
     * playback again through onPrepared or onCompletion. Stopping a player that is not in a
     * stoppable state throws IllegalStateException, which is swallowed here.
     */
    private void stopPlayers() {
        if (primaryPlayer != null) {
            primaryPlayer.setOnPreparedListener(null);
            primaryPlayer.setOnCompletionListener(null);
            try {
                primaryPlayer.stop();
            } catch (IllegalStateException e) {

            }
        }
        primaryPlayer = null;

        if (secondaryPlayer != null) {
            secondaryPlayer.setOnPreparedListener(null);
            secondaryPlayer.setOnCompletionListener(null);
            try {
                secondaryPlayer.stop();
            } catch (IllegalStateException e) {

            }
        }
        secondaryPlayer = null;
    }

    /**
     * isLooping becomes true even when the call returns early for an empty URL or no network. The
     * URL goes through currentUrl rather than the message, so a second playUrl before message 101
     * runs replaces the first URL.
     */
    public void playUrl(String url) {
        try {
            LogUtils.log("mediaPlayer", "playUrl");
            isLooping = true;
            if (TextUtils.isEmpty(url) || !NetworkUtils.isConnected(BaseApplication.getContext())) {
                return;
            }
            currentUrl = url;
            playHandler.sendEmptyMessageDelayed(101, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * reset returns the player to idle so a new data source can be set. Playback begins later in
     * onPrepared, after prepareAsync completes.
     */
    public void playFileOnPrimary(AssetFileDescriptor file, boolean isLooping) {
        try {
            LogUtils.log("mediaPlayer", "playUrl file " + "isLooping " + isLooping);
            if (file == null) {
                return;
            }
            this.isLooping = isLooping;
            primaryPlayer.reset();
            primaryPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            primaryPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playFileOnSecondary(AssetFileDescriptor file, boolean isLooping) {
        try {
            LogUtils.log("mediaPlayer", "playUrl file " + "isLooping " + isLooping);
            if (file == null) {
                return;
            }
            this.isLooping = isLooping;
            secondaryPlayer.reset();
            secondaryPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            secondaryPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the secondary player is paused. playState 5 makes onCompletion skip any replay.
     */
    public void pause() {
        LogUtils.log("mediaPlayer", "playUrl pause");
        try {
            if (secondaryPlayer == null) {
                return;
            }
            playState = 5;
            secondaryPlayer.pause();
        } catch (Exception e) {

        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            mp.start();
            playState = 3;
        } catch (Exception e) {

        }
        Log.d("mediaPlayer", "onPrepared");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("mediaPlayer", "onCompletion:" + playState + "isLooping=" + isLooping);
        try {
            if (playState == 5 || playState == 6) {
                return;
            }
            if (primaryPlayer != null && isLooping) {
                playUrl(currentUrl);
            }
            if (secondaryPlayer != null && isLooping) {
                playLoopingRawResource(appContext, rawResId);
            }
        } catch (Exception e) {

        }
    }
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d("mediaPlayer", percent + " buffer");
    }


    /**
     * Plays a raw resource once on the primary player. It sets the shared isLooping to false,
     * which also stops the secondary from replaying on its next completion. The descriptor is
     * closed right after setDataSource and prepareAsync have been called.
     */
    public void playRawResource(Context context, int resId) {
        try {
            AssetFileDescriptor fd = context.getResources().openRawResourceFd(resId);
            try {
                playFileOnPrimary(fd, false);
                fd.close();
            } catch (IOException e) {
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private Context appContext;
    private int rawResId;

    /**
     * Stores the context and resource id so onCompletion can reopen the resource; each loop opens
     * a new descriptor and closes it after handing it to the secondary player.
     */
    public void playLoopingRawResource(Context context, int resId) {
        appContext = context;
        rawResId = resId;
        try {
            AssetFileDescriptor fd = context.getResources().openRawResourceFd(resId);
            try {
                playFileOnSecondary(fd, true);
                fd.close();
            } catch (IOException e) {
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
