/*
 * Runnable wrapper that calls the task's resetState, so the reset can be posted to a Handler.
 */
package melnevex.libv3.ui.base.library;

class ResetStateRunnable implements Runnable {
    private final AudioDownloadTask task;

    ResetStateRunnable(final AudioDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.resetState();
    }
}
