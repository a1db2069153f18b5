package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What is shared for an item: its title and the link to it.
 */
public class ShareInfo {
    @JsonProperty("title")
    private String title;
    @JsonProperty("linkUrl")
    private String linkUrl;

    public String getTitle() {
        return title;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
