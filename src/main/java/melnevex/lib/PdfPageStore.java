/*
 * Prepares and opens a PDF issue in the reader. start() runs a storage check, loads the page list
 * (plist) on a worker thread or requests it over the network, and then startLoading() takes the
 * pages already on disk and starts a download task for the rest. Pages are cached by source page
 * index in pagesByIndex, and thumbnail entries are built on a separate thread. Each page is
 * rendered on the background handler into an encrypted JPEG background and a thumbnail beside its
 * PDF file. openViewer() launches the viewer once the cover background exists and a thumbnail pass
 * has run; if the pass is still running, the open waits in pendingAction. stop() sets isStopped,
 * which the callbacks below check before acting, and cancels the tasks and queued renders.
 */
package melnevex.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.support.TaggedLog;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.content.IssueQueueItem;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.ThumbnailInfo;
import melnevex.lib.device.ScreenDensity;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.FileListTask;
import melnevex.lib.download.IssuePageSource;
import melnevex.lib.download.SamplePageSource;
import melnevex.lib.download.ListChange;
import melnevex.lib.download.LoadResult;
import melnevex.lib.download.PListLoader;
import melnevex.lib.download.PageListLoader;
import melnevex.lib.download.ProgressListener;
import melnevex.lib.download.RequestCallback;
import melnevex.lib.download.TaskRequest;
import melnevex.lib.download.ValueHolder;
import melnevex.lib.gallery.CallbackRunnable;
import melnevex.lib.storage.files.BookFileStorage;
import melnevex.lib.ui.ObViewerMainView;
import melnevex.lib.ui.custom.PDF;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.ui.progress.ConfirmListener;
import melnevex.lib.ui.progress.PageLoadListener;
import melnevex.lib.ui.progress.ReaderCallback;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.lib.ui.reader.issue.ReadableIssueInfo;
import melnevex.lib.ui.reader.issue.ZoomListener;
import melnevex.lib.storage.AppUtils;
import melnevex.lib.storage.LibraryFileUtils;
import melnevex.lib.storage.LibraryStorageManager;
import melnevex.lib.storage.SharedPreferenceUtils;

/**
 * Besides the loader lifecycle from BaseLoader, it implements a progress listener so the page
 * download task can report cover progress through onProgress and onError.
 */
public class PdfPageStore extends BaseLoader implements melnevex.lib.data.listener.ProgressListener, Serializable {

    private ReadableIssueInfo issue;
    private Activity activity;
    private boolean isPreview;
    private PListInfo plistInfo;
    public static final String BACKGROUND_DIR = "bg";
    /**
     * Render runnables queued on backgroundHandler, keyed by source page index. An entry is added
     * before posting and removed when the render finishes, so cancelPending() can pull renders
     * that are still queued. It is a concurrent map because renders complete on the background
     * handler's thread.
     */
    public Map<Integer, CallbackRunnable> pendingRunnables = new ConcurrentHashMap<>();

    private String bookId;
    private ZoomListener pageListener;
    private PListLoader plistLoader;
    /**
     * Set only by stop(). The download, plist and render callbacks check it so work that finishes
     * after stopping is dropped.
     */
    private boolean isStopped;
    private Handler mainHandler;

    /**
     * The download task's start moves the state to LoadInteractive. onSpeed() then leaves that
     * state in place instead of switching back to LoadPage.
     */
    private FileListTask.DownloadListener downloadListener=new FileListTask.DownloadListener() {
        @Override
        public void onFileResult(boolean result) {


        }

        @Override
        public void onStart() {
            setState(DownloadState.LoadInteractive);
        }
    };

    public static final String THUMBNAIL_DIR = "thumbnail";
    public static final String IS_GENERATE = "isGenerate";
    public static final String READER_PDF_PREFERENCE = "reader_pdf_preference";
    public static final String INVERT_PREFERENCE = "invert_preference";
    public static final String IS_INVERT = "isInver";
    public static final String IS_SINGLE_PAGE = "isSinglePage";

