/*
 * Records in local storage that a chapter's audio is downloaded. It saves the user's audio data
 * for the current book, finds or creates the chapter's record, and marks it downloaded with the
 * encrypted file's path. Finally it flags the callback as saved and re-enables the service.
 */
package melnevex.lib.v3.audio.player;

import android.os.Process;

import melnevex.lib.audio.download.AudioBook;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;

class ChapterSaveTask implements Runnable {
    final MusicServicePlaybackCallback callback;

    ChapterSaveTask(final MusicServicePlaybackCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void run() {
        // A positive priority value lowers the priority of the thread running the task.
        Process.setThreadPriority(10);
        final ObAudioUserData data = ObAudioUserData.find(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId(), AudioBook.getInstance().getAudioId(), this.callback.service.context, true);
        data.save(this.callback.service.context);
        ObAudioChapterData chapterData = null;
        for (final ObAudioChapterData cd : ObAudioChapterData.findAll(data.getId(), this.callback.service.context)) {
            // The first stored record whose chapter number matches is reused; if there is none, a
            // new one is built, so repeated runs update a record instead of duplicating it.
            if (cd.getChapter() == this.callback.chapter.getNumber()) {
                chapterData = cd;
                break;
            }
        }
        if (chapterData == null) {
            chapterData = new ObAudioChapterData(data, this.callback.chapter);
        }
        chapterData.setDownloaded(true);
        chapterData.setPath(this.callback.downloader.getEncryptedFile().getAbsolutePath());
        chapterData.save(this.callback.service.context);
        this.callback.saved = true;
        this.callback.service.enabled = true;
    }
}
