/*
 * Receives the chapter list, the second server request for an audio book, and carries the earlier
 * file-list response along with it. On success it sets the row to 100% and passes control to
 * AudioInfoRunnable; a failure or a cancellation resets the row.
 */
package melnevex.libv3.ui.base.library;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

import melnevex.lib.ookbeeme.service.audioapi.AudioFileListResponse;
import melnevex.lib.ookbeeme.service.audioapi.FeaturedListLoader;

class AudioInfoCallback implements RequestListener<FeaturedListLoader> {
  final AudioDownloadTask task;
  final AudioFileListResponse response;
  final List fileInfos;

  AudioInfoCallback(final AudioDownloadTask task, final AudioFileListResponse response, final List list) {
    this.task = task;
    this.response = response;
    this.fileInfos = list;
  }

  @Override
  public void onRequestSuccess(final FeaturedListLoader requestState) {
    if (this.task.fragment.isOpeningCancelled) {
      this.task.resetState();
      return;
    }

    this.task.listItem.setProgress(100);
    // The Thread serves only as a Runnable: the handler calls its run(), so AudioInfoRunnable runs
    // on mainHandler's thread and no thread is started.
    this.task.fragment.mainHandler.post(new Thread(new AudioInfoRunnable(this, requestState)));
  }

  @Override
  public void onRequestFailure(final SpiceException ex) {
    this.task.resetState();
  }
}
