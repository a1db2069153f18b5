/*
 * Runs a file-list request, then downloads every listed file and moves each one into place.
 * onStart notifies the download listener and posts the start of the wrapped request. When the list
 * arrives, one FileDownloader per file is built and all of them run in a DownloadQueue. Each
 * finished download is renamed either to a page file inside the target folder (page mode) or
 * beside the target file, and its outcome goes to the download listener. Once the queue completes,
 * or at once if the list is empty or the request failed, ready is set, a result is posted and the
 * completion listener gets the request code.
 */
package melnevex.lib.download;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.FileInfo;
import melnevex.lib.data.listener.ProgressListener;
import melnevex.lib.ui.interactive.InteractiveListener;

public class FileListTask extends TaskRequest<List<FileInfo>> {

    /**
     * Set by enablePageMode. It changes both where files are downloaded and how they are renamed
     * afterwards.
     */
    private boolean pageMode;
    /**
     * Becomes true once a result has been posted, for success or failure alike; read through
     * isReady.
     */
    private boolean ready = false;
    /**
     * Stays true unless the list request fails or the download queue reports that it was not
     * successful.
     */
    private boolean success = true;
    private boolean cancelled;

    private ProgressListener storage;
    private TaskRequest<List<FileInfo>> fileListTask;
    private DownloadQueue downloadQueue;
    /**
     * index selects the media slot in non-page mode and is compared by matchesIndex. requestCode
     * is handed back to the completion listener.
     */
    private int index, requestCode;
    private ProgressListener2 completion;
    private InteractiveListener fileListener;
    private FileListTask.DownloadListener downloadListener;
    /**
     * Set when the file list arrives, or by markFirstPageRequest.
     */
    private boolean loaded;
    private File targetFile;

    /**
     * Receives onStart when the task begins and one onFileResult call for each finished download.
     */
    public interface DownloadListener {

        public void onStart();

        public void onFileResult(boolean success);

    }

    public FileListTask(TaskRequest<List<FileInfo>> task, File targetFile, String urlPath, int index) {
        this.fileListTask = task;

        this.targetFile = targetFile;
        this.index = index;
    }

    /**
     * The result is passed to FileDownloader as its hashFileName flag: "12" gives true, "12.mp3"
     * gives false.
     */
    private boolean hasNoExtension(FileInfo file) {
        String filename = file.getFileId();
        return filename.indexOf('.') <= -1;
    }

    /**
     * In page mode, downloads go into the target folder; otherwise they go into the target's
     * parent folder. On success the file is moved by moveDownloaded before the download listener
     * hears of it.
     */
    private FileDownloader createDownloadTask(final FileInfo info){
        FileDownloader downloadTask;
        File dest = targetFile;
        ProgressListener storage = this.storage;

        if (!pageMode) {
            dest = dest.getParentFile();
        }

        boolean hashFileName = hasNoExtension(info);
        downloadTask = new FileDownloader(info.getPrimaryUrl(), dest, info.getFileId(), storage, hashFileName);
        downloadTask.setListener(new RequestCallback<File>() {

            @Override
            public void onResult(LoadResult<File> result) {
                if (result.isSuccess()) {
                    moveDownloaded(info, result.getData());

                }

                if (downloadListener != null) {
                    downloadListener.onFileResult(result.isSuccess());

                }
            }

            @Override
            public void onCancelled() {
            }

        });

        return downloadTask;
    }

    /**
     * In page mode, id "12" is renamed to targetFile/page_12.ob, and only a successful rename
     * records the path and notifies the file listener. Otherwise, an id with an extension is moved
     * to the media file for index beside the target, without recording a path. An id without an
     * extension is renamed onto the target file itself.
     */
    private void moveDownloaded(FileInfo info, File file) {
        File dest = targetFile;
        String filename = info.getFileId();

        if (pageMode) {
            dest = new File(targetFile, "page_" + filename + ".ob");

            if (file.renameTo(dest)) {
                info.setFilePath(dest.getPath());

                fileListener.onFileReady(info);

            }

        } else {
            if (filename.indexOf('.') > -1) {
                dest = ShareAndFileUtils.getMediaFileAt(dest.getParentFile(), filename, index);
                file.renameTo(dest);

            } else {
                if (file.renameTo(dest)) {
                    info.setFilePath(dest.getPath());

                }
            }

        }
    }

