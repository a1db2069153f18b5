/*
 * Download queue states with the int codes that DownloadQueueCacheInfo persists: None -1, Queue 0,
 * Pause 1.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

public enum DownloadQueueStatus {
    None(-1), Queue(0), Pause(1);
    private int mValue = 0;

    private DownloadQueueStatus(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
