/*
 * Callbacks for reporting progress, completion and an int error code; onContentLength does nothing
 * by default, so implementers may leave it out.
 */
package melnevex.lib.data.listener;

public interface ProgressListener {
    void onProgress(int progress);

    void onComplete();

    void onError(int error);

    default void onContentLength(int length) {
    }
}
