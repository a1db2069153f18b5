/*
 * Receives reader events: range and percent progress, title, error, warning and info messages,
 * retry counts, and finish.
 */
package melnevex.lib.ui.progress;

public interface ReaderEventListener {

    void onRangeChanged(int start, int end);

    void onProgress(int percent);

    void onTitleSet(String title);

    void onError(String error);

    void onWarning(String message);

    void onFinish();

    void onRetry(int count);

    void onInfo(String info);
}
