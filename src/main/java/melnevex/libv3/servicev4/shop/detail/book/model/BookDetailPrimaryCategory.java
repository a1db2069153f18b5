/*
 * Holds the primary category of a book detail, bound by JSON key and read-only.
 */
package melnevex.libv3.servicev4.shop.detail.book.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class BookDetailPrimaryCategory implements Serializable {

    @JsonProperty("id")
    private int id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("iconImage")
    private String iconImage;

    /**
     * The JSON key linkUrl binds to the field linkurl, and getLinkUrl returns it, so callers see
     * the usual casing.
     */
    @JsonProperty("linkUrl")
    private String linkurl;

    @JsonProperty("linkSortUrl")
    private String linkSortUrl;

    public String getIconImage() {
        return iconImage;
    }

    public int getId() {
        return id;
    }

    public String getLinkSortUrl() {
        return linkSortUrl;
    }

    public String getLinkUrl() {
        return linkurl;
    }

    public String getName() {
        return name;
    }
}
