package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PageInfo;

/**
 * What the content service returns for an issue download: the URL of its plist metadata, its
 * pages and whether bookmarks may be synced. Also saved next to the issue as JSON (toJson) and
 * read back from that file.
 */
public class IssueDownloadData {
    private static final String METADATA_URL_KEY = "metadataUrl";
    private static final String PAGES_KEY = "pages";
    private static final String BOOKMARK_ACCESS_KEY = "bookmarkAccess";

    @JsonProperty(METADATA_URL_KEY)
    private String metadataUrl;
    @JsonProperty(PAGES_KEY)
    private List<PageInfo> pages = new ArrayList<PageInfo>();
    @JsonProperty(BOOKMARK_ACCESS_KEY)
    private BookmarkAccess bookmarkAccess;

    public IssueDownloadData() {
    }

    public IssueDownloadData(JSONObject json) {
        metadataUrl = json.optString(METADATA_URL_KEY, null);
        JSONArray array = json.optJSONArray(PAGES_KEY);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject page = array.optJSONObject(i);
                if (page != null) {
                    pages.add(new PageInfo(page, true));
                }
            }
        }
        JSONObject access = json.optJSONObject(BOOKMARK_ACCESS_KEY);
        if (access != null) {
            bookmarkAccess = new BookmarkAccess();
            bookmarkAccess.granted = access.optBoolean("isGranted");
        }
    }

    public String getMetadataUrl() {
        return metadataUrl;
    }

    public List<PageInfo> getPages() {
        return pages;
    }

    public BookmarkAccess getBookmarkAccess() {
        return bookmarkAccess;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(METADATA_URL_KEY, metadataUrl);
            JSONArray array = new JSONArray();
            if (pages != null) {
                for (PageInfo page : pages) {
                    array.put(page.parsePageInfoToJson());
                }
            }
            json.put(PAGES_KEY, array);
            if (bookmarkAccess != null) {
                json.put(BOOKMARK_ACCESS_KEY, new JSONObject().put("isGranted", bookmarkAccess.granted));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Whether the user may sync bookmarks of this issue.
     */
    public static class BookmarkAccess {
        @JsonProperty("isGranted")
        private boolean granted;

        public boolean isGranted() {
            return granted;
        }
    }
}
