/*
 * Declares an audio sink that can be opened, closed, flushed and asked how far playback has
 * progressed.
 */
package melnevex.lib.v3.audio.player;

public interface AudioOutput {
    void open();
    void close();
    float getProgress();
    void flushOutput();
}