    public boolean matchesIndex(int index) {
        return this.index == index;

    }

    public boolean isSuccess() {
        return success;

    }

    /**
     * Stops the queue, so the task posts no result for its downloads; onCancel also drops the queue.
     */
    public void cancelDownloads() {
        if (this.downloadQueue != null) {
            this.downloadQueue.stop();

        }
    }

    public void setStorage(ProgressListener storage) {
        this.storage = storage;

    }

    public void setListener(DownloadListener listener) {
        this.downloadListener = listener;

    }

    public void cancel2() {
        cancelled = true;

    }

    public void setFileListener(InteractiveListener listener) {
        this.fileListener = listener;

    }

    /**
     * issueIndex is the code passed back through completion.onProgress once the task ends,
     * whatever the outcome.
     */
    public void setCompletion(ProgressListener2 listener, int issueIndex) {
        this.requestCode = issueIndex;
        this.completion = listener;

    }

    public void enablePageMode() {
        this.pageMode = true;

    }

    public void markFirstPageRequest() {
        this.loaded = true;
    }

    public boolean isLoaded() {
        return loaded;

    }

    @Override
    protected void onCancel() {
        if (downloadQueue != null) {
            downloadQueue.stop();

        }

        downloadQueue = null;
    }

    @Override
    protected void onStart() {
        if (downloadListener != null) {
            downloadListener.onStart();

        }

        fileListTask.setListener(new RequestCallback<List<FileInfo>>() {

            @Override
            public void onResult(LoadResult<List<FileInfo>> result) {
                // A list result that arrives after the task has stopped requesting is dropped.
                if (!isRequesting()) {
                    return;
                }

                if (result.isSuccess()) {
                    String msg = "";
                    loaded = true;
                    List<FileInfo> files = result.getData();
                    int len = files.size();

                    List<FileDownloader> tasks = new ArrayList();
                    List<FileDownloader> failed = new ArrayList();

                    // One downloader is built per listed file, in list order.
                    for (int a = 0; a < len; a++) {
                        FileInfo info = files.get(a);

                        tasks.add(createDownloadTask(files.get(a)));
                    }

                    len = tasks.size();
                    if (len > 0) {
                        downloadQueue = new DownloadQueue(tasks);
                        downloadQueue.setCompletionListener(new CompletionListener() {

                            @Override
                            public void onComplete() {
                                // success reflects the whole queue. Individual failures were
                                // already reported through downloadListener.
                                ready = true;
                                success = downloadQueue.isSuccessful();

                                // An interrupt only ends the wait early; the completion listener
                                // is still called afterwards.
                                CountDownLatch latch = new CountDownLatch(1);

                                postResult(new LatchResult<List<FileInfo>>(files, "", true, latch));

                                // wait until the result has been handed over
                                try {
                                    latch.await();
                                } catch (InterruptedException e) {
                                }

                                if (completion != null) {
                                    completion.onProgress(requestCode);
                                }
                            }

                        });
                        downloadQueue.start(context);

                    } else {
                        // With no files there is nothing to download, so the list is posted as a
                        // success at once.
                        ready = true;
                        postResult(LoadResult.createSuccess(files, msg));

                        if (completion != null) {
                            completion.onProgress(requestCode);

                        }
                    }

                } else {
                    success = false;
                    ready = true;

                    // The failed result is replaced by a failure with no data and an empty
                    // message.
                    result = new LoadResult<List<FileInfo>>(null, "", false);
                    postResult(result);

                    if (completion != null) {
                        completion.onProgress(requestCode);
                    }
                }
            }

            @Override
            public void onCancelled() {
            }

        });

        post(new Runnable() {

            @Override
            public void run() {
                fileListTask.start(context);

            }
        });
    }

    public boolean isReady() {
        return ready;

    }
}
