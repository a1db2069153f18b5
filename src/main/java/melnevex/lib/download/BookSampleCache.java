/*
 * Keeps magazine issues in memory, keyed by issue code, and stores them per user as an encrypted
 * JSON file named booksample.ob. loadIssues merges that file into the map once, guarded by a flag
 * on the shared API request, and then returns the live map. add and remove edit the map, and save
 * writes every value under key "d" back to the file, replacing what was there. Calling save before
 * loadIssues has read the file leaves only the issues added since.
 */
package melnevex.lib.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.support.TaggedLog;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.device.StorageHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookSampleCache {

    /**
     * Keyed by getMagazineIssueCode, so issues that share a code collapse to one entry.
     */
    private Map<String, MagazineIssueInfo> magazineIssues = new HashMap<String, MagazineIssueInfo>();

    public BookSampleCache() {
    }

    /**
     * Unlike add, this overwrites an existing entry with the same code; only loadIssues calls it,
     * to merge the file's contents.
     */
    private void addIssues(List<MagazineIssueInfo> issues) {
        for (MagazineIssueInfo issue : issues) {
            magazineIssues.put(issue.getMagazineIssueCode(), issue);
        }
    }

    private boolean saveFile(byte[] bytes, String name) {
        // The folder is named by the API request's username, the same folder loadIssues reads
        // from.
        File shopDir = new File(StorageHelper.getAppDir(), AppContext.getInstance().getApiRequest().getUsername());
        // mkdir creates only the last level, so the app directory must already exist; its result
        // is not checked, and a failed create shows up as FileNotFoundException below, which
        // returns false.
        if (!shopDir.isDirectory() || !shopDir.exists()) {
            shopDir.mkdir();
        }
        TaggedLog.debug("obsampleuser", AppContext.getInstance().getApiRequest().getUsername());

        File file = new File(shopDir, name);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            // Encrypts with the same flag that loadIssues passes to decryptBytes, so the two calls
            // must change together.
            byte[] enc = ShareAndFileUtils.encryptBytes(bytes, true);
            fos.write(enc);
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Keeps the first issue stored for a code and ignores later ones with the same code, so call
     * remove first to replace an issue.
     */
    public void add(MagazineIssueInfo issue) {
        if (!magazineIssues.containsKey(issue.getMagazineIssueCode())) {
            magazineIssues.put(issue.getMagazineIssueCode(), issue);
        }
    }

    public Map<String, MagazineIssueInfo> loadIssues() {
        // The loaded flag lives on the shared API request, not on this object, so a new
        // BookSampleCache created after the flag is set returns an empty map without reading the
        // file.
        if (!AppContext.getInstance().getApiRequest().isBookSampleLoaded()) {
            File file = new File(StorageHelper.getAppDir(), AppContext.getInstance().getApiRequest().getUsername() + "/booksample.ob");
            List<MagazineIssueInfo> list = new ArrayList<MagazineIssueInfo>();
            if (file.exists()) {
                try {
                    FileInputStream fis = new FileInputStream(file);
                    byte[] read = ShareAndFileUtils.readAllBytes(fis);
                    fis.close();
                    byte[] decode = ShareAndFileUtils.decryptBytes(read, true);
                    String json = new String(decode, "UTF-8");
                    MagazineIssueParser parser = new MagazineIssueParser();
                    list = parser.listConverter().parse(json);
                    addIssues(list);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JsonConvertException e) {
                    // A malformed file leaves the map holding only what add put there, and it is
                    // still marked loaded below.
                    TaggedLog.error("JsonConvertException", "convert json error");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Set even when the file is missing or unreadable, so a failed read is not retried on
            // later calls.
            AppContext.getInstance().getApiRequest().markBookSampleLoaded();
        }
        // Returns the live map, not a copy, so edits by callers change what save writes.
        return magazineIssues;
    }

    public void remove(MagazineIssueInfo issue) {
        magazineIssues.remove(issue.getMagazineIssueCode());
    }

    public void save() {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        // The array follows HashMap iteration order, so entry order can differ between saves.
        for (MagazineIssueInfo info : magazineIssues.values()) {
            array.put(info.parseToJson());
        }
        try {
            json.put("d", array);
            // The boolean from saveFile is dropped, so callers of save learn nothing about whether
            // the write worked.
            saveFile(json.toString().getBytes("UTF-8"), "booksample.ob");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
