/*
 * Callbacks PlaybackQueue receives when a chapter download starts or completes and when a book is
 * updated.
 */
package melnevex.lib.audio.download;

import melnevex.lib.v3.audio.player.download.AudioDownloader;

public interface QueueEventListener {
    void onChapterCompleted(AudioDownloader downloader);
    void onItemUpdated(AudioBook book);
    void onChapterStarted(AudioDownloader downloader);
}
