/*
 * Runnable that asks the fragment to redraw the task's row; resetState runs it on the UI thread.
 */
package melnevex.libv3.ui.base.library;

class ShowAudioRunnable implements Runnable {
    private final AudioDownloadTask task;

    ShowAudioRunnable(final AudioDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.fragment.notifyItemAt(this.task.position);
    }
}
