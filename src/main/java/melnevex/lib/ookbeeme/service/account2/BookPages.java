/*
 * Carries a book's page list, a metadata URL and a viewer configuration. Jackson fills it through
 * the annotated fields; the JSONObject constructor fills it by reading the fields itself and
 * having Gson parse the pages.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PageInfo;
import melnevex.lib.ookbeeme.service.ListWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookPages implements ListWrapper<PageInfo> {
    @JsonProperty("pages")
    private List<PageInfo> pages = new ArrayList<>();
    @JsonProperty("metadataUrl")
    private String metadataUrl;
    @JsonProperty("viewerConfig")
    private LayoutDirection viewerConfig;

    public BookPages() {
    }

    /**
     * Requires a "data" object that holds a "pages" array. Without either, optJSONObject or
     * optJSONArray yields null and the next call on it throws NullPointerException. A missing
     * metadataUrl becomes "".
     */
    public BookPages(JSONObject json) {
        Gson gson = new Gson();
        final JSONObject data = json.optJSONObject("data");
        metadataUrl = data.optString("metadataUrl");
        JSONObject viewerConfigJson = data.optJSONObject("viewerConfig");
        viewerConfig = new LayoutDirection(viewerConfigJson);
        final JSONArray pageJsonArray = data.optJSONArray("pages");
        // The anonymous TypeToken subclass keeps the List<PageInfo> element type, which a plain
        // List.class would lose to erasure.
        pages = gson.fromJson(pageJsonArray.toString(), new TypeToken<List<PageInfo>>() {
        }.getType());
    }

    public String getMetadataUrl() {
        return metadataUrl;
    }

    /**
     * True only when a viewer config exists and its isRtl() returns true; a null config gives
     * false.
     */
    public boolean isViewerEnabled() {
        if (viewerConfig != null) {
            return viewerConfig.isRtl();
        }
        return false;
    }

    @Override
    public List<PageInfo> getList() {
        return pages;
    }

    @Override
    public void setList(List<PageInfo> list) {
        this.pages = list;
    }
}
