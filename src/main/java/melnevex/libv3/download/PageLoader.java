/*
 * Loads the page files of a PDF issue and the media files of their interactive widgets, and
 * reports both as one progress stream. startLoading takes the page list from the supplied holder,
 * or from the issue's metabook if the holder is empty, and posts it at once. findMissingPages then
 * marks pages whose files are absent and collects widget file requests into the shared requests
 * list. requestPages turns the missing pages into at most two page requests, puts them ahead of
 * the widget requests and runs everything through a FileRequestQueue; when the queue drains, the
 * page list is saved once, encrypted, as pagelist.ob and a result is posted. loadedCount and
 * total, shared by the listeners, feed both getProgress and the ProgressRegistry tracker for this
 * issue.
 */
package melnevex.libv3.download;

import android.app.AlertDialog;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.support.TaggedLog;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.app.AppConfig;
import melnevex.lib.content.ContentFormat2;
import melnevex.lib.content.IssueQueueItem;
import melnevex.lib.data.FileInfo;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageFullInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.AudioPlayer;
import melnevex.lib.data.ui.EmbeddedVideo;
import melnevex.lib.data.ui.ImageScrollWidget;
import melnevex.lib.data.ui.ImageView360;
import melnevex.lib.data.ui.ImageWidget;
import melnevex.lib.data.ui.PopupVideoButton;
import melnevex.lib.data.ui.SlideshowButton;
import melnevex.lib.data.ui.WidgetInfo;
import melnevex.lib.data.ui.WidgetType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.DownloadQueueManager;
import melnevex.lib.download.AppContext;
import melnevex.lib.download.DownloadQueueListener;
import melnevex.lib.download.FileListTask;
import melnevex.lib.download.ListChange;
import melnevex.lib.download.LoadResult;
import melnevex.lib.download.PListLoader;
import melnevex.lib.download.RequestCallback;
import melnevex.lib.download.Task;
import melnevex.lib.download.ValueHolder;
import melnevex.lib.data.listener.ProgressListener;
import melnevex.lib.progress.ProgressRegistry;
import melnevex.lib.storage.LibraryFileUtils;
import melnevex.lib.storage.files.BookFileStorage;
import melnevex.lib.ookbeeme.service.ApiServices;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.ookbeeme.service.account2.AuthorResultWrapper;
import melnevex.lib.ookbeeme.service.account2.AuthorizeInfo;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.interactive.InteractiveListener;
import melnevex.lib.ui.progress.ReaderCallback;
import melnevex.lib.ui.reader.issue.IssueInfo;
import melnevex.libv3.R;
import melnevex.libv3.servicemanager.ApiUrls;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader for pdf format: loads the pages of an issue and the files of their interactive widgets.
 */
public class PageLoader extends Task<List<PageInfo>> {


    private static final String INTERACTIVE_MODE = "INTERACTIVE";


    private static final String DEFAULT_MODE = "DEFUALT";

    // page index 0 request
    protected static final int FIRST_REQUEST_CODE = 8898;

    /**
     * Request code of the ranged request that fetches pages from pendingPage onward; page 0 uses
     * FIRST_REQUEST_CODE instead.
     */
    protected static final int PAGE_REQUEST_CODE = 8899;

    /**
     * Attached only to the page requests. Each delivered page file counts toward loadedCount and
     * is matched to its page by comparing the file id with the source page index written as
     * decimal text. For example, file id "7" matches the page whose getSourcePageIndex() is 7.
     */
    private InteractiveListener interactiveListener = new InteractiveListener() {

        @Override
        public void onFileReady(FileInfo result) {
            loadedCount++;
            ProgressRegistry.getInstance().getTracker(trackingKey).setCurrent(loadedCount);

            String fileId = result.getFileId();
            // find index by fileid
            // update file path
            // post update page change

            List<PageInfo> resultPage = new ArrayList<PageInfo>();
            // Only the first matching page gets the new path; if no page matches, the counter has
            // still advanced and an empty Update list is posted.
            for (PageInfo page : pages) {
                if (fileId.equals(Integer.toString(page.getSourcePageIndex()))) {
                    page.setFilePath(result.getFilePath());
                    resultPage.add(page);
                    break;
                }
            }


            // The path is set on the shared PageInfo before posting, so receivers of the Update
            // see the new file path.
            postResult(resultPage, ListChange.ChangeType.Update);
            onProgress(getProgress());
        }
    };

    protected com.octo.android.robospice.SpiceManager spiceManager;

    /**
     * Account token read at the start of startLoading; every file and page request is built with
     * it, so no request can be created correctly before startLoading runs.
     */
    protected AuthorizeInfo requestParams;

    /**
     * Denominator of getProgress: the page count set in startLoading, plus one for each page
     * handled in collectPageWidgets while the shared request list is non-empty.
     */
    private double total;

    /**
     * Counts pages already on disk, each finished widget request and each delivered page file; it
     * is a double so getProgress divides without integer truncation.
     */
    private double loadedCount;

