/*
 * Holds one SkillLane explore entry bound from JSON and converts it into an ExploreItems through
 * toExploreItem.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SkillLaneExplore {
    @JsonProperty("iconImageUrl")
    private String iconImageUrl;

    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("linkUrl")
    private String linkUrl;

    @JsonProperty("title")
    private String title;

    public String getIconImageUrl() {
        return this.iconImageUrl;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getLinkUrl() {
        return this.linkUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * Builds a new ExploreItems on each call and passes four values across. iconImageUrl becomes
     * iconUrl and title becomes name, while imageUrl and linkUrl keep their names; null fields
     * pass through as null.
     */
    public ExploreItems toExploreItem() {
        ExploreItems exploreItems = new ExploreItems();
        exploreItems.setIconUrl(getIconImageUrl());
        exploreItems.setImageUrl(getImageUrl());
        exploreItems.setName(getTitle());
        exploreItems.setLinkUrl(getLinkUrl());
        return exploreItems;
    }
}
