/*
 * Loads an issue's page list, works out which page files and interactive widget media are missing
 * on disk, and queues downloads for them. The page list comes from the cache holder when it has
 * entries, or else from the page service. It is published to listeners, and then
 * filterMissingPages and startDownloads turn the missing pages into FileListTask requests that run
 * in a DownloadQueue2. The callbacks at the end of the class update shared progress counters and
 * page file paths as files arrive. The page list is saved once, encrypted, when the queue empties
 * or the task is cancelled.
 */
package melnevex.lib.download;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.support.TaggedLog;
import melnevex.lib.DownloadQueueManager;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.LibraryFileUtils;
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
import melnevex.lib.data.listener.ProgressListener;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.lib.progress.ProgressRegistry;
import melnevex.lib.storage.files.BookFileStorage;
import melnevex.lib.ui.interactive.InteractiveListener;
import melnevex.lib.ui.reader.issue.IssueInfo;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the page list and requests the missing page files and interactive widget files.
 */
public class PageListLoader extends Task<List<PageInfo>> {

    private static final String INTERACTIVE_TAG = "INTERACTIVE";
    private static final String DEFAULT_TAG = "DEFUALT";

    /**
     * Key for this issue's tracker in ProgressRegistry, built from the issue code with the PDF
     * format. Every progress update in the class goes through it.
     */
    private IssueQueueItem issueKey;
    /**
     * Page-list request, set only when the cache holder is empty; onCancel cancels it.
     */
    private TaskRequest<List<PageInfo>> pageLoader;
    /**
     * Given to the page-0 request as its storage listener.
     */
    private ProgressListener pageListener;
    /**
     * Told onStarted once every queued request has finished, or at once when nothing had to be
     * queued.
     */
    private DownloadQueueManager.QueueEventListener finishListener;
    private FileListTask.DownloadListener downloadListener;
    private Handler handler;
    /**
     * Passed to getBookPages, and compared with "Sample" in savePageList to pick the file name.
     * Set it through setSourceInfo before the task starts.
     */
    private String issueMode;
    /**
     * Cleared at the start of each loadPageWidgets call and filled in when plist lookups fail.
     */
    private String errorMessage;
    private IssueInfo issue;
    private boolean debugMode;
    /**
     * The full page list. The download callbacks write new file paths into these objects in place.
     */
    private List<PageInfo> pages;
    /**
     * Denominator of progress. It starts as the page count and grows by one for each page that has
     * widgets, so such a page counts once for its page file and once for its widget media.
     */
    private double pageTotal;
    /**
     * Numerator of progress. It is raised by page files found or downloaded and by widget requests
     * finished.
     */
    private double completedCount;
    /**
     * Created inside the posted runnable in startDownloads, so it stays null until then and
     * prioritizePages does nothing.
     */
    private DownloadQueue2 requestQueue;
    private ServiceClient pageService;
    /**
     * Counts every widget media file looked at by collectWidgetFiles, whether present or not.
     */
    private int videoCount;
    /**
     * Counts widget media files already on disk, plus each onFileResult from a widget request.
     */
    private int readyCount;
    /**
     * Holder of a page list loaded earlier. An empty list makes onStart fetch the list from the
     * service.
     */
    private ValueHolder<List<PageInfo>> cache;
    private String sourceKey;
    private int sourceId;
    private int sourceVersion;
    /**
     * Gets one object per page when the list is saved. Because saved is set first, it is filled
     * only once.
     */
    private JSONArray pageJson;
    /**
     * Set before the save is tried, so a failed save is not retried.
     */
    private boolean saved;
    private PListLoader plistSource;

    /**
     * Reads the debug flag and the issue from the plist loader, so the plist loader must already
     * hold an issue. The issue code then becomes part of issueKey.
     */
    public PageListLoader(ValueHolder<List<PageInfo>> cache, PListLoader plistSource, ServiceClient pageService) {
        this.handler = new Handler();
        this.pageJson = new JSONArray();
        this.plistSource = plistSource;
        this.pageService = pageService;
        this.debugMode = AppConfig.getInstance().isDebugMode();
        this.issue = this.plistSource.getIssue();
        this.cache = cache;
        this.issueKey = new IssueQueueItem(this.issue.getIssueCode(), ContentFormat2.PDF);
    }

    /**
     * Appends the pages in list order. Each page is converted by pageToJson.
     */
    private void appendPageJson(List<PageInfo> pages) {
        int count = pages.size();
        for (int i = 0; i < count; i++) {
            PageInfo page = pages.get(i);
            this.pageJson.put(pageToJson(page));
        }
    }