    /**
     * Set on every widget request by createFileRequest; it counts one unit per finished request
     * without looking at whether the result succeeded.
     */
    private RequestCallback<List<FileInfo>> requestListener = new RequestCallback<List<FileInfo>>() {

        @Override
        public void onResult(LoadResult<List<FileInfo>> result) {
            loadedCount++;
            ProgressRegistry.getInstance().getTracker(trackingKey).setCurrent(loadedCount);
            onProgress(getProgress());
        }

        @Override
        public void onCancelled() {
        }
    };
    /**
     * Passed as launcher to the page-0 request in requestPages; it stays null unless setCallback
     * was called before loading.
     */
    private ProgressListener callback;

    /**
     * Listener for the page requests. Progress is re-reported only on success and nothing is
     * counted here, because interactiveListener already counts each delivered page file.
     */
    private RequestCallback<List<FileInfo>> completionListener = new RequestCallback<List<FileInfo>>() {

        @Override
        public void onResult(LoadResult<List<FileInfo>> result) {

            if (result.isSuccess()) {
                onProgress(getProgress());
            }
        }

        @Override
        public void onCancelled() {

        }
    };



    /**
     * Set by onCancel and checked by the runnable that requestPages posts, before that runnable
     * builds the queue.
     */
    private boolean cancelled;

    /**
     * Created only inside the posted runnable, so it is still null if a cancel comes first;
     * onCancel checks for that.
     */
    private FileRequestQueue requestBatch;

    /**
     * -1 means no ranged page request is needed; otherwise it holds the source page index that the
     * ranged request starts from.
     */
    private int pendingPage = -1;

    /**
     * Pending problem text: collectPageWidgets resets it, and the finally block in
     * collectWidgetRequests shows it and clears it.
     */
    private String errorMessage;

    /**
     * Working page list chosen in startLoading; its PageInfo objects are changed in place as files
     * arrive, and the same objects are posted to listeners.
     */
    protected List<PageInfo> pages;

    /**
     * Outside listener that is told, through batchListener, when a widget request starts.
     */
    private FileListTask.DownloadListener progressListener;

    protected IssueInfo issueInfo;

    /**
     * Sum of the widget list sizes of every page with widgets that collectPageWidgets sees.
     */
    private int widgetCount;

    private int unusedCount;

    /**
     * Told through onStarted when loading ends with every request connected or with nothing to
     * request. It is not called on cancel, on an offline start or when the queue did not fully
     * connect.
     */
    private DownloadQueueManager.QueueEventListener finishListener;

    /**
     * Built once in the constructor so every setMax and setCurrent call here addresses the same
     * ProgressRegistry entry.
     */
    private IssueQueueItem trackingKey;

    /**
     * Shared request list. findMissingPages appends widget requests, requestPages inserts page
     * requests at the front, and the whole list is then handed to FileRequestQueue.
     */
    private List<FileDownloadRequest> requests = new ArrayList<FileDownloadRequest>();

    /**
     * Gates widget request collection in findMissingPages; true from construction on.
     */
    protected boolean  requestsEnabled;

    /**
     * Accumulates one JSON object per page, written out by savePageList.
     */
    private JSONArray pageJson = new JSONArray();

    /**
     * Keeps savePageList to a single run, although it is reached from the drained queue, the
     * no-request path and onCancel.
     */
    private boolean pageListSaved;

    private PListLoader magazineSource;

    private ValueHolder<List<PageInfo>> pageSource;

    /**
     * The holder decides the start mode in startLoading: an empty list means the pages come from
     * the metabook of magazineSource instead.
     */
    public PageLoader(ValueHolder<List<PageInfo>> pageSource, IssueInfo issueInfo,
                      PListLoader magazineSource, com.octo.android.robospice.SpiceManager spiceManager) {
        this.issueInfo = issueInfo;
        this.magazineSource = magazineSource;
        this.pageSource = pageSource;
        this.spiceManager = spiceManager;
        requestsEnabled = true;



        trackingKey = new IssueQueueItem(issueInfo.getIssueCode(), ContentFormat2.PDF);



    }

    /**
     * Appends to the running pageJson array rather than replacing it; savePageList calls it at
     * most once, guarded by pageListSaved, so pages are not written twice.
     */
    private void appendPageJson(List<PageInfo> pages) {
        int size = pages.size();
        for (int i = 0; i < size; i++) {
            PageInfo pageInfo = pages.get(i);
            JSONObject json = toPageJson(pageInfo);
            pageJson.put(json);
        }
    }

    /**
     * Percentage as a double; for example, 5 of 20 units gives 25.0. While total is still 0, a
     * zero count gives NaN and a positive count gives Infinity.
     */
    private double getProgress() {
        return (loadedCount / total) * 100d;
    }

