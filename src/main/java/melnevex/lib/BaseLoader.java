/*
 * Abstract base for a content-loading task that the download queue tracks through the ReaderState
 * interface. It holds the task's flags, its current DownloadState, a token, a ResultCallback and a
 * queue listener, each set through plain setters. Subclasses supply the format config, the next
 * loader and stop. The protected notify methods forward to the queue listener and do nothing until
 * setCallbacks has supplied one.
 */
package melnevex.lib;

import melnevex.lib.content.ContentFormat2;
import melnevex.lib.ui.progress.ReaderState;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import app.support.TaggedLog;

public abstract class BaseLoader implements ReaderState {

    private boolean stopping;
    private boolean paused;
    private boolean dismissed;

    // state
    private DownloadState state = DownloadState.Idle;

    protected ResultCallback resultCallback;
    protected boolean interrupted;
    protected boolean started;
    private String token;

    private DownloadQueueManager.QueueEventListener callbacks;

    public abstract ContentFormat2 getConfig();

    public abstract BaseLoader getNext();

    public abstract void stop();

    /** The issue this loader loads, under the names the queue and viewer code use. */
    public ReadableIssueInfo getIssue() {
        // Both getters return getIssueListener(), so they yield the same object.
        return getIssueListener();
    }

    public ReadableIssueInfo getIssueInfo() {
        return getIssueListener();
    }

    public boolean isPreview() {
        return false;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void openDirect() {
        this.started = true;
    }

    public DownloadState getState() {
        return state;
    }

    /**
     * Issues match by issue code only. A null task gives false; otherwise the task's issue and its
     * code must be non-null, since equals is called on that code, while a null code on this loader
     * just yields false.
     */
    public boolean isSameIssue(ReaderState task) {

        if (task == null)
            return false;

        String taskIssueCode = task.getIssueListener().getIssueCode();
        String localIssueCode = this.getIssueListener().getIssueCode();

        if (taskIssueCode.equals(localIssueCode))
            return true;

        return false;
    }

    public boolean isStarted() {
        return this.started;
    }

    public boolean isStopping() {
        return this.stopping;
    }

    public boolean isRunning() {
        return this.paused;
    }

    public boolean isInterrupted() {
        return this.interrupted;
    }

    protected void notifyStart() {
        if (callbacks != null)
            callbacks.onStarted();
    }

    protected void notifyProgress() {
        if (callbacks != null)
            callbacks.onCompleted();
    }

    protected void notifyFinish() {
        if (callbacks != null)
            callbacks.onError();
    }

    public void setStopping(boolean value) {
        this.stopping = value;
    }

    /**
     * Codes do not follow declaration order, and CheckStore and Failed both report 9, so getCode
     * alone cannot tell those two apart.
     */
    public enum DownloadState {

        Idle("", 0),

        Prepare("Preparing..", 1),
        CheckStore("CheckedStorage..", 9),

        LoadCover("Loading Cover..", 2),
        LoadPlist("Loading Plist..", 3),
        LoadPage("Loading Content..", 4),

        Extract_EPUB("Extracting..", 5),
        LoadInteractive("Loading Interactive..", 6),

        Finished("Finished.", 7),
        Stopped("Stopped.", 8),

        Failed("Download Failed", 9);

        private int code;
        private String label;

        DownloadState(String label, int code) {
            this.label = label;
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public void setCallbacks(DownloadQueueManager.QueueEventListener callbacks) {
        this.callbacks = callbacks;
    }

    public void setListener(ResultCallback listener) {
        this.resultCallback = listener;
    }

    public void setRunning(boolean value) {
        this.paused = value;
    }

    /**
     * The log entry uses name(), not the display label that toString returns.
     */
    public void setState(DownloadState state){
        this.state = state;
        TaggedLog.debug("", state.name());
    }

    @Override
    public void pause() {
        this.dismissed = true;
    }

    @Override
    public boolean isEnabled() {
        return this.dismissed;
    }
}
