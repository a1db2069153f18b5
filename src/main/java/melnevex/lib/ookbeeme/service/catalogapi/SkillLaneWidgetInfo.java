/*
 * Holds one SkillLane widget item bound from JSON, including a nested SkillLaneWidgetProductInfo
 * under the product key. Values are stored and returned unchanged, and getters and setters are the
 * only access.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SkillLaneWidgetInfo {
    @JsonProperty("description")
    private String description;

    @JsonProperty("imageUrl")
    private String imageUrl;

    /**
     * A boolean primitive, so an absent isFree key reads as false, the same as an explicit false.
     * The accessors are isFree and setFree, while the annotation pins the JSON name.
     */
    @JsonProperty("isFree")
    private boolean isFree;

    @JsonProperty("linkUrl")
    private String linkUrl;

    @JsonProperty("navigationHint")
    private String navigationHint;

    /**
     * Jackson builds the nested product object from the product key. It is null when the key is
     * absent or null, so callers must check it before reading from it.
     */
    @JsonProperty("product")
    private SkillLaneWidgetProductInfo product;

    @JsonProperty("title")
    private String title;

    public String getDescription() {
        return this.description;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getLinkUrl() {
        return this.linkUrl;
    }

    public String getNavigationHint() {
        return this.navigationHint;
    }

    public SkillLaneWidgetProductInfo getProduct() {
        return this.product;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isFree() {
        return this.isFree;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setFree(boolean free) {
        this.isFree = free;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setNavigationHint(String navigationHint) {
        this.navigationHint = navigationHint;
    }

    public void setProduct(SkillLaneWidgetProductInfo product) {
        this.product = product;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
