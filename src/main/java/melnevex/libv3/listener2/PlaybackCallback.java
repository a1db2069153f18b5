/*
 * Callbacks for playback starting, pausing and finishing.
 */
package melnevex.libv3.listener2;

public interface PlaybackCallback {

    void onPlay();

    void onPause();

    void onFinish();
}
