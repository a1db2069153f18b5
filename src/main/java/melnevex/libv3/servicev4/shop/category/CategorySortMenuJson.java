/*
 * Maps a sort-menu response with Jackson: an ApiResponse whose data holds a list of items, each
 * with a display name, title, link URL and an isDesc flag read from JSON keys of the same names.
 * Callers read the items through getItems and may rewrite an item's title, link or flag after
 * parsing.
 */
package melnevex.libv3.servicev4.shop.category;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class CategorySortMenuJson extends ApiResponse<CategorySortMenuJson.DataEntity> {

    public static class DataEntity {
        /**
         * Starts as an empty list, so getItems returns an empty list rather than null when the
         * items key is absent.
         */
        @JsonProperty("items")
        private List<ItemEntity> items = new ArrayList<>();

        public List<ItemEntity> getItems() {
            return items;
        }

        public static class ItemEntity {
            /**
             * displayName has a getter but no setter, so of the four fields only it stays as
             * parsed.
             */
            @JsonProperty("displayName")
            private String displayName;
            /**
             * Defaults to false when the key is missing from the JSON.
             */
            @JsonProperty("isDesc")
            private boolean isDesc;
            @JsonProperty("linkUrl")
            private String linkUrl;
            @JsonProperty("title")
            private String title;

            public String getDisplayName() {
                return displayName;
            }

            public String getLinkUrl() {
                return linkUrl;
            }

            public String getTitle() {
                return title;
            }

            public boolean isDesc() {
                return isDesc;
            }

            public void setDesc(boolean desc) {
                isDesc = desc;
            }

            public void setLinkUrl(String linkUrl) {
                this.linkUrl = linkUrl;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }

}
