/*
 * Holds the "items" array of review entries; getItems returns null when the key is missing.
 */
package melnevex.libv3.servicev4.shop.detail.review.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DetailReviewList {
    @JsonProperty("items")
    private List<DetailReviewInfo> items;

    public List<DetailReviewInfo> getItems() {
        return items;
    }
}
