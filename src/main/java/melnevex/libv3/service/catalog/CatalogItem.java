/*
 * Plain holder for one catalog entry's text and link fields, read through getters only. Only name
 * has an explicit Gson name; when Gson fills the other fields, it matches them by their Java field
 * names.
 */
package melnevex.libv3.service.catalog;

public class CatalogItem {

    @com.google.gson.annotations.SerializedName("name")
    private String name;
    private String imageUrl;
    private String description;

    private String shortDescription;
    private String detailUrl;
    private String thumbnail;
    private String sourceUrl;

    private String link;

    /**
     * Parameter order is name, description, thumbnail, link, detailUrl, imageUrl, sourceUrl,
     * shortDescription, which differs from field order, so positional arguments must follow this
     * list.
     */
    public CatalogItem(String name, String description, String thumbnail, String link, String detailUrl, String imageUrl, String sourceUrl, String shortDescription) {
        this.name = name;
        this.description = description;
        this.thumbnail = thumbnail;
        this.link = link;
        this.detailUrl = detailUrl;
        this.imageUrl = imageUrl;
        this.sourceUrl = sourceUrl;
        this.shortDescription = shortDescription;

    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getLink() {
        return link;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
