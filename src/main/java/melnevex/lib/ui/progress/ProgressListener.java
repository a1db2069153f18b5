/*
 * Receives integer progress updates and a final completion callback.
 */
package melnevex.lib.ui.progress;

public interface ProgressListener {

    void onProgress(int progress);

    void onComplete();
}
