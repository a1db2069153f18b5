/*
 * Callbacks for the prepared, paused and completed playback transitions.
 */
package melnevex.lib.v3.audio.player;

/**
 *
 * Music playback state listener.
 *
 */
public interface PlaybackStateListener {

    void onPrepared();

    void onPaused();

    void onCompleted();
}
