package melnevex.lib.core.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Reply of the item URL request: the item's web URL and its share link.
 */
public class ZItemListRequest extends ApiResponse<ZItemListRequest.ItemUrl> {

    public static class ItemUrl {
        @JsonProperty("url")
        private String url;
        @JsonProperty("linkUrl")
        private String linkUrl;

        public String getUrl() {
            return url;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }
}
