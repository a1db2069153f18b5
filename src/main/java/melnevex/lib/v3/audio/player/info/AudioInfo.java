package melnevex.lib.v3.audio.player.info;

/**
 * Describes one playable audio item; the player lists and downloaders only pass it around.
 */
public class AudioInfo {
}
