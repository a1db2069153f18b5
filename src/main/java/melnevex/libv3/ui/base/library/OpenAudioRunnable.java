/*
 * Final step after ChapterSyncRunnable, run on the UI thread: builds the AudioBook from the
 * library info, file list and chapter list, queues it with DownloadQueueManager, makes it the
 * current instance and starts playback with request code 100. It mirrors
 * AudioChecksCallback.onShow, except that the queue item's content type comes from the fragment's
 * selectedInfo. Here the loading flag is cleared only on this opened path.
 */
package melnevex.libv3.ui.base.library;

import melnevex.lib.DownloadQueueManager;
import melnevex.lib.audio.download.AudioBook;
import melnevex.lib.audio.download.AudioBookController;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.content.IssueQueueItem;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterList;
import melnevex.lib.ookbeeme.service.audioapi.AudioFileInfoList;
import melnevex.lib.ui.library.node.ListItemEvent;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.utilities.PlaybackIntentHelper;
import app.support.TaggedLog;

class OpenAudioRunnable implements Runnable {
    final ChapterSyncRunnable sync;

    OpenAudioRunnable(final ChapterSyncRunnable sync) {
        this.sync = sync;
    }

    @Override
    public void run() {
        final AudioDownloadTask task = this.sync.checks.runnable.callback.task;
        TaggedLog.debug(task.fragment.logTag, "onTrue checkRevision");
        task.fragment.currentDownload = new AudioBook(((UserLibraryInfo) ((ListItemEvent) task.listItem.getData()).getItem()).toAudioRetrieveLibraryInfo(), ((AudioFileInfoList) this.sync.checks.runnable.callback.response.getData()).getList(), ((AudioChapterList) this.sync.checks.runnable.loader.getData()).getList());
        final AudioBookController audioBookController = new AudioBookController(task.fragment.getActivity(), task.fragment.currentDownload, task.fragment.downloadListener);
        try {
            // An exception from enqueue is printed and swallowed, so playback still starts.
            DownloadQueueManager.getInstance().enqueue(new IssueQueueItem(audioBookController.getIssue().getIssueCode(), task.fragment.selectedInfo.getContentType(), audioBookController, ContentFormat2.Audio), true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        task.fragment.currentDownload.setInstance();
        task.fragment.startActivityForResult(PlaybackIntentHelper.createPlaybackIntent(task.fragment.getActivity(), task.info), 100);
        // selectedItem is the same row as listItem here, since ChapterSyncRunnable only posts this
        // runnable when the two match.
        task.fragment.selectedItem.setStatusIcon(ResourceIds.DrawableIds.openedBadge);
        task.listItem.setLoading(false);
    }
}
