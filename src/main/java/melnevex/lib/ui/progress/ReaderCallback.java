/*
 * Reader run callbacks: start, a boolean finish result, completion with the issue and active
 * format, and cancel; onPreviewChecked does nothing unless overridden.
 */
package melnevex.lib.ui.progress;

import melnevex.lib.content.ContentFormat2;
import melnevex.lib.ui.reader.issue.IssueInfo;

public interface ReaderCallback {

    void onStart();
    void onFinished(boolean result);
    void onComplete(IssueInfo periodicalInfo, ContentFormat2 activeFormat);
    void onCancel();

    default void onPreviewChecked(boolean preview) {
    }
}
