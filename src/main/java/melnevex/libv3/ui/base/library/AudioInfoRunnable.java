/*
 * Links the server lists to the device's per-user audio record: the file list, the user's stored
 * chapters and the chapter loader all go to checkAudioChapterRevisions, with an
 * AudioChecksCallback that continues once the check decides.
 */
package melnevex.libv3.ui.base.library;

import android.widget.Toast;

import java.util.List;

import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.audioapi.AudioFileInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioFileInfoList;
import melnevex.lib.ookbeeme.service.audioapi.FeaturedListLoader;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;

/**
 * Step after both server lists arrive, run on the main thread (AudioInfoCallback posts it to the
 * fragment's handler): loads the user's audio data and stored chapters, then runs the revision check.
 */
class AudioInfoRunnable implements Runnable {
  final AudioInfoCallback callback;
  final FeaturedListLoader loader;

  AudioInfoRunnable(final AudioInfoCallback callback, final FeaturedListLoader loader) {
    this.callback = callback;
    this.loader = loader;
  }

  @Override
  public void run() {
    final List<AudioFileInfo> list = ((AudioFileInfoList) this.callback.response.getData()).getList();
    // The per-user record is keyed by the signed-in account's user id and the audio book id.
    final ObAudioUserData user = ObAudioUserData.find(UserSessionManager.getInstance().getUserSession().getAccount().getProfile().getUserId(), this.callback.task.info.getAudioBookID(), this.callback.task.fragment.getActivity());
    final List<ObAudioChapterData> chapters = user.getChapters(this.callback.task.fragment.getActivity());
    // An empty file list means nothing can be played, so the row is reset and a toast is shown
    // instead of running the check.
    if (list.size() > 0) {
      final AudioInfoCallback callback = this.callback;
      final AudioDownloadTask task = callback.task;
      // callback.fileInfos and list both come from the same response, taken once when the file
      // list arrived and again here.
      task.fragment.checkAudioChapterRevisions(task.listItem, callback.fileInfos, this.loader, list, new AudioChecksCallback(this, user, list, chapters));
    } else {
      this.callback.task.resetState();
      Toast.makeText(this.callback.task.fragment.getActivity(), "No media not found, Please contact support", Toast.LENGTH_SHORT).show();
    }
  }
}
