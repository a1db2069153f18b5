/*
 * One entry of a SkillLane corp explore list, bound field by field from JSON and exposed through
 * getters and setters.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SkillLaneCorpExploreItemInfo {
    @JsonProperty("displayName")
    private String displayName;

    /**
     * The annotation fixes the JSON key as isDesc, while the accessors are named isDesc and
     * setDesc; the value defaults to false when the key is absent.
     */
    @JsonProperty("isDesc")
    private boolean isDesc;

    @JsonProperty("linkUrl")
    private String linkUrl;

    @JsonProperty("title")
    private String title;

    public String getDisplayName() {
        return this.displayName;
    }

    public String getLinkUrl() {
        return this.linkUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isDesc() {
        return this.isDesc;
    }

    public void setDesc(boolean desc) {
        this.isDesc = desc;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
