/*
 * Tells a sync base class how to download an issue and which date to treat as its publish date.
 * Each download builds a PDF page store for the signed-in user's id and the configured download
 * directory, wraps it in a PDF queue item and hands it to the shared download queue. When a
 * download completes, the shared callback stores the reported format as the issue's active format
 * and asks the settings listener, if one is set, to refresh.
 */
package melnevex.libv3.utilities;

import melnevex.lib.ookbeeme.service.UserSessionManager;
import android.app.Activity;

import java.util.Date;

import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.MagazineSyncBase;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.content.IssueQueueItem;
import melnevex.lib.download.AppContext;
import melnevex.lib.PdfPageStore;
import melnevex.lib.DownloadQueueManager;
import melnevex.lib.ui.progress.ReaderCallback;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import melnevex.libv3.ui.base.setting.SettingManager;

public class LibraryContentLoader extends MagazineSyncBase {


    /**
     * Shared by every store this loader creates. Only the completion event does any work; the
     * start, cancel and finished events are ignored.
     */
    private ReaderCallback listener = new ReaderCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(IssueInfo issue, ContentFormat2 format) {
            // Clears the shared loading flag, then saves the finished format as the issue's active
            // one.
            LibraryUtils.getInstance2().setLoading(false);
            LibraryUtils.getInstance2().saveIssueActiveFormat(issue.getIssueCode(), format, true);
            if (SettingManager.getInstance().getListener() != null)
                SettingManager.getInstance().getListener().refreshAll();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onFinished(boolean success) {

        }
    };


    @Override
    protected void downloadIssue(ReadableIssueInfo issue, boolean isAutoSync) {
        PdfPageStore pdfStore;
        if (context instanceof Activity) {
            pdfStore = new PdfPageStore(String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()), AppConfig.getInstance().getDownloadDirectory(), issue, listener, true);
        } else {
            pdfStore = new PdfPageStore(String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()), AppConfig.getInstance().getDownloadDirectory(), issue, listener, true);
        }
        DownloadQueueManager downloadQueueManager = DownloadQueueManager.getInstance();
        IssueQueueItem issueQueueItem = new IssueQueueItem(pdfStore.getIssue().getIssueCode(), issue.getContentType(), pdfStore, ContentFormat2.PDF);
        downloadQueueManager.enqueue(issueQueueItem, false);
    }

    @Override
    protected Date getPublishDate(ReadableIssueInfo issue) {
        return issue.getIssueAddedToLibraryDate();
    }


}
