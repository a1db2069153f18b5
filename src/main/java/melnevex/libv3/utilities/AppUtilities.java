/*
 * Plays short audio samples through one shared, lazily created MediaPlayer and coordinates with
 * MusicService so that background music pauses during a sample and resumes after it. play records
 * the sample's id and callback, then startPlayback resets the player, sets the path and prepares
 * asynchronously. The prepared listener hands the player to MusicService and starts it, and the
 * completion listener undoes that. The player subclass turns a null or empty data source into a
 * no-op and skips the prepare call that follows. stopAndClear stops the player and notifies the
 * callback stored for currentId; it runs when called directly or through MusicService's
 * onStopSample.
 */
package melnevex.libv3.utilities;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import java.io.FileDescriptor;
import java.io.IOException;

import melnevex.lib.v3.audio.player.MusicService;
import java.util.HashMap;

public class AppUtilities {

    private static AppUtilities instance;
    private MediaPlayer player;
    /**
     * Holds -404 whenever no sample is active; play sets it, and completion or stopAndClear resets
     * it.
     */
    private int currentId = -404;
    /**
     * Maps every id passed to play to its callback. Only stopAndClear removes entries, and only
     * for the id that is currently playing.
     */
    private HashMap<Integer, SamplePlayerCallback> callbackMap = new HashMap<>();
    private SamplePlayerCallback currentCallback;
    /**
     * Set by a setDataSource override when the source is null or empty. The next prepare or
     * prepareAsync consumes it and returns without preparing.
     */
    private boolean skipNextPrepare = false;
    /**
     * Handed to MusicService together with the player so the service can ask for the sample to
     * stop.
     */
    private MusicService.PlayerCallback playerServiceListener = new MusicService.PlayerCallback() {
        @Override
        public void onStopSample() {
            stopAndClear();
        }
    };

    public interface SamplePlayerCallback {
        void onReady();

        void onFinished();

        void onLoading();
    }

    private AppUtilities() {
    }

    public static AppUtilities getInstance() {
        if (instance == null) {
            instance = new AppUtilities();
        }
        return instance;
    }

    private HashMap<Integer, SamplePlayerCallback> getCallbackMap() {
        if (callbackMap == null) {
            callbackMap = new HashMap<>();
        }
        return callbackMap;
    }

    private void startPlayback(String path, SamplePlayerCallback callback) {

        try {
            // reset() puts the player back in its idle state, so setDataSource is accepted even if
            // a previous sample was loaded or playing.
            getPlayer().reset();
            getPlayer().setDataSource(path);
            callback.onLoading();
            // For an empty path the overridden prepareAsync does nothing, so neither listener
            // below ever fires for this call.
            getPlayer().prepareAsync();
            getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setPlayer(mp, playerServiceListener);
                    }
                    // Background music is paused before the sample starts and resumed in the
                    // completion listener through playIfPaused.
                    MusicService.pauseIfPlaying();
                    callback.onReady();
                    mp.start();
                }
            });
            getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setPlayer(null, playerServiceListener);
                    }
                    // The callback map entry for this id is kept; only currentId is cleared.
                    currentId = -404;
                    MusicService.playIfPaused();
                    callback.onFinished();
                }
            });

        } catch (Exception e) {
            // Failures in reset, setDataSource or prepareAsync are only printed. If the failure
            // comes after onLoading, onReady and onFinished are never called for this sample.
            e.printStackTrace();
        }
    }

    public int getCurrentId() {
        return currentId;
    }

    public MediaPlayer getPlayer() {
        if (player == null) {
            // The anonymous subclass intercepts data-source and prepare calls. The skip flag is
            // kept in the outer object so it carries from the setDataSource call to the prepare
            // call that follows.
            player = new MediaPlayer() {
                @Override
                public void prepare() throws IOException, IllegalStateException {
                    if (skipNextPrepare) {
                        skipNextPrepare = false;
                        return;
                    }
                    super.prepare();
                }

                @Override
                public void prepareAsync() throws IllegalStateException {
                    if (skipNextPrepare) {
                        skipNextPrepare = false;
                        return;
                    }
                    super.prepareAsync();
                }

                @Override
                public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
                    if (uri == null) {
                        skipNextPrepare = true;
                    } else {
                        skipNextPrepare = false;
                        super.setDataSource(context, uri);
                    }
                }

                @Override
                public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {
                    if (fd == null) {
                        skipNextPrepare = true;
                    } else {
                        skipNextPrepare = false;
                        super.setDataSource(fd);
                    }
                }

                @Override
                public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
                    // Records the requested path as a Crashlytics key before any check, so the
                    // most recent path tried appears with crash reports.
                    Crashlytics.setString("Play Sample", "Path : " + path);
                    if (TextUtils.isEmpty(path)) {
                        skipNextPrepare = true;
                    } else {
                        skipNextPrepare = false;
                        super.setDataSource(path);
                    }
                }
            };
        }
        return player;
    }

    public void play(final String path, final int id, SamplePlayerCallback callback) {
        // The previous callback is told it finished before being replaced, whether or not its
        // sample was still playing.
        if (currentCallback != null) {
            currentCallback.onFinished();
        }
        currentCallback = callback;
        getPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);
        getCallbackMap().put(id, callback);
        startPlayback(path, callback);
        // Assigned after startPlayback has queued preparation; the completion listener may later
        // reset it to -404.
        currentId = id;
    }

    public void release() {
        if (player != null) {
            // After release, the next getPlayer call builds a new instance with the same
            // overrides.
            player.release();
            player = null;
        }
    }

    public void stop() {
        if (player != null) {
            // Unlike stopAndClear, this neither notifies callbacks nor changes currentId.
            player.stop();
            player.reset();
        }
    }

    public void stopAndClear() {
        // getPlayer() creates a player if needed, so the block runs only while a sample is
        // actually playing.
        if (getPlayer() != null && getPlayer().isPlaying()) {
            getPlayer().stop();
            getPlayer().reset();

            if (!getCallbackMap().isEmpty()) {
                // Example: after play(path, 7, cb), currentId is 7, so cb.onFinished runs and key
                // 7 is removed from the map.
                if (getCallbackMap().get(currentId) != null) {
                    getCallbackMap().get(currentId).onFinished();
                    getCallbackMap().remove(Integer.valueOf(currentId));
                }
            }
            currentId = -404;
        }
    }
}
