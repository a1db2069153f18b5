/*
 * Holds a magazine's publisher as bound from JSON: an id, a name, an image URL and two link URLs,
 * with no setters.
 */
package melnevex.libv3.servicev4.shop.detail.magazine.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MagazineDetailPublisher implements Serializable {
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

    /**
     * MagazineDetailInfo turns this id into a string and reads getName to fill the library entry's
     * publisher fields.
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