    /**
     * A JSONException is only printed, so the caller may get an object with fewer than the five
     * fields.
     */
    private JSONObject pageToJson(PageInfo page) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("PresentationPageIndex", page.getPresentationPageIndex());
            obj.put("SourcePageIndex", page.getSourcePageIndex());
            obj.put("FilePath", page.getFilePath());
            obj.put("Revision", page.getRevision());
            obj.put("PageName", page.getPageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Shows a dialog when the app config holds a context. Otherwise it shows a short toast on the
     * task's own context. The Done button only closes the dialog.
     */
    private void showPlistError(String err) {
        if (AppConfig.getInstance().getContext() != null) {
            AlertDialog.Builder b = new AlertDialog.Builder(AppConfig.getInstance().getContext());
            b.setTitle("Plist Error")
                    .setMessage(err)
                    .setNegativeButton("Done", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            b.create().show();
        } else {
            Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For example, 3 completed out of 12 gives 25.0. Because this is double division, a pageTotal
     * of 0 gives NaN or Infinity and not an exception.
     */
    private double progressPercent() {
        return (this.completedCount * 100.0d) / this.pageTotal;
    }

    /**
     * Copies the whole folder that holds the first page's file into the issue's PDF folder, then
     * points each page at the file of the same name there. The list must not be empty. The copy is
     * skipped when the first page has no path or already lives in that folder.
     */
    private void copyPagesToCache() {
        PageInfo page = this.pages.get(0);
        String path = page.getFilePath();
        if (path == null) {
            return;
        }
        File dir = new File(path).getParentFile();
        if (dir.getPath().equals(getCacheDir().getPath())) {
            return;
        }
        File destDir = getCacheDir();
        try {
            // If the copy throws, the loop below never runs and every page keeps its old path.
            FileUtils.copyDirectory(dir, destDir);
            for (PageInfo p : this.pages) {
                String filePath = p.getFilePath();
                // A page with no path ends the loop, so later pages keep their old paths even
                // though the folder was copied.
                if (filePath == null) {
                    return;
                }
                File file = new File(filePath);
                String destFull = new File(destDir, file.getName()).getPath();
                p.setFilePath(destFull);
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Fills downloadRequests with JSON requests for the widget media that page index still needs.
     * It returns false, with errorMessage set, when the plist is missing or the page lookup
     * throws. For example, a page with two widgets that are both on disk adds 1 to pageTotal and 1
     * to completedCount, so its progress share is complete at once.
     */
    private boolean loadPageWidgets(List<JSONObject> downloadRequests, File pageFile, int index) {
        this.errorMessage = null;
        PListInfo pList = this.plistSource.getPList();
        if (pList == null) {
            this.errorMessage = "plist is null";
            return false;
        }
        List<WidgetInfo> assets;
        try {
            PageFullInfo p = pList.getPage(index);
            assets = p.getListWidget();
        } catch (NullPointerException e) {
            this.errorMessage = "error page " + index;
            return false;
        }
        // Pages with no widgets leave the progress totals unchanged.
        if (assets.size() > 0) {
            this.pageTotal += 1.0d;
            ProgressRegistry.getInstance().getTracker(this.issueKey).setMax(this.pageTotal);
            collectWidgetFiles(downloadRequests, pageFile, index, assets);
            // startDownloads passes a fresh list for each page, so an empty list here means this
            // page needs no widget download.
            if (downloadRequests.size() <= 0) {
                this.completedCount += 1.0d;
                ProgressRegistry.getInstance().getTracker(this.issueKey).setCurrent(this.completedCount);
            }
        }
        return true;
    }

    /**
     * Asks the page service for an asset-file request with the given JSON requests, and wraps it
     * with its target file or folder, the source key and the page index.
     */
    private FileListTask createRequest(int pageIndex, File pageFile, List<JSONObject> requests) {
        TaskRequest<List<FileInfo>> request = this.pageService.getAssetFiles(this.issue.getIssueCode(), requests);
        FileListTask req = new FileListTask(request, pageFile, this.sourceKey, pageIndex);
        return req;
    }

    private JSONObject requestJson(List<String> ids, String format, int presentationPageIndex) {
        return this.pageService.buildImageRequest(ids, format, this.sourceKey, presentationPageIndex);
    }

    /**
     * The issue's PDF folder. It is both the copy target in copyPagesToCache and the download
     * target in startDownloads.
     */
    private File getCacheDir() {
        String issueCode = this.plistSource.getIssue().getIssueCode();
        return BookFileStorage.ensurePdfDir(issueCode);
    }

    /**
     * A page counts as missing when it has no path, when its file is gone, when the plist has no
     * page at the same list position, or when any of its widgets fails isWidgetReady. If the plist
     * is null, an empty list comes back, so nothing is downloaded. For example, pages with paths
     * at positions 0 and 1, where position 1 has an image widget whose file is absent, give a list
     * holding only the second page.
     */
    private List<PageInfo> filterMissingPages(List<PageInfo> requestedPages) {
        int count = requestedPages.size();
        List<PageInfo> missing = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            PageInfo page = requestedPages.get(i);
            String filePath = page.getFilePath();
            if (filePath == null) {
                missing.add(requestedPages.get(i));
            } else {
                File pageFile = new File(filePath);
                PListInfo plistInfo = this.plistSource.getPList();
                if (plistInfo == null) {
                    return new ArrayList<>();
                }
                if (!pageFile.exists()) {
                    missing.add(requestedPages.get(i));
                } else {
                    // The plist page is chosen by position i in the requested list, not by the
                    // page's own index fields.
                    PageFullInfo currentSourceInfo = plistInfo.getPage(i);
                    if (plistInfo.getPage(i) == null) {
                        missing.add(requestedPages.get(i));
                    } else {
                        boolean widgetReady = true;
                        for (WidgetInfo reqWidget : currentSourceInfo.getListWidget()) {
                            if (!isWidgetReady(reqWidget, page, pageFile)) {
                                missing.add(requestedPages.get(i));
                                widgetReady = false;
                                break;
                            }
                        }
                        if (widgetReady) {
                            continue;
                        }
                    }
                }
            }
        }
        return missing;
    }

    /**
     * Returns false at the first media file that is not found. A widget type not listed below
     * counts as ready.
     */
    private boolean isWidgetReady(WidgetInfo reqWidget, PageInfo page, File pageFile) {
        boolean ready;
        // Media files are looked up by the source page index.
        int sourcePageIndex = page.getSourcePageIndex();
        WidgetType type = reqWidget.getWidgetType();
        switch (type) {
            case PopupVideoButton: {
                PopupVideoButton popup = (PopupVideoButton) reqWidget;
                String videoURL = popup.getVideoFileName();
                // Same source index as the local variable above, read again from the page.
                ready = ShareAndFileUtils.hasMediaFileAt(pageFile.getParentFile(), videoURL, page.getSourcePageIndex());
                if (!ready) {
                    return false;
                }
                break;
            }
            case EmbeddedVideo: {
                EmbeddedVideo video = (EmbeddedVideo) reqWidget;
                String videoURL = video.getID();
                ready = ShareAndFileUtils.hasMediaFileAt(pageFile.getParentFile(), videoURL, sourcePageIndex);
                if (!ready) {
                    return false;
                }
                break;
            }
            case SlideshowButton: {
                SlideshowButton slideWidget = (SlideshowButton) reqWidget;
                for (String imageURL : slideWidget.getImageFileNames()) {
                    ready = ShareAndFileUtils.hasMediaFileAt(pageFile.getParentFile(), imageURL, sourcePageIndex);
                    if (!ready) {
                        return false;
                    }
                }
                break;
            }
            case AudioPlayer: {
                AudioPlayer audioWidget = (AudioPlayer) reqWidget;
                String audioURL = audioWidget.getAudioFileName();
                ready = ShareAndFileUtils.hasMediaFileAt(pageFile.getParentFile(), audioURL, sourcePageIndex);
                if (!ready) {
                    return false;
                }
                break;
            }
            case ImageWidget: {
                ImageWidget image = (ImageWidget) reqWidget;
                ready = ShareAndFileUtils.hasMediaFileAt(pageFile.getParentFile(), image.getImageFileName(), sourcePageIndex);
                if (!ready) {
                    return false;
                }
                break;
            }
            case ImageScrollWidget: {
                ImageScrollWidget scroll = (ImageScrollWidget) reqWidget;
                // Scroll widgets check themselves against the page, and the result is read back
                // through isReady.
                scroll.verifyWidget(page);
                ready = scroll.isReady();
                if (!ready) {
                    return false;
                }
                break;
            }
            case ImageView360: {
                ImageView360 view360 = (ImageView360) reqWidget;
                List<String> listImages = view360.getListName();
                // A 360 view with no image names counts as ready.
                if (listImages.size() > 0) {
                    Iterator<String> imageIter = listImages.iterator();
                    while (imageIter.hasNext()) {
                        String imageURL = imageIter.next();
                        ready = ShareAndFileUtils.hasMediaFileAt(pageFile.getParentFile(), imageURL, sourcePageIndex);
                        if (!ready) {
                            return false;
                        }
                    }
                }
                break;
            }
            default:
                return true;
        }
        return true;
    }

    /**
     * Goes through each widget. Every media file it names is added to videoCount, and files found
     * on disk are added to readyCount. Each missing file becomes a request in downloadRequests.
     * Single-file widgets get one request per missing file. Slideshow, scroll and 360 widgets
     * gather their missing files into at most two requests, one for PNG and one for everything
     * else. A widget that throws is caught, so the remaining widgets are still handled.
     */
    private void collectWidgetFiles(List<JSONObject> downloadRequests, File pageFile, int index, List<WidgetInfo> assets) {
        Iterator<WidgetInfo> sourceWidgetIter = assets.iterator();
        while (sourceWidgetIter.hasNext()) {
            WidgetInfo w = sourceWidgetIter.next();
            WidgetType type = w.getWidgetType();
            try {
                switch (type) {
                    case PopupVideoButton:
                        PopupVideoButton slideWidget = (PopupVideoButton) w;
                        String videoURL = slideWidget.getVideoFileName();
                        this.videoCount++;
                        // index here is the source page index that startDownloads passes in, the
                        // same key isWidgetReady uses.
                        boolean ready = ShareAndFileUtils.hasMediaFileAt(pageFile.getParentFile(), videoURL, index);
                        if (!ready) {
                            int pos = videoURL.lastIndexOf('.');
                            String type2 = videoURL.substring(pos + 1);
                            List<String> listStringRequest = new ArrayList<>();
                            listStringRequest.add(videoURL);
                            JSONObject jsonRequest = this.pageService.buildImageRequest(listStringRequest, "DEFUALT", "INTERACTIVE", index);
                            downloadRequests.add(jsonRequest);
                            break;
                        } else {
                            this.readyCount++;
                            break;
                        }
                    case EmbeddedVideo:
                        EmbeddedVideo video = (EmbeddedVideo) w;
                        String videoURL2 = video.getID();
                        this.videoCount++;
                        boolean ready2 = ShareAndFileUtils.hasMediaFileAt(pageFile.getParentFile(), videoURL2, index);
                        if (!ready2) {
                            int pos2 = videoURL2.lastIndexOf('.');
                            String type3 = videoURL2.substring(pos2 + 1);
                            String nameVideo = videoURL2.substring(0, pos2);
                            List<String> listStringRequest2 = new ArrayList<>();
                            listStringRequest2.add(videoURL2);
                            JSONObject jsonRequest2 = this.pageService.buildImageRequest(listStringRequest2, "DEFUALT", "INTERACTIVE", index);
                            downloadRequests.add(jsonRequest2);
                            break;
                        } else {
                            this.readyCount++;
                            break;
                        }
                    case SlideshowButton:
                        SlideshowButton slide = (SlideshowButton) w;
                        List<String> fileList = slide.getImageFileNames();
                        List<String> listStringRequestJPG = new ArrayList<>();
                        List<String> listStringRequestPNG = new ArrayList<>();
                        // Every slide counts toward videoCount before any check, so the loop below
                        // only has to count the ones present.
                        this.videoCount += fileList.size();
                        for (String fileImage : fileList) {
                            if (ShareAndFileUtils.hasMediaFileAt(pageFile.getParentFile(), fileImage, index)) {
                                this.readyCount++;
                            } else {
                                int pos3 = fileImage.lastIndexOf('.');
                                String type4 = fileImage.substring(pos3 + 1);
                                // The comparison ignores case: "a.png" and "a.PNG" both go to the
                                // PNG group, while "a.jpeg" or "a.webp" go to the other group.
                                if (type4.toUpperCase().equals("PNG")) {
                                    listStringRequestPNG.add(fileImage);
                                } else {
                                    listStringRequestJPG.add(fileImage);
                                }
                            }
                        }
                        if (listStringRequestPNG.size() > 0) {
                            JSONObject jsonRequest3 = this.pageService.buildImageRequest(listStringRequestPNG, "DEFUALT", "INTERACTIVE", index);
                            downloadRequests.add(jsonRequest3);
                        }
                        if (listStringRequestJPG.size() > 0) {
                            JSONObject jsonRequest4 = this.pageService.buildImageRequest(listStringRequestJPG, "DEFUALT", "INTERACTIVE", index);
                            downloadRequests.add(jsonRequest4);
                            break;
                        } else {
                            break;
                        }
                    case AudioPlayer:
                        AudioPlayer audioWidget = (AudioPlayer) w;
                        String audioURL = audioWidget.getAudioFileName();
                        this.videoCount++;
                        boolean ready3 = ShareAndFileUtils.hasMediaFileAt(pageFile.getParentFile(), audioURL, index);
                        if (!ready3) {
                            int pos4 = audioURL.lastIndexOf('.');
                            String type5 = audioURL.substring(pos4 + 1);
                            type5.toUpperCase();
                            List<String> listStringRequest3 = new ArrayList<>();
                            listStringRequest3.add(audioURL);
                            JSONObject jsonRequest5 = this.pageService.buildImageRequest(listStringRequest3, "DEFUALT", "INTERACTIVE", index);
                            downloadRequests.add(jsonRequest5);
                            break;
                        } else {
                            this.readyCount++;
                            break;
                        }
                    case ImageWidget:
                        ImageWidget image = (ImageWidget) w;
                        String imageURL = image.getImageFileName();
                        this.videoCount++;
                        boolean ready4 = ShareAndFileUtils.hasMediaFileAt(pageFile.getParentFile(), imageURL, index);
                        if (!ready4) {
                            int pos5 = imageURL.lastIndexOf('.');
                            String type6 = imageURL.substring(pos5 + 1);
                            type6.toUpperCase();
                            List<String> listStringRequest4 = new ArrayList<>();
                            listStringRequest4.add(imageURL);
                            JSONObject jsonRequest6 = this.pageService.buildImageRequest(listStringRequest4, "DEFUALT", "INTERACTIVE", index);
                            downloadRequests.add(jsonRequest6);
                            break;
                        } else {
                            this.readyCount++;
                            break;
                        }
                    case ImageScrollWidget:
                        List<String> listStringRequestJPG2 = new ArrayList<>();
                        List<String> listStringRequestPNG2 = new ArrayList<>();
                        ImageScrollWidget imageScroll = (ImageScrollWidget) w;
                        List<ImageWidget> scrollWidget = imageScroll.getListImageWidget();
                        // Each image in the scroll is counted and checked the same way as the
                        // slides. Its own sub-widgets are then handled by a recursive call that
                        // adds to the same request list.
                        for (ImageWidget image2 : scrollWidget) {
                            String fileName = image2.getImageFileName();
                            int pos6 = fileName.lastIndexOf('.');
                            String type7 = fileName.substring(pos6 + 1).toUpperCase();
                            this.videoCount++;
                            boolean ready5 = ShareAndFileUtils.hasMediaFileAt(pageFile.getParentFile(), fileName, index);
                            if (!ready5) {
                                if (type7.equals("PNG")) {
                                    listStringRequestPNG2.add(fileName);
                                } else {
                                    listStringRequestJPG2.add(fileName);
                                }
                            } else {
                                this.readyCount++;
                            }
                            collectWidgetFiles(downloadRequests, pageFile, index, image2.getSubWidget());
                        }
                        if (listStringRequestPNG2.size() > 0) {
                            JSONObject jsonRequest7 = this.pageService.buildImageRequest(listStringRequestPNG2, "DEFUALT", "INTERACTIVE", index);
                            downloadRequests.add(jsonRequest7);
                        }
                        if (listStringRequestJPG2.size() > 0) {
                            JSONObject jsonRequest8 = this.pageService.buildImageRequest(listStringRequestJPG2, "DEFUALT", "INTERACTIVE", index);
                            downloadRequests.add(jsonRequest8);
                        }
                        // After the images, the scroll widget's own sub-widgets are gathered
                        // recursively too.
                        collectWidgetFiles(downloadRequests, pageFile, index, imageScroll.getSubWidget());
                        break;
                    case ImageView360:
                        ImageView360 image3602 = (ImageView360) w;
                        List<String> imageList360 = image3602.getListName();
                        List<String> listStringRequestJPG3 = new ArrayList<>();
                        List<String> listStringRequestPNG3 = new ArrayList<>();
                        // All 360 images count toward videoCount up front. Those found on disk are
                        // counted in readyCount below.
                        this.videoCount += imageList360.size();
                        if (imageList360.size() > 0) {
                            for (String imageURL360 : imageList360) {
                                boolean ready6 = ShareAndFileUtils.hasMediaFileAt(pageFile.getParentFile(), imageURL360, index);
                                if (!ready6) {
                                    int pos7 = imageURL360.lastIndexOf('.');
                                    String type8 = imageURL360.substring(pos7 + 1);
                                    if (type8.toUpperCase().equals("PNG")) {
                                        listStringRequestPNG3.add(imageURL360);
                                    } else {
                                        listStringRequestJPG3.add(imageURL360);
                                    }
                                } else {
                                    this.readyCount++;
                                }
                            }
                        }
                        if (listStringRequestPNG3.size() > 0) {
                            JSONObject jsonRequest9 = this.pageService.buildImageRequest(listStringRequestPNG3, "DEFUALT", "INTERACTIVE", index);
                            downloadRequests.add(jsonRequest9);
                        }
                        if (listStringRequestJPG3.size() > 0) {
                            JSONObject jsonRequest10 = this.pageService.buildImageRequest(listStringRequestJPG3, "DEFUALT", "INTERACTIVE", index);
                            downloadRequests.add(jsonRequest10);
                            break;
                        } else {
                            break;
                        }
                    default:
                        break;
                }
            } catch (Exception e) {
                // Outside debug mode a failing widget is skipped without any message.
                if (this.debugMode) {
                    this.errorMessage += "source " + index + " error interactive " + w.getWidgetType().name();
                }
            } finally {
                // any collected plist error is shown after each widget
                if (this.errorMessage != null) {
                    new AlertDialog.Builder(this.context).setTitle("error Plist ").setMessage(this.errorMessage).create().show();
                }
            }
        }
    }

    /**
     * Builds the download queue for the requested pages. A page whose file is absent is fetched
     * through the page-0 request or the combined request. Every requested page, present or absent,
     * also gets its widget media gathered. The final queue order is the page-0 request, then the
     * combined request, then the widget requests in page order. When nothing needs fetching, the
     * list is saved and the task finishes at once.
     */
    private void startDownloads(List<PageInfo> allPages, List<PageInfo> requestedPages) {
        final List<FileListTask> requests = new ArrayList<>();
        File cache = getCacheDir();
        int count = requestedPages.size();
        List<String> ids = new ArrayList<>();
        FileListTask presentationRequest = null;
        for (int i = 0; i < count; i++) {
            PageInfo toRequest = requestedPages.get(i);
            int presentationIndex = toRequest.getSourcePageIndex();
            // Page files are named after the source index, so source index 5 maps to page_5.ob in
            // the PDF folder.
            File pageFile = new File(cache, "page_" + toRequest.getSourcePageIndex() + ".ob");
            List<JSONObject> downloadRequests = new ArrayList<>();
            if (!pageFile.exists()) {
                if (toRequest.getSourcePageIndex() == 0) {
                    // page 0 gets a request of its own that is queued first
                    List<String> listStringRequest = new ArrayList<>();
                    listStringRequest.add("0");
                    // The id list holds only "0", with format "PDF" and the fixed presentation
                    // index 8898.
                    JSONObject jsonRequest = requestJson(listStringRequest, "PDF", 8898);
                    List<JSONObject> pageZeroRequests = new ArrayList<>();
                    pageZeroRequests.add(jsonRequest);
                    // This request targets the PDF folder, not a single page file. Files it
                    // delivers reach downloadCallback, which matches them to pages by id.
                    presentationRequest = createRequest(8898, cache, pageZeroRequests);
                    presentationRequest.enablePageMode();
                    presentationRequest.setFileListener(this.downloadCallback);
                    presentationRequest.setListener(this.finishCallback);
                    presentationRequest.setStorage(this.pageListener);
                    presentationRequest.markFirstPageRequest();
                } else {
                    // Ids of the other absent pages are gathered here as strings, for example "3",
                    // "4" and "7", for the combined request.
                    ids.add(Integer.toString(toRequest.getSourcePageIndex()));
                }
                // Widget media is gathered even while the page file itself is still missing.
                boolean goOn = loadPageWidgets(downloadRequests, pageFile, presentationIndex);
                // Only debug mode stops on a plist error: it shows the error and queues nothing.
                // Otherwise the failed page is passed over and the loop goes on.
                if (this.debugMode && !goOn) {
                    showPlistError(this.errorMessage);
                    return;
                }
                if (downloadRequests.size() > 0) {
                    FileListTask request = createRequest(presentationIndex, pageFile, downloadRequests);
                    request.setListener(this.progressCallback);
                    request.setListener(this.requestCallback);
                    requests.add(request);
                }
            } else {
                // The page file is already there, so it counts as done and the page is pointed at
                // it. The page stays in the requested list only because of its widgets.
                this.completedCount += 1.0d;
                ProgressRegistry.getInstance().getTracker(this.issueKey).setCurrent(this.completedCount);
                toRequest.setFilePath(pageFile.getPath());
                boolean goOn = loadPageWidgets(downloadRequests, pageFile, presentationIndex);
                if (this.debugMode && !goOn) {
                    showPlistError(this.errorMessage);
                    return;
                } else if (downloadRequests.size() > 0) {
                    FileListTask request = createRequest(presentationIndex, pageFile, downloadRequests);
                    request.setListener(this.progressCallback);
                    request.setListener(this.requestCallback);
                    requests.add(request);
                }
            }
        }
        if (ids.size() > 0) {
            // all other missing pages are fetched in one request
            JSONObject jsonRequestAll = requestJson(ids, "PDF", 8899);
            List<JSONObject> downloadRequestsAll = new ArrayList<>();
            downloadRequestsAll.add(jsonRequestAll);
            FileListTask allPageRequest = createRequest(8899, cache, downloadRequestsAll);
            allPageRequest.enablePageMode();
            allPageRequest.setFileListener(this.downloadCallback);
            allPageRequest.setListener(this.finishCallback);
            // Inserted at the front. The page-0 request is then inserted in front of it below.
            requests.add(0, allPageRequest);
        }
        if (presentationRequest != null) {
            requests.add(0, presentationRequest);
        }
        if (requests.size() > 0) {
            // The queue is built later through post. If the task stops requesting before then,
            // nothing starts and requestQueue stays null.
            post(new Runnable() {
                @Override
                public void run() {
                    if (!PageListLoader.this.isRequesting()) {
                        return;
                    }
                    PageListLoader.this.requestQueue = new DownloadQueue2(requests);
                    PageListLoader.this.requestQueue.setListener(new DownloadQueueListener() {
                        @Override
                        public void onQueueEmpty() {
                            TaggedLog.debug("LYu.Download", "on finish All Request");
                            PageListLoader.this.savePageList();
                            // The result carries no data. Its success flag is isAllDone, so a
                            // queue that emptied with failed requests reports failure and skips
                            // finishListener.
                            LoadResult<List<PageInfo>> result = new LoadResult<>(null, "requestPage finish", PageListLoader.this.requestQueue.isAllDone());
                            PageListLoader.this.postResult(result);
                            if (!PageListLoader.this.requestQueue.isAllDone()) {
                                return;
                            }
                            if (PageListLoader.this.finishListener != null) {
                                PageListLoader.this.finishListener.onStarted();
                            }
                        }
                    });
                    PageListLoader.this.requestQueue.start(PageListLoader.this.context);
                }
            });
            return;
        }
        // No request was built, for example when every requested page was only short of widgets
        // whose requests came back empty.
        savePageList();
        LoadResult<List<PageInfo>> result = new LoadResult<>(null, "requestPage finish", true);
        postResult(result);
        if (this.finishListener != null) {
            this.finishListener.onStarted();
        }
    }

    /**
     * Runs only once pages exist and only once per loader. It writes {"d": [...]} as UTF-8 through
     * writeFile. An issueMode of "Sample" selects samplepagelist.ob and any other mode selects
     * pagelist.ob. issueMode must be non-null here.
     */
    private void savePageList() {
        if (this.pages != null && !this.saved) {
            this.saved = true;
            appendPageJson(this.pages);
            JSONObject toWrite = new JSONObject();
            try {
                toWrite.put("d", this.pageJson);
                byte[] data = toWrite.toString().getBytes("UTF-8");
                if (this.issueMode.equals("Sample")) {
                    writeFile(data, "samplepagelist.ob");
                } else {
                    writeFile(data, "pagelist.ob");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Writes the encrypted bytes into the PDF folder for this issue and the signed-in user's id,
     * replacing any file of that name. It returns false when the file cannot be opened or the
     * write or encryption throws.
     */
    private boolean writeFile(byte[] data, String fileName) {
        File path = LibraryFileUtils.getOrCreateFormatDir(ContentFormat2.PDF, this.plistSource.getIssue().getIssueCode(), String.valueOf(UserSessionManager.getInstance().getUserSession().getAccount().getToken().getUserId()));
        File dest = new File(path, fileName);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(dest);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        try {
            fos.write(ShareAndFileUtils.encryptBytes(data, true));
            fos.close();
            return true;
        } catch (IOException e2) {
            e2.printStackTrace();
            return false;
        } catch (Exception e3) {
            e3.printStackTrace();
            return false;
        }
    }

    /**
     * Passes the page numbers to the running queue. Before the queue exists the call is ignored.
     */
    public void prioritizePages(List<Integer> pagesToPrioritize) {
        DownloadQueue2 reqQueue = this.requestQueue;
        if (reqQueue != null) {
            reqQueue.prioritize(pagesToPrioritize);
        }
    }

    public int getVideoCount() {
        return this.videoCount;
    }

    public int getReadyCount() {
        return this.readyCount;
    }

    public void setPageListener(ProgressListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Call this before the task starts: issueMode and sourceKey are read by onStart, the request
     * builders and savePageList.
     */
    public void setSourceInfo(String issueMode, String sourceKey, int sourceId, int sourceVersion) {
        this.issueMode = issueMode;
        this.sourceKey = sourceKey;
        this.sourceId = sourceId;
        this.sourceVersion = sourceVersion;
    }

    @Override
    protected void onCancel() {
        if (this.requestQueue != null) {
            this.requestQueue.stop();
            savePageList();
        }
        if (this.pageLoader != null) {
            this.pageLoader.cancel();
            savePageList();
        }
        setListener((melnevex.lib.download.ProgressListener<List<PageInfo>>) null);
        super.onCancel();
    }

    public void setFinishListener(DownloadQueueManager.QueueEventListener finishListener) {
        this.finishListener = finishListener;
    }

    public void setDownloadListener(FileListTask.DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.cache.getValue().size() == 0) {
            this.pageLoader = this.pageService.getBookPages(this.plistSource.getIssue().getIssueCode(), this.issueMode);
            this.pageLoader.setListener(new RequestCallback<List<PageInfo>>() {
                @Override
                public void onResult(LoadResult<List<PageInfo>> result) {
                    // On success the list is published as an Add, and then the progress start is
                    // set. For example, 20 pages with 3 missing gives a tracker at 17 of 20.
                    // startDownloads runs even when nothing is missing, and then finishes at once.
                    if (result.isSuccess()) {
                        PageListLoader.this.pages = result.getData();
                        PageListLoader.this.pageTotal = (double) PageListLoader.this.pages.size();
                        ProgressRegistry.getInstance().getTracker(PageListLoader.this.issueKey).setMax(PageListLoader.this.pageTotal);
                        PageListLoader.this.postResult(PageListLoader.this.pages, ListChange.ChangeType.Add);
                        List<PageInfo> requestedPages = PageListLoader.this.filterMissingPages(PageListLoader.this.pages);
                        PageListLoader.this.completedCount = PageListLoader.this.pageTotal - ((double) requestedPages.size());
                        ProgressRegistry.getInstance().getTracker(PageListLoader.this.issueKey).setCurrent(PageListLoader.this.completedCount);
                        PageListLoader.this.startDownloads(PageListLoader.this.pages, requestedPages);
                        return;
                    }
                    // A failed page-list fetch is passed on unchanged, and no download starts.
                    PageListLoader.this.postResult(result);
                }

                @Override
                public void onCancelled() {
                }
            });
            this.pageLoader.start(this.context);
            return;
        }
        this.pages = this.cache.getValue();
        // Cached pages are first moved into the issue's PDF folder, so the existence checks below
        // look there.
        copyPagesToCache();
        this.pageTotal = (double) this.pages.size();
        ProgressRegistry.getInstance().getTracker(this.issueKey).setMax(this.pageTotal);
        postResult(this.pages, ListChange.ChangeType.Add);
        if (StorageHelper.isNetworkAvailable(this.context, false)) {
            List<PageInfo> requestedPages = filterMissingPages(this.pages);
            this.completedCount = this.pageTotal - ((double) requestedPages.size());
            ProgressRegistry.getInstance().getTracker(this.issueKey).setCurrent(this.completedCount);
            if (requestedPages.size() > 0) {
                startDownloads(this.pages, requestedPages);
                return;
            }
            // Nothing is missing, so the task reports success at once. The page list is not
            // written on this path.
            LoadResult<List<PageInfo>> result = new LoadResult<>(null, "requestPage finish", true);
            postResult(result);
            if (this.finishListener != null) {
                this.finishListener.onStarted();
                return;
            }
            return;
        }
        LoadResult<List<PageInfo>> result2 = new LoadResult<>(null, "work offline", false);
        postResult(result2);
    }

    /**
     * Counts one finished widget request as one completed unit and reports the new percentage.
     */
    private RequestCallback<List<FileInfo>> progressCallback = new RequestCallback<List<FileInfo>>() {
        @Override
        public void onResult(LoadResult<List<FileInfo>> result) {
            PageListLoader.this.completedCount++;
            ProgressRegistry.getInstance().getTracker(PageListLoader.this.issueKey).setCurrent(PageListLoader.this.completedCount);
            PageListLoader pageListLoader = PageListLoader.this;
            pageListLoader.onProgress(pageListLoader.progressPercent());
        }

        @Override
        public void onCancelled() {
        }
    };
    /**
     * Forwards the start of a download to the outside listener when one is set. Each file result
     * raises readyCount, whatever the value of ok.
     */
    private FileListTask.DownloadListener requestCallback = new FileListTask.DownloadListener() {
        @Override
        public void onStart() {
            if (PageListLoader.this.downloadListener != null) {
                PageListLoader.this.downloadListener.onStart();
            }
        }

        @Override
        public void onFileResult(boolean ok) {
            PageListLoader.this.readyCount++;
        }
    };
    /**
     * Receives page files from the page-0 and combined requests. If the task is no longer
     * requesting, it cancels itself and ignores the file. Otherwise the file id is matched to a
     * page's source index, so an id of "7" updates the page whose source index is 7. Only that
     * page is published as an Update, and an unmatched id publishes an empty list.
     */
    private InteractiveListener downloadCallback = new InteractiveListener() {
        @Override
        public void onFileReady(FileInfo result) {
            if (!PageListLoader.this.isRequesting()) {
                PageListLoader.this.onCancel();
                return;
            }
            PageListLoader.this.completedCount++;
            ProgressRegistry.getInstance().getTracker(PageListLoader.this.issueKey).setCurrent(PageListLoader.this.completedCount);
            String id = result.getFileId();
            List<PageInfo> changed = new ArrayList<>();
            for (PageInfo pInfo : PageListLoader.this.pages) {
                String sourceKey = Integer.toString(pInfo.getSourcePageIndex());
                if (id.equals(sourceKey)) {
                    pInfo.setFilePath(result.getFilePath());
                    changed.add(pInfo);
                    break;
                }
            }
            PageListLoader.this.postResult(changed, ListChange.ChangeType.Update);
            PageListLoader.this.onProgress(PageListLoader.this.progressPercent());
        }
    };
    /**
     * Only reports progress when a page request succeeds. The counters are not changed here.
     */
    private RequestCallback<List<FileInfo>> finishCallback = new RequestCallback<List<FileInfo>>() {
        @Override
        public void onResult(LoadResult<List<FileInfo>> result) {
            if (result.isSuccess()) {
                PageListLoader.this.onProgress(PageListLoader.this.progressPercent());
            }
        }

        @Override
        public void onCancelled() {
        }
    };
}
