/*
 * Fetches the list of files for one page of an issue through a spice request, then downloads each
 * listed file into place. onStart starts requestManager and loads the request without cache. On
 * success it builds one FileDownloader per FileInfo and runs them through a DownloadQueue. When
 * the queue completes, it posts the file list and waits on the result's latch before calling
 * completionListener with requestId, while each finished download is renamed by
 * moveDownloadedFile. configure must run before onStart, because the failure paths call
 * completionListener without a null check.
 */
package melnevex.libv3.download;

import android.os.Handler;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.support.TaggedLog;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.FileInfo;
import melnevex.lib.download.CompletionListener;
import melnevex.lib.download.DownloadQueue;
import melnevex.lib.download.FileDownloader;
import melnevex.lib.download.FileListTask;
import melnevex.lib.download.LatchResult;
import melnevex.lib.download.LoadResult;
import melnevex.lib.download.ProgressListener2;
import melnevex.lib.download.RequestCallback;
import melnevex.lib.download.TaskRequest;
import melnevex.lib.data.listener.ProgressListener;
import melnevex.lib.ookbeeme.service.ErrorData;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.ookbeeme.service.ResultCallback;
import melnevex.lib.ookbeeme.service.account2.AuthorResultWrapper;
import melnevex.lib.ui.interactive.InteractiveListener;
import melnevex.lib.app.AppConfig;

public class FileDownloadRequest extends TaskRequest<List<FileInfo>> {

    /**
     * Echoed to completionListener.onProgress so the listener can tell which request ended.
     */
    private int requestId;

    /**
     * Dedicated spice manager for the file-list request; started in onStart and told to stop after
     * each response.
     */
    private JsonErrorSpiceRequest requestManager;

    private ProgressListener2 completionListener;

    /**
     * Set only when the server response reports success, even if some downloads later fail.
     */
    private boolean requestSucceeded;

    private FileListTask.DownloadListener progressListener;

    private com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<AuthorResultWrapper> request;

    /**
     * Starts true and is cleared only while the list request and its downloads are in flight.
     */
    private boolean finished = true;

    private DownloadQueue downloadQueue;

    /**
     * In single-page mode this is a directory that holds page_<id>.ob files; otherwise it is the
     * page file itself, and its parent directory holds the media files.
     */
    private File targetFile;

    /**
     * Used by isPageIndex to match requests and to name media files; MagazineSampleRequest passes
     * its request code here.
     */
    private int pageIndex;

    private boolean started;

    /**
     * Stays true unless the list request fails or the queue reports an unsuccessful download.
     */
    private boolean complete = true;

    private Handler handler;

    private ProgressListener launcher;

    public FileDownloadRequest(com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<AuthorResultWrapper> request, File targetFile, int index) {
        this.requestManager = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);

