/*
 * Builds the user's list of magazine issues by reconciling issues stored locally with metadata
 * fetched from the service, then fetching missing covers and collecting each issue as JSON.
 * onStart resets the JSON array and starts the metadata task. mergeIssues splits stored issues
 * into those the metadata still lists and those it does not, passes the latter to deleteFromServer
 * and asks MagazineIssueSync for the changes. applyRevisions stamps new revisions and rebuilds
 * pendingIssues, and buildCoverTasks creates downloaders whose callbacks save each cover and
 * append or replace the issue in issuesJson.
 */
package melnevex.lib.download;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.database.OrmDatabaseManager;
import melnevex.lib.device.StorageHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagazineIssueLoader extends Task<List<MagazineIssueInfo>> {

    protected int storageMode;

    public ValueHolder<List<MagazineIssueInfo>> issueCallback;
    public TaskRequest<List<MetaMagazineIssueInfo>> metaCallback;

    /**
     * Issue code to stored issue, filled by mergeIssues with only the issues the metadata still
     * lists, then updated by applyRevisions.
     */
    protected Map<String, MagazineIssueInfo> issuesByCode;
    /**
     * Issue code to metadata, filled by mergeIssues; applyRevisions reads revision and hash from
     * it.
     */
    protected Map<String, MetaMagazineIssueInfo> metaByCode;

    /**
     * Output list of issues as JSON, reset on each start and grown or patched by cover callbacks.
     */
    protected JSONArray issuesJson;

    protected List<MagazineIssueInfo> pendingIssues;
    public MagazineIssueSync issueDiffer;

    public ServiceClient serviceClient;
    protected String ownerKey;

    public MagazineIssueLoader(String ownerKey, ValueHolder<List<MagazineIssueInfo>> callback, TaskRequest<List<MetaMagazineIssueInfo>> metaTask, ServiceClient serviceClient) {
        this.issueCallback = callback;
        this.metaCallback = metaTask;
        this.serviceClient = serviceClient;

        this.ownerKey = ownerKey;
    }

    /**
     * Returns an unstarted downloader for the issue's cover URL. Its callback sets the cover path
     * even on failure and saves the bytes only on success; then an Add change appends the issue to
     * issuesJson and an Update change replaces its existing entry, with JSON errors only printed.
     */
    private CoverDownloader downloadCover(MagazineIssueInfo magazineIssue, ListChange.ChangeType changeType) {
        CoverDownloader cover = new CoverDownloader(magazineIssue.getCoverUrl(), true);
        RequestCallback<byte[]> coverCallback = new RequestCallback<byte[]>() {
            @Override
            public void onResult(LoadResult<byte[]> result) {
                magazineIssue.setCoverPath(getCoverFile(magazineIssue).getPath());
                if (result.isSuccess()) {
                    saveCover(magazineIssue, result.getData());
                }

                List<MagazineIssueInfo> singleItem = new ArrayList<>();
                singleItem.add(magazineIssue);

                if(changeType == ListChange.ChangeType.Add){
                    appendIssues(singleItem);

                }else if(changeType == ListChange.ChangeType.Update){
                    try {
                        updateIssuesJson(singleItem);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onCancelled() {

            }
        };
        cover.setListener(coverCallback);
        return cover;
    }

    /**
     * Returns quietly when parent cannot be listed; otherwise calls mkdir on each child entry that
     * is not a directory.
     */
    private void ensureSubdirectories(File parent) {
        File[] folders = parent.listFiles();
        if (folders == null) {
            return;
        }
        for (File folder : folders) {
            if (!folder.exists() || !folder.isDirectory()) {
                folder.mkdir();
            }
        }
    }

    /**
     * A JSONException is printed and the object built so far is returned, so later keys may be
     * missing.
     */
    public JSONObject pageToJson(PageInfo info) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("PresentationPageIndex", info.getPresentationPageIndex());
            obj.put("SourcePageIndex", info.getSourcePageIndex());
            obj.put("FilePath", info.getFilePath());
            obj.put("Width", info.getWidth());
            obj.put("Height", info.getHeight());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * For each issue, scans issuesJson for the first entry whose Code equals the issue's code and
     * replaces it in place; issues with no match are not added. Example: entries A and B with
     * updates for B and C replace index 1 with B's new JSON and skip C.
     */
    public void updateIssuesJson(List<MagazineIssueInfo> issues) throws JSONException {
        int pendingCount = issues.size();
        int i, c;

        for (i = 0; i < pendingCount; i++) {
            MagazineIssueInfo issueBook = issues.get(i);

            c = issuesJson.length();
            for (int suspectIdx = 0; suspectIdx < c; suspectIdx++) {
                JSONObject suspectBook = issuesJson.getJSONObject(suspectIdx);
                if (issueBook.getMagazineIssueCode().equals(suspectBook.getString("Code"))) {
                    issuesJson.put(suspectIdx, issueBook.parseToJson());
                    break;
                }
            }
        }
    }

    public boolean saveCover(MagazineIssueInfo magazine, byte[] data) {
        return ShareAndFileUtils.saveCover(magazine, data, storageMode);
    }

    /**
     * Writes the encrypted data to the username folder under the app directory as name plus .txt,
     * creating only that last folder. Returns true only after a complete write; any failure is
     * printed and gives false.
     */
    public boolean saveEncodedText(byte[] data, String name) {
        File f = new File(StorageHelper.getAppDir(), AppContext.getInstance().getApiRequest().getUsername());
        if (!f.isDirectory() || !f.exists()) {
            f.mkdir();
        }

        File targetFile = new File(f, name + ".txt");
        try {
            FileOutputStream out = new FileOutputStream(targetFile);
            try {
                byte[] textData = ShareAndFileUtils.encryptBytes(data, true);
                out.write(textData);
                out.close();
                return true;

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean saveCachedFile(String magazineIssueCode, byte[] data, String name) {
        // mkdir makes just the cache folder, so the username folder must already exist.
        File f = new File(StorageHelper.getAppDir(), AppContext.getInstance().getApiRequest().getUsername() + "/cache");
        if (!f.isDirectory() || !f.exists()) {
            f.mkdir();
        }

        // The issue-code subfolder is not created here; if it is absent the stream cannot be
        // opened and the method returns false.
        File targetDir = new File(f, magazineIssueCode+ "/" + name + ".txt");

        try {
            FileOutputStream out = new FileOutputStream(targetDir);
            try {
                byte[] textData = ShareAndFileUtils.encryptBytes(data, true);
                out.write(textData);
                out.close();
                return true;

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }


    public boolean savePageImage(String magazineIssueCode, PageInfo pageInfo, byte[] data) {
        File f = new File(StorageHelper.getAppDir(), magazineIssueCode);
        if (!f.isDirectory() || !f.exists()) {
            f.mkdir();
        }

        // The extension is the enum constant's name, so source page 3 is saved as page3.JPEG.
        File targetFile = new File(f, "page" + pageInfo.getSourcePageIndex() + "." + Bitmap.CompressFormat.JPEG);

        boolean isDecryptOn = false;
        try {
            FileOutputStream out = new FileOutputStream(targetFile);
            try {
                byte[] imgData = ShareAndFileUtils.encryptBytes(data, isDecryptOn);
                out.write(imgData);
                out.close();
                return true;

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onFinished() {
        super.onFinished();
    }

    @Override
    protected void onStart() {
        issuesJson = new JSONArray();
        super.onStart();
        // issuesJson was reset before the metadata task starts, so entries from an earlier run do
        // not carry into this one.
        metaCallback.start(context);
    }

    @Override
    protected void onCancel() {

    }

    public void appendIssues(List<MagazineIssueInfo> pendingIssues) {
        int c = pendingIssues.size();
        for (int i = 0; i < c; i++) {
            issuesJson.put(pendingIssues.get(i).parseToJson());
        }
    }

    /**
     * Example: metadata for codes A and B with stored issues A and C sends C to deleteFromServer,
     * leaves only A in issuesByCode, and gives the sync A plus the metadata for A and B; its
     * update list is returned.
     */
    protected List<String> mergeIssues(List<MetaMagazineIssueInfo> meta, List<MagazineIssueInfo> downloaded) {
        List<MagazineIssueInfo> deletePending = new ArrayList<>();
        metaByCode = new HashMap<>();
        issuesByCode = new HashMap<>();

        for (MetaMagazineIssueInfo m : meta) {
            metaByCode.put(m.getBookCode(), m);
        }

        for (MagazineIssueInfo issue : downloaded) {
            MetaMagazineIssueInfo details = metaByCode.get(issue.getMagazineIssueCode());
            if (details == null) {
                deletePending.add(issue);
            }else{
                issuesByCode.put(issue.getMagazineIssueCode(), issue);
            }
        }

        OrmDatabaseManager dm = new OrmDatabaseManager(context, ownerKey);
        dm.deleteFromServer(deletePending, 0);

        issueDiffer = new MagazineIssueSync(issuesByCode, metaByCode, storageMode);
        return issueDiffer.computeUpdates();
    }

    public File getCoverFile(MagazineIssueInfo magazineIssue) {
        return ShareAndFileUtils.getCoverFile(magazineIssue, storageMode);
    }

    protected List<CoverDownloader> getPendingCoverTasks() {
        return buildCoverTasks(pendingIssues);
    }

    /**
     * Issues without a cover on disk get a downloader marked Update, so its callback replaces an
     * existing JSON entry rather than appending. Issues with a local cover get its path and a null
     * cover URL and need no download.
     */
    protected List<CoverDownloader> buildCoverTasks(List<MagazineIssueInfo> list) {

        List<CoverDownloader> downloaders = new ArrayList<>();

        for (MagazineIssueInfo online : list) {
            File coverFile = getCoverFile(online);
            if (!coverFile.exists()) {

                // cover not on disk yet: download it
                downloaders.add(downloadCover(online, ListChange.ChangeType.Update));

            } else {

                // cover already on disk: use the local file
                online.setCoverPath(coverFile.getPath());
                online.setCoverUrl(null);
            }
        }
        return downloaders;
    }

    /**
     * Must follow mergeIssues, and every updated issue's code must be in metaByCode or the lookup
     * yields null and the call fails. pendingIssues becomes a copy of all stored issues, updated
     * or not, in no set order.
     */
    protected void applyRevisions(List<MagazineIssueInfo> updates) {
        for (MagazineIssueInfo updatedIssue : updates) {
            updatedIssue.setRevision(metaByCode.get(updatedIssue.getMagazineIssueCode()).getRevision());
            updatedIssue.setHashCode(metaByCode.get(updatedIssue.getMagazineIssueCode()).getHashCode());
            issuesByCode.put(updatedIssue.getMagazineIssueCode(), updatedIssue);
        }

        pendingIssues = new ArrayList<>(issuesByCode.values());
    }
}
