package melnevex.lib.v3.audio.player;

/**
 * Events a playback engine (AudioPlayer2) reports to whoever loaded a track into it.
 */
public interface PlayerEvents {
    void onLoaded();

    void onPrepared();

    void onStarted();

    void onPaused();

    void onBufferLoaded();

    void onCompleted();

    void onError(int what, int extra, int code);
}
