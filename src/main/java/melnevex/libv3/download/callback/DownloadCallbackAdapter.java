/*
 * Implements every DownloadCallback method with an empty body, so a subclass overrides only the
 * events it cares about and the rest do nothing.
 */
package melnevex.libv3.download.callback;

import java.util.List;

import melnevex.lib.analytic.LaunchItem;
import melnevex.lib.data.type.ContentType;

/**
 * Declared abstract although it has no abstract methods, so it can only be used through a
 * subclass.
 */
public abstract class DownloadCallbackAdapter implements DownloadCallback {

    @Override
    public void onStart() {}

    @Override
    public void onPaused(boolean isPaused) {}

    @Override
    public void onIssueSelected(String code) {}

    @Override
    public void onProgress(String code, int percent) {}

    @Override
    public void onFinished(String code, String path, int kind) {}

    @Override
    public void onFailed(String code, int kind) {}

    @Override
    public void onTypeChanged(ContentType contentType) {}

    @Override
    public void onReset() {}

    /**
     * The controller passed here is dropped unless a subclass keeps it.
     */
    @Override
    public void onControllerReady(DownloadController controller) {}

    @Override
    public void onRemoved(String code) {

    }

    @Override
    public void onListLoaded(String libraryId, String libraryTitle, String callbackCode, List<LaunchItem> launchData) {

    }

    @Override
    public void onTypeRemoved(ContentType contentType) { }
    @Override
    public void onTypeUpdated(ContentType contentType, String issueCode) { }

    @Override
    public void onClear() {

    }

    @Override
    public void onMessage(String title, String message) {

    }
}
