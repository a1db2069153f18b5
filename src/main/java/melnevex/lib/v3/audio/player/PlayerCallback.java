/*
 * Player event callbacks: start, pause and stop are deprecated, and onMessage delivers text.
 */
package melnevex.lib.v3.audio.player;

public interface PlayerCallback {
    @Deprecated
    void onStart();

    @Deprecated
    void onPause();

    @Deprecated
    void onStop();

    void onMessage(String message);
}
