/*
 * Singleton facade that picks one playback engine when it is constructed, forwards every call to
 * it and remembers the loaded track. load() must run before playback calls, so the engine has a
 * context, a track and a listener.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;

import melnevex.lib.v3.audio.player.download.AudioDownloader;

public class PlayerManager {

    private static PlayerManager instance;
    private AudioPlayer2 player;
    private AudioDownloader track;
    private boolean loaded;
    private Context context;
    private CountDownTimer sleepTimer;
    private int lastPosition;

    public static PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    private PlayerManager() {
        initPlayer();
    }

    private void initPlayer() {

        player = createPlayer();
    }

    private AudioPlayer2 createPlayer() {

        // On API 16 (JELLY_BEAN) and above the ExoPlayer-based engine is used, below it
        // StreamingMediaPlayer; both are singletons, and the choice is made only once, in the
        // constructor.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? ExoAudioPlayer.getInstance() : StreamingMediaPlayer.getInstance();
    }

    public void reset(){
        player.clear();
    }


    public AudioDownloader getTrack() {

        return track;
    }

    public int getCurrentPosition() {

        return player.getCurrentPosition();
    }

    public int getDuration() {

        return player.getDuration();
    }

    public String getName() {

        return player.getPlayerName();
    }

    /**
     * Forwards getPosition(); for the ExoPlayer engine playing a fully decrypted file, this is a
     * byte count.
     */
    public long getBufferedBytes() {
        return player.getPosition();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * Returns the engine's isReady(); for the ExoPlayer engine that is true once playback has
     * first reached READY.
     */
    public boolean isFinished() {
        return player.isReady();
    }

    public void pause() {
        player.pause();
    }

    /**
     * The listener is set before open() so that callbacks raised during opening reach it.
     */
    public void load(Context context, AudioDownloader track, PlayerEvents listener) {

        this.context = context;
        this.track = track;
        player.setListener(listener);
        player.open(context, this.track);
    }

    public void release() {

        player.release();
    }

    public void seekTo(int seek) {
        player.seekTo(seek);
    }

    public void start() {
        player.start();
    }

    public void stop() {
        player.stop();
    }

    /**
     * Passes downloaded data to the engine; the ExoPlayer engine appends it to the file it streams
     * from.
     */
    public void writeChunk(byte[] chunk) {
        player.write(chunk);
    }
}
