/*
 * Listener for download events: start, pause state, selection, per-code progress, completion with
 * a path and kind, failure, content-type changes, removal, list loads, clearing and messages.
 * onControllerReady hands the listener a DownloadController for driving the download.
 */
package melnevex.libv3.download.callback;

import java.util.List;

import melnevex.lib.analytic.LaunchItem;
import melnevex.lib.data.type.ContentType;

public interface DownloadCallback {

    void onStart();

    void onPaused(boolean isPaused);

    void onIssueSelected(String code);

    void onProgress(String code, int percent);

    void onFinished(String code, String path, int kind);

    void onFailed(String code, int kind);

    void onTypeChanged(ContentType contentType);

    void onReset();

    void onControllerReady(DownloadController controller);

    void onRemoved(String code);

    void onListLoaded(String libraryId, String libraryTitle, String callbackCode, List<LaunchItem> launchData);

    void onTypeRemoved(ContentType contentType);
    void onTypeUpdated(ContentType contentType, String issueCode);

    void onClear();

    void onMessage(String title, String message);

}