    /**
     * Moves a cached issue into the folder from getIssueDirectory. It takes the folder holding the
     * first page's file, copies that whole folder and points each page at the same file name
     * inside the target. The pages list must be non-empty; startLoading calls this only when the
     * holder's list is non-empty.
     */
    private void copyIssueDirectory() {

        PageInfo pageInfo = pages.get(0);
        String filePath = pageInfo.getFilePath();

        // A first page with no file means there is nothing cached to move.
        if (filePath == null) {
            return;
        }

        File pageFile = new File(filePath);
        File sourceDir = pageFile.getParentFile();

        // if directory is same

        String dirPath = sourceDir.getPath();
        String copyPath = getIssueDirectory().getPath();
        // The files already sit in the target folder, so no copy is made.
        if (dirPath.equals(copyPath)) {
            return;
        }

        File targetDir = getIssueDirectory();

        try {
            // Paths are rewritten only after the copy returns; on IOException the trace is printed
            // and every page keeps its old path.
            FileUtils.copyDirectory(sourceDir, targetDir);
            for (PageInfo page : pages) {
                String file = page.getFilePath();
                // The first page without a path ends the method, so pages after it keep their
                // previous paths.
                if (file == null) {
                    return;
                }
                File oldpageFile = new File(file);
                String oldname = oldpageFile.getName();
                // Only the file name is kept, so /old/dir/page_3.ob becomes page_3.ob inside the
                // target folder.
                page.setFilePath(new File(targetDir, oldname).getPath());
            }

        } catch (IOException e) {
            e.printStackTrace();
        }


    }


    /**
     * Collects download requests for the missing widget files of a page
     *
     * @param pageIndex Source page index
     */
    private boolean collectPageWidgets(List<FileDownloadRequest> requestList,
                                       File firstPageFile, int pageIndex) {
        // Cleared first, so the dialog in collectWidgetRequests reports only problems raised while
        // collecting this page.
        errorMessage = null;

        PListInfo pListInfo = magazineSource.getPList();
        // findMissingPages ignores the false result, so the page simply gets no widget requests.
        if (pListInfo == null) {
            errorMessage = "plist is null";

            return false;
        }

        List<WidgetInfo> widgets;

        // A missing plist page or widget list shows up as a NullPointerException from one of these
        // calls and is turned into a false return.
        try {
            PageFullInfo pageInfo = pListInfo.getPage(pageIndex);

            widgets = pageInfo.getListWidget();
        } catch (NullPointerException ex) {
            errorMessage = "error page " + pageIndex;

            return false;
        }

        // Pages without widgets add nothing to widgetCount or total.
        if (widgets.size() > 0) {
            widgetCount += widgets.size();
            collectWidgetRequests(requestList, firstPageFile, pageIndex, widgets);

            /**
             * In case of has interactive file to request,
             */
            if (requestList.size() > 0) {

                // requestList is shared across all pages, so once an earlier page has produced a
                // request, every later page with widgets also adds one unit. Example: with 20
                // pages, where pages 2 and 5 have widgets and page 2 produced a request, total
                // ends at 22.
                total += 1;
                ProgressRegistry.getInstance().getTracker(trackingKey).setMax(total);
                ProgressRegistry.getInstance().getTracker(trackingKey).setCurrent(loadedCount);

            }

        }

        return true;
    }