    private Dialog errorDialog;
    private Dialog storeDialog;
    private boolean isOpening;
    private RequestCallback<PListInfo> plistCallback;
    /**
     * Counts pages whose background render finished or whose thumbnail already existed. It is
     * incremented from the thumbnail thread and the background handler, and reset to zero by
     * reset().
     */
    private int loadedPageCount;
    /**
     * Runnable for the current thumbnail pass. reset() and each later Add batch clear its
     * isCallBack flag.
     */
    public CallbackRunnable renderTask;
    /**
     * Becomes true once createThumbnails has processed a page. The cover render opens the viewer
     * directly only when this is set; otherwise it defers the open through pendingAction.
     */
    private boolean isPageReady;
    private ReaderCallback viewerCallback;
    /**
     * Action the Add-batch thumbnail pass runs when it finishes; it holds a deferred openViewer()
     * call.
     */
    private ReadyCallback pendingAction;
    /**
     * Pages keyed by source page index, so a later page with the same index replaces the earlier
     * one. getNext() hands this same map object to the new store.
     */
    private Map<Integer, PageInfo> pagesByIndex = new HashMap<>();
    private List<ThumbnailInfo> thumbnails = new ArrayList<>();
    private Handler backgroundHandler;
    private IssuePageSource downloader;
    private PageListLoader downloadTask;
    private boolean isPaused;
    private List<PageInfo> sortedPages = new ArrayList<>();
    private boolean isDownloading;
    /**
     * Receives the page download task's events: page batches (Add or Update), progress as a
     * percentage, and the final result.
     */
    private ProgressListener<List<PageInfo>> downloadCallback = new ProgressListener<List<PageInfo>>() {
        @Override
        public void onResult(LoadResult<List<PageInfo>> result) {
            // Finished is set first for both outcomes; a failed result then overwrites it with
            // Failed below.
            setState(DownloadState.Finished);
            TaggedLog.debug("Vex.testDownload","finish Download");
            isDownloading = false;
            // A stopped or stopping store only detaches the task here
            // and skips every completion callback.
            if (isStopped || isStopping()) {
                downloadTask.detach();
                return;
            }
            if (result.isSuccess()) {
                issue.setIsDownloadedContent(true);
                if (pageListener != null) {
                    pageListener.onReset();
                }
                if (viewerCallback != null) {
                    viewerCallback.onComplete(issue, ContentFormat2.PDF);
                }
                notifyProgress();
            } else {
                setState(DownloadState.Failed);
                // A failed download is re-queued in the shared download queue only while a network
                // is available. Offline, it stays in the Failed state.
                if(AppUtils.isNetworkAvailable(activity)) {
                    DownloadQueueManager.getInstance().addItem(new IssueQueueItem(getIssue().getIssueCode(),
                            getIssue().getContentType(), PdfPageStore.this, ContentFormat2.PDF), true);
                }
                TaggedLog.debug("Vex.testDownload","download fail");
            }
        }

        @Override
        public void onProgress(int progress, int total) {

        }

        // Page batch callback. Add delivers newly available pages: they are cached, thumbnails are
        // built on a new thread, and the viewer opens once the cover background exists. Update
        // delivers pages whose files changed: they are cached and each one is queued for
        // rendering.
        @Override
        public void onResult(List<PageInfo> result, ListChange.ChangeType changeType) {
            TaggedLog.debug("Vex.request","onItemComback");
            // After stop(), the whole download task is cancelled rather than only this batch being
            // ignored.
            if (isStopped) {
                TaggedLog.debug("Vex.request","call reuqest Cancel");
                downloadTask.cancel();
                return;
            }
            if (changeType == ListChange.ChangeType.Add) {
                PdfPageStore.this.cachePages(result);
                System.out.println("actionADD listinfo size " + result.size());
                // When a thumbnail pass already exists (including one started by startLoading),
                // only its isCallBack flag is cleared. This batch is cached but not passed to
                // createThumbnails, and no new pass starts.
                if (renderTask != null) {
                    renderTask.isCallBack = false;
                } else {
                    renderTask = new CallbackRunnable() {
                        @Override
                        public void run() {
                            createThumbnails(result);

                            if (pendingAction != null) {
                                pendingAction.onReady();
                            }
                        }
                    };

                    // Runs on a plain thread, so createThumbnails fills thumbnails and
                    // loadedPageCount off the main thread.
                    new Thread(renderTask).start();
                }

                // Opening needs both the cover background on disk and a finished thumbnail pass.
                // If the pass has not run yet, the open is stored in pendingAction, which the pass
                // calls at its end.
                if (isBackgroundReady()) {
                    if (isPageReady) {
                        openViewer();
                    } else {
                        pendingAction = new ReadyCallback() {
                            @Override
                            public void onReady() {
                                openViewer();
                            }
                        };
                    }
                }
            } else if (changeType == ListChange.ChangeType.Update) {
                // An empty Update batch is ignored.
                if(result.size()>0) {
                    PdfPageStore.this.cachePages(result);
                    for (PageInfo pageInfo : result) {
                        requestPageRender(pageInfo);
                    }
                }
            }
        }

        @Override
        public void onSpeed(double total) {
            if (isStopped) {
                return;
            }
            if(getState()!=DownloadState.LoadInteractive){
                setState(DownloadState.LoadPage);
            }
            // Progress is capped below 100, so it reaches completion only through the final
            // result. For example, 100.0 becomes 99.9; the issue stores it as the int 99 while the
            // listener gets 99.9.
            if(total>=100) {
                total=99.9;
            }
            issue.setCurrentContentSize((int) total);
            if (pageListener != null) {
                pageListener.onScaleChanged(total);
            }
        }

        @Override
        public void onCancelled() {

        }
    };
    private double progress;
    private double maxProgress = 100;
    private TaskRequest<PListInfo> plistTask;

