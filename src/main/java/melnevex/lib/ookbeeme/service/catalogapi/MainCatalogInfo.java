/*
 * Holds the two repository URLs that a main catalog response maps from JSON. Plain getters and
 * setters expose them, and neither has a default, so an absent key leaves null.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MainCatalogInfo {
    @JsonProperty("bannerRepositoryUrl")
    private String bannerRepositoryUrl;

    @JsonProperty("itemRepositoryUrl")
    private String itemRepositoryUrl;


    public String getBannerRepositoryUrl() {
        return bannerRepositoryUrl;
    }

    public String getItemRepositoryUrl() {
        return itemRepositoryUrl;
    }

    public void setBannerRepositoryUrl(String bannerRepositoryUrl) {
        this.bannerRepositoryUrl = bannerRepositoryUrl;
    }

    public void setItemRepositoryUrl(String itemRepositoryUrl) {
        this.itemRepositoryUrl = itemRepositoryUrl;
    }
}
