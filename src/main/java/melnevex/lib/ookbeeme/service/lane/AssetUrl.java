/*
 * Maps the single JSON property assetUrl onto a string field through Jackson's JsonProperty
 * binding; getAssetUrl returns it unchanged, or null when the key was absent.
 */
package melnevex.lib.ookbeeme.service.lane;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AssetUrl {
    @JsonProperty("assetUrl")
    private String assetUrl;

    /**
     * getAssetUrl {
     * "assetUrl":"12312312312",
     * }
     */
    public String getAssetUrl() {
        return assetUrl;
    }
}
