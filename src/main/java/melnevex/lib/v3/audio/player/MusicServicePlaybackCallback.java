/*
 * Download callback for one chapter. It feeds downloaded bytes to the shared player and reports
 * progress and loading state to MusicService. Once the data is verified, it marks the service
 * ready, starts the next download and records the chapter as downloaded once.
 */
package melnevex.lib.v3.audio.player;

import melnevex.lib.audio.download.AudioBook;
import melnevex.lib.audio.download.AudioChapter;
import melnevex.lib.v3.audio.player.download.AudioDownloader;
import melnevex.lib.v3.audio.player.download.DownloadCallback;

class MusicServicePlaybackCallback implements DownloadCallback {
    final AudioChapter chapter;
    final AudioDownloader downloader;
    final MusicService service;
    /**
     * Set by ChapterSaveTask after it stores the chapter, so onVerified saves at most once per
     * callback.
     */
    boolean saved;

    MusicServicePlaybackCallback(final MusicService service, final AudioChapter chapter, final AudioDownloader downloader) {
        super();
        this.service = service;
        this.chapter = chapter;
        this.downloader = downloader;
        this.saved = false;
    }

    @Override
    public void onData(final byte[] data) {
        // Null or empty chunks are dropped before they reach the player.
        if (data != null && data.length != 0) {
            MusicService.player.writeChunk(data);
        }
    }

    /**
     * All of the chapter has been handed to the player (or a chapter already on disk was opened
     * again): it is no longer loading.
     */
    @Override
    public void onFinish() {
        this.service.setLoading(false);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        this.service.setLoading(false);
    }

    @Override
    public void onProgress(final int percentage) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStatus(final AudioDownloader downloader, final int percentage) {
        int index = this.service.lastAutoIndex;
        // When lastAutoIndex is -1, progress is reported against the service's chapterIndex
        // instead.
        if (index == -1) {
            index = this.service.chapterIndex;
        }
        this.service.notifyDownloadProgress(downloader, index, percentage);
    }

    @Override
    public void onReset() {
        if (this.service.uiCallback != null) {
            this.service.uiCallback.onChapterSelected(this.chapter.getNumber());
        }
        // lastAutoIndex is cleared before the player reloads from this callback's downloader.
        this.service.lastAutoIndex = -1;
        PlayerManager player;
        player = MusicService.player;
        MusicService service = this.service;
        player.load(service, this.downloader, service.playerEventListener);
    }

    @Override
    public void onVerified() {
        this.service.notifyReady();
        this.service.downloadNext();
        // Skipped when the chapter is already saved or when no AudioBook instance exists, because
        // the task reads that book's audio id.
        if (!this.saved && AudioBook.getInstance() != null) {
            new Thread(new ChapterSaveTask(this)).run();
        }
    }
}
