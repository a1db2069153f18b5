/*
 * Query and delete operations on whichever stored item an implementation currently holds.
 */
package melnevex.libv3.audio.library;

import android.content.Context;

public interface AudioStorageActions {

    boolean isDownloaded(Context context);
    boolean isCurrentIssue(String issueCode);
    void deleteDownload(Context context);

}
