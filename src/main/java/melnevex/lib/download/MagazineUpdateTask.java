/*
 * Refreshes the stored issue list of a category. The metadata request yields book codes, and
 * mergeIssues from the base class picks the codes to fetch. These are requested in batches of 24,
 * one after another. Each returned batch is indexed by code and given hash and sort values from
 * the metadata. Next, all indexed issues are written into a fresh JSON array and posted as an
 * update, and the cover downloads built for the batch run in a CoverQueue. After a batch's covers
 * are done, or at once if there are none, the cache file is written and the next batch is
 * requested. A final success result with no data ends the run.
 */
package melnevex.lib.download;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.device.StorageHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagazineUpdateTask extends MagazineIssueLoader {

    /**
     * filterId, dateKey, categoryKey and sortOrder together form the cache file name in
     * writeCacheFile.
     */
    private int filterId;
    private String dateKey;
    private String categoryKey;
    /**
     * Cover queue of the batch in progress. onCancel stops it and saves the JSON gathered so far.
     */
    private CoverQueue shopbookQueue;
    /**
     * Request for the batch in progress; each requestBatch call replaces it, and onCancel cancels
     * it.
     */
    private TaskRequest<List<MagazineIssueInfo>> issueLoader;
    /**
     * Batches still to fetch, in order. Each is a subList view of the merged code list, and the
     * head is removed once handled.
     */
    private List<List<String>> pendingBatches = new ArrayList();

    private int sortOrder;
    public MagazineUpdateTask(String categoryName, ValueHolder<List<MagazineIssueInfo>> issueCallback,
                              TaskRequest<List<MetaMagazineIssueInfo>> metaRequest, ServiceClient repository,
                              String codeKey, String format, int sortBy, int filterId) {
        super(categoryName, issueCallback, metaRequest, repository);

        this.categoryKey = codeKey;
        this.dateKey = format;

        storageMode = 1;

        this.sortOrder = sortBy;
        this.filterId = filterId;
    }

    /**
     * Copies hash code and sort index from each metadata entry onto the issue with the same book
     * code. Metadata without a matching issue is skipped.
     */
    private void applyMetadata() {
        MetaMagazineIssueInfo info;
        MagazineIssueInfo magazine;

        for (Iterator<MetaMagazineIssueInfo> iter = metaByCode.values().iterator(); iter.hasNext();) {
            info = iter.next();

            magazine = issuesByCode.get(info.getBookCode());
            if (magazine != null) {
                magazine.setHashCode(info.getHashCode());
                magazine.setSortIndex(info.getSortIndex());
            }
        }
    }

    /**
     * Cuts the codes into chunks of 24, with the remainder in the last chunk. For 50 codes, 50/24
     * = 2 remainder 2, so 3 batches are made: 0-24, 24-48 and 48-50.
     */
    private void splitIntoBatches(List<String> codes) {
        int BATCH_SIZE = 24;
        boolean hasRem;
        int len = codes.size();
        int batchIndex = 0;
        int batchNum = len / BATCH_SIZE;

        hasRem = (len % BATCH_SIZE) != 0;

        if (hasRem) {
            batchNum ++;

        }

        for (int a = 0; a < batchNum; a++) {
            int newIndex = batchIndex + BATCH_SIZE;

            if (newIndex > len) {
                newIndex = len;

            }

            pendingBatches.add(codes.subList(batchIndex, newIndex));

            batchIndex = newIndex;
        }
    }

    /**
     * Fetches one batch, and the next batch is requested from inside its callback, so batches go
     * out one after the other. metaList is passed along unchanged.
     */
    private void requestBatch(final List<String> batch, final List<MetaMagazineIssueInfo> metaList) {
        issueLoader = AppContext.getInstance().getServiceClient().getBookInfos(batch);

        issueLoader.setListener(new RequestCallback<List<MagazineIssueInfo>>() {

            @Override
            public void onResult(LoadResult<List<MagazineIssueInfo>> result) {
                if (result.isSuccess()) {
                    List<MagazineIssueInfo> issues = result.getData();

                    applyRevisions(issues);
                    applyMetadata();

                    List<CoverDownloader> tasks = buildCoverTasks(issues);

                    // The array is rebuilt from pendingIssues, which applyRevisions fills with
                    // every issue in issuesByCode. Each save therefore holds all indexed issues,
                    // not just this batch.
                    issuesJson = new JSONArray();

                    appendIssues(pendingIssues);

                    // Listeners get the merged list as an update before any cover download of this
                    // batch starts.
                    postResult(pendingIssues, ListChange.ChangeType.UpDateResult);

                    int len = tasks.size();
                    if (len > 0) {
                        shopbookQueue = new CoverQueue(tasks);
                        shopbookQueue.setCompletionListener(new CompletionListener() {

                            @Override
                            public void onComplete() {
                                saveIssuesJson();

                                // The finished batch is dropped, so the head of the list is the
                                // next one to fetch.
                                pendingBatches.remove(batch);

                                if (!pendingBatches.isEmpty()) {
                                    requestBatch(pendingBatches.get(0), metaList);

                                } else {
                                    LoadResult<List<MagazineIssueInfo>> finished = new LoadResult<List<MagazineIssueInfo>>(null, "request Shopbook finish", true);
                                    postResult(finished);

                                }
                            }

                        });
                        shopbookQueue.start(context);

                    } else {
                        saveIssuesJson();

                        pendingBatches.remove(batch);

                        if (!pendingBatches.isEmpty()) {
                            requestBatch(pendingBatches.get(0), metaList);

                        } else {
                            result = new LoadResult<List<MagazineIssueInfo>>(null, "request Shopbook finish", true);
                            postResult(result);

                        }
                    }
                } else {
                    // A failed batch result is posted as it is, and the remaining batches are not
                    // requested.
                    postResult(result);

                }
            }

            @Override
            public void onCancelled() {
            }

        });
        issueLoader.start(context);

    }

    /**
     * Wraps the JSON array under "d" and writes it as UTF-8 through writeCacheFile. Encoding, JSON
     * and concurrent-modification errors are printed, and then the save is skipped.
     */
    private void saveIssuesJson(){
        JSONObject itemObj = new JSONObject();

        try {
            itemObj.put("d", issuesJson);
            writeCacheFile(itemObj.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch(JSONException e1){
            e1.printStackTrace();
        } catch (ConcurrentModificationException e2){
            e2.printStackTrace();
        }
    }

    /**
     * Writes the encrypted bytes to appdir/username/shopbook/categories. The file name joins
     * categoryKey, dateKey with ':' replaced by 'u', sortOrder and filterId, so key "c", date
     * "10:30", sort 1 and filter 0 give c10u3010.txt. Returns false on any exception.
     */
    private boolean writeCacheFile(byte[] data) {
        boolean success = true;
        File path, file;
        FileOutputStream output;

        path = StorageHelper.getAppDir();
        path = new File(path, AppContext.getInstance().getApiRequest().getUsername());

        if (!path.isDirectory() || !path.exists()) {
            // mkdir creates only one level, so each folder is checked and created in turn.
            path.mkdir();
        }

        path = new File(path, "shopbook");

        if (!path.isDirectory() || !path.exists()) {
            path.mkdir();
        }

      path = new File(path, "categories");

        if (!path.isDirectory() || !path.exists()) {
            path.mkdir();
        }
        String format1 =dateKey.replace(':','u');
        file = new File(path,categoryKey + format1 + sortOrder + filterId+ ".txt");

        try {
            output = new FileOutputStream(file);

            output.write(ShareAndFileUtils.encryptBytes(data, true));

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

    /**
     * Stops cover downloads and saves what was gathered so far. Then it cancels the metadata and
     * batch requests before the base cancel runs.
     */
    @Override
    protected void onCancel() {
        if (shopbookQueue != null) {
            shopbookQueue.stop();
            saveIssuesJson();
        }

        if (metaCallback.isRequesting()) {
            metaCallback.cancel();

        }

        if(issueLoader != null){
            issueLoader.cancel();

        }
        super.onCancel();
    }

    @Override
    protected void onStart() {
        metaCallback.setListener(new RequestCallback<List<MetaMagazineIssueInfo>>() {

            @Override
            public void onResult(LoadResult<List<MetaMagazineIssueInfo>> result) {
                if (result.isSuccess()) {
                    List<MetaMagazineIssueInfo> metaList = result.getData();
                    System.out.println("size = "+metaList.size());
                    if (metaList.size() > 0) {
                        // The codes returned by mergeIssues are the ones fetched below; an empty
                        // list is posted as a "no bookUpdate" failure.
                        List<String> codes = mergeIssues(metaList, issueCallback.getValue());

                        if (codes.size() != 0) {
                            splitIntoBatches(codes);

                            requestBatch(pendingBatches.get(0), metaList);

                        } else {

                            LoadResult<List<MagazineIssueInfo>> failure = new LoadResult<List<MagazineIssueInfo>>(null, "no bookUpdate", false);
                            postResult(failure);

                        }
                    } else {

                        LoadResult<List<MagazineIssueInfo>> failure = new LoadResult<List<MagazineIssueInfo>>(null, "no Data", false);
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

        super.onStart();
    }

    /**
     * Indexes the fetched issues by issue code, so a repeated code replaces the earlier entry.
     * Then it copies all indexed issues into a new pendingIssues list.
     */
    @Override
    protected void applyRevisions(List<MagazineIssueInfo> issues) {
        MagazineIssueInfo info;

        for (Iterator<MagazineIssueInfo> iter = issues.iterator(); iter.hasNext();) {
            info = iter.next();

            issuesByCode.put(info.getMagazineIssueCode(), info);
        }

        pendingIssues = new ArrayList(issuesByCode.values());

    }
}
