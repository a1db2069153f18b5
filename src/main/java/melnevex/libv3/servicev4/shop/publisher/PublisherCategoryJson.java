/*
 * Holds the deserialised body of a publisher category response. Jackson fills a
 * PublisherCategoryDataEntity, passed as the type argument of ApiResponse, with a list of widgets.
 * Each widget holds an image URL, a link URL and a title, read from JSON keys of the same names.
 * Only getters are exposed, so the values come from deserialisation alone.
 */
package melnevex.libv3.servicev4.shop.publisher;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class PublisherCategoryJson extends ApiResponse<PublisherCategoryJson.PublisherCategoryDataEntity> {

    public static class PublisherCategoryDataEntity {


        @JsonProperty("widgets")
        private List<PublisherWidgetEntity> widgets;


        public List<PublisherWidgetEntity> getWidgets() {
            return widgets;
        }

        public static class PublisherWidgetEntity {
            @JsonProperty("imageUrl")
            private String imageUrl;
            @JsonProperty("linkUrl")
            private String linkUrl;
            @JsonProperty("title")
            private String title;

            public String getImageUrl() {
                return imageUrl;
            }

            public String getLinkUrl() {
                return linkUrl;
            }

            public String getTitle() {
                return title;
            }
        }


    }


}