    /**
     * Check if the widget file exists in the download folder or not
     *
     * @param widget    Widget to check
     * @param page      Page requesting the widget
     * @param firstPage First page file object
     * @return True if the widget file exists
     */
    private boolean isWidgetFilesReady(WidgetInfo widget, PageInfo page,
                                       File firstPage) {
        // Checks that each file the widget needs is present in the parent folder of firstPage,
        // returning false at the first missing one. ImageScrollWidget instead relies on its own
        // verifyWidget and isReady. Widget types not listed in the switch count as ready.
        int pageNo = page.getSourcePageIndex();

        WidgetType type = widget.getWidgetType();

        switch (type) {

            case ImageScrollWidget:

                ImageScrollWidget scrollWidget = (ImageScrollWidget) widget;

                scrollWidget.verifyWidget(page);

                if (scrollWidget.isReady() == false) {
                    return false;
                }

                break;

            case PopupVideoButton:

                PopupVideoButton popVideoButton = (PopupVideoButton) widget;
                String videoFileName = popVideoButton.getVideoFileName();
                if (!ShareAndFileUtils.hasMediaFile(firstPage.getParentFile(), videoFileName)) {

                    return false;
                }
                break;

            case EmbeddedVideo:
                EmbeddedVideo embedVideo = (EmbeddedVideo) widget;
                String videoID = embedVideo.getID();
                if (!ShareAndFileUtils.hasMediaFile(firstPage.getParentFile(), videoID)) {

                    return false;
                }
                break;

            case ImageWidget:

                ImageWidget imageWidget = (ImageWidget) widget;
                String imageFile = imageWidget.getImageFileName();
                if (!ShareAndFileUtils.hasMediaFile(firstPage.getParentFile(), imageFile)) {

                    return false;
                }
                break;

            case ImageView360:

                ImageView360 image360 = (ImageView360) widget;
                List<String> resourceFiles = image360.getListName();

                // An empty frame list counts as ready.
                if (resourceFiles.size() > 0) {

                    for (String file : resourceFiles) {
                        if (!ShareAndFileUtils.hasMediaFile(firstPage.getParentFile(), file)) {

                            return false;
                        }
                    }
                }
                break;

            case AudioPlayer:

                AudioPlayer audio = (AudioPlayer) widget;
                String audioFile = audio.getAudioFileName();

                if (!ShareAndFileUtils.hasMediaFile(firstPage.getParentFile(), audioFile)) {

                    return false;

                }

                break;

            case SlideshowButton:

                SlideshowButton slideWidget = (SlideshowButton) widget;

                List<String> resources = slideWidget.getImageFileNames();

                // An empty slideshow image list also counts as ready.
                for (String file : resources) {

                    if (!ShareAndFileUtils.hasMediaFile(firstPage.getParentFile(), file)) {

                        return false;
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Recursive method to search nested widgets in the tree-structured list
     * and to collect requests for their missing files
     * @param requestList To link the request files
     */
    private void collectWidgetRequests(List<FileDownloadRequest> requestList,
                   File firstPageFile, int pageIndex, List<WidgetInfo> widgets) {

        // For each widget, every needed file adds to widgetTotal, files already in firstPageFile
        // add to readyCount, and missing files become download requests in requestList.
        for (WidgetInfo widget : widgets) {
            WidgetType type = widget.getWidgetType();
            // The try covers one widget, so an exception on one widget is recorded and the loop
            // goes on with the next.
            try {
                switch (type) {

                    case ImageScrollWidget:

                        ImageScrollWidget scrollWidget = (ImageScrollWidget) widget;


                        List<String> scrollImages = new ArrayList<String>();
                        List<String> noPngImages = new ArrayList<String>();


                        List<ImageWidget> scrollImageWidgets = scrollWidget.getListImageWidget();

                        // Each child image is counted and checked, and its sub-widgets are walked
                        // recursively before the next child is handled.
                        for (ImageWidget scrollWidgetChild : scrollImageWidgets) {
                            String pictureFile = scrollWidgetChild.getImageFileName();

                            // File extension
                            String currentExt = pictureFile.substring(pictureFile
                                    .lastIndexOf('.') + 1).toUpperCase();

                            widgetTotal++;

                            if (!ShareAndFileUtils.hasMediaFile(firstPageFile, pictureFile)) {

                                // Missing scroll images are split by their upper-cased extension
                                // into a PNG group and an other group, so one scroll widget yields
                                // at most two requests. A name without a dot uses its whole name
                                // as the extension and lands in the other group.
                                if(currentExt.equals("PNG")){
                                    scrollImages.add(pictureFile);
                                }
                                else{
                                    noPngImages.add(pictureFile);
                                }
                            } else {
                                readyCount++;
                            }
                            collectWidgetRequests(requestList, firstPageFile, pageIndex, scrollWidgetChild.getSubWidget());
                        }
                        if(scrollImages.size() >0) {
                            FileDownloadRequest request = createFileRequest(pageIndex, firstPageFile, scrollImages);
                            requestList.add(request);
                        }
                        if (noPngImages.size() > 0) {
                            FileDownloadRequest request = createFileRequest(pageIndex, firstPageFile, noPngImages);
                            requestList.add(request);
                        }
                        // Sub-widgets of the scroll widget itself are walked after all its child
                        // images.
                        collectWidgetRequests(requestList, firstPageFile, pageIndex, scrollWidget.getSubWidget());

                        break;

                    case PopupVideoButton:

                        PopupVideoButton popVideoButton = (PopupVideoButton) widget;
                        String videoFileName = popVideoButton.getVideoFileName();

                        widgetTotal++;

                        // A missing popup video gets a request of its own with that single file.
                        if (!ShareAndFileUtils.hasMediaFile(firstPageFile, videoFileName)) {
                            // file not exsists , add to queue
                            int i = videoFileName.lastIndexOf('.');
                            String currentExt = videoFileName.substring(i + 1);
                            String filenameOg = videoFileName.substring(0, i);

                            currentExt = currentExt.toUpperCase();

                            List<String> videoLists = new ArrayList<String>();
                            videoLists.add(videoFileName);

                            FileDownloadRequest request = createFileRequest(pageIndex, firstPageFile, videoLists);
                            requestList.add(request);
                        } else {
                            readyCount++;
                        }
                        break;

                    case EmbeddedVideo:
                        EmbeddedVideo embedVideo = (EmbeddedVideo) widget;
                        String videoID = embedVideo.getID();

                        widgetTotal++;

                        // The widget's ID serves as the file name both for the presence check and
                        // for the request.
                        if (!ShareAndFileUtils.hasMediaFile(firstPageFile, videoID)) {
                            // file not exsists , add to queue
                            int i = videoID.lastIndexOf('.');

                            String currentExt = videoID.substring(i + 1);

                            currentExt = currentExt.toUpperCase();

                            List<String> videoLists = new ArrayList<String>();
                            videoLists.add(videoID);

                            FileDownloadRequest request = createFileRequest(pageIndex, firstPageFile, videoLists);

                            requestList.add(request);
                        } else {
                            readyCount++;
                        }
                        break;

                    case ImageWidget:

                        ImageWidget imageWidget = (ImageWidget) widget;
                        String pictureFile = imageWidget.getImageFileName();

                        widgetTotal++;

                        // A missing image gets a single-file request.
                        if (!ShareAndFileUtils.hasMediaFile(firstPageFile, pictureFile)) {

                            // File extension
                            String currentExt = pictureFile.substring(pictureFile
                                    .lastIndexOf('.') + 1);

                            currentExt = currentExt.toUpperCase();

                            List<String> imageList = new ArrayList<String>();
                            imageList.add(pictureFile);

                            FileDownloadRequest request = createFileRequest(pageIndex, firstPageFile, imageList);

                            requestList.add(request);
                        } else {
                            readyCount++;
                        }

                        break;

                    case ImageView360:

                        ImageView360 image360 = (ImageView360) widget;
                        List<String> resourceFiles = image360.getListName();
                        List<String> image360list = new ArrayList<String>();
                        List<String> noPng360 = new ArrayList<>();

                        // Every frame of a 360 view counts in widgetTotal up front; missing frames
                        // are then grouped into PNG and other requests, the same way as scroll
                        // images.
                        widgetTotal += resourceFiles.size();
                        if (resourceFiles.size() > 0) {

                            for (String file : resourceFiles) {
                                if (!ShareAndFileUtils.hasMediaFile(firstPageFile, file)) {
                                    // File extension
                                    String file360Ext = file.substring(file
                                            .lastIndexOf('.') + 1);

                                    file360Ext = file360Ext.toUpperCase();

                                    if (file360Ext.equals("PNG")) {
                                        image360list.add(file);
                                    } else {
                                        noPng360.add(file);
                                    }
                                } else {
                                    readyCount++;
                                }
                            }


                        }
                        if (image360list.size() > 0) {
                            FileDownloadRequest request = createFileRequest(pageIndex, firstPageFile, image360list);

                            requestList.add(request);
                        }
                        if (noPng360.size() > 0) {
                            FileDownloadRequest request = createFileRequest(pageIndex, firstPageFile, noPng360);

                            requestList.add(request);
                        }


                        break;

                    case AudioPlayer:

                        AudioPlayer audio = (AudioPlayer) widget;
                        String audioFile = audio.getAudioFileName();
                        widgetTotal++;
                        // A missing audio file gets a single-file request.
                        if (!ShareAndFileUtils.hasMediaFile(firstPageFile, audioFile)) {
                            // File extension
                            String audioExt = audioFile.substring(audioFile
                                    .lastIndexOf('.') + 1);

                            audioExt = audioExt.toUpperCase();

                            List<String> audioList = new ArrayList<String>();
                            audioList.add(audioFile);

                            FileDownloadRequest request = createFileRequest(pageIndex, firstPageFile, audioList);

                            requestList.add(request);
                        } else {
                            readyCount++;
                        }

                        break;

                    case SlideshowButton:

                        SlideshowButton slideWidget = (SlideshowButton) widget;

                        List<String> resources = slideWidget.getImageFileNames();
                        List<String> slideImages = new ArrayList<String>();
                        List<String> noPngSlides = new ArrayList<String>();

                        // Slideshow images follow the same counting and the same PNG and other
                        // grouping as 360 frames.
                        widgetTotal += resources.size();
                        for (String file : resources) {
                            if (!ShareAndFileUtils.hasMediaFile(firstPageFile, file)) {
                                // File extension

                                String resourcePath = file.substring(file
                                        .lastIndexOf('.') + 1);

                                resourcePath = resourcePath.toUpperCase();

                                if (resourcePath.equals("PNG")) {
                                    slideImages.add(file);
                                } else {
                                    noPngSlides.add(file);
                                }
                            } else {
                                readyCount++;
                            }
                        }

                        if (slideImages.size() > 0) {
                            FileDownloadRequest request = createFileRequest(pageIndex, firstPageFile, slideImages);

                            requestList.add(request);
                        }
                        if (noPngSlides.size() > 0) {
                            FileDownloadRequest request = createFileRequest(pageIndex, firstPageFile, noPngSlides);

                            requestList.add(request);
                        }
                        break;

                    // Other widget types need no files here and are not counted.
                    default:
                        break;
                }

            } catch (Exception e) {
                // Messages accumulate: any pending text is kept, and the source page index and
                // widget type are appended to it.
                errorMessage = (errorMessage == null ? "" : errorMessage) + "source " + pageIndex + " error interactive "
                        + widget.getWidgetType().name();
            } finally {
                // Runs after every widget; a pending errorMessage is shown once and then cleared.
                if (errorMessage != null) {
                    // The local dialog variable shadows the field, so the field is reached through
                    // PageLoader.this.
                    AlertDialog errorMessage = new AlertDialog.Builder(context)
                            .setTitle("error Plist ")
                            .setMessage(PageLoader.this.errorMessage).create();
                    errorMessage.show();
                    PageLoader.this.errorMessage = null;
                }
            }
        }


    }

    /**
     * Writes four page fields under fixed keys. A null FilePath leaves that key out, because
     * org.json drops a key that is put with null. On JSONException the trace is printed and the
     * partly filled object is still returned.
     */
    private JSONObject toPageJson(PageInfo page) {
        JSONObject json = new JSONObject();
        try {
            json.put("PresentationPageIndex", page.getPresentationPageIndex());
            json.put("SourcePageIndex", page.getSourcePageIndex());
            json.put("FilePath", page.getFilePath());
            json.put("Revision", page.getRevision());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Writes into the PDF folder derived from this issue's code and the current API username,
     * encrypting the bytes with ShareAndFileUtils.encryptBytes before writing. Returns false if
     * the file cannot be opened or if encryption or writing throws.
     */
    private boolean saveBytesToFile(byte[] content, String targetFileName) {
        Log.d("20210424", "MagazineViewRequester Filename: " + targetFileName);
        File file = new File(LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.PDF, magazineSource.getIssue().getIssueCode(), AppContext.getInstance().getApiRequest().getUsername()), targetFileName);
        FileOutputStream targetFront;

        try {
            targetFront = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        try {
            byte[] encrypt = ShareAndFileUtils.encryptBytes(content, true);

            targetFront.write(encrypt);
            targetFront.close();
            return true;

        } catch (IOException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Creates a download request for widget files of a page
     * @return file requests
     */
    protected FileDownloadRequest createFileRequest(int page, File targetDir, List<String> widgetFileList) {

        // Both base URLs are chosen by the issue's isBeBuffet flag, and requestParams must already
        // hold the token that startLoading reads.
        BaseRestRequest<AuthorResultWrapper> filesRequest = UserSessionManager.getInstance()
                .getUserClient().getSettingsApi().requestFiles(ApiUrls.getCdnUrl(issueInfo.isBeBuffet()),
                        ApiUrls.getServerUrl(issueInfo.isBeBuffet()), issueInfo.getIssueCode(),
                        widgetFileList, requestParams);

        FileDownloadRequest request = new FileDownloadRequest(filesRequest,
                targetDir, page);
        // requestListener counts the finished request toward progress; batchListener forwards
        // start events and adds to readyCount for each file result.
        request.setListener(requestListener);
        request.setProgressListener(batchListener);

        return request;
    }

    /**
     * base is the first source page index and num the count passed to getIssuePages; requestPages
     * passes 0, 0 for page 0 and pendingPage plus the full page count for the ranged request.
     */
    protected FileDownloadRequest createPageRequest(int requestCode, File targetDir, int base, int num) {

        String number = AppConfig.getInstance().getDataFileName();
        String type = AppConfig.getInstance().getOptionalValue();

        // For isBeBuffet issues, the two identifying values are the device id and the environment
        // label instead of the data file name and the optional value.
        if (issueInfo.isBeBuffet()) {
            number = AppConfig.getInstance().getDeviceId();
            type = AppConfig.getInstance().getEnvironmentLabel();
        }
        // The settings API is reached by casting the session state to ApiServices, so any other
        // state type makes this throw ClassCastException.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<AuthorResultWrapper> api = ((ApiServices) UserSessionManager
                .getInstance().getUserSession().getState()).getSettingsApi()
                .getIssuePages(number, type, requestParams, issueInfo.getIssueCode(), base, num,
                        magazineSource.getIssue().getMagazineIssueType());

        FileDownloadRequest request = new FileDownloadRequest(api,
                targetDir, requestCode);

        return request;
    }

    public void enableRequests() {
        this.requestsEnabled = true;
    }

    /**
     * Both counters are filled during findMissingPages, and readyCount also grows as widget file
     * results arrive through batchListener.
     */
    public int getWidgetTotal() {
        return widgetTotal;
    }

    public int getReadyCount() {
        return readyCount;
    }

    /**
     * Target folder for page and widget files; copyIssueDirectory compares paths against it, and
     * subclasses may override it.
     */
    protected File getIssueDirectory() {
        return BookFileStorage.ensurePdfDir( magazineSource.getIssue().getIssueCode());
    }

    /**
     * Finds the pages whose files are missing and collects the widget requests of each page
     *
     * @return list of missing pages
     */
    protected List<PageInfo> findMissingPages(List<PageInfo> pages) {

        // A page counts as missing when it has no path, when its file is gone, or when the plist
        // has no entry at its list position. A page with both problems appears twice in the
        // result.
        int pageSize = pages.size();

        List<PageInfo> missingPages = new ArrayList<PageInfo>();

        PListInfo pListInfo = magazineSource.getPList();
        // Without a plist an empty list is returned before any counting or widget collection, so
        // nothing is requested for these pages.
        if (pListInfo == null) {
            return new ArrayList<PageInfo>();
        }


        File issueDir = getIssueDirectory();

        for (int i = 0; i < pageSize; i++) {


            PageInfo page = pages.get(i);

            String path = page.getFilePath();

            if (path == null) {
                missingPages.add(pages.get(i));
            } else {
                File pageFile = new File(path);

                if (!pageFile.exists()) {
                    missingPages.add(pages.get(i));
                } else {
                    // Pages whose file is already on disk count as loaded at once.
                    loadedCount++;
                }
            }


            pListInfo.getPage(i);
            // The plist lookup uses the list position i, while widget collection below uses the
            // page's source index.
            if (pListInfo.getPage(i) == null) {
                missingPages.add(pages.get(i));
            }


            // request widget file
            if (requestsEnabled) {
                // Widget requests go into the shared requests field, not the returned list, and
                // the issue folder serves as the check folder; startLoading reads that field to
                // decide whether requestPages is needed.
                collectPageWidgets(requests, issueDir, page.getSourcePageIndex());
            }


        }




        return missingPages;
    }

    protected void requestPages(List<PageInfo> pages, final List<PageInfo> missingPages) {

        // Page files are expected as page_<source index>.ob in this folder.
        File targetDir = getIssueDirectory();

        FileDownloadRequest firstRequest = null;

        int pageCount = missingPages.size();



        // Example with missing source pages 0, 3 and 4 and no files on disk: page 0 sets
        // pendingPage to 1 and starts firstRequest; page 3 sets pendingPage to 3 and breaks, so
        // page 4 is covered by the ranged request starting at 3.
        for (int i = 0; i < pageCount; i++) {
            PageInfo page = missingPages.get(i);


            File target = new File(targetDir, "page_" + page.getSourcePageIndex() + ".ob");
            if (target.exists()) {

                // A page file already in place is adopted without any request.
                loadedCount++;
                ProgressRegistry.getInstance().getTracker(trackingKey).setCurrent(loadedCount);
                page.setFilePath(target.getPath());

            } else {

                // process with unavailable page

                if (page.getSourcePageIndex() != 0) {

                    pendingPage = page.getSourcePageIndex();

                    // The loop stops at the first missing non-zero page, because one ranged
                    // request from there covers the remaining pages.
                    break;


                } else {
                    // work with page 0
                    pendingPage = 1;
                    // Page 0 is fetched at once as a single-page request with base 0 and count 0,
                    // ahead of the queue. A pendingPage of 1 makes the ranged request start after
                    // page 0 unless a later missing page replaces it.
                    firstRequest = createPageRequest(FIRST_REQUEST_CODE, targetDir, 0, 0);

                    if (firstRequest != null) {
                        firstRequest.enableSinglePage();
                        firstRequest.setInteractiveListener(interactiveListener);
                        firstRequest.setListener(completionListener);
                        firstRequest.setLauncher(callback);
                        firstRequest.start();

                    }


                }
            }
        }

        int widgets = requests.size();
        int real = pages.size();
        int missing = missingPages.size();


        if (pendingPage != -1) {

            // The ranged request asks for this.pages.size() pages from pendingPage; with 20 pages
            // and pendingPage 3, that is base 3 and count 20.
            FileDownloadRequest request = createPageRequest(PAGE_REQUEST_CODE, targetDir, pendingPage, this.pages.size());


            TaggedLog.debug("filerequest", "startrequest " + pendingPage);

            request.enableSinglePage();
            request.setInteractiveListener(interactiveListener);

            request.setListener(completionListener);
            requests.add(0, request);

        }

        // Pages counted during this loop are pushed to the tracker and to listeners before any
        // download starts.
        ProgressRegistry.getInstance().getTracker(trackingKey).setCurrent(loadedCount);
        onProgress(getProgress());


        if (firstRequest != null) {
            // Both page requests are inserted at index 0; firstRequest goes in last, so the queue
            // holds it first, then the ranged request, then the widget requests.
            requests.add(0, firstRequest);
        }

        // start the queue
        if (requests.size() > 0) {

            // The cancelled flag is checked when the posted runnable runs, so a cancel in the
            // meantime yields a failed result instead of a queue.
            post(new Runnable() {

                @Override
                public void run() {


                    if (cancelled) {
                        LoadResult<List<PageInfo>> resultError = new LoadResult<List<PageInfo>>(null, "requestPage Cacncelled", false);

                        postResult(resultError);

                        return;

                    }

                    requestBatch = new FileRequestQueue(requests);

                    requestBatch.setListener(new DownloadQueueListener() {
                        @Override
                        public void onQueueEmpty() {

                            // Saving before posting means the stored list already holds the paths
                            // set while the queue ran.
                            savePageList();
                            // The result succeeds only if isAllConnected is true, and
                            // finishListener is told only in that case.
                            LoadResult<List<PageInfo>> result = new LoadResult<List<PageInfo>>(null, "requestPage finish", requestBatch.isAllConnected());

                            postResult(result);

                            if (!requestBatch.isAllConnected()) {
                                return;
                            }

                            if (finishListener != null) {
                                finishListener.onStarted();
                            }
                        }
                    });
                    // The queue connects with the application context from AppConfig.
                    requestBatch.connect(AppConfig.getInstance().getContext());

                }

            });
        } else {

            // With nothing to download, the list is saved and success is reported right away.
            savePageList();

            LoadResult<List<PageInfo>> result = new LoadResult<List<PageInfo>>(null, "requestPage finish", true);
            postResult(result);

            if (finishListener != null) {
                finishListener.onStarted();
            }
            // done, call listener

        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // startLoading runs after the superclass start handling.
        startLoading();

    }

    protected void startLoading() {
        // The token is read before anything else, because every request built later carries it.
        requestParams = UserSessionManager.getInstance().getUserSession().getAccount().getToken();

        // An empty holder means a fresh load from the metabook; otherwise the holder's pages are
        // reused.
        if (pageSource.getValue().size() == 0) {
            // Without a metabook an error dialog is shown and loading stops with no result posted.
            if (magazineSource.getMetabook() == null) {
                DialogHelper.showTwoButtonDialog(context, false, context.getResources().getString(R.string.error_dialog_title),
                        "Sorry, There is an error while open content. Please try to delete this issue and download again" +
                                " if still have this problem contact Lumora support team, Thank you.",
                        context.getResources().getString(R.string.error_dialog_button), "", true, false, null, null);
                return;
            }

            pages = this.magazineSource.getMetabook().getPages();
            // total starts as the page count; collectPageWidgets may raise it later.
            total = pages.size();
            ProgressRegistry.getInstance().getTracker(trackingKey).setMax(total);
            // post result first

            postResult(pages, ListChange.ChangeType.Add);

            // request pages file

            List<PageInfo> missingPages = findMissingPages(pages);

            // This branch calls requestPages even when nothing is missing; requestPages then takes
            // its path for an empty queue.
            requestPages(pages, missingPages);


        } else {

            pages = pageSource.getValue();

            // Cached pages are moved into the issue folder before the missing check, so the file
            // checks see the copied paths.
            copyIssueDirectory();


            total = pages.size();
            ProgressRegistry.getInstance().getTracker(trackingKey).setMax(total);
            // post result first

            postResult(pages, ListChange.ChangeType.Add);
            // Offline, no missing check runs: a failed "work offline" result is posted and
            // finishListener is not called.
            boolean isOnline = StorageHelper.isNetworkAvailable(this.context, false);

            if (isOnline) {

                // request pages with no cache
                List<PageInfo> missingPages = findMissingPages(pages);
                ProgressRegistry.getInstance().getTracker(trackingKey).setCurrent(loadedCount);

                // Either missing pages or collected widget requests justify requestPages;
                // otherwise success is posted and the page list is not saved.
                if (missingPages.size() > 0 || !requests.isEmpty()) {
                    requestPages(pages, missingPages);
                } else {
                    LoadResult<List<PageInfo>> nullResult = new LoadResult<List<PageInfo>>(null, "requestPage finish", true);
                    postResult(nullResult);

                    if (finishListener != null) {
                        finishListener.onStarted();
                    }
                }
            } else {
                // stop loading
                LoadResult<List<PageInfo>> nullResult = new LoadResult<List<PageInfo>>(null,
                        "work offline", false);

                postResult(nullResult);


            }


        }


    }


    /**
     * Must be set before loading: requestPages reads it when page 0 has to be fetched.
     */
    public void setCallback(ProgressListener callback) {
        this.callback = callback;
    }

    /**
     * Not attached to any request directly; batchListener forwards start events to it.
     */
    public void setProgressListener(FileListTask.DownloadListener callback) {
        this.progressListener = callback;
    }

    public void setFinishListener(DownloadQueueManager.QueueEventListener finishListener) {
        this.finishListener = finishListener;
    }


    @Deprecated
    public void setPageChangeListener(ReaderCallback pageChangeListener) {

    }

    /**
     * Writes the whole page list as a JSON object whose "d" key holds the page array, encoded as
     * UTF-8, encrypted and stored as pagelist.ob.
     */
    protected void savePageList() {

        // pages stays null until startLoading picks a list, for example when the metabook was
        // missing.
        if (pages == null) {
            return;
        }

        if(pageListSaved){
            return;
        }


        // The flag is set before writing, so a failed write is not tried again on later calls.
        pageListSaved = true;

        appendPageJson(pages);

        JSONObject value = new JSONObject();

        try {
            value.put("d", pageJson);
            String json = value.toString();

            saveBytesToFile(json.getBytes("UTF-8"), "pagelist.ob");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


    }

    /**
     * Set on every widget request. Each file result adds to readyCount, whether or not it
     * succeeded.
     */
    private FileListTask.DownloadListener batchListener = new FileListTask.DownloadListener() {

        @Override
        public void onStart() {

            if (progressListener != null) {
                progressListener.onStart();
            }
        }

        @Override
        public void onFileResult(boolean success) {
            readyCount++;

        }
    };
    /**
     * Number of widget files named in the plist, counted while requests are collected.
     */
    private int widgetTotal;
    /**
     * Files found present during collection, plus every file result reported through
     * batchListener.
     */
    private int readyCount;

    /**
     * Stops any running requests and still saves the page list, so paths delivered before the
     * cancel are kept.
     */
    @Override
    protected void onCancel() {
        super.onCancel();
        cancelled = true;

        if (requestBatch != null) {
            requestBatch.stopRequests();
        }

        savePageList();
    }
}
