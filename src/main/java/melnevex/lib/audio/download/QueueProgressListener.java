/*
 * Receives a book's overall download percentage and a signal once the book is ready.
 */
package melnevex.lib.audio.download;

public interface QueueProgressListener {
    void onProgressChanged(int percentage);
    void onItemReady(AudioBook book);
}
