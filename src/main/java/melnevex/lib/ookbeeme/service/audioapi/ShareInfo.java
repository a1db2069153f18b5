package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What is shared for an item: its title, description, image and the link to it.
 */
public class ShareInfo {
    @JsonProperty("title")
    private String title;
    @JsonProperty("linkUrl")
    private String linkUrl;
    @JsonProperty("description")
    private String description;
    @JsonProperty("imageUrl")
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
