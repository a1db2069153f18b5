/*
 * Drives loading of a PDF issue's pages for the reader. start captures the viewer's handlers and
 * calls loadPages, which builds a plist manager and an offline page-list loader, then starts the
 * resulting request with pageListener attached. When a page list is added, its pages are stored
 * and their thumbnails are built on a background thread. The reader opens once isPageListReady is
 * set, either at once or through readyCallback, which that thread runs. Updated pages are
 * regenerated one by one, and a failed final result marks the loader Failed and puts the issue
 * back on the shared download queue.
 */
package melnevex.libv3.download;

import android.content.Context;

import java.io.File;
import java.util.List;

import com.octo.android.robospice.SpiceManager;

import melnevex.lib.BaseLoader;
import melnevex.lib.DownloadQueueManager;
import melnevex.lib.PdfPageStore;
import melnevex.lib.ViewerController;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.content.IssueQueueItem;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageFullInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.ThumbnailInfo;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.ListChange;
import melnevex.lib.download.LoadResult;
import melnevex.lib.download.ProgressListener;
import melnevex.lib.gallery.CallbackRunnable;
import melnevex.lib.storage.LibraryFileUtils;
import melnevex.lib.ui.progress.ReaderCallback;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import melnevex.lib.ui.reader.issue.ZoomListener;