        this.request = request;
        this.targetFile = targetFile;
        this.pageIndex = index;

    }

    /**
     * A file id without a '.' is treated as the page file rather than a named media file;
     * FileDownloader receives this as a flag.
     */
    private boolean hasNoExtension(FileInfo item) {
        return item.getFileId().indexOf('.') <= -1;
    }

    private FileDownloader createDownloadTask(final FileInfo item, Handler handler) {
        File f = this.targetFile;
        // In multi-file mode downloads go to the parent directory, because targetFile names the
        // final page file rather than a folder.
        if (!singlePage) {
            f = this.targetFile.getParentFile();
        }

        final FileDownloader downloadTask = new FileDownloader(item.getPrimaryUrl(), f, item.getFileId(), this.launcher, hasNoExtension(item));
        downloadTask.setListener(new RequestCallback<File>() {
            // Runs once per file: on success it moves the file into place, then it reports the
            // outcome to progressListener in both cases.
            public void onResult(LoadResult<File> result) {
                if (result.isSuccess()) {
                    FileDownloadRequest.this.moveDownloadedFile(item, result.getData());
                }
                if (FileDownloadRequest.this.progressListener != null) {
                    FileDownloadRequest.this.progressListener.onFileResult(result.isSuccess());
                }
            }

            public void onCancelled() {
            }
        });
        return downloadTask;
    }

    private void moveDownloadedFile(FileInfo info, File file) {
        String id = info.getFileId();
        // Single-page mode renames to page_<id>.ob; for example, id 12 becomes
        // targetFile/page_12.ob. The path is recorded and interactiveListener notified only if the
        // rename succeeds.
        if (singlePage) {
            File pageFile = new File(this.targetFile, "page_" + id + ".ob");
            if (file.renameTo(pageFile)) {
                info.setFilePath(pageFile.getPath());
                this.interactiveListener.onFileReady(info);
            }
            return;
        }
        // Ids containing a dot, such as "clip.mp4", go to a media file derived from the parent
        // directory, the id and pageIndex, and their path is not recorded in info.
        if (id.indexOf('.') > -1) {
            File f = ShareAndFileUtils.getMediaFileAt(this.targetFile.getParentFile(), id, this.pageIndex);
            file.renameTo(f);

        } else if (file.renameTo(this.targetFile)) {
            info.setFilePath(this.targetFile.getPath());
        }
    }

    /**
     * Uses the same placement rule as moveDownloadedFile but writes the given bytes through the
     * encrypted-write helper, with different flag values for media files and the page file.
     */
    private void writeDownloadedBytes(FileInfo info, byte[] data) {
        String name = info.getFileId();
        if (name.indexOf('.') > -1) {
            ShareAndFileUtils.writeEncryptedFile(ShareAndFileUtils.getMediaFileAt(this.targetFile.getParentFile(), name, this.pageIndex), data, true);
        } else if (ShareAndFileUtils.writeEncryptedFile(this.targetFile, data, false)) {
            info.setFilePath(this.targetFile.getPath());
        }
    }

    private boolean singlePage;

    private InteractiveListener interactiveListener;

    public boolean isFinished() {
        return this.finished;
    }

    public boolean isPageIndex(int index) {
        return this.pageIndex == index;
    }

    public boolean isComplete() {
        return this.complete;
    }

    public void cancelQueue() {
        if (this.downloadQueue != null) {
            this.downloadQueue.resume();
        }
    }

    public void setLauncher(ProgressListener listener) {
        this.launcher = listener;
    }


    public void setProgressListener(FileListTask.DownloadListener listener) {
        this.progressListener = listener;
    }

    public void start() {
        this.started = true;
    }

    public boolean isPaused() {
        return this.started;
    }

    public void setInteractiveListener(InteractiveListener listener) {
        this.interactiveListener = listener;
    }

    /**
     * requestId and listener are kept together, because both are used when the request ends.
     */
    public void configure(ProgressListener2 listener, int requestId) {
        this.requestId = requestId;
        this.completionListener = listener;
    }

    /**
     * Has to be called before onStart so that createDownloadTask and moveDownloadedFile use the
     * single-page layout.
     */
    public void enableSinglePage() {
        this.singlePage = true;
    }

    public boolean isRequestSucceeded() {
        return this.requestSucceeded;
    }


    @Override
    protected void onCancel() {
        // Downloads are stopped first, then the file-list request, but only if requestManager was
        // started.
        if (this.downloadQueue != null) {
            this.downloadQueue.stop();
        }

        if (this.requestManager.isStarted()) {

            if (this.requestManager.getPendingRequestCount() > 0) {
                this.requestManager.shouldStop();
            }
            this.requestManager.shouldStop();
        }
    }

    @Override
    protected void onStart() {
        if (this.progressListener != null) {
            this.progressListener.onStart();
        }


        TaggedLog.debug("filerequest", "start ");
        // Cleared before the request is issued, so isFinished reports false for the whole run.
        this.finished = false;
        this.requestManager.start(AppConfig.getInstance().getContext());
        this.requestManager.loadWithoutCache(this.request, new ResultCallback<AuthorResultWrapper>() {
            // Marks the request finished and incomplete, posts a failed result with null data,
            // notifies completionListener and stops the manager.
            public void onRequestFailure(ErrorData errorData) {
                TaggedLog.debug("filerequest", "error " + errorData.getMessage());
                FileDownloadRequest.this.finished = true;
                FileDownloadRequest.this.complete = false;
                LoadResult<List<FileInfo>> errorResult = new LoadResult<>(null, "", false);
                FileDownloadRequest.this.postResult(errorResult);
                FileDownloadRequest.this.completionListener.onProgress(FileDownloadRequest.this.requestId);
                FileDownloadRequest.this.requestManager.shouldStop();
            }

            public void onRequestSuccess(AuthorResultWrapper response) {
                if (response.isSuccess()) {
                    FileDownloadRequest.this.requestSucceeded = true;
                    final List<FileInfo> files = response.getData().getList();
                    // One downloader per entry, in list order; each shares the completion handling
                    // built in createDownloadTask.
                    int max = files.size();
                    final List<FileDownloader> downloadTasks = new ArrayList<>();
                    int i = 0;
                    new ArrayList<>();
                    while (i < max) {
                        FileInfo item = files.get(i);
                        downloadTasks.add(createDownloadTask(files.get(i), handler));
                        i++;
                    }
                    // A queue is created only when there is at least one file to download.
                    if (downloadTasks.size() > 0) {
                        TaggedLog.debug("filerequest", "listitemRequest" + downloadTasks.size());
                        downloadQueue = new DownloadQueue(downloadTasks);
                        FileDownloadRequest.this.downloadQueue.setCompletionListener(new CompletionListener() {
                            public void onComplete() {
                                FileDownloadRequest.this.finished = true;
                                // complete reflects whether the queue reports every download
                                // successful.
                                FileDownloadRequest.this.complete = FileDownloadRequest.this.downloadQueue.isSuccessful();
                                // This thread blocks until the latch carried by the LatchResult is
                                // counted down by whoever receives it, so completionListener runs
                                // only after that.
                                CountDownLatch latch = new CountDownLatch(1);
                                FileDownloadRequest.this.postResult(new LatchResult<>(files, "", true, latch));
                                try {
                                    // An interrupt ends the wait early, and completionListener is
                                    // still called.
                                    latch.await();
                                } catch (InterruptedException e) {
                                }
                                TaggedLog.debug("filerequest", "callback [] id " + requestId);
                                if (FileDownloadRequest.this.completionListener != null) {
                                    FileDownloadRequest.this.completionListener.onProgress(requestId);
                                }
                            }
                        });
                        // The queue starts only after its completion listener is attached, so
                        // completion cannot be missed.
                        FileDownloadRequest.this.downloadQueue.start(FileDownloadRequest.this.context);
                    } else {
                        // An empty file list succeeds at once, without notifying
                        // completionListener.
                        FileDownloadRequest.this.finished = true;
                        FileDownloadRequest.this.postResult(LoadResult.createSuccess(files, ""));
                    }

                } else {
                    // A response that reports failure is handled like a transport failure: the
                    // request is marked finished and incomplete, a failed result is posted and
                    // completionListener is notified.
                    FileDownloadRequest.this.finished = true;
                    FileDownloadRequest.this.complete = false;
                    LoadResult<List<FileInfo>> errorResult = new LoadResult<>(null, "", false);
                    FileDownloadRequest.this.postResult(errorResult);
                    FileDownloadRequest.this.completionListener.onProgress(requestId);
                }
                // Runs after every successful response, including those that started downloads;
                // the queued downloads continue without the manager.
                requestManager.shouldStop();
            }
        });
    }
}
