/*
 * Callback fired once a download queue has nothing pending or active.
 */
package melnevex.lib.download;

public interface DownloadQueueListener {
    void onQueueEmpty();
}
