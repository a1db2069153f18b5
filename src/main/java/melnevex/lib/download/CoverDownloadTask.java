/*
 * Loads one page of catalog entries for a category and makes sure each entry has a cover image
 * stored on disk. The constructor prepares a metadata request for up to 24 entries from the given
 * offset. onStart runs that request, gathers the book codes and passes them to fetchShopbooks,
 * which asks the shared service client for full issue records. Issues whose cover file already
 * exists get its local path. Every other issue gets a CoverDownloader in a CoverQueue, and
 * saveCover writes each downloaded cover encrypted. Results are posted through postResult from the
 * callbacks.
 */
package melnevex.lib.download;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;

public class CoverDownloadTask extends TaskRequest<List<MagazineIssueInfo>> {

    /**
     * Set in fetchShopbooks only when at least one cover has to be downloaded; it stays null
     * otherwise.
     */
    private CoverQueue coverQueue;
    private String categoryId;
    private ServiceClient repository;
    /**
     * Built in the constructor and started in onStart; its result drives every later step of the
     * task.
     */
    private TaskRequest<List<MetaMagazineIssueInfo>> metaLoader;

    public CoverDownloadTask(ServiceClient repository, String categoryId, String key, int offset) {
        this.repository = repository;
        this.categoryId = categoryId;

        // 24 is the page size, and offset selects which page of the category is requested.
        metaLoader = repository.getMetaBookInfos(categoryId, key, offset, 24);

    }

    /**
     * Cover location comes from ShareAndFileUtils with variant 1, and saveCover writes to the same
     * path. A file found here therefore counts as a cover already stored.
     */
    public File coverFile(MagazineIssueInfo info) {
        return ShareAndFileUtils.getCoverFile(info, 1);
    }

    /**
     * Splits the issues into two groups. Those with a cover on disk get the local path set and
     * their cover URL cleared; the others each get a download task. For three issues with one
     * stored cover, two tasks are returned.
     */
    private List<CoverDownloader> collectMissingCovers(List<MagazineIssueInfo> issues) {
        MagazineIssueInfo info;
        File cover;

        List<CoverDownloader> tasks = new ArrayList();

        for (Iterator<MagazineIssueInfo> iter = issues.iterator(); iter.hasNext();) {
            info = iter.next();

            cover = coverFile(info);

            if (!cover.exists()) {
                tasks.add(createCoverTask(info, ListChange.ChangeType.Update));

            } else {
                info.setCoverPath(cover.getPath());
                // With the URL cleared, only the local path is left for this cover.
                info.setCoverUrl(null);
            }
        }

        return tasks;
    }

    /**
     * The records are fetched through the application-wide service client rather than the
     * repository passed to the constructor.
     */
    private void fetchShopbooks(List<String> codes) {
        TaskRequest<List<MagazineIssueInfo>> shopbookLoader = AppContext.getInstance().getServiceClient().getBookInfos(codes);

        shopbookLoader.setListener(new RequestCallback<List<MagazineIssueInfo>>() {

            @Override
            public void onResult(LoadResult<List<MagazineIssueInfo>> result) {
                // A failed fetch, or one without data, is posted as it is and no covers are
                // downloaded.
                List<MagazineIssueInfo> issues = result.getData();
                if (!result.isSuccess() || issues == null) {
                    postResult(result);
                    return;
                }
                // Also fills in local cover paths on the issues that are already on disk before
                // the list is posted below.
                List<CoverDownloader> tasks = collectMissingCovers(issues);

                int len = tasks.size();

                if (len > 0) {
                    coverQueue = new CoverQueue(tasks);

                    coverQueue.setCompletionListener(new CompletionListener() {

                        @Override
                        public void onComplete() {
                            // When the queue finishes, a separate success result with no data is
                            // posted.
                            LoadResult<List<MagazineIssueInfo>> finished = new LoadResult<List<MagazineIssueInfo>>(null, "request Shopbook finish", true);

                            postResult(finished);

                        }

                    });
                    coverQueue.start(context);
                }

                // The issue list is posted whether or not a cover queue was started.
                postResult(result);

            }

            @Override
            public void onCancelled() {
            }

        });
        shopbookLoader.start(context);
    }

    /**
     * On any download result, the issue's cover path is set to the expected cover file. The bytes
     * are saved only when the download succeeded.
     */
    private CoverDownloader createCoverTask(final MagazineIssueInfo issue, final ListChange.ChangeType type) {
        CoverDownloader downloader = new CoverDownloader(issue.getCoverUrl(), true);

        downloader.setListener(new RequestCallback<byte[]>() {

            @Override
            public void onResult(LoadResult<byte[]> result) {
                File file = coverFile(issue);
                issue.setCoverPath(file.getPath());

                if (result.isSuccess()) {
                    saveCover(issue, result.getData());
                }
            }

            @Override
            public void onCancelled() {
            }

        });

        return downloader;
    }

    @Override
    protected void onStart() {
        // A failed metadata request becomes a failure result carrying the server message, and an
        // empty list becomes a "no data" failure. Otherwise the codes go to fetchShopbooks.
        metaLoader.setListener(new RequestCallback<List<MetaMagazineIssueInfo>>() {

            @Override
            public void onResult(LoadResult<List<MetaMagazineIssueInfo>> result) {
                if (result.isSuccess()) {
                    List<MetaMagazineIssueInfo> infos = result.getData();

                    List<String> codes = new ArrayList();

                    for (MetaMagazineIssueInfo info : infos) {
                        codes.add(info.getBookCode());
                    }

                    if (codes.size() > 0) {
                        fetchShopbooks(codes);

                    } else {
                        LoadResult<List<MagazineIssueInfo>> failure = new LoadResult<List<MagazineIssueInfo>>(null, "no data", false);
                        postResult(failure);

                    }
                } else {
                    LoadResult<List<MagazineIssueInfo>> failure = new LoadResult<List<MagazineIssueInfo>>(null, result.getMessage(), false);
                    postResult(failure);

                }
            }

            @Override
            public void onCancelled() {
            }

        });
        metaLoader.start(context);
    }

    @Override
    protected void onCancel() {
    }

    /**
     * Writes the cover bytes through an encrypting cipher stream into the cover file. Returns
     * false if any exception occurs; the exception is printed, not rethrown.
     */
    public boolean saveCover(MagazineIssueInfo info, byte[] data) {
        boolean success = true;
        File file = coverFile(info);

        // canWrite is false for a file that does not exist yet, and that is when its folders may
        // also be missing.
        if (!file.canWrite()) {
            file.getParentFile().mkdirs();
        }

        try {
            FileOutputStream output = new FileOutputStream(file);
            org.bouncycastle.crypto.io.CipherOutputStream coverData;

            coverData = new org.bouncycastle.crypto.io.CipherOutputStream(output, ShareAndFileUtils.createEncryptCipher(false));
            coverData.write(data);
            // Closing the cipher stream writes its final block before the file stream itself is
            // closed.
            coverData.close();
            coverData = null;

            output.close();
            output = null;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            success = false;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

}