    public static final String VIEWER_IMAGE_STORE = "viewerIamgeSotre";


    private PdfPageStore() {
        progress = 0;
    }

    /**
     * The activity given here is replaced by ViewerController's activity in start() and
     * openDirect().
     */
    public PdfPageStore(String bookId, Activity activity, ReadableIssueInfo issue, ReaderCallback viewerCallback, boolean isPreview) {
        this.bookId = bookId;
        this.activity = activity;
        this.issue = issue;
        this.viewerCallback = viewerCallback;
        this.isPreview = isPreview;
        progress = 0;
    }


    /**
     * A repeated source index overwrites the earlier entry, so the map keeps one page per index.
     */
    private void cachePages(List<PageInfo> result) {
        for (PageInfo page : result) {
            pagesByIndex.put(page.getSourcePageIndex(), page);
        }


    }

    /**
     * Builds one ThumbnailInfo per page. For each page with a local file, it either queues a
     * render when no thumbnail file exists yet or counts the page as loaded. The label is the
     * plist page name when present, else the index in parentheses with an asterisk, e.g. "(3)*"
     * for page 3.
     */
    private void createThumbnails(List<PageInfo> result) {
        File imageDir = BookFileStorage.getIssueDir(issue);
        for (PageInfo pageInfo : result) {
            int pageIndex = pageInfo.getSourcePageIndex();
            // This path comes from the issue directory and page index, e.g.
            // <issueDir>/thumbnail/page_3.ob. The existence check below instead uses
            // getThumbnailFile(), which is named after the PDF file and sits in the PDF's own
            // directory.
            String thumbPath = imageDir.getPath() + "/" + THUMBNAIL_DIR + "/page_" + pageIndex + ".ob";
            String name = plistInfo != null && plistInfo.getPage(pageIndex) != null && plistInfo.getPage(pageIndex).getPageName() != null ? plistInfo.getPage(pageIndex).getPageName() : "(" + pageIndex + ")*";
            ThumbnailInfo thumbnailInfo = new ThumbnailInfo(pageIndex, thumbPath, pageInfo, name);

            thumbnails.add(thumbnailInfo);
            if (pageInfo.getFilePath() != null) {
                File pdfFile = new File(pageInfo.getFilePath());
                File thumbnailFile = getThumbnailFile(pdfFile);

                // A missing thumbnail file means the page has not been rendered;
                // requestPageRender() produces the background and the thumbnail together.
                if (!thumbnailFile.exists()) {
                    requestPageRender(pageInfo);

                } else {
                    // A cover that is already rendered marks the issue's cover downloaded and
                    // notifies the reader, just as a fresh cover render does.
                    if(pageIndex==0){
                        issue.setIsDownloadedCover(true);
                        if(viewerCallback!=null){
                            viewerCallback.onStart();
                        }
                    }
                    loadedPageCount++;
                }
            }
            // Set at the end of each iteration, so it is true after the first page even if that
            // page's render is still queued.
            isPageReady = true;


        }
    }

    private void loadPages() {
        startLoading(false);
    }

