/*
 * Forms one node of a widget tree read from JSON. Each node has a title, image, link and icon
 * URLs, and child widgets of the same type under the key "widgets". Through ListWrapper, getList
 * and setList read and replace that child list. The list starts empty, so a node whose reply lacks
 * the key still returns a list.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class AudioWidget implements ListWrapper<AudioWidget> {

    @JsonProperty("title")
    private String title;

    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("linkUrl")
    private String linkUrl;

    @JsonProperty("iconImageUrl")
    private String iconImageUrl;

    @JsonProperty("widgets")
    private List<AudioWidget> widgets = new ArrayList<>();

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
    public List<AudioWidget> getList() {
        return widgets;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores the given list itself, so later changes to it show through getList.
     */
    @Override
    public void setList(List<AudioWidget> list) {
        widgets = list;
    }
}
