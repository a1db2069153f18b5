/*
 * Holds the secondary category of a book detail, with the same keys and shape as the primary
 * category class but as a separate type.
 */
package melnevex.libv3.servicev4.shop.detail.book.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class BookDetailSecondaryCategory implements Serializable {

    @JsonProperty("id")
    private int id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("iconImage")
    private String iconImage;

    /**
     * Bound from the JSON key linkUrl despite the lower-case field name, and exposed as
     * getLinkUrl.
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
