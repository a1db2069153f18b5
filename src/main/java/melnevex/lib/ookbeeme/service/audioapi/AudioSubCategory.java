/*
 * Forms one node of a category tree read from JSON. Each node has a title, image, icon and link
 * URLs, and child nodes of the same type under the key "subCate". Through ListWrapper, getList and
 * setList read and replace that child list. The list starts empty, so a node whose reply lacks the
 * key still returns a list.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class AudioSubCategory implements ListWrapper<AudioSubCategory> {

    @JsonProperty("title")
    private String title;
    @JsonProperty("imageUrl")
    private String imageUrl;
    @JsonProperty("iconImageUrl")
    private String iconImageUrl;
    @JsonProperty("linkUrl")
    private String linkUrl;

    @JsonProperty("subCate")
    private List<AudioSubCategory> subCategories = new ArrayList<>();

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getTitle() {
        return title;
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

    @Override
    public List<AudioSubCategory> getList() {
        return subCategories;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores the given list by reference. Passing null makes getList return null.
     */
    @Override
    public void setList(List<AudioSubCategory> list) {
        subCategories = list;
    }
}
