/*
 * Reconciles the user's stored chapters with the server chapter list on a background thread, then
 * reopens the book. Missing chapters are inserted and saved; when more chapters are stored than
 * the server lists, mismatched ones are deleted. The result goes to syncAudioChapters and, if the
 * row is still selected, OpenAudioRunnable runs on the UI thread.
 */
package melnevex.libv3.ui.base.library;

import android.os.Process;

import java.util.List;

import melnevex.lib.ookbeeme.service.audioapi.AudioChapterInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterList;
import melnevex.lib.ookbeeme.service.audioapi.AudioFileInfo;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemAudioChapterInfoAdapter;
import melnevex.libv3.utilities.LibraryUtils;

class ChapterSyncRunnable implements Runnable {
  final AudioChecksCallback checks;

  ChapterSyncRunnable(final AudioChecksCallback checks) {
    this.checks = checks;
  }

  @Override
  public void run() {
    // 10 is Android's THREAD_PRIORITY_BACKGROUND, which keeps this storage work below the UI
    // thread.
    Process.setThreadPriority(10);
    final List<ObAudioChapterData> chapters = this.checks.userData.getChapters(this.checks.runnable.callback.task.fragment.getActivity());
    final List<AudioChapterInfo> list = ((AudioChapterList) this.checks.runnable.loader.getData()).getList();
    for (int i = 0; i < list.size(); ++i) {
      final AudioChapterInfo audioChapterInfo = list.get(i);
      boolean b = false;
      for (final ObAudioChapterData obAudioChapterData : chapters) {
        // A stored chapter matches by chapter number, at any position in the stored list.
        if (obAudioChapterData.getChapter() == audioChapterInfo.getNumber()) {
          b = true;
        }
        if (b) {
          break;
        }
      }

      if (!b) {
        // The new chapter is inserted at the server's index and pairs the file info and chapter
        // info that share index i; for example, server chapters 1,2,3 against stored 1,3 inserts
        // chapter 2 at index 1. The file list needs an entry at every chapter index.
        chapters.add(i, new ObAudioChapterData(this.checks.userData, (AudioFileInfo) this.checks.list.get(i), list.get(i)));
        chapters.get(i).save(this.checks.runnable.callback.task.fragment.getActivity());
      }
    }

    // Drop local chapters that no longer match the server's chapter list
    if (chapters.size() > list.size()) {
      for (int j = 0; j < chapters.size(); ++j) {
        // Compares by position, relying on the insert pass above to leave both lists in the same
        // order; for example, server 1,2 with stored 1,2,5 removes 5 at index 2. The --j re-checks
        // the element that slides into the freed slot.
        if (j >= list.size() || list.get(j).getNumber() != chapters.get(j).getChapter()) {
          LibraryUtils.getInstance2().deleteUsageItem(new UsageItemAudioChapterInfoAdapter(chapters.get(j)), false);
          chapters.get(j).delete(this.checks.runnable.callback.task.fragment.getActivity());
          chapters.remove(j);
          --j;
        }
      }
    }

    final AudioInfoRunnable runnable = this.checks.runnable;
    final AudioDownloadTask task = runnable.callback.task;
    task.fragment.syncAudioChapters(task.listItem, runnable.loader, chapters, this.checks.list);
    if (task.listItem == task.fragment.selectedItem) {
      task.fragment.getActivity().runOnUiThread(new OpenAudioRunnable(this));
    }
  }
}
