/*
 * Receives the MusicService instance once binding to it completes.
 */
package melnevex.lib.v3.audio.player;

/**
 *
 * Music service binding listener.
 *
 */
public interface ServiceBindingListener {

    void onServiceBound(MusicService service);
}