    /**
     * isResumed is true when opening from local files through openDirect(). In that case only
     * pages already present are used, the viewer may open straight from the thumbnail pass, and no
     * download task is started.
     */
    private void startLoading(final boolean isResumed) {
        if (isStopped) {
            return;
        }
        setState(DownloadState.LoadPage);
        if(issue==null){
            return;
        }
        // Sample issues and full issues use different page sources over the same plist loader.
        if(issue.isSample()){
            downloader=new SamplePageSource(plistLoader);
        }else{
            downloader=new IssuePageSource(plistLoader);
        }
        // load() returns the pages already available; the same holder is later passed to
        // createRequest to build the download task.
        ValueHolder<List<PageInfo>> listValueHolder = downloader.load();
        final List<PageInfo> pages = listValueHolder.getValue();
        // With no local pages, nothing is cached or rendered here; pages then arrive through
        // downloadCallback's Add batches.
        if (pages.size() > 0) {
            cachePages(pages);

            renderTask = new CallbackRunnable() {
                @Override
                public void run() {
                    createThumbnails(pages);

                    // In the resumed case, the viewer opens only if the cover background already
                    // exists. viewerCallback.onCancel() is called after the open.
                    if (isResumed) {
                        if (isBackgroundReady()) {
                            if (isStopped) {
                                return;
                            }
                            openViewer();
                            if (viewerCallback != null) {
                                viewerCallback.onCancel();
                            }
                        }
                    }
                }
            };

            new Thread(renderTask).start();
        }

        if (isResumed) {
            return;
        }

        downloadTask = (PageListLoader) downloader.createRequest(listValueHolder);

        downloadTask.setListener(downloadCallback);
        downloadTask.setDownloadListener(downloadListener);
        // This store receives per-page cover progress through the ProgressListener methods it
        // implements.
        downloadTask.setPageListener(this);
        downloadTask.setFinishListener(new DownloadQueueManager.QueueEventListener() {
            @Override
            public void onCompleted() {
                // When the queue item completes, the download is recorded as complete in shared
                // preferences for this issue code and the PDF format.
                SharedPreferenceUtils.setDownloadComplete(activity,issue.getIssueCode(),ContentFormat2.PDF,true);

                if(viewerCallback!=null){
                    viewerCallback.onComplete(issue,ContentFormat2.PDF);
                }
            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onError() {

            }
        });
        downloadTask.start(activity.getApplicationContext());


    }


    /**
     * The message depends on the magazine issue type: types 0 and 2 add the issue name after the
     * magazine name, other types show the magazine name only. The positive button opens the
     * viewer; the negative button only dismisses the dialog.
     */
    private void showErrorDialog(IssueInfo data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.train_tall);

        if(issue.getMagazineIssueType()!=0&&issue.getMagazineIssueType()!=2) {
            builder.setMessage(data.getMagazineName() + " " + activity.getString(R.string.is_not_available));
        }else{
            builder.setMessage(data.getMagazineName()+" issue: "+data.getName()+ " " + activity.getString(R.string.is_not_available));
        }
        builder.setPositiveButton(R.string.will_open_branch, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openViewer();

            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();


            }
        });
        builder.create().show();
    }

    /**
     * Renders without a page-load listener; used by the thumbnail pass and by Update batches.
     */
    private void requestPageRender(PageInfo pageInfo) {
        renderPage(pageInfo, null);

    }

    /**
     * Maps a page PDF to its rendered background in a sibling bg directory with the same file
     * name, e.g. /d/p1.pdf to /d/bg/p1.pdf. It creates that directory (one level only) as a side
     * effect, so even an existence check creates it.
     */
    public static File getBackgroundFile(File pdfFile) {
        File dir = new File(pdfFile.getParent(), BACKGROUND_DIR);
        if (!dir.exists()) {
            dir.mkdir();
        }

        return new File(dir.getPath(), pdfFile.getName());
    }

    /**
     * Same layout under a thumbnail directory, e.g. /d/p1.pdf maps to /d/thumbnail/p1.pdf, with
     * the same one-level directory creation.
     */
    public static File getThumbnailFile(File pdfFile) {
        File dir = new File(pdfFile.getParent(), THUMBNAIL_DIR);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return new File(dir, pdfFile.getName());
    }

    /**
     * True once page index 0 is cached with a local file and its background image has been
     * written. This is the gate every open path checks, except refresh() and the dialog button.
     */
    private boolean isBackgroundReady() {
        PageInfo coverPage = pagesByIndex.get(0);
        return coverPage != null
                && coverPage.getFilePath() != null
                && getBackgroundFile(new File(coverPage.getFilePath())).exists();
    }

    /**
     * Clears the thumbnail pass state so a new pass can start. A pass still running is told not to
     * call back by clearing its isCallBack flag.
     */
    private void reset() {

        if (renderTask != null) {
            renderTask.isCallBack = false;
        }
        thumbnails.clear();
        loadedPageCount = 0;

        pendingAction = null;
        renderTask = null;
        isPageReady = false;
    }

    /**
     * Requires backgroundHandler, which start() or openDirect() sets. Renders already running are
     * not interrupted; they finish and then check isStopped.
     */
    private void cancelPending() {


        for (CallbackRunnable task : pendingRunnables.values()) {
            task.isCallBack = false;
            backgroundHandler.removeCallbacks(task);
        }
        pendingRunnables.clear();
    }

    /**
     * Writes the thumbnail only once and keeps an existing file. The bitmap is scaled between the
     * screen's small and large sizes and stored encrypted as JPEG at quality 65.
     */
    private void saveThumbnail(File file, Bitmap bitmap, boolean isLandscape) {
        File thumbnailFile = getThumbnailFile(file);
        if (!thumbnailFile.exists()) {
            int[] scaledSize = ShareAndFileUtils.calculateScaledSize(bitmap.getWidth(), bitmap.getHeight(),
                    ScreenDensity.getSmallSize(), ScreenDensity.getLargeSize(),
                    isLandscape);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledSize[0], scaledSize[1], true);
            if (scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 65, stream)) {
                ShareAndFileUtils.writeEncryptedFile(thumbnailFile, stream.toByteArray(), false);
            }
        }
    }

    public static interface ReadyCallback {
        void onReady();
    }

    /**
     * Crops the page by its plist inset, fits it to the portrait screen, and writes it encrypted
     * as JPEG quality 50, deriving the thumbnail from the same bitmap. Judging by how the inset is
     * subtracted and offset below, it is [left, top, right, bottom]. Returns true at once if the
     * background already exists.
     */
    private boolean renderPdfPage(File pdfFile, PDF pdf, int[] inset) {
        File file = getBackgroundFile(pdfFile);
        if (!file.exists()) {

            PDF.Size size = new PDF.Size(pdf.getPDFWidth(), pdf.getPDFHeight());
            size.width -= inset[0] + inset[2];
            size.height -= inset[1] + inset[3];

            boolean isLandscape = ShareAndFileUtils.isWiderAspect(size.width, size.height, StorageHelper.portraitWidth, StorageHelper.portraitHeight);
            int[] scaledSize = ShareAndFileUtils.calculateScaledSize(size.width, size.height,
                    StorageHelper.portraitWidth, StorageHelper.portraitHeight, isLandscape);

            /*Create Bitmap and render background*/
            float deviceSize;
            if (isLandscape) {
                deviceSize = StorageHelper.portraitWidth;
            } else {
                deviceSize = StorageHelper.portraitHeight;
            }

            // The scale fits the cropped page's long side to the matching screen side. For
            // example, a cropped height of 800 with portraitHeight 1600 gives 2.0, so the full
            // page is drawn at twice its size, shifted by the scaled left and top insets so only
            // the cropped area lands in the bitmap.
            float scale = deviceSize / (isLandscape ? size.width : size.height);
            size.width = scaledSize[0];
            size.height = scaledSize[1];
            Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            pdf.drawPdfToPage(bitmap, inset, (int) (pdf.getPDFWidth() * scale), (int) (pdf.getPDFHeight() * scale),
                    (int) (inset[0] * scale), (int) (inset[1] * scale),
                    size.width - (int) (inset[2] * scale), size.height - (int) (inset[3] * scale), null, null);


            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream)) {

                boolean result = ShareAndFileUtils.writeEncryptedFile(file, stream.toByteArray(), false);
                // The thumbnail is saved only when compression worked, and regardless of whether
                // the background write succeeded.
                saveThumbnail(pdfFile, bitmap, isLandscape);
                bitmap.recycle();
                return result;
            }
            return false;
        } else {

            return true;
        }
    }

    /**
     * Opens a cache copy of the page file and deletes the copy right after constructing the PDF
     * object. Outputs are still placed beside the given file's path. Any exception yields false.
     */
    private boolean renderPageFile(PageInfo pageInfo, int[] inset) {


        /*Render background*/
        String filePath = pageInfo.getFilePath();
        if (filePath != null) {
            File file = new File(filePath);
            try {
                File pdfFile = ShareAndFileUtils.copyToCache(file, activity, false);
                PDF pdf = new PDF(activity, pdfFile, 2);
                pdfFile.delete();
                if (renderPdfPage(file, pdf, inset)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return false;
    }

    @Override
    public ContentFormat2 getConfig() {
        return ContentFormat2.PDF;
    }


    /**
     * Renders only while the store is running, except the cover (index 0), which is always
     * rendered. The inset lookup throws NullPointerException when plistInfo or the page entry is
     * missing; that exception is caught and nothing is queued.
     */
    public void renderPage(final PageInfo pageInfo, final PageLoadListener loadListener) {
        if (isRunning() || (pageInfo.getSourcePageIndex() == 0)) {

            try {
                final int[] inset = this.plistInfo.getPage(pageInfo.getSourcePageIndex()).getInset();
                CallbackRunnable runnable = new CallbackRunnable() {
                    private int pageIndex;

                    @Override
                    public void run() {


                        pageIndex = pageInfo.getSourcePageIndex();


                        // The render's return value is not checked: the page is counted as loaded
                        // and listeners are notified either way.
                        renderPageFile(pageInfo, inset);

                        if (isStopped) {
                            return;
                        }
                        // Removed only when not stopped; after stop(), cancelPending() has already
                        // cleared the map.
                        pendingRunnables.remove(pageIndex);

                        loadedPageCount += 1;
                        if (pageListener != null) {
                            pageListener.onPageMoved(pageInfo, loadedPageCount);
                        }

                        // The cover render drives opening. It marks the cover downloaded and opens
                        // the viewer if the thumbnail pass has run; otherwise it leaves the open
                        // to pendingAction. Other pages report to the caller's listener instead.
                        if (pageIndex == 0) {
                            issue.setIsDownloadedCover(true);
                            if (viewerCallback != null) {
                                viewerCallback.onStart();
                            }
                            if (isPageReady) {
                                openViewer();
                            } else {
                                pendingAction = new ReadyCallback() {
                                    @Override
                                    public void onReady() {
                                        openViewer();
                                    }
                                };
                            }
                        } else {
                            if (loadListener != null) {
                                loadListener.onPageLoaded(pageInfo);
                            }
                        }
                    }
                };
                if (isStopped) {
                    return;
                }
                // Registered before posting so cancelPending() can find and remove it while it is
                // still queued.
                pendingRunnables.put(pageInfo.getSourcePageIndex(), runnable);


                backgroundHandler.post(runnable);
            }catch (NullPointerException e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Does nothing when stopped or not running. Clears the image loader's memory cache, then
     * starts the viewer activity with the store's token. Samples and full issues use different
     * request codes, so the activity result can tell which was opened.
     */
    public void openViewer() {
        if (isStopped || !isRunning()) {
            return;
        }

        if (resultCallback != null) {
            resultCallback.onResult(issue);
        }
        isOpening = true;

        ImageLoader.getInstance().clearMemoryCache();
        Intent intent = new Intent(activity, ObViewerMainView.class);
        intent.putExtra("buffet",false);
        intent.putExtra("tk",getToken());
        isDownloading = false;
        if (issue.isSample()) {
            activity.startActivityForResult(intent, 68);
        } else {
            activity.startActivityForResult(intent, 91);
        }
    }

    /*=====================================================================================
    * PUBLIC METHOD
    * =================================================================================*/

    @Override
    public void onComplete() {

    }

    @Override
    public ReadableIssueInfo getIssueListener() {
        return issue;
    }

    /**
     * Cover download progress, stored divided by 1000 with integer division, e.g. 2500 becomes 2.
     */
    @Override
    public void onProgress(int size) {
        if (isStopped) {
            return;
        }
        setState(DownloadState.LoadCover);
        issue.setCurrentCoverSize(size / 1000);
    }

    /**
     * The size passed on error is recorded as the cover's maximum size, also divided by 1000.
     */
    @Override
    public void onError(int size) {
        issue.setMaxCoverSize(size / 1000);
    }

    /**
     * Reported only while the download task is requesting; returns 0 otherwise or before a task
     * exists.
     */
    @Override
    public int getTotal() {
        if (isDownloaded()) {
            return downloadTask.getVideoCount();
        } else {
            return 0;
        }
    }

    @Override
    public int getCurrentPage() {
        if (isDownloaded()) {
            // Adds one to the ready count, so with no ready items it reports 1.
            return downloadTask.getReadyCount()+1;
        } else {
            return 0;
        }
    }

    /**
     * True only while a download task exists and is still requesting; false before startLoading()
     * creates one.
     */
    @Override
    public boolean isDownloaded() {
        if(downloadTask==null){
            return false;
        }
        return downloadTask.isRequesting();
    }

    @Override
    public int getPageCount() {
        return loadedPageCount;
    }

    /**
     * True while fewer pages are loaded than are cached. For example, 3 loaded of 10 cached gives
     * true; it turns false once the counts meet.
     */
    @Override
    public boolean isReady() {
        return loadedPageCount < pagesByIndex.size();
    }

    /**
     * Reopens the viewer only for a store that has already opened it. It forces the running flag
     * on, which openViewer() requires.
     */
    @Override
    public void refresh() {
        if (!isOpening) {
            return;
        }

        if (viewerCallback != null) {
            viewerCallback.onStart();
        }
        isPaused = false;
        setRunning(true);
        openViewer();
    }

    @Override
    public void setPageListener(ZoomListener listener) {
        this.pageListener = listener;
    }

    @Override
    public PListInfo getInfo() {
        return plistInfo;
    }

    @Override
    public Map<Integer, PageInfo> getPageMap() {
        return pagesByIndex;
    }

    @Override
    public List<PageInfo> getPages() {
        // The sorted list is rebuilt on each call from the page map, ordered by source page
        // index, so later changes to the map are reflected.
        {
            sortedPages.clear();
            sortedPages.addAll(pagesByIndex.values());
            Comparator<PageInfo> comparator = new Comparator<PageInfo>() {
                @Override
                public int compare(PageInfo lhs, PageInfo rhs) {
                    return lhs.getSourcePageIndex() > rhs.getSourcePageIndex() ? 1 : -1;
                }
            };

            Collections.sort(sortedPages, comparator);
        }

        return sortedPages;
    }

    /**
     * isStopped is set before the tasks are cancelled, so callbacks that still arrive see it and
     * drop their work. plistCallback is cleared first, so the check below does not return and any
     * plist task is detached and cancelled.
     */
    @Override
    public void stop() {
        TaggedLog.debug("Vex.TestStop", "stopitname" + issue.getName() + " hashObject" + hashCode());
        setState(DownloadState.Stopped);

        isStopped = true;
        plistCallback = null;
        issue.clearProgressDownloadListener();
        if (plistLoader != null) {
            if (plistTask != null) {

                if (plistCallback != null) {
                    return;
                }
                plistTask.setListener(null);
                plistTask.cancel();
            }
        }
        if(downloadTask!=null) {
            try {
                downloadTask.cancel();
                downloadTask.setListener(null);
                downloadTask.setListener((ProgressListener<List<PageInfo>>) null);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if(downloader!=null) {
            downloader.cancelLoader();
            // Clearing the map also empties it for any store built by getNext(), which shares this
            // map object. This branch runs only when a page source exists, that is, after
            // startLoading().
            pagesByIndex.clear();
            cancelPending();
            reset();
        }


        isDownloading = false;
        isOpening = false;
    }

    /**
     * Returns isStopped rather than the isPaused field.
     */
    @Override
    public boolean isPaused() {
        return isStopped;
    }

    /**
     * Returns the live list, which the thumbnail thread may still be filling.
     */
    @Override
    public List<ThumbnailInfo> getThumbnails() {
        return thumbnails;
    }

    @Override
    public void start() {
        Log.d("20210424","ViewerImageStore_V3 start()");
        // Each instance may be started only once; a second start throws. openDirect() marks the store
        // as started without going through this check.
        if(started){
            throw new IllegalStateException("Don't start this object many time time");
        }else{
            started=true;
        }
        TaggedLog.debug("Vex.TestStop","Start Viewname"+issue.getName()+" hashObject"+hashCode());
        setState(DownloadState.Prepare);
        // The handlers and activity come from ViewerController at start and replace the activity
        // given to the constructor.
        mainHandler = ViewerController.getInstance().getHandler();
        this.activity = ViewerController.getInstance().getActivity();
        backgroundHandler = ViewerController.getInstance().getPdfHandler();

        // The storage check decides the path. onShow loads the plist and continues; onHide cancels
        // and pauses the download queue; onCancel cancels and removes the issue's storage record.
        LibraryStorageManager.getInstance().checkBeforeOpen(getIssue(), new ConfirmListener() {
            @Override
            public void onHide() {
                setState(DownloadState.CheckStore);
                if(viewerCallback!=null){
                    viewerCallback.onCancel();
                }

                DownloadQueueManager.getInstance().pauseAll();

            }

            @Override
            public void onShow() {
                if(isStopped){
                    return;
                }
                setState(DownloadState.CheckStore);
                plistLoader = new PListLoader(issue, issue.getMagazineIssueType(), bookId);
                CallbackRunnable runnable = new CallbackRunnable() {

                    @Override
                    public void run() {
                        Handler handler = ViewerController.getInstance().getHandler();
                        // loadPList() runs on this worker thread, and everything after it is
                        // posted to ViewerController's handler.
                        plistInfo = plistLoader.loadPList();
                        if(isStopped){
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setState(DownloadState.LoadPlist);
                                // A missing plist while offline ends the open with the no-internet
                                // dialog and closes the viewer. While online, the plist is
                                // requested through a plist task instead.
                                if (plistInfo == null) {
                                    if (!StorageHelper.isNetworkAvailable(activity, false)) {
                                        // The dialog is built once and reused; when it already
                                        // exists, it is dismissed before being shown again.
                                        if (storeDialog == null && activity instanceof Activity) {
                                            storeDialog = DialogHelper.createTwoButtonDialog(activity, false, activity.getResources().getString(R.string.no_internet), activity.getResources().getString(R.string.full_connect_internet), activity.getResources().getString(R.string.i_see), null, true, true, null, null, null);
                                        } else {
                                            DialogUtils.dismissDialog(activity, storeDialog);
                                        }

                                        DialogUtils.showDialog(activity, storeDialog);
                                        if (viewerCallback != null) {
                                            viewerCallback.onCancel();
                                        }
                                        ViewerController.getInstance().closeViewer();
                                    } else {
                                        plistTask = plistLoader.createTask();
                                        plistCallback = new RequestCallback<PListInfo>() {
                                            @Override
                                            public void onResult(LoadResult<PListInfo> result) {

                                                if (result.isSuccess()) {
                                                    plistInfo = result.getData();
                                                    mainHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Saves the issue's JSON as information_issue.ob in
                                                            // the user's PDF directory for this issue before the
                                                            // pages load. The local-plist branch below does the
                                                            // same write.
                                                            ShareAndFileUtils.writeFileAtomic(new File(LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.PDF, issue.getIssueCode(), AppContext.getInstance().getApiRequest().getUsername()), "information_issue.ob"), issue.parseToJson().toString().getBytes(), false, false);
                                                            if(isStopped){
                                                                return;
                                                            }
                                                            PdfPageStore.this.loadPages();
                                                        }
                                                    });
                                                } else {
                                                    // The error dialog is built once with the failure
                                                    // message of the first error; later errors dismiss
                                                    // and reshow that same dialog.
                                                    if (errorDialog == null && activity instanceof Activity) {
                                                        errorDialog = DialogHelper.createTwoButtonDialog(activity, false, activity.getResources().getString(R.string.something_went_wrong), result.getMessage(), activity.getResources().getString(R.string.re_try), null, true, true, null, null, null);
                                                    } else {
                                                        DialogUtils.dismissDialog(activity, errorDialog);
                                                    }
                                                    DialogUtils.showDialog(activity, errorDialog);
                                                    if (viewerCallback != null) {
                                                        viewerCallback.onCancel();
                                                    }
                                                    ViewerController.getInstance().closeViewer();
                                                }
                                                // Cleared after either outcome, marking the plist
                                                // request as finished.
                                                plistCallback = null;
                                            }

                                            @Override
                                            public void onCancelled() {

                                            }
                                        };
                                        plistTask.setListener(plistCallback);
                                        plistTask.start(activity);
                                    }
                                } else {
                                    ShareAndFileUtils.writeFileAtomic(new File(LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.PDF, issue.getIssueCode(), AppContext.getInstance().getApiRequest().getUsername()), "information_issue.ob"), issue.parseToJson().toString().getBytes(), false, false);
                                    if(isStopped){
                                        return;
                                    }
                                    loadPages();
                                }
                            }
                        });
                    }
                };

                new Thread(runnable).start();
            }

            @Override
            public void onCancel() {
                if(viewerCallback!=null){
                    viewerCallback.onCancel();
                }
                LibraryStorageManager.removeIssueRecord(getIssue().getIssueCode());
            }
        });

    }
    /**
     * Opens without the storage check or a network plist request. The plist is loaded
     * synchronously on the calling thread and, if present, the pages already on disk are used
     * through startLoading(true). The store is marked started, so a later start() throws.
     */
    @Override
    public void openDirect() {
        super.openDirect();
        started = true;
        mainHandler = ViewerController.getInstance().getHandler();
        this.activity = ViewerController.getInstance().getActivity();
        backgroundHandler = ViewerController.getInstance().getPdfHandler();

        plistLoader = new PListLoader(issue, issue.getMagazineIssueType(), bookId);
        ViewerController.getInstance().getHandler();
        plistInfo = plistLoader.loadPList();
        if (plistInfo != null) {

            startLoading(true);
            if (viewerCallback != null) {
                viewerCallback.onStart();
            }
        } else {
            if (viewerCallback != null) {
                viewerCallback.onCancel();
            }
            DialogHelper.showTwoButtonDialog(activity, false, activity.getResources().getString(R.string.no_internet), activity.getResources().getString(R.string.connect_internet_to_read), activity.getResources().getString(R.string.try_again_later), null, true, true, null, null);
        }
    }

    /**
     * Repeats the whole direct open, creating a new plist loader and starting a new thumbnail
     * pass.
     */
    @Override
    public void reloadAll() {
        openDirect();
    }

    /**
     * True once a plist has been loaded, either locally or over the network.
     */
    @Override
    public boolean isLoaded() {
        return plistInfo != null;
    }

    @Override
    public boolean isPreview() {
        return isPreview;
    }

    /**
     * Builds a fresh store for the same issue that carries over the opening and running flags, the
     * result callback and the token. The page map is shared by reference, not copied.
     */
    @Override
    public BaseLoader getNext() {
        PdfPageStore pageStore = new PdfPageStore(bookId, activity, issue, viewerCallback, isPreview);
        pageStore.isOpening = isOpening;
        pageStore.setRunning(isRunning());
        pageStore.resultCallback = resultCallback;
        pageStore.pagesByIndex = pagesByIndex;
        pageStore.setToken(getToken());
        return pageStore;
    }
}