public class PdfIssueLoader extends PdfViewerController {
    private OfflinePageListLoader offlineLoader;
    /**
     * Receives the page-list request's callbacks, which read and write this loader's shared fields
     * (state, pageListTask, readyCallback, isPageListReady), so the Add path guards the ready
     * check with the loader's lock.
     */
    private ProgressListener<List<PageInfo>> pageListener = new ProgressListener<List<PageInfo>>() {
        @Override
        public void onProgress(int all, int current) {
        }

        @Override
        public void onSpeed(double speed) {
            ZoomListener listener;
            // LoadInteractive is left as it is, so speed reports don't pull an interactive reader
            // back to LoadPage. The cast truncates the double, e.g. 1523.8 is stored as a content
            // size of 1523, while the zoom listener gets the value unchanged.
            if (getState() != BaseLoader.DownloadState.LoadInteractive) {
                setState(BaseLoader.DownloadState.LoadPage);
            }
            getIssue().setCurrentContentSize((int) speed);
            // Copying the field to a local makes the null check and the call use the same
            // reference even if zoomListener changes in between.
            listener = zoomListener;
            if (listener != null) {
                listener.onScaleChanged(speed);
            }
        }

        @Override
        public void onResult(final List<PageInfo> pages, ListChange.ChangeType changeType) {
            if (changeType == ListChange.ChangeType.Add) {
                putPages(pages);
                // Only the first Add starts a thumbnail thread. Later Adds store their pages but
                // only clear isCallBack on the existing task, so their pages get no thumbnails
                // from this path.
                if (pageListTask != null) {
                    pageListTask.isCallBack = false;
                } else {
                    pageListTask = new CallbackRunnable() {
                        @Override
                        public void run() {
                            buildThumbnails(pages);
                            // readyCallback is read under the loader's lock, as the check below
                            // sets it, so a callback set just below, after the thread has started,
                            // is still picked up, or the check below finds the list ready.
                            synchronized (PdfIssueLoader.this) {
                                if (readyCallback != null) {
                                    readyCallback.onReady();
                                }
                            }
                        }
                    };
                    new Thread(pageListTask).start();
                }
                // If buildThumbnails has already set isPageListReady, the reader opens now.
                // Otherwise the callback stored here is run by the worker thread after thumbnails
                // are built, so openReader runs on whichever side finishes last.
                synchronized (PdfIssueLoader.this) {
                    if (isPageListReady) {
                        openReader();
                    } else {
                        readyCallback = new PdfPageStore.ReadyCallback() {
                            @Override
                            public void onReady() {
                                openReader();
                            }
                        };
                    }
                }
            } else if (changeType == ListChange.ChangeType.Update) {
                // Update changes regenerate each listed page's image asynchronously, and an empty
                // list does nothing.
                if (pages.size() > 0) {
                    for (PageInfo page : pages) {
                        generatePageAsync(page);
                    }
                }
            }
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onResult(LoadResult<List<PageInfo>> listLoadResult) {
            // The state is set to Finished before the paused check, so a paused loader still ends
            // as Finished but skips both the success and the failure handling.
            setState(BaseLoader.DownloadState.Finished);
            if (isPaused()) {
                return;
            }
            if (listLoadResult.isSuccess()) {
                ZoomListener listener = zoomListener;
                if (listener != null) {
                    listener.onReset();
                }
                onLoadSuccess();
            } else {
                setState(BaseLoader.DownloadState.Failed);
                // On failure the issue is queued again as a PDF item with this loader attached,
                // after the state has become Failed.
                DownloadQueueManager.getInstance().addToQueue(new IssueQueueItem(getIssue().getIssueCode(), getIssue().getContentType(), PdfIssueLoader.this, ContentFormat2.PDF));
            }
        }
    };

    @Override
    public ContentFormat2 getConfig() {
        return ContentFormat2.PDF;
    }

    @Override
    protected void buildThumbnails(List<PageInfo> pages) {
        File dir = LibraryFileUtils.getSampleDir(context, getIssue().getIssueCode());
        for (PageInfo page : pages) {
            int pageNumber = page.getSourcePageIndex();
            String pageName;
            if (getInfo() != null) {
                PageFullInfo pageInfo = getInfo().getPage(page.getSourcePageIndex());
                if (pageInfo != null) {
                    pageName = pageInfo.getPageName();
                } else {
                    pageName = null;
                }
                if (pageName == null) {
                    pageName = "(" + page.getSourcePageIndex() + ")";
                }
            } else {
                pageName = "";
            }
            ThumbnailInfo thumbnailInfo = new ThumbnailInfo(page.getSourcePageIndex(),
                    dir.getPath() + "/thumbnail/page_" + page.getSourcePageIndex() + ".ob",
                    page, pageName);
            thumbnails.add(thumbnailInfo);
            // Pages with no file path only get the ThumbnailInfo entry. A missing thumbnail file
            // is generated asynchronously. An existing one counts the page as generated, and for
            // page 0 it also marks the cover as downloaded and tells the reader callback to start.
            String path = page.getFilePath();
            if (path != null) {
                File pdfFile = new File(path);
                File thumb = getThumbnailFile(pdfFile);
                if (!thumb.exists()) {
                    generatePageAsync(page);
                } else {
                    if (pageNumber == 0) {
                        isCoverReady = true;
                        getIssue().setIsDownloadedCover(true);
                        if (readerCallback != null) {
                            readerCallback.onStart();
                        }
                    }
                    generatedPageCount += 1;
                }
            }
            // Because the flag is set inside the loop, it becomes true after the first page, and
            // an empty list leaves it unchanged.
            isPageListReady = true;
        }
    }

    @Override
    protected boolean consumeForceRtl() {
        if (pageLoader == null) {
            return false;
        }
        return ((MagazineSampleRequest) pageLoader).isSampleAvailable();
    }

    @Override
    protected void loadPages(boolean forceRefresh) {
        // A paused loader does not start, and the state moves to LoadPage before any request is
        // built.
        if (isPaused()) {
            return;
        }
        setState(BaseLoader.DownloadState.LoadPage);
        // getInfo depends on this plist manager. The request comes from the offline loader, cast
        // to MagazineSampleRequest, and gets every listener and this loader as its callback before
        // it is started.
        plistManager = new PlistFileManager(getIssue(), getIssue().getMagazineIssueType(), AppContext.getInstance().getApiRequest().getUsername(), spiceManager);
        offlineLoader = new OfflinePageListLoader(getIssue(), plistManager, spiceManager);
        pageLoader = (MagazineSampleRequest) offlineLoader.createRequest(null);
        pageLoader.setPageChangeListener(readerCallback);
        pageLoader.setListener(pageListener);
        pageLoader.setProgressListener(downloadListener);
        pageLoader.setCallback(PdfIssueLoader.this);
        pageLoader.start(context);
    }

    public PdfIssueLoader(Context context, ReadableIssueInfo readableIssueInfo, SpiceManager spiceManager, ReaderCallback callback, boolean isExternalStorage) {
        super(context, readableIssueInfo, spiceManager, callback, true);
    }

    @Override
    public PListInfo getInfo() {
        // plistManager is only set in loadPages, so calling this before start fails on a null
        // reference.
        return plistManager.getPList();
    }

    @Override
    public void stop() {
        if (offlineLoader != null) {
            offlineLoader.cancelLoader();
        }
        super.stop();
    }

    @Override
    public void start() {
        if (started) {
            throw new IllegalStateException("Don't start this object many time time");
        }
        started = true;
        mainHandler = ViewerController.getInstance().getHandler();
        activity = ViewerController.getInstance().getActivity();
        workerHandler = ViewerController.getInstance().getPdfHandler();
        loadPages(false);
    }

    public void onStop() {

    }

    public void onPause() {
    }
}
