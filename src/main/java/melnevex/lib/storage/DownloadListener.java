/*
 * Callback contract reporting a download's completion, its failure with an int status, or its
 * progress.
 */
package melnevex.lib.storage;

public interface DownloadListener {
    void onComplete();

    void onError(int status);

    void onProgress(int percent);
}
