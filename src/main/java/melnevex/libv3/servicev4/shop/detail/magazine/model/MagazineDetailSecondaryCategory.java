/*
 * Holds the magazine's secondary category, with the same fields as the primary category: id, name,
 * icon and image URLs, and the linkUrl and linkSortUrl links. Values are bound from JSON and there
 * are no setters.
 */
package melnevex.libv3.servicev4.shop.detail.magazine.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MagazineDetailSecondaryCategory implements Serializable {
    @JsonProperty("iconImage")
    private String iconImage;

    @JsonProperty("id")
    private int id;

    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("linkSortUrl")
    private String linkSortUrl;

    @JsonProperty("linkUrl")
    private String linkUrl;

    @JsonProperty("name")
    private String name;

    public String getIconImage() {
        return this.iconImage;
    }

    /**
     * 0 when the response omits the id, as with every unset int field in these models.
     */
    public int getId() {
        return this.id;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getLinkSortUrl() {
        return this.linkSortUrl;
    }

    public String getLinkUrl() {
        return this.linkUrl;
    }

    public String getName() {
        return this.name;
    }
}
