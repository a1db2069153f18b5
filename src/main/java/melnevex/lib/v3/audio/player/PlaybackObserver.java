/*
 * Callbacks for periodic playback updates and for play/pause changes.
 */
package melnevex.lib.v3.audio.player;

public interface PlaybackObserver {

    void onUpdate();

    void onPlayingChanged(boolean isPlaying);
}
