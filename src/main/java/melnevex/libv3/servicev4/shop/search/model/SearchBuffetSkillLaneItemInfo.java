/*
 * Describes one SkillLane search entry read from JSON, with a title, description, image, link,
 * free flag, navigation hint and a nested product. It converts itself into a MagazineInfo.
 */
package melnevex.libv3.servicev4.shop.search.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.ookbeeme.service.catalogapi.MagazineInfo;
import melnevex.lib.ookbeeme.service.catalogapi.SkillLaneWidgetProductInfo;

public class SearchBuffetSkillLaneItemInfo {
    @JsonProperty("description")
    private String description;

    @JsonProperty("imageUrl")
    private String imageUrl;

    /**
     * Defaults to false when the JSON omits isFree.
     */
    @JsonProperty("isFree")
    private boolean isFree;

    @JsonProperty("linkUrl")
    private String linkUrl;

    @JsonProperty("navigationHint")
    private String navigetionHint;

    @JsonProperty("product")
    private SkillLaneWidgetProductInfo product;

    @JsonProperty("title")
    private String title;

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getNavigetionHint() {
        return navigetionHint;
    }

    public SkillLaneWidgetProductInfo getProduct() {
        return product;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFree(boolean _isFree) {
        this.isFree = _isFree;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setNavigetionHint(String navigetionHint) {
        this.navigetionHint = navigetionHint;
    }

    public void setProduct(SkillLaneWidgetProductInfo product) {
        this.product = product;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Copies the title, image, link, free flag and navigation hint straight across and puts the
     * description in the subtitle. The product id goes into the issue code through String.valueOf,
     * so an id of 42 becomes "42". The product must be non-null: a response without a product key
     * leaves it null, and this call then throws a NullPointerException.
     */
    public MagazineInfo toMagazineInfo() {
        MagazineInfo info = new MagazineInfo();
        info.setTitle(getTitle());
        info.setSubTitle(getDescription());
        info.setImageUrl(getImageUrl());
        info.setFree(isFree());
        info.setIssueCode(String.valueOf(getProduct().getId()));
        info.setNavigationHint(getNavigetionHint());
        info.setLinkUrl(getLinkUrl());
        return info;
    }
}
