/*
 * JSON model for a promotional banner with image, title, description, price text and link, plus a
 * "widgets" list of the same type, so a banner can hold child banners nested to any depth. The
 * nested list starts as an empty ArrayList, so getList returns an empty list rather than null when
 * the key is absent, unless a null is stored through setList or an explicit null under "widgets".
 * getList and setList are the ListWrapper view of that list.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class PromoBanner implements ListWrapper<PromoBanner> {
    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("title")
    private String title;

    @JsonProperty("description")
    private String description;

    /**
     * Price is kept as the string sent and is never parsed as a number here.
     */
    @JsonProperty("price")
    private String price;

    @JsonProperty("linkUrl")
    private String linkUrl;

    @JsonProperty("widgets")
    private List<PromoBanner> widgets = new ArrayList<PromoBanner>();

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public List<PromoBanner> getList() {
        return widgets;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setList(List<PromoBanner> widgets) {
        this.widgets = widgets;
    }
}
