/*
 * Finishes opening an audio book once the fragment's chapter revision check has decided, acting as
 * the PanelListener handed to checkAudioChapterRevisions. onShow syncs the stored chapters on the
 * calling thread. If the row is still the selected one, it then builds the AudioBook from the two
 * server lists, queues its download and starts playback. onHide instead hands the work to
 * ChapterSyncRunnable on a new thread, which first adds and removes stored chapters. The
 * AudioInfoRunnable field reaches back through the callback chain to the task, fragment and row.
 */
package melnevex.libv3.ui.base.library;

import java.util.List;

import melnevex.lib.DownloadQueueManager;
import melnevex.lib.audio.download.AudioBook;
import melnevex.lib.audio.download.AudioBookController;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.content.IssueQueueItem;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterList;
import melnevex.lib.ookbeeme.service.audioapi.AudioFileInfoList;
import melnevex.lib.ui.progress.PanelListener;
import melnevex.lib.ui.library.node.ListItemEvent;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.utilities.PlaybackIntentHelper;
import app.support.TaggedLog;

class AudioChecksCallback implements PanelListener {
  final AudioInfoRunnable runnable;
  final ObAudioUserData userData;
  /**
   * Server file-info list from the response; ChapterSyncRunnable reads it by chapter index.
   */
  final List list;
  /**
   * Stored chapters read by AudioInfoRunnable before the check ran.
   */
  final List chapters;

  AudioChecksCallback(final AudioInfoRunnable runnable, final ObAudioUserData userData, final List list, final List chapters) {
    this.runnable = runnable;
    this.userData = userData;
    this.list = list;
    this.chapters = chapters;
  }

  @Override
  public void onShow() {
    final AudioDownloadTask task = this.runnable.callback.task;
    task.fragment.syncAudioChapters(task.listItem, this.runnable.loader, this.chapters, this.list);
    // Reference comparison: if the user picked another row meanwhile, nothing opens and only the
    // loading flag below is cleared.
    if (task.listItem == task.fragment.selectedItem) {
      task.fragment.currentDownload = new AudioBook(((UserLibraryInfo) ((ListItemEvent) task.listItem.getData()).getItem()).toAudioRetrieveLibraryInfo(), ((AudioFileInfoList) this.runnable.callback.response.getData()).getList(), ((AudioChapterList) this.runnable.loader.getData()).getList());
      final AudioBookController audioBookController = new AudioBookController(task.fragment.getActivity(), task.fragment.currentDownload, task.fragment.downloadListener);
      try {
        DownloadQueueManager.getInstance().enqueue(new IssueQueueItem(audioBookController.getIssue().getIssueCode(), task.fragment.currentDownload.getContentType(), audioBookController, ContentFormat2.Audio), true);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      TaggedLog.debug(task.fragment.logTag, "onFalse checkRevision");
      task.fragment.currentDownload.setInstance();
      task.fragment.startActivityForResult(PlaybackIntentHelper.createPlaybackIntent(task.fragment.getActivity(), task.info), 100);
      task.fragment.selectedItem.setStatusIcon(ResourceIds.DrawableIds.openedBadge);
    }
    task.listItem.setLoading(false);
  }

  @Override
  public void onHide() {
    new Thread(new ChapterSyncRunnable(this)).start();
  }
}
