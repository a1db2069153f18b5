/*
 * Downloads the chapters of one audio book one after another and reports overall progress and
 * completion to a single listener. load builds one downloader per chapter and registers this queue
 * for download and playback callbacks; start then calls playNext, which starts the next chapter
 * whose file is short of its size. Completion callbacks call playNext again until the byte totals
 * match, and then onItemReady fires once. All of this state lives in the singleton, so a second
 * load replaces the first book's queue.
 */
package melnevex.lib.audio.download;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import app.support.TaggedLog;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.v3.audio.player.download.AudioDownloader;

public class PlaybackQueue implements QueueEventListener {
    private static PlaybackQueue instance;

    private Context context;
    private AudioBook currentItem;
    private ArrayList<AudioDownloader> tracks;
    private QueueProgressListener listener;
    /**
     * completed stops playNext from notifying again once the book is whole; currentIndex stays -1
     * until a chapter is chosen; canAdvance gates progress notifications.
     */
    private boolean completed = false;
    private int currentIndex = -1;
    private boolean canAdvance = true;

    public static synchronized PlaybackQueue getInstance() {
        if (instance == null) {
            instance = new PlaybackQueue();
        }

        return instance;
    }

    private void notifyItemReady(AudioBook book) {
        if (listener != null) {
            listener.onItemReady(book);
        }
    }

    private void notifyProgress(int percentage) {
        if (listener != null) {
            listener.onProgressChanged(percentage);
        }
    }

    private void playNext() {
        if (tracks != null && tracks.size() > 0 && !completed) {
            if (isAllLoaded()) {
                completed = true;
                notifyItemReady(currentItem);
            } else {
                // Steps through the chapters in a cycle: with 3 tracks the index goes from -1 to
                // 0, 0 to 1, 1 to 2, then from 2 back to 0.
                if (currentIndex == tracks.size() - 1 || currentIndex == -1) {
                    currentIndex = 0;
                } else {
                    currentIndex++;
                }

                currentIndex = currentIndex % tracks.size();

                AudioDownloader downloader = tracks.get(currentIndex);
                // A chapter whose file already has its full size is skipped by calling playNext
                // again, which moves on to the following index.
                if (downloader.getEncryptedFile().length() == downloader.getFileSize()) {
                    TaggedLog.debug("Download.audio", downloader.getEncryptedFile().getName() + " is loaded, go find next chapter");
                    playNext();
                } else {
                    TaggedLog.debug("Download.audio", downloader.getEncryptedFile().getName() + " is start downloading");
                    downloader.startDownload(false);
                }
            }
        }
    }

    @Override
    public void onChapterCompleted(AudioDownloader downloader) {
        if (currentItem == null) {
            return;
        }

        // Only keep queueing downloads while this book is not the one being played
        if (AudioBook.getInstance() == null || currentItem.getAudioId() != AudioBook.getInstance().getAudioId()) {
            // A finished chapter moves the queue on; a file still short of its size is resumed
            // with start on the same downloader instead.
            if (downloader.getEncryptedFile().length() == downloader.getFileSize()) {
                playNext();
            } else {
                downloader.start();
            }
        }
    }

    @Override
    public void onItemUpdated(AudioBook book) {
        if (currentItem == null) {
            return;
        }

        if (currentItem.getAudioId() == book.getAudioId()) {
            notifyItemReady(book);
        }
    }

    @Override
    public void onChapterStarted(AudioDownloader downloader) {
        if (currentItem == null) {
            return;
        }

        // Throttle progress notifications to one per 1.8 seconds
        if (canAdvance && downloader.getAudioId() == currentItem.getAudioId()) {
            // new Handler binds to the calling thread's Looper, so this callback has to arrive on
            // a thread that has one; the posted task reopens the gate after 1800 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    canAdvance = true;
                }
            }, 1800);

            canAdvance = false;
            notifyProgress(getProgress());
        }
    }

    public void setListener(QueueProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Cancels the running download and empties the chapter list but keeps currentItem, so
     * getCurrentItem still reports the book afterwards.
     */
    public void clear() {
        FileDownloader.getInstance().requestCancel();
        if (tracks != null) {
            tracks.clear();
        }
    }

    public AudioBook getCurrentItem() {
        return currentItem;
    }

    public AudioBook getPlayingItem() {
        return currentItem;
    }

    /**
     * Weighted by bytes rather than by chapter count: files at 50 of 100 and 100 of 100 bytes give
     * 150 * 100 / 200 = 75. The result is capped at 100 for files larger than their declared
     * sizes.
     */
    public int getProgress() {
        int percentage = 0;
        if (tracks != null && tracks.size() > 0) {
            long total = 0;
            long downloaded = 0;
            for (AudioDownloader downloader : tracks) {
                downloaded += downloader.getEncryptedFile().length();
                total += downloader.getFileSize();
            }

            percentage = (int) ((downloaded * 100) / total);
            return percentage > 100 ? 100 : percentage;
        } else {
            return percentage;
        }
    }

    public boolean isAllLoaded() {
        long total = 0;
        long downloaded = 0;
        for (AudioDownloader downloader : tracks) {
            downloaded += downloader.getEncryptedFile().length();
            total += downloader.getFileSize();
        }

        return downloaded >= total;
    }

    public void load(Context context, AudioBook book) {
        // Cancels first so the previous book's download stops before its downloaders are dropped;
        // this happens even when the new book or context is null and the method returns early.
        FileDownloader.getInstance().requestCancel();
        this.context = context;
        this.currentItem = book;

        if (currentItem == null || context == null) {
            return;
        }

        if (tracks == null) {
            tracks = new ArrayList<>();
        } else {
            tracks.clear();
        }

        for (AudioChapter chapter : currentItem.getChapters()) {
            AudioDownloader downloader = new AudioDownloader(currentItem.getAudioId(), chapter, this.context);
            tracks.add(downloader);
        }

        FileDownloader.getInstance().setCallback(this);
        MusicService service = MusicService.getInstance();
        if (service != null) {
            service.setFinishListener(this);
        }
        completed  = false;
        canAdvance = true;
        currentIndex = -1;
    }

    public void start() {
        playNext();
    }
}
